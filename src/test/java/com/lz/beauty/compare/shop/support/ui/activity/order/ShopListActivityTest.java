/*
 * Follows a dine-in order from the car tab to a placed meal. An account and a car with one checked
 * line are stored, the car tab opens, and a scan result makes the car start the table list for a
 * result. Picking table A2 returns its id to the car, which places the meal, finishes and opens
 * the alert screen. The stub server and stored preferences are then read to check that the meal is
 * tied to table 22.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lz.beauty.compare.shop.support.AppTest;
import com.lz.beauty.compare.shop.support.StubServer;
import com.lz.beauty.compare.shop.support.model.AccountModel;
import com.lz.beauty.compare.shop.support.model.UnpaidMealModel;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.ui.activity.StartTest;
import com.lz.beauty.compare.shop.support.ui.activity.MainActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.widget.scan.IntentIntegrator;
import com.torverio.baadi.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class ShopListActivityTest extends AppTest {

    @Test
    public void diningCartOrdersAtChosenTable() throws Exception {
        MainActivity main = StartTest.launch(NEAR_DINE_IN);
        // Account and car are stored before switching tabs, so OrderCarActivity starts with them.
        PrefController.storageAccount(new Gson().fromJson("{\"customer_id\":\"501\"}", AccountModel.class));
        // One checked line: SKU 1011, two units at 28.
        PrefController.storageOrderCar(new Gson().fromJson("{\"addObj\":[{\"product_id\":\"101\",\"product_sku_id\":\"1011\","
                + "\"name\":\"宫保鸡丁\",\"app_price\":\"28\",\"chooseNum\":2,\"isCheck\":true}]}", OrderListModel.class).getAddObj());
        main.setCurrentTab(1);
        final OrderCarActivity car = next(main, OrderCarActivity.class);
        waitUntil(() -> ((ListView) car.findViewById(R.id.lvOrderCar)).getAdapter() != null);

        // A scan result "000" under the IntentIntegrator request code makes the car start the
        // table list for a result.
        car.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("result", "000"));
        ShadowActivity.IntentForResult req = shadowOf(car).getNextStartedActivityForResult();
        assertEquals(10001, req.requestCode);
        // The request code is 10001 and isWaimai is false, the dine-in path.
        assertFalse(req.intent.getBooleanExtra("isWaimai", true));
        // Built from the very intent the car started, so the table list sees the same extras.
        final ShopListActivity tables = Robolectric.buildActivity(ShopListActivity.class, req.intent).setup().get();
        final ListView lv = (ListView) tables.findViewById(R.id.lvTable);
        // The stub offers three tables; position 1 is "A2".
        waitUntil(() -> lv.getAdapter().getCount() == 3);
        assertEquals("A2", lv.getAdapter().getItem(1));
        lv.performItemClick(null, 1, 1);
        waitUntil(() -> tables.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tables).getResultCode());
        // Picking A2 finishes the list with table_id 22.
        assertEquals("22", shadowOf(tables).getResultIntent().getStringExtra("table_id"));

        // The table result goes back to the car under the original request, which lets it place
        // the meal.
        shadowOf(car).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(tables).getResultIntent());
        waitUntil(() -> car.isFinishing());
        // The car stores the unpaid meal under "order_car"/"order_car2"; its id is the one the
        // table and the alert must show.
        String mealId = ((UnpaidMealModel) PrefController.loadObject("order_car", "order_car2")).getMeal_id();
        // The stub is asked directly whether table 22 now holds that meal.
        JSONObject table = new JSONObject(StubServer.call("/merchants/api/front/1.9/dining-tables/details?table_id=22"));
        assertEquals(mealId, table.getString("meal_id"));
        final OrderAlertActivity alert = next(car, OrderAlertActivity.class);
        assertEquals(mealId, alert.getIntent().getStringExtra("order_id"));
        // The alert fills its amount asynchronously, so the test waits until it reads 未结账.
        waitUntil(() -> ((TextView) alert.findViewById(R.id.tvOrderAmount)).getText().toString().startsWith("未结账"));
    }
}
