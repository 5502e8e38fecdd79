/*
 * Tests MainActivity after a full start through LoadingActivity with the device near one shop or
 * the other. The tabs follow the shop's business: takeaway or dine-in cart and order tabs. Adding
 * a product from the home grid shows the cart tab's badge and stores it in the matching cart.
 * Opening that tab starts OrderCarActivity and home is selected again on resume. Other checks: a
 * recycled grid cell drops the sold-out label, the right action dials the shop, and exit needs two
 * back presses within a short window.
 */
package com.lz.beauty.compare.shop.support.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.lz.beauty.compare.shop.support.AppTest;
import com.lz.beauty.compare.shop.support.ui.activity.order.OrderCarActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.torverio.baadi.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class MainActivityTest extends AppTest {
    /**
     * start replaces this each time, and addToCartAndOpenCart pauses and resumes the activity held
     * here.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity start(double[] where) throws Exception {
        locate(where);
        final LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // LoadingActivity finishes once it has a location and data, then names the next activity
        // in its started intent.
        waitUntil(loading::isFinishing);
        // Building from that intent passes on whatever extras LoadingActivity put in it.
        controller = Robolectric.buildActivity(MainActivity.class, shadowOf(loading).getNextStartedActivity()).setup();
        return controller.get();
    }

    private static ShadowTabHost tabs(MainActivity main) {
        return shadowOf((FragmentTabHost) main.findViewById(android.R.id.tabhost));
    }

    /**
     * Depth-first search for the first TextView whose text equals text exactly, or null.
     */
    private static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Adds 宫保鸡丁 through the home grid's + button, then opens the cart tab, which comes back to home. */
    private void addToCartAndOpenCart(MainActivity main, String carTag, boolean waimai) throws Exception {
        // The badge sits in the cart tab's indicator view and stays hidden until the cart has an
        // item.
        View badge = shadowOf(tabs(main).getSpecByTag(carTag)).getIndicatorAsView().findViewById(R.id.tvPoint);
        assertEquals(View.GONE, badge.getVisibility());
        // The grid fills asynchronously.
        waitUntil(() -> find(main.findViewById(R.id.gvHome), "宫保鸡丁") != null);
        ((View) find(main.findViewById(R.id.gvHome), "宫保鸡丁").getParent()).findViewById(R.id.ivAddToCar).performClick();
        assertEquals(View.VISIBLE, badge.getVisibility());
        // A takeaway shop fills the shopping car and a dine-in shop the order car. 宫保鸡丁 has
        // product id "101".
        assertEquals("101", (waimai ? PrefController.getShoppingCar() : PrefController.getOrderCar()).get(0).product_id);

        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(carTag);
        // Selecting the cart tab starts OrderCarActivity, and isWaimai tells it which cart to
        // show.
        Intent car = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderCarActivity.class.getName(), car.getComponent().getClassName());
        assertEquals(waimai, car.getBooleanExtra("isWaimai", false));
        // Pausing and resuming stands for coming back from the cart screen, after which home is
        // the current tab again.
        controller.pause().resume();
        assertEquals("home", tabs(main).getCurrentTabSpec().getTag());
    }

    @Test
    public void tabsFollowMainBusinessAndCartBadgeShowsItems() throws Exception {
        MainActivity main = start(NEAR_TAKEAWAY);
        // The profile tab is present in both modes.
        assertNull(tabs(main).getSpecByTag("order_car"));
        assertNotNull(tabs(main).getSpecByTag("profile"));
        addToCartAndOpenCart(main, "takeout_car", true);
        assertNotNull(tabs(main).getSpecByTag("takeout"));

        // A second full start in the same test replaces controller and main with the dine-in
        // shop's screen.
        main = start(NEAR_DINE_IN);
        assertNull(tabs(main).getSpecByTag("takeout_car"));
        assertNotNull(tabs(main).getSpecByTag("order"));
        addToCartAndOpenCart(main, "order_car", false);
    }

    @Test
    public void soldOutLabelLeavesARecycledHomeCell() throws Exception {
        final GridView grid = (GridView) start(NEAR_TAKEAWAY).findViewById(R.id.gvHome);
        // Waiting for more than six cells means the list has loaded, not just initial cells.
        waitUntil(() -> grid.getAdapter().getCount() > 6);
        int soldOut = -1, withSpecs = -1;
        // Positions are found by product name from fresh cells, so the later reuse step is
        // controlled.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            TextView name = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tvTitle);
            if (name != null && name.getText().toString().equals("红烧排骨")) soldOut = i;
            if (name != null && name.getText().toString().equals("招牌牛肉面")) withSpecs = i;
        }
        // A fresh cell for the sold-out product shows the label.
        View cell = grid.getAdapter().getView(soldOut, null, grid);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.tvSoldOut).getVisibility());
        // Passing that cell as convertView for an available product must hide the label again, so
        // getView resets what it reuses.
        cell = grid.getAdapter().getView(withSpecs, cell, grid);
        assertEquals(View.GONE, cell.findViewById(R.id.tvSoldOut).getVisibility());
    }

    @Test
    public void rightActionDialsShop() throws Exception {
        MainActivity main = start(NEAR_TAKEAWAY);
        // The click is repeated until the shop's phone number has loaded and a dial intent
        // appears.
        waitUntil(() -> {
            main.findViewById(R.id.actionRight).performClick();
            return shadowOf(main).peekNextStartedActivity() != null;
        });
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:020-88886666", dial.getDataString());
    }

    @Test
    public void backTwiceExits() throws Exception {
        MainActivity main = start(NEAR_DINE_IN);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press only shows a toast and arms the exit.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再次点击退出应用！", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // Advancing the looper clock 4 s lets the window lapse, so the next press counts as a
        // first press again.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.isFinishing());
        // A second press inside the window finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }
}
