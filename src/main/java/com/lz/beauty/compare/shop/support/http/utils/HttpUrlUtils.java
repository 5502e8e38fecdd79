/*
 * Runs one HTTP GET or POST per call on a new background thread using HttpURLConnection, and
 * reports the outcome to an HttpListener as an integer code plus the response text. postRequest
 * builds a form-encoded body from the map and from the stored account, device and shop data, while
 * getRequeest sends to the URL as given. Both start a Thread on this object, and its run checks
 * connectivity and then dispatches on requestStatus. The listener is called on that worker thread,
 * not on the caller's. conn and input are shared with cancelHttpRequest so another thread can
 * close them mid-request.
 */
package com.lz.beauty.compare.shop.support.http.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lz.beauty.compare.shop.support.Contants;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUrlUtils implements Runnable {
    /** Get请求 */
    public static final int GET_MOTHOD = 1;
    /** Post请求 */
    public static final int POST_MOTHOD = 2;
    private Context context;
    private String url;
    private String postData = "";
    private String contentType = "application/x-www-form-urlencoded";
    private HttpListener listener;
    private Thread currentRequest = null;
    /**
     * Set only by sendPostRequest. GET uses a local connection, so cancelling a GET can close
     * input but has no connection to disconnect.
     */
    HttpURLConnection conn = null;
    InputStream input = null;

    private static final String ENCODING = "UTF-8";
    /**
     * Used in milliseconds for both the connect and read timeouts, i.e. 60 seconds.
     */
    private static final int TIME = 60000;

    /**
     * Read by run to choose sendGetRequest or sendPostRequest. Any value other than 1 or 2 makes
     * run do nothing and never call the listener.
     */
    private int requestStatus = GET_MOTHOD;

    /**
     * @param mContext
     *            全局对象
     * @param url
     *            后台连接地址
     * @param listener
     *            返回监听
     * @param mRequeststatus
     *            数据的请求方式 1 GET 2 POST
     */
    public HttpUrlUtils(Context mContext, String url, HttpListener listener, int mRequeststatus) {
        context = mContext;
        this.url = url;
        this.requestStatus = mRequeststatus;
        this.listener = listener;

    }

    /**
     * @param mContext
     *            全局对象
     * @param url
     *            后台服务地址
     * @param contentType
     *            上传服务器的数据类型，默认为application/x-www-form-urlencoded
     * @param listener
     *            返回监听
     * @param mRequeststatus
     *            数据的请求方式 1 GET 2 POST
     */
    public HttpUrlUtils(Context mContext, String url, String contentType, HttpListener listener, int mRequeststatus) {
        this.context = mContext;
        this.url = url;
        if (contentType != null) {
            this.contentType = contentType;
        }
        this.requestStatus = mRequeststatus;
        this.listener = listener;
    }

    /**
     * 以Post方式提交信息
     *
     * @param data
     *            发送给服务器的参数信息，类型为：Map
     */
    public void postRequest(Map<String, Object> data) {
        // Setting the mode here overrides the request type given to the constructor, so run takes
        // the POST branch for this call.
        this.requestStatus = POST_MOTHOD;
        if (data == null) {
            if (PrefController.getAccount() != null) {
                // With no map the body is rebuilt from scratch. The shop_id part carries its own
                // leading '&' because device_token comes last here.
                postData = "counter_customer_id=" + PrefController.getAccount().getCustomer_id() + "&";
            } else {
                postData = "";
            }
            postData += "device_token=" + Utils.getUniqueIdentification();
            // 门店
            if(PrefController.getShopLocation() != null && PrefController.getShopLocation().getDefShop() != null){
                postData += "&shop_id="+PrefController.getShopLocation().getDefShop().shop_id;
            }
        } else {
            if (PrefController.getAccount() != null) {
                // With a map the common fields are appended to whatever postData already holds,
                // each ending in '&' so the map entries can follow.
                postData += "counter_customer_id=" + PrefController.getAccount().getCustomer_id() + "&";
            }
            postData += "device_token=" + Utils.getUniqueIdentification() + "&";
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                // value + "" turns any value into text by string concatenation. When that text is
                // empty the key is sent with an empty value, e.g. "name=&".
                if (StringUtils.isEmpty(entry.getValue() + "")) {
                    postData = postData + entry.getKey() + "=&";
                } else {
                    postData = postData + entry.getKey() + "=" + entry.getValue() + "&";
                }
            }
            // 门店
            if(PrefController.getShopLocation() != null && PrefController.getShopLocation().getDefShop() != null){
                postData += "shop_id="+PrefController.getShopLocation().getDefShop().shop_id;
            }
            // Drops the trailing '&' that is left when no shop_id was added. For example, {a=1}
            // with no account or shop gives "device_token=T&a=1&", which becomes
            // "device_token=T&a=1".
            if (postData.endsWith("&")) {
                postData = postData.substring(0, postData.lastIndexOf("&"));
            }

        }
        //添加公共参数
        postData += "&merchant_code=" + Contants.MERCHANT_CODE + "&req_device_type=A";
        System.out.println("POST_DATA ==>> " + postData);
        // A new Thread runs this object's run. The caller returns at once and learns the result
        // only through the listener.
        currentRequest = new Thread(this);
        currentRequest.start();
    }

    /**
     * 以Get方式提交信息
     */
    public void getRequeest() {
        this.requestStatus = GET_MOTHOD;
        currentRequest = new Thread(this);
        currentRequest.start();
    }

    /**
     * 单条数据编码
     *
     * @throws UnsupportedEncodingException
     */
    public static String requestEncodeStr(String requestStr) throws UnsupportedEncodingException {
        return URLEncoder.encode(requestStr, ENCODING);
    }

    /*
     * Get请求,获得返回数据
     */
    private void sendGetRequest() {
        try {
            // This endpoint is requested exactly as given. Every other URL gets the common query
            // parameters appended below.
            if (url.startsWith("https://api.weixin.qq.com")) {//微信
                URL url_t = new URL(url);
                HttpURLConnection conn_t = (HttpURLConnection) url_t.openConnection();
                conn_t.setRequestMethod("GET");
                conn_t.setConnectTimeout(HttpUrlUtils.TIME);
                conn_t.setReadTimeout(HttpUrlUtils.TIME);
                // On HTTP 200 the body text goes to the listener with code 260. Any other status
                // gives 258 with null.
                if (conn_t.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    input = conn_t.getInputStream();
                    if (input != null) {
                        listener.action(260, readStream(input));
                    }
                } else {
                    listener.action(258, null);
                }
            } else {
                url += "?";
                // 加入公共参数
                if (PrefController.getAccount() != null) {
                    url += "counter_customer_id=" + PrefController.getAccount().getCustomer_id() + "&";
                }
                url += "device_token=" + Utils.getUniqueIdentification();
                URL url_t = new URL(url);
                HttpURLConnection conn_t = (HttpURLConnection) url_t.openConnection();
                conn_t.setRequestMethod("GET");
                conn_t.setConnectTimeout(HttpUrlUtils.TIME);
                conn_t.setReadTimeout(HttpUrlUtils.TIME);
                if (conn_t.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    input = conn_t.getInputStream();
                    if (input != null) {
                        listener.action(260, readStream(input));
                    }
                } else {
                    listener.action(258, null);
                }
            }

        } catch (SocketException e) {
            e.printStackTrace();
            listener.action(261, null);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            listener.action(258, null);
        } catch (IOException e) {
            e.printStackTrace();
            listener.action(259, null);
        } catch (Exception e) {
            e.printStackTrace();
            listener.action(258, null);
        }
    }

    /*
     * 请求接口数据
     */
    private void sendPostRequest() {
        try {
            if (postData == null) {
                postData = "";
            }
            URL url_t = new URL(this.url);
            conn = (HttpURLConnection) url_t.openConnection();
            conn.setConnectTimeout(HttpUrlUtils.TIME);
            conn.setReadTimeout(HttpUrlUtils.TIME);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Charset", HttpUrlUtils.ENCODING);
            // The length comes from the same default-charset bytes that are written below, so the
            // header and the body size agree.
            conn.setRequestProperty("Content-Length", String.valueOf(postData.getBytes().length));
            conn.setRequestProperty("Content-Type", contentType);
            conn.setRequestMethod("POST");

            DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
            outStream.write(postData.getBytes());
            outStream.flush();
            outStream.close();
            if (conn != null) {
                int resultCode = conn.getResponseCode();
                if (resultCode == HttpURLConnection.HTTP_OK) {
                    input = conn.getInputStream();
                    if (input != null) {
                        listener.action(260, readStream(input));
                    }
                } else if (resultCode == HttpURLConnection.HTTP_NOT_FOUND) {
                    // a 404 body is still handed over as a finished response
                    input = conn.getErrorStream();
                    if (input != null) {
                        listener.action(260, readStream(input));
                    } else {
                        listener.action(258, null);
                    }
                } else {
                    listener.action(258, null);
                }
            }

        } catch (SocketException e) {
            e.printStackTrace();
            listener.action(261, null);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            listener.action(258, null);
        } catch (IOException e) {
            e.printStackTrace();
            listener.action(259, null);
        } catch (Exception e) {
            e.printStackTrace();
            listener.action(258, null);
        }
    }

    public boolean isRunning() {
        // True only while the worker thread from the last request is still alive.
        // cancelHttpRequest clears currentRequest, so this is false after a cancel.
        if (currentRequest != null && currentRequest.isAlive()) {
            return true;
        }
        return false;
    }

    /**
     * 数据流转化
     *
     * @param inStream
     *            流
     * @return String
     * @throws Exception
     */
    private String readStream(InputStream inStream) throws Exception {
        // Reads in 1024-byte chunks until the end of the stream, then decodes the whole body as
        // UTF-8 at once so multi-byte characters split across chunks stay intact. Both streams are
        // closed before returning.
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        String result = new String(outStream.toByteArray(), HttpUrlUtils.ENCODING);
        outStream.close();
        inStream.close();
        return result;
    }

    /**
     * 取消当前的请求
     */
    public void cancelHttpRequest() {
        // Does nothing once the worker has finished. The thread is not interrupted; only its
        // stream and connection are closed and the references cleared.
        if (currentRequest != null && currentRequest.isAlive()) {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            input = null;

            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            conn = null;
            currentRequest = null;
            System.gc();
        }
    }

    @Override
    public void run() {
        // With no active network the listener gets 257 and no request is made.
        if (isNetworkConnected(context)) {
            if (requestStatus == GET_MOTHOD) {
                sendGetRequest();
            } else {
                if (requestStatus == POST_MOTHOD) {
                    sendPostRequest();
                }
            }
        } else {
            listener.action(257, null);
        }
    }

    /**
     * 判断网络是否连接
     */
    public static boolean isNetworkConnected(Context context) {
        // Reports connected only when an active network exists and is available. With none it
        // returns false.
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            return mNetworkInfo.isAvailable();
        }
        return false;
    }
}
