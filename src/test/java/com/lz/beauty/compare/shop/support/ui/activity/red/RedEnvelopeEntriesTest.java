/*
 * Drives the red-envelope screen under Robolectric through two entry paths: redeeming an exchange
 * code from the action-bar text, and binding a phone number from the dialog shown when the screen
 * opens. Each test first stores a logged-in account through PrefController, then clicks through
 * the activities. It checks the toasts, whether the child activity finishes, and the resulting
 * list rows or stored account.
 */
package com.lz.beauty.compare.shop.support.ui.activity.red;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lz.beauty.compare.shop.support.AppTest;
import com.lz.beauty.compare.shop.support.model.AccountModel;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.torverio.baadi.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RedEnvelopeEntriesTest extends AppTest {

    /**
     * Only customer_id is set in the JSON, so every other AccountModel field keeps Gson's default;
     * each test calls this before building the activity.
     */
    private static void logIn(String customerId) {
        PrefController.storageAccount(new Gson().fromJson("{\"customer_id\":\"" + customerId + "\"}", AccountModel.class));
    }

    /**
     * Each row is inflated anew with a null convertView, and rows without tvRedFrom are skipped;
     * the title must match exactly, and an empty adapter gives false.
     */
    private static boolean lists(ListView lv, String title) {
        ListAdapter a = lv.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            TextView from = (TextView) a.getView(i, null, lv).findViewById(R.id.tvRedFrom);
            if (from != null && title.equals(from.getText().toString())) return true;
        }
        return false;
    }

    @Test
    public void redeemCodeAddsGift() throws Exception {
        logIn("501");
        ActivityController<RedEnvelopeActivity> controller = Robolectric.buildActivity(RedEnvelopeActivity.class).setup();
        final ListView lv = (ListView) controller.get().findViewById(R.id.lvRedEnvelope);
        // Waiting for a known row first makes sure the list has loaded before the action-bar
        // click.
        waitUntil(() -> lists(lv, "新客红包"));
        controller.get().findViewById(R.id.actionRightText).performClick();
        final ExchangeRedEnvelopeActivity exchange = next(controller.get(), ExchangeRedEnvelopeActivity.class);
        EditText code = (EditText) exchange.findViewById(R.id.etExchangeNumber);

        // The empty-field toast is asserted without waitUntil, so it must appear during the click
        // itself.
        exchange.findViewById(R.id.btnExchange).performClick();
        assertEquals("请输入兑换码！", ShadowToast.getTextOfLatestToast());
        code.setText("NOPE");
        exchange.findViewById(R.id.btnExchange).performClick();
        // This text equals the stub server's INVALID_REDEEM_CODE message, and the screen must stay
        // open on failure.
        waitUntil(() -> "兑换码无效".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(exchange.isFinishing());
        code.setText("HB2024");
        exchange.findViewById(R.id.btnExchange).performClick();
        waitUntil(() -> exchange.isFinishing());
        assertEquals("兑换成功！", ShadowToast.getTextOfLatestToast());

        // The pause and resume cycle is what the test relies on to make the list show the newly
        // redeemed gift.
        controller.pause().resume();
        waitUntil(() -> lists(lv, "兑换红包"));
    }

    @Test
    public void bindPhoneFromOffer() throws Exception {
        logIn("502");
        RedEnvelopeActivity red = Robolectric.buildActivity(RedEnvelopeActivity.class).setup().get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnBind).performClick();
        final BindPhoneActivity bind = next(red, BindPhoneActivity.class);
        EditText phone = (EditText) bind.findViewById(R.id.etBind);

        // As with the exchange code, the empty-input toast is expected synchronously.
        bind.findViewById(R.id.btnBind).performClick();
        assertEquals("请输入手机号！", ShadowToast.getTextOfLatestToast());
        phone.setText("13800138000");
        bind.findViewById(R.id.btnBind).performClick();
        // This number is expected to belong to another account; the text equals the stub server's
        // PHONE_TAKEN message.
        waitUntil(() -> "该手机号已被绑定".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bind.isFinishing());
        phone.setText("13900139000");
        bind.findViewById(R.id.btnBind).performClick();
        waitUntil(() -> bind.isFinishing());
        // After binding, the stored account gains the phone and keeps its customer id.
        assertTrue(PrefController.getAccount().isHas_cell_phone_number());
        assertEquals("502", PrefController.getAccount().getCustomer_id());
        assertEquals("13900139000", PrefController.getAccount().getCell_phone_number());
    }
}
