/*
 * Tests the product detail screen opened from the menu. It covers adding and removing through the
 * screen's own buttons and through the spec chooser dialog, and the cart bar that mirrors the
 * stored cart. It also covers checkout that needs a login, and the call, reviews and share
 * actions. Each test reaches the detail by clicking a menu cell and waiting until the request ends
 * and the dish name shows. login() then stores customer 501 directly instead of driving the login
 * screen.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.lz.beauty.compare.shop.support.model.order.OrderListModel.Order;
import com.lz.beauty.compare.shop.support.model.order.OrderPicTextDetailModel.Description;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.torverio.baadi.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OrderDetailActivityTest extends MenuFlow {

    private static OrderDetailActivity open(OrderActivity menu, String name, int index) throws Exception {
        GridView grid = menu.findViewById(R.id.lvOrder);
        View cell = show(grid, name, index);
        // Clicking the cell starts OrderDetailActivity; next() builds it, and the wait covers its
        // data request.
        grid.performItemClick(cell, grid.getPositionForView(cell), 0);
        OrderDetailActivity detail = next(menu, OrderDetailActivity.class);
        waitUntil(() -> idle(detail) && name.equals(text(detail, R.id.tvDishName)));
        return detail;
    }

    @Test
    public void addRemoveCheckoutCallRatingsAndShare() throws Exception {
        OrderDetailActivity detail = open(menu(NEAR_TAKEAWAY), "宫保鸡丁", 0);
        assertEquals("28 微辣，可备注免辣", text(detail, R.id.tvMoney) + " " + text(detail, R.id.tvHint));
        ListView body = detail.findViewById(R.id.lvOrderList);
        assertEquals("选用鸡腿肉，配花生米现炒。", ((Description) body.getAdapter().getItem(2)).content); // after two headers
        // With an empty cart the shortfall is the whole start amount of 20.
        assertEquals("还差￥20.0起送", text(detail, R.id.tvDetailContent));
        // Three adds and one remove leave SKU 1011 at quantity 2. Since 2 × 28 = 56.0 meets the
        // start amount, the shortfall text is empty.
        for (int id : new int[]{R.id.ivAddToCar, R.id.ivAddToCar, R.id.ivAddToCar, R.id.ivRemoveToCar}) detail.findViewById(id).performClick();
        assertEquals("1011 2", car(true).get(0).product_sku_id + " " + car(true).get(0).chooseNum);
        assertEquals("2 2 56.0 ", text(detail, R.id.tvAddNum) + " " + text(detail, R.id.tvCarNum) + " "
                + text(detail, R.id.tvCarAmount) + " " + text(detail, R.id.tvDetailContent));
        detail.findViewById(R.id.tvCollect).performClick(); // one more through the chooser
        waitUntil(() -> idle(detail));
        // The chooser's add button adds one more to the same line, so SKU 1011 goes to 3.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAddOrderCar).performClick();
        assertEquals("1011 3", car(true).get(0).product_sku_id + " " + car(true).get(0).chooseNum);
        // Checkout while logged out starts LoginActivity. After login(), the same tap starts the
        // confirm screen with an order id that begins with T.
        detail.findViewById(R.id.tvGetOrder).performClick();
        started(detail, LoginActivity.class);
        login();
        detail.findViewById(R.id.tvGetOrder).performClick();
        assertTrue(started(detail, ConfirmOrderActivity.class).getStringExtra("order_id").startsWith("T"));

        // The right action dials the shop's phone through a tel: intent.
        detail.findViewById(R.id.actionRight).performClick();
        assertEquals("tel:400-800-10146", shadowOf(detail).getNextStartedActivity().getData().toString());
        // Graphic details opens the comments screen, passing the Order whose product_id is 101.
        detail.findViewById(R.id.llGraphicDetails).performClick();
        assertEquals("101", ((Order) started(detail, SaleCommentsActivity.class).getSerializableExtra("order")).product_id);
        for (int app : new int[]{R.id.llQQQ, R.id.llWeChat}) { // neither QQ nor WeChat is installed
            detail.findViewById(R.id.llShare).performClick();
            ShadowDialog.getLatestDialog().findViewById(app).performClick();
        }
        // Each share target fails with its own toast. Both are awaited together because they may
        // show asynchronously.
        waitUntil(() -> ShadowToast.showedToast("分享失败") && ShadowToast.showedToast("分享失败，请确认已安装微信"));
    }

    @Test
    public void specChooserCollectsAndBuysNow() throws Exception {
        OrderActivity menu = menu(NEAR_TAKEAWAY);
        OrderDetailActivity detail = open(menu, "招牌牛肉面", 1);
        detail.findViewById(R.id.tvCollect).performClick();
        waitUntil(() -> idle(detail));
        Dialog chooser = ShadowDialog.getLatestDialog();
        // Picking 大份 and 微辣 and then tapping plus gives 2 × 24 = 48.0 in the chooser.
        pick(detail, chooser, "大份", "微辣");
        assertFalse(state(chooser, "特辣").available); // 大份/特辣 is sold out
        chooser.findViewById(R.id.tvPlus).performClick();
        assertEquals("48.0", text(chooser, R.id.tvAmount));
        // Adding stores SKU 1023 with quantity 2, and the bar updates to match.
        chooser.findViewById(R.id.btnAddOrderCar).performClick();
        assertEquals("1023 2", car(true).get(0).product_sku_id + " " + car(true).get(0).chooseNum);
        assertEquals("2 48.0", text(detail, R.id.tvCarNum) + " " + text(detail, R.id.tvCarAmount));

        // Buy-now needs a login. The same chooser dialog is reopened and re-picked to 小份/特辣, a
        // combination that is in stock, and adding starts the confirm screen with isBuy true.
        login();
        detail.findViewById(R.id.tvConsult).performClick();
        waitUntil(() -> idle(detail));
        pick(detail, chooser, "小份", "特辣");
        chooser.findViewById(R.id.btnAddOrderCar).performClick();
        assertTrue(started(detail, ConfirmOrderActivity.class).getBooleanExtra("isBuy", false));
    }
}
