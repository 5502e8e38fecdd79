package com.lz.beauty.compare.shop.support.http.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.Gson;
import com.lz.beauty.compare.shop.support.AppTest;
import com.lz.beauty.compare.shop.support.model.AccountModel;
import com.lz.beauty.compare.shop.support.model.order.PayBillModel;
import com.lz.beauty.compare.shop.support.ui.activity.StartTest;
import com.lz.beauty.compare.shop.support.utils.ArithUtil;
import com.lz.beauty.compare.shop.support.utils.PrefController;

import org.json.JSONObject;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

/** The backend stand-in's rules, asked through the app's own HttpRequestClient. */
public class ServerRulesTest extends AppTest {
    private static final String API = "http://www.shop-api.example/merchants/api/front/1.9/";
    private Activity activity;

    private JSONObject post(String path, Object... params) throws Exception {
        final JSONObject[] answer = new JSONObject[1];
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < params.length; i += 2) map.put((String) params[i], params[i + 1]);
        HttpRequestClient.doPost(activity, API + path, map, new DataCallBack() {
            public void onHttpStart() {
            }

            public <T> void processData(T data, boolean flag, int requestId) {
                answer[0] = (JSONObject) data;
            }

            public void onFinish(int requestId) {
            }

            public void onFailed(int requestId) {
            }
        }, 1);
        waitUntil(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void billsFlagsAndPaidMeals() throws Exception {
        activity = StartTest.launch(NEAR_TAKEAWAY);
        PrefController.storageAccount(new Gson().fromJson("{\"customer_id\":\"501\"}", AccountModel.class));

        String order = post("customers/takeaway-orders/checkout", "shop_id", "1", "product_sku_ids", "1011,1031", "quantity", "2,1").getString("order_id");
        PayBillModel.Order b = new Gson().fromJson(post("customers/takeaway-orders/confirm", "order_id", order).toString(), PayBillModel.class).getOrder();
        double sum = ArithUtil.sub(ArithUtil.add(ArithUtil.add(Double.parseDouble(b.subtotal), Double.parseDouble(b.package_total)),
                Double.parseDouble(b.shipping_fee)), ArithUtil.add(Double.parseDouble(b.credit_total), Double.parseDouble(b.price_reduction_amount)));
        assertEquals(62.8, Double.parseDouble(b.subtotal), 0.001);
        assertEquals("5", b.credit_total); // gift 701: ￥5 from ￥30
        assertEquals(sum, Double.parseDouble(b.total), 0.001);

        JSONObject before = post("customers/takeaway-orders/details", "order_id", order);
        assertTrue(before.getBoolean("cancellable") && before.getBoolean("payable") && !before.getBoolean("removable"));
        assertTrue(post("customers/takeaway-orders/cancel", "order_id", order).getBoolean("success"));
        JSONObject after = post("customers/takeaway-orders/details", "order_id", order);
        assertFalse(after.getBoolean("cancellable") || after.getBoolean("payable"));
        assertTrue(after.getBoolean("removable"));

        String meal = post("meals/orders", "shop_id", "2", "product_sku_ids", "1011", "quantity", "2").getString("meal_id");
        assertTrue(post("meals/orders", "shop_id", "2", "meal_id", meal, "product_sku_ids", "1031", "quantity", "1").getBoolean("success"));
        assertEquals("62.8", post("meals/checkout", "meal_id", meal).getJSONObject("order").getString("subtotal"));
        assertTrue(post("meals/checkout-complete", "meal_id", meal, "payment_method_id", "3").getBoolean("success"));
        JSONObject late = post("meals/orders", "shop_id", "2", "meal_id", meal, "product_sku_ids", "1011", "quantity", "1");
        assertEquals("MEAL_ALREADY_PAID", late.getString("error_code"));
    }
}
