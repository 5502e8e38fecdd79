/*
 * Tests paying a manual-checkout order that the shop creates through the stub server for customer
 * 501. Opening the pay screen loads the order amount and its pay methods. Paying by the first
 * method finishes the screen, opens a detail view and marks the order paid. Leaving the web page
 * unpaid keeps the screen open with a toast, and an order with no methods refuses to pay.
 */
package com.lz.beauty.compare.shop.support.ui.activity.privilege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lz.beauty.compare.shop.support.AppTest;
import com.lz.beauty.compare.shop.support.StubServer;
import com.lz.beauty.compare.shop.support.model.AccountModel;
import com.lz.beauty.compare.shop.support.ui.activity.order.WebPayActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.torverio.baadi.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ConfirmPayOrderActivityTest extends AppTest {
    /**
     * Path prefix shared by the create and mine calls, so the test reads the same orders the app
     * pays.
     */
    private static final String API = "/merchants/api/front/1.9/customers/manual-checkout-orders/";

    /** The shop makes a pay order of 120 for customer 501 (满100减10) and the customer opens it. */
    private static ConfirmPayOrderActivity open(String[] orderId) throws Exception {
        PrefController.storageAccount(new Gson().fromJson("{customer_id:'501',has_cell_phone_number:true}", AccountModel.class));
        // The created id goes back through a one-slot array because the method already returns the
        // activity.
        orderId[0] = new JSONObject(StubServer.call(API + "create?customer_id=501&amount=120")).getString("order_id");
        final ConfirmPayOrderActivity pay = Robolectric.buildActivity(ConfirmPayOrderActivity.class,
                new Intent().putExtra("order_id", orderId[0])).setup().get();
        // The methods list filling up is the sign that the order has loaded.
        waitUntil(() -> ((ListView) pay.findViewById(R.id.lvPayMotheds)).getAdapter().getCount() > 0);
        return pay;
    }

    private static String method(Activity a, int i) {
        ListView lv = (ListView) a.findViewById(R.id.lvPayMotheds);
        // Each row is built fresh from the adapter, so the name can be read without the list being
        // laid out.
        return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tvPayName)).getText().toString();
    }

    @Test
    public void paysOrderAndShowsItsDetail() throws Exception {
        String[] id = new String[1];
        final ConfirmPayOrderActivity pay = open(id);
        // 120 minus the 满100减10 discount gives 110.
        assertEquals("110", ((TextView) pay.findViewById(R.id.tvAmount)).getText().toString());
        assertEquals(2, ((ListView) pay.findViewById(R.id.lvPayMotheds)).getAdapter().getCount());
        assertEquals("货到付款", method(pay, 0));
        assertEquals("网页支付", method(pay, 1));
        // No row is clicked, so the first method is used, as the detail text below confirms.
        pay.findViewById(R.id.btnPay).performClick();
        waitUntil(pay::isFinishing);
        String detail = ((TextView) next(pay, PayOrderDetailActivity.class).findViewById(R.id.tvDetail)).getText().toString();
        // The time is left open because it changes each run; the message shows the full detail on
        // failure.
        assertTrue(detail, detail.startsWith("订单号：" + id[0] + "\n金额：￥110\n支付方式：货到付款\n时间："));
        assertTrue(StubServer.call(API + "mine?customer_id=501").contains("已支付"));
        // The stub records the scheme of the submit request, which must be https.
        assertEquals("{\"scheme\":\"https\"}", StubServer.call("/stub/scheme?path=customers/manual-checkout-orders/submit"));
    }

    @Test
    public void payWithNoMethodOfferedIsTold() throws Exception {
        // P0 was never created on the stub, so once the progress bar hides, no pay methods are
        // offered.
        final ConfirmPayOrderActivity pay = Robolectric.buildActivity(ConfirmPayOrderActivity.class, new Intent().putExtra("order_id", "P0")).setup().get();
        waitUntil(() -> pay.findViewById(R.id.actionProgress).getVisibility() == View.GONE);
        pay.findViewById(R.id.btnPay).performClick();
        assertEquals("暂无可用的支付方式", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
    }

    @Test
    public void webPayLeftUnpaidIsTold() throws Exception {
        final ConfirmPayOrderActivity pay = open(new String[1]);
        ListView lv = (ListView) pay.findViewById(R.id.lvPayMotheds);
        // Clicking the second row view selects web pay.
        lv.getAdapter().getView(1, null, lv).performClick();
        pay.findViewById(R.id.btnPay).performClick();
        // Only peeked, so the intent stays queued for next() to build WebPayActivity from it.
        Intent toWeb = shadowOf(pay).peekNextStartedActivityForResult().intent;
        assertEquals("http://www.shop.example/pay/web", toWeb.getStringExtra("payUrl"));
        assertEquals(9, toWeb.getIntExtra("payType", 0));
        WebPayActivity web = next(pay, WebPayActivity.class);
        web.findViewById(R.id.actionLeft).performClick();
        assertTrue(web.isFinishing());
        // The web page's own result code is handed back with no data, as if the user had left it.
        shadowOf(pay).receiveResult(toWeb, shadowOf(web).getResultCode(), null);
        assertEquals("支付失败，请重试！", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
        // The order is still 待支付 on the stub after the failed web pay.
        assertTrue(StubServer.call(API + "mine?customer_id=501").contains("待支付"));
    }
}
