/*
 * Sends JSON requests through the loopj clients, adding the signed-in customer id, a device token
 * and, for POST, the merchant code to each call. post and get check connectivity first. When
 * offline they show a no-network toast and never call the handler. Otherwise getClient picks the
 * async or sync client for the calling thread.
 */
package com.lz.beauty.compare.shop.support.http;

import android.os.Looper;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.lz.beauty.compare.shop.support.Contants;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.ToastCtrl;
import com.lz.beauty.compare.shop.support.utils.Utils;

public class HttpReqClient {

    /**
     * Both clients are static and shared by every call. The static block below gives each one
     * 20-second timeouts and up to 3 retries.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();
    private static SyncHttpClient syncClient = new SyncHttpClient();

    static {
        client.setTimeout(20 * 1000);
        client.setConnectTimeout(20 * 1000);
        client.setResponseTimeout(20 * 1000);
        client.setMaxRetriesAndTimeout(3, 20 * 1000);

        syncClient.setTimeout(20 * 1000);
        syncClient.setConnectTimeout(20 * 1000);
        syncClient.setResponseTimeout(20 * 1000);
        syncClient.setMaxRetriesAndTimeout(3, 20 * 1000);
    }

    public static void post(String url, RequestParams params, JsonHttpResponseHandler jsonHttpResponseHandler) {
        if (params != null) {
            System.out.println("Params ========>> " + params.toString());
        } else {
            // A null params gets a fresh object so the common fields below can still be added to
            // it.
            params = new RequestParams();
        }
        if (PrefController.getAccount() != null) {
            params.put("counter_customer_id", PrefController.getAccount().getCustomer_id());
        }
        params.put("device_token", Utils.getUniqueIdentification());
        params.put("merchant_code", Contants.MERCHANT_CODE);
        if (Utils.isNetworkConnected()) {
            getClient().post(url, params, jsonHttpResponseHandler);
        } else {
            ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "无网络连接");
            return;
        }
    }

    public static void get(String url, JsonHttpResponseHandler responseHandler) {
        if (Utils.isNetworkConnected()) {
            url = url + "?";
            if (PrefController.getAccount() != null) {
                url += "counter_customer_id=" + PrefController.getAccount().getCustomer_id() + "&";
            }
            url += "device_token=" + Utils.getUniqueIdentification();
            getClient().get(url, responseHandler);
        } else {
            ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "无网络连接");
            return;
        }

    }

    // Without a Looper on the calling thread the async client cannot deliver callbacks
    private static AsyncHttpClient getClient() {
        if (Looper.myLooper() == null) {
            return syncClient;
        } else {
            return client;
        }
    }
}
