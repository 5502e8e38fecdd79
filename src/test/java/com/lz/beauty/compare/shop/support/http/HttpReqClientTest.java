/*
 * Checks HttpReqClient against the echo endpoint, which returns the received parameters as JSON. A
 * post carries the caller's params plus counter_customer_id from the stored account, device_token
 * and merchant_code. A get also carries the account id and device token. A post made off the main
 * looper has answered by the time its thread ends. With no active network, get and post only show
 * a toast.
 */
package com.lz.beauty.compare.shop.support.http;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lz.beauty.compare.shop.support.AppTest;
import com.lz.beauty.compare.shop.support.model.AccountModel;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cz.msebera.android.httpclient.Header;

public class HttpReqClientTest extends AppTest {
    private static final String ECHO = "http://www.shop.example/stub/echo";

    private static class Echo extends JsonHttpResponseHandler {
        /**
         * volatile because the response is written by the callback and read by the waitUntil
         * polling loop.
         */
        volatile JSONObject got;

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            got = response;
        }
    }

    @Test
    public void postAndGetSendCommonParams() throws Exception {
        // A stored account with customer_id 501 is where counter_customer_id comes from.
        PrefController.storageAccount(new Gson().fromJson("{\"customer_id\":\"501\"}", AccountModel.class));
        RequestParams params = new RequestParams();
        params.put("keyword", "牛肉面");
        final Echo post = new Echo();
        HttpReqClient.post(ECHO, params, post);
        // waitUntil idles the main looper, where the asynchronous client posts its callbacks.
        waitUntil(() -> post.got != null);
        assertEquals("牛肉面", post.got.getString("keyword"));
        assertEquals("501", post.got.getString("counter_customer_id"));
        assertEquals(Utils.getUniqueIdentification(), post.got.getString("device_token"));
        assertEquals("10146", post.got.getString("merchant_code"));

        final Echo get = new Echo();
        HttpReqClient.get(ECHO, get);
        waitUntil(() -> get.got != null);
        assertEquals("501", get.got.getString("counter_customer_id"));
        assertEquals(Utils.getUniqueIdentification(), get.got.getString("device_token"));
    }

    @Test
    public void offMainLooperUsesSyncClient() throws Exception {
        final Echo[] sync = new Echo[1];
        // The handler is created and used on a thread without a Looper.
        Thread worker = new Thread(() -> {
            sync[0] = new Echo();
            HttpReqClient.post(ECHO, null, sync[0]);
        });
        worker.start();
        // join waits at most 20 s. The assertion then needs the response already present, so post
        // must have completed on the worker thread itself.
        worker.join(20000);
        assertEquals("10146", sync[0].got.getString("merchant_code"));
    }

    @Test
    public void noNetworkToasts() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        HttpReqClient.get(ECHO, new Echo());
        assertEquals("无网络连接", ShadowToast.getTextOfLatestToast());
        // Clearing the toast makes the next assertion see the post's own toast, not the one left
        // by get.
        ShadowToast.reset();
        HttpReqClient.post(ECHO, null, new Echo());
        assertEquals("无网络连接", ShadowToast.getTextOfLatestToast());
    }
}
