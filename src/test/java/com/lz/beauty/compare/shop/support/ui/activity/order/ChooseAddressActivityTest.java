/*
 * Checks that the contact on a confirmed takeaway order can be switched through the address
 * chooser. The test stores customer 501 and creates a checkout order directly on the StubServer.
 * It opens the confirm screen for that order id through Jump2Page, then builds the chooser from
 * the intent the confirm screen started for a result. In the chooser a new address is validated
 * field by field, saved and picked. The picked address travels back in the result intent and
 * updates the contact and phone on the confirm screen.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lz.beauty.compare.shop.support.AppTest;
import com.lz.beauty.compare.shop.support.StubServer;
import com.lz.beauty.compare.shop.support.model.AccountModel;
import com.lz.beauty.compare.shop.support.model.order.MyAddressModel;
import com.lz.beauty.compare.shop.support.ui.activity.StartTest;
import com.lz.beauty.compare.shop.support.ui.activity.MainActivity;
import com.lz.beauty.compare.shop.support.utils.Jump2Page;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.torverio.baadi.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class ChooseAddressActivityTest extends AppTest {

    @Test
    public void addressRowChoosesSavedAddress() throws Exception {
        MainActivity main = StartTest.launch(NEAR_TAKEAWAY);
        // The account is stored the way LoginActivity stores it, so the screens that follow see
        // customer 501 as logged in.
        PrefController.storageAccount(new Gson().fromJson("{\"customer_id\":\"501\"}", AccountModel.class));
        // The checkout call returns JSON holding the new order's id. The confirm screen is opened
        // for that id instead of going through a cart.
        String orderId = new JSONObject(StubServer.call("/merchants/api/front/1.9/customers/takeaway-orders/checkout"
                + "?customer_id=501&shop_id=1&product_sku_ids=1011&quantity=2")).getString("order_id");
        Jump2Page.startActivity("7-6-2", main, new Intent().putExtra("order_id", orderId), true, 123);
        // next() builds the activity that Jump2Page started and checks that it is a
        // ConfirmOrderActivity.
        final ConfirmOrderActivity confirm = next(main, ConfirmOrderActivity.class);
        final TextView contact = (TextView) confirm.findViewById(R.id.tvTabNumber);
        // The order's contact arrives asynchronously; 张三 is the contact of the saved address.
        waitUntil(() -> "张三".equals(contact.getText().toString()));

        confirm.findViewById(R.id.llChooseLocation).performClick();
        ShadowActivity.IntentForResult req = shadowOf(confirm).getNextStartedActivityForResult();
        // The chooser is asked for with request code 1010 and is told the id of the address
        // currently chosen, 601.
        assertEquals(1010, req.requestCode);
        assertEquals("601", req.intent.getStringExtra("address_id"));
        final ChooseAddressActivity chooser = Robolectric.buildActivity(ChooseAddressActivity.class, req.intent).setup().get();
        final ListView lv = (ListView) chooser.findViewById(R.id.lvAddress);
        // Before anything is saved, the list holds only the one saved address.
        waitUntil(() -> lv.getAdapter().getCount() == 1);

        // Save checks name, phone and detail address in that order and stops with a toast at the
        // first empty one.
        chooser.findViewById(R.id.btnSave).performClick();
        assertEquals("请输入联系人！", ShadowToast.getTextOfLatestToast());
        ((EditText) chooser.findViewById(R.id.etName)).setText("李四");
        chooser.findViewById(R.id.btnSave).performClick();
        assertEquals("请输入联系电话！", ShadowToast.getTextOfLatestToast());
        ((EditText) chooser.findViewById(R.id.etPhone)).setText("13700137000");
        chooser.findViewById(R.id.btnSave).performClick();
        assertEquals("请输入详细地址！", ShadowToast.getTextOfLatestToast());
        ((EditText) chooser.findViewById(R.id.etDetailAddr)).setText("5栋101");
        chooser.findViewById(R.id.btnSave).performClick();
        // A successful save adds the new address to the list, taking it from 1 to 2. The chooser
        // stays open, so the user still has to pick one.
        waitUntil(() -> lv.getAdapter().getCount() == 2);
        assertFalse(chooser.isFinishing());

        // Clicking position 1, the new address, sets RESULT_OK and puts the address as a
        // serializable extra under "address".
        lv.performItemClick(null, 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        Intent result = shadowOf(chooser).getResultIntent();
        assertEquals("李四", ((MyAddressModel.MyAddress) result.getSerializableExtra("address")).contact_name);
        // Handing the result back makes the confirm screen show the new contact and phone.
        shadowOf(confirm).receiveResult(req.intent, Activity.RESULT_OK, result);
        assertEquals("李四", contact.getText().toString());
        assertEquals("13700137000", ((TextView) confirm.findViewById(R.id.tvPhoneNum)).getText().toString());
    }
}
