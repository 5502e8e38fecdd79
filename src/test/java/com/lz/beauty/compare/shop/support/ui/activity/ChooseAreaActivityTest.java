/*
 * Runs a shop switch end to end. It launches near the takeaway shop and taps the title to open
 * ChooseAreaActivity with request code 301, then picks the second listed shop. It then checks that
 * this shop is saved as default, that the title and home products follow it, and that the right
 * action dials the new shop's number.
 */
package com.lz.beauty.compare.shop.support.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lz.beauty.compare.shop.support.AppTest;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.torverio.baadi.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class ChooseAreaActivityTest extends AppTest {

    /** Whether the home grid shows a product of that name. */
    private static boolean homeShows(MainActivity main, String name) {
        // Each position gets a fresh row view (null convertView). A row counts only if it has
        // tvAmount tagged with an Order of that name. A missing adapter gives false.
        GridView gv = (GridView) main.findViewById(R.id.gvHome);
        ListAdapter a = gv.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            View price = a.getView(i, null, gv).findViewById(R.id.tvAmount);
            if (price != null && name.equals(((OrderListModel.Order) price.getTag()).name)) return true;
        }
        return false;
    }

    @Test
    public void titleSwitchesShopAndHomeReloads() throws Exception {
        final MainActivity main = StartTest.launch(NEAR_TAKEAWAY);
        waitUntil(() -> homeShows(main, "麻辣小龙虾（3人团）"));
        main.findViewById(R.id.actionCenter).performClick();
        ShadowActivity.IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(301, req.requestCode);
        final ChooseAreaActivity area = Robolectric.buildActivity(ChooseAreaActivity.class, req.intent).setup().get();
        final ListView lv = (ListView) area.findViewById(R.id.lvShop);
        // The shop list fills asynchronously, so the test waits for both seeded shops.
        waitUntil(() -> lv.getAdapter().getCount() == 2);
        assertEquals("鲜味堂食店", lv.getAdapter().getItem(1));
        // Position 1 is the dine-in shop, whose id is "2".
        lv.performItemClick(null, 1, 1);
        waitUntil(() -> area.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(area).getResultCode());
        assertEquals("2", PrefController.getShopLocation().getDefShop().shop_id);
        // Robolectric does not return the result to the caller, so it is delivered to main by
        // hand.
        shadowOf(main).receiveResult(req.intent, Activity.RESULT_OK, null);
        assertEquals("鲜味堂食店", ((TextView) main.findViewById(R.id.title)).getText().toString());
        // Requiring the old product to be gone shows the grid was replaced by the new shop's list,
        // not appended to.
        waitUntil(() -> homeShows(main, "宫保鸡丁") && !homeShows(main, "麻辣小龙虾（3人团）"));
        waitUntil(() -> {
            // Clicking inside the wait repeats until the new shop's number is known. Each
            // non-matching dial intent is consumed by getNextStartedActivity.
            main.findViewById(R.id.actionRight).performClick();
            Intent dial = shadowOf(main).getNextStartedActivity();
            return dial != null && "tel:020-66668888".equals(dial.getDataString());
        });
    }
}
