/*
 * Tests HttpUrlUtils through its listener, which gets a numeric code and, when a body arrives, its
 * text. Each helper runs one request and waits up to 20 s for a single answer. The codes asserted
 * are: 260 for a delivered body (also a POST to an unknown API, answered with an error_code body),
 * 258 with no data for a GET to an unknown API, 259 for an unknown host, 261 for a refused
 * connection, and 257 with no network.
 */
package com.lz.beauty.compare.shop.support.http.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.gson.Gson;
import com.lz.beauty.compare.shop.support.AppTest;
import com.lz.beauty.compare.shop.support.model.AccountModel;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class HttpUrlUtilsTest extends AppTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A one-slot queue: add throws if a second answer arrives before the first is taken.
     */
    private final BlockingQueue<Object[]> answers = new ArrayBlockingQueue<>(1);
    private final HttpListener listener = (code, data) -> answers.add(new Object[]{code, data});

    private Object[] get(String url) throws InterruptedException {
        new HttpUrlUtils(context, url, listener, HttpUrlUtils.GET_MOTHOD).getRequeest();
        // poll returns null after 20 s without an answer, so a missing callback fails at the first
        // use of the result.
        return answers.poll(20, TimeUnit.SECONDS);
    }

    private Object[] post(String url, Map<String, Object> params) throws InterruptedException {
        new HttpUrlUtils(context, url, listener, HttpUrlUtils.POST_MOTHOD).postRequest(params);
        return answers.poll(20, TimeUnit.SECONDS);
    }

    @Test
    public void getAndPostDeliverBodyWithCommonParams() throws Exception {
        PrefController.storageAccount(new Gson().fromJson("{\"customer_id\":\"501\"}", AccountModel.class));
        Object[] got = get("http://www.shop.example/stub/echo");
        // Code 260 comes with the body text as data.
        assertEquals(260, got[0]);
        JSONObject echo = new JSONObject((String) got[1]);
        assertEquals("501", echo.getString("counter_customer_id"));
        assertEquals(Utils.getUniqueIdentification(), echo.getString("device_token"));

        Map<String, Object> params = new HashMap<>();
        params.put("page", 1);
        echo = new JSONObject((String) post("http://www.shop.example/stub/echo", params)[1]);
        // The integer parameter 1 arrives at the server as the string "1".
        assertEquals("1", echo.getString("page"));
        assertEquals("501", echo.getString("counter_customer_id"));
        assertEquals(Utils.getUniqueIdentification(), echo.getString("device_token"));
        assertEquals("10146", echo.getString("merchant_code"));
        // POST also sends merchant_code and req_device_type besides the account id and device
        // token.
        assertEquals("A", echo.getString("req_device_type"));

        // A null params map is accepted. An unknown API answered over POST still counts as
        // delivered, with NOT_FOUND in the body.
        got = post("http://www.shop.example/merchants/api/front/1.9/no-such-api", null);
        assertEquals(260, got[0]);
        assertEquals("NOT_FOUND", new JSONObject((String) got[1]).getString("error_code"));
    }

    @Test
    public void failuresAndNoNetworkGiveTheirCodes() throws Exception {
        // The same unknown API over GET gives 258 and null data instead.
        Object[] got = get("http://www.shop.example/merchants/api/front/1.9/no-such-api");
        assertEquals(258, got[0]);
        assertNull(got[1]);
        assertEquals(259, post("http://unknown-host.example/x", null)[0]);
        // Nothing listens on port 1 of localhost, so the connection is refused.
        assertEquals(261, post("http://127.0.0.1:1/x", null)[0]);

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // Offline is reported as 257 even for a URL that works online.
        assertEquals(257, get("http://www.shop.example/stub/echo")[0]);
    }
}
