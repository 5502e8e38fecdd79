/*
 * Exercises the full menu screen reached through MenuFlow.menu. It covers filtering and sorting
 * through popup lists, pull-to-refresh and paging to the end, and product badges that open group
 * or sale pages. It also covers the spec chooser that resolves picked options to one SKU, and the
 * cart bar's counts and totals. Every filter, page load and option pick sends a request that shows
 * the progress view, so each wait goes through idle(). The grid's adapter puts two header
 * positions before the products, which is why product indexes are offset by 2.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.lz.beauty.compare.shop.support.model.ShopLocationModel;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel.Order;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.torverio.baadi.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

public class OrderActivityTest extends MenuFlow {

    /**
     * Opens the popup behind menuId and clicks list position `pos`. The popup is the latest one
     * recorded by the application's shadow.
     */
    private static void filter(OrderActivity menu, int menuId, int pos) {
        menu.findViewById(menuId).performClick();
        PopupWindow pop = shadowOf(menu.getApplication()).getLatestPopupWindow();
        ((ListView) pop.getContentView().findViewById(R.id.lvSpinner)).performItemClick(null, pos, pos);
    }

    /**
     * Reads the title of the product at index i, counting past the two header positions. It only
     * works for cells currently laid out as children.
     */
    private static String cell(GridView grid, int i) {
        return text(grid.getChildAt(2 + i), R.id.tvTitle);
    }

    @Test
    public void filterAndPageTheMenu() throws Exception {
        OrderActivity menu = menu(NEAR_TAKEAWAY);
        GridView grid = menu.findViewById(R.id.lvOrder);
        waitUntil(() -> grid.getAdapter().getCount() == 2 + 8 + 2); // header row, 7 products of two pages, footer row
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(menu); // to a product and back: the menu reloads,
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(menu); // each product once
        waitUntil(() -> idle(menu));
        // Only product views have a tvTitle, so this counts products whatever the header, footer
        // or padding positions hold. Views are made fresh from the adapter, so cells off screen
        // are counted too.
        int products = 0;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (grid.getAdapter().getView(i, null, grid).findViewById(R.id.tvTitle) != null) products++;
        }
        assertEquals(7, products);
        // Type position 2 leaves two product positions, giving 2 + 2 + 2.
        filter(menu, R.id.llType, 2);
        waitUntil(() -> idle(menu) && grid.getAdapter().getCount() == 2 + 2 + 2);
        filter(menu, R.id.llSynthetism, 2); // by price
        // With that type chosen and price order set, 米饭 comes first and 招牌牛肉面 second, and the type
        // label reads 主食.
        waitUntil(() -> idle(menu) && "米饭".equals(cell(grid, 0)));
        assertEquals("主食 招牌牛肉面", text(menu, R.id.tvType) + " " + cell(grid, 1));
        // Type position 0 clears the type filter and keeps the price order. All 12 positions come
        // back and the label returns to 分类.
        filter(menu, R.id.llType, 0);
        waitUntil(() -> idle(menu) && grid.getAdapter().getCount() == 12 && "酸梅汤".equals(cell(grid, 1)));
        assertEquals("分类", text(menu, R.id.tvType));

        View refresh = menu.findViewById(R.id.rvRefresh);
        // A drag at x 100 from y 10 down to 400 pulls the refresh view and releases it. Once the
        // reload ends, the header text returns to its resting prompt.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 100, e[1], 0));
        }
        waitUntil(() -> idle(menu) && "下拉可以刷新".equals(text(refresh, R.id.description)));
        // Selecting position 11, the footer, loads the next page. The no-more text appears when
        // there is none left.
        grid.setSelection(11);
        waitUntil(() -> idle(menu) && find(grid, "没有更多了") != null);
        opens(menu, "麻辣小龙虾（3人团）", 6, R.drawable.pintuan, GroupDetailActivity.class); // last, by price
        opens(menu, "香辣炸鸡（限时特价）", 3, R.drawable.te, SaleDetailActivity.class);
    }

    /**
     * Scrolls to the product, checks its corner badge by the resource id its drawable was made
     * from, clicks it, and asserts which screen it started.
     */
    private static void opens(OrderActivity menu, String name, int index, int mark, Class<?> screen) throws Exception {
        GridView grid = menu.findViewById(R.id.lvOrder);
        View cell = show(grid, name, index);
        assertEquals(mark, shadowOf(((ImageView) cell.findViewById(R.id.rivTe)).getDrawable()).getCreatedFromResId());
        // The click passes the cell's own adapter position, found from the view, because the index
        // given to show() does not include the header.
        grid.performItemClick(cell, grid.getPositionForView(cell), 0);
        started(menu, screen);
    }

    /**
     * Opens the spec chooser from the 招牌牛肉面 row and picks the options in the order given. The
     * latest dialog is the chooser that was just shown.
     */
    private static Dialog chooser(OrderActivity menu, String... options) throws Exception {
        row(menu.findViewById(R.id.lvOrder), "招牌牛肉面").findViewById(R.id.llChooseSpecs).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        pick(menu, chooser, options);
        return chooser;
    }

    @Test
    public void pickSpecsAddsResolvedSkuToTheDineInCar() throws Exception {
        OrderActivity menu = menu(NEAR_DINE_IN);
        Dialog chooser = chooser(menu, "大份");
        assertFalse(state(chooser, "特辣").available); // 大份/特辣 is sold out
        // Confirming with only the size chosen is refused with the pick-spiciness toast.
        chooser.findViewById(R.id.rlConfirm).performClick();
        assertEquals("请选择辣度", ShadowToast.getTextOfLatestToast());
        pick(menu, chooser, "微辣");
        // Plus raises the quantity to 2 before confirming, and confirming closes the chooser.
        chooser.findViewById(R.id.ivPlus).performClick();
        chooser.findViewById(R.id.rlConfirm).performClick();
        assertFalse(chooser.isShowing());
        // A second pick of the same options adds one more, so it merges into the first line: SKU
        // 1023 at 24 each, quantity 3.
        chooser(menu, "大份", "微辣").findViewById(R.id.rlConfirm).performClick();
        assertEquals(1, car(false).size()); // the same SKU merges
        Order line = car(false).get(0);
        assertEquals("1023 24 3", line.product_sku_id + " " + line.app_price + " " + line.chooseNum);
        // The bar shows 3 items and 3 × 24 = 72.0.
        assertEquals("3 72.0", text(menu, R.id.tvCarNum) + " " + text(menu.findViewById(R.id.llOrderCar), R.id.tvAmount));
    }

    @Test
    public void menuOpensBeforeTheShopConfigIsCached() throws Exception {
        // Shop 2 is stored directly without going through the launcher, so no shop config has been
        // fetched yet. The menu must load anyway.
        PrefController.storageShopLocation(new Gson().fromJson("{defShop:{shop_id:'2',name:'鲜味堂食店'}}", ShopLocationModel.class));
        OrderActivity menu = Robolectric.buildActivity(OrderActivity.class, new Intent().putExtra("isWaimai", false).putExtra("from", 0)).setup().get();
        waitUntil(() -> idle(menu) && row(menu.findViewById(R.id.lvOrder), "宫保鸡丁") != null);
    }

    @Test
    public void cartLinesMergeBySkuAndBarShowsShortfall() throws Exception {
        OrderActivity menu = menu(NEAR_TAKEAWAY);
        GridView grid = menu.findViewById(R.id.lvOrder);
        View bar = menu.findViewById(R.id.llOrderCar);
        // Three taps on the same product make one line with chooseNum 3, not three lines.
        for (int i = 0; i < 3; i++) show(grid, "酸梅汤", 2).findViewById(R.id.ivAddToCar).performClick();
        assertEquals("1 3", car(true).size() + " " + car(true).get(0).chooseNum);
        // 6.8 x 3 in exact decimals; 酸梅汤 does not count toward the start amount of 20
        assertEquals("3 20.4 还差￥20.0起送", text(bar, R.id.tvCarNum) + " " + text(bar, R.id.tvAmount) + " " + text(bar, R.id.tvDetailContent));
        // Adding 米饭 (2) brings the total to 22.4, and the shortfall drops by 2 to 18.0, so 米饭
        // counts toward the start amount.
        show(grid, "米饭", 6).findViewById(R.id.ivAddToCar).performClick();
        assertEquals("22.4 还差￥18.0起送", text(bar, R.id.tvAmount) + " " + text(bar, R.id.tvDetailContent));
        show(grid, "酸梅汤", 2).findViewById(R.id.ivRemoveToCar).performClick();
        // Removing one 酸梅汤 (20.4 − 6.8 = 13.6) and adding 宫保鸡丁 (28) gives 43.6. The counted items
        // 2 + 28 = 30 reach 20, so the shortfall text is empty.
        show(grid, "宫保鸡丁", 0).findViewById(R.id.ivAddToCar).performClick();
        assertEquals("43.6 ", text(bar, R.id.tvAmount) + " " + text(bar, R.id.tvDetailContent));
        View soldOut = show(grid, "红烧排骨", 3);
        // A sold-out product shows its sold-out label in place of the add button.
        assertTrue(soldOut.findViewById(R.id.tvSoldOut).isShown() && !soldOut.findViewById(R.id.ivAddToCar).isShown());
        show(grid, "米饭", 6).findViewById(R.id.ivRemoveToCar).performClick();
        // Removing the only 米饭 gives 43.6 − 2 = 41.6, leaving the lines 酸梅汤 and 宫保鸡丁.
        assertEquals("2 41.6", car(true).size() + " " + text(bar, R.id.tvAmount)); // a line at 0 leaves the car
        // Tapping the bar opens the cart screen.
        bar.performClick();
        started(menu, OrderCarActivity.class);
    }
}
