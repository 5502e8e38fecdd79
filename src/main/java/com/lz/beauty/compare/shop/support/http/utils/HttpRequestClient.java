/*
 * Wraps HttpUrlUtils POST requests so their results reach a DataCallBack on the main thread.
 * doPost signals start, sends the request, turns a success body into JSON, then reports
 * processData or onFailed, followed in both cases by onFinish. getGlobal builds location
 * parameters for the global config call and sends it through doPost.
 */
package com.lz.beauty.compare.shop.support.http.utils;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.lz.beauty.compare.shop.support.Contants;
import com.lz.beauty.compare.shop.support.utils.Utils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class HttpRequestClient {
    /**
     * Bound to the main looper; every callback except a start already on the main thread goes
     * through it.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /** 异步 POST；回调在主线程：onHttpStart → processData(JSONObject) / onFailed → onFinish */
    public static void doPost(Context context, String url, Map<String, Object> params, final DataCallBack callBack,
                              final int requestId) {
        // On the main thread onHttpStart runs at once, so it happens before the request is sent;
        // from another thread it is posted instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callBack.onHttpStart();
        } else {
            handler.post(callBack::onHttpStart);
        }
        new HttpUrlUtils(context, url, new HttpListener() {
            @Override
            public void action(int code, String data) {
                // Only code 260 counts as success; any other code, or a body that Utils.toJson
                // turns into null, takes the onFailed path. Parsing happens on the listener's
                // thread, before posting.
                final JSONObject response = code == 260 ? Utils.toJson(data) : null;
                handler.post(() -> {
                    if (response != null) {
                        callBack.processData(response, true, requestId);
                    } else {
                        callBack.onFailed(requestId);
                    }
                    // onFinish follows both outcomes, so it runs exactly once per response.
                    callBack.onFinish(requestId);
                });
            }
        }, HttpUrlUtils.POST_MOTHOD).postRequest(params);
    }

    /** 当前门店（shop_id 由 HttpUrlUtils 自动附加）的全局配置 */
    public static void getGlobal(Context context, DataCallBack callBack, int requestId) {
        Map<String, Object> params = new HashMap<>();
        Location location = BeautyApplication.getUserLocation();
        // Coordinates are added only when a last known location exists; otherwise the request goes
        // without them.
        if (location != null) {
            params.put("longitude", location.getLongitude());
            params.put("latitude", location.getLatitude());
        }
        doPost(context, Contants.GLOBAL_CONFIGS_URL, params, callBack, requestId);
    }
}
