/*
 * Drives the order search screen under Robolectric, reached either from the menu's right action or
 * built directly from an intent carrying a scanned code. The keyword test checks paging, no-match
 * results, the history list and the code search that adds to the car and opens a product. The
 * second test picks specs in a dialog, then checks out, which needs a login before the confirm
 * screen starts. The third covers the team-code mode. Each test first builds a menu for a dine-in
 * or takeaway state and works only through views, started intents and the car.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lz.beauty.compare.shop.support.model.order.OrderListModel.Order;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.torverio.baadi.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SearchActivityTest extends MenuFlow {

    /**
     * The menu must already be set up; the click starts SearchActivity, and next returns that
     * started activity so the test can drive it.
     */
    private static SearchActivity search(OrderActivity menu) {
        menu.findViewById(R.id.actionRight).performClick();
        return next(menu, SearchActivity.class);
    }

    /**
     * Blocks until the search reports idle, so callers can assert on the list straight after
     * typing.
     */
    private static void type(SearchActivity search, String text) throws Exception {
        ((EditText) search.findViewById(R.id.etSearch)).setText(text);
        waitUntil(() -> idle(search)); // the search is sent at once
    }

    @Test
    public void keywordWithHistoryAndBarcodeSearch() throws Exception {
        OrderActivity menu = menu(NEAR_DINE_IN);
        SearchActivity search = search(menu);
        ListView list = search.findViewById(R.id.lvSearch);
        ((EditText) search.findViewById(R.id.etSearch)).setText("牛");
        waitUntil(() -> row(list, "招牌牛肉面") != null);
        // The wrapped adapter is kept so the identity check below can prove paging reused it
        // instead of building a new one.
        ListAdapter shown = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        waitUntil(() -> idle(search)); // the next page (none) keeps the list as it is
        assertSame(shown, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter());
        assertEquals(1 + 1, list.getAdapter().getCount()); // 招牌牛肉面 and the footer
        type(search, "不存在的菜");
        // A query with no match leaves only the footer, so the count is 1.
        assertEquals(1, list.getAdapter().getCount());
        search.findViewById(R.id.etSearch).performClick(); // the history
        // Both earlier queries must now be listed as history entries.
        waitUntil(() -> find(list, "不存在的菜") != null && find(list, "牛") != null);
        // The position comes from the row view itself, so header rows are counted the way
        // performItemClick expects; clicking reruns the "牛" search.
        list.performItemClick(find(list, "牛"), list.getPositionForView(find(list, "牛")), 0);
        waitUntil(() -> idle(search) && row(list, "招牌牛肉面") != null);

        // Built from an intent with codeSearch true and a code, without going through the menu;
        // the code alone brings up 宫保鸡丁.
        SearchActivity scan = Robolectric.buildActivity(SearchActivity.class, new Intent(menu, SearchActivity.class)
                .putExtra("codeSearch", true).putExtra("code", "6900000001011")).setup().get();
        ListView found = scan.findViewById(R.id.lvSearch);
        waitUntil(() -> idle(scan) && row(found, "宫保鸡丁") != null);
        // One product row plus the footer.
        assertEquals(1 + 1, found.getAdapter().getCount());
        row(found, "宫保鸡丁").findViewById(R.id.ivAddToCar).performClick();
        // Three values joined into one string: the SKU of the first line from car(false), the car
        // badge and the bar amount, which after one add read 1011, 1 and 28.0.
        assertEquals("1011 1 28.0", car(false).get(0).product_sku_id + " " + text(scan, R.id.tvCarNum) + " "
                + text(scan.findViewById(R.id.llOrderCar), R.id.tvAmount));
        found.performItemClick(row(found, "宫保鸡丁"), 0, 0); // the product opens with its line of the dine-in car
        // The detail screen gets the order with chooseNum 1, the count just added.
        assertEquals(1, ((Order) started(scan, OrderDetailActivity.class).getSerializableExtra("order")).chooseNum);
    }

    @Test
    public void specsThroughSpecsAdapterThenCheckout() throws Exception {
        SearchActivity search = search(menu(NEAR_TAKEAWAY));
        View bar = search.findViewById(R.id.llOrderCar);
        type(search, "牛");
        // The spec chooser opens as a dialog only after the search settles, hence the idle wait
        // before reading the latest dialog.
        row(search.findViewById(R.id.lvSearch), "招牌牛肉面").findViewById(R.id.tvChooseSpecs).performClick();
        waitUntil(() -> idle(search));
        Dialog chooser = ShadowDialog.getLatestDialog();
        pick(search, chooser, "大份", "微辣"); // cells of SpecsAdapter
        // With 大份 and 微辣 chosen, the dialog amount reads 24.0.
        assertEquals("24.0", text(chooser, R.id.tvAmount));
        chooser.findViewById(R.id.btnAddOrderCar).performClick();
        // SKU 1023 is the chosen spec combination; the trailing space means tvDetailContent is
        // empty.
        assertEquals("1023 1 24.0 ", car(true).get(0).product_sku_id + " " + text(bar, R.id.tvCarNum) + " "
                + text(bar, R.id.tvAmount) + " " + text(bar, R.id.tvDetailContent));
        // With no account, checkout starts LoginActivity first; after login the same tap reaches
        // ConfirmOrderActivity.
        bar.findViewById(R.id.tvGetOrder).performClick();
        started(search, LoginActivity.class);
        login();
        bar.findViewById(R.id.tvGetOrder).performClick();
        assertEquals('T', started(search, ConfirmOrderActivity.class).getStringExtra("order_id").charAt(0));
    }

    @Test
    public void teamCodeOpensTheGroup() throws Exception {
        SearchActivity search = search(menu(NEAR_TAKEAWAY));
        // Switching to team-code mode hides the car bar.
        search.findViewById(R.id.rbActionRight).performClick();
        assertEquals(View.GONE, search.findViewById(R.id.llOrderCar).getVisibility());
        type(search, "111111");
        // An unknown code starts nothing.
        assertNull(shadowOf(search).peekNextStartedActivity());
        type(search, "666666");
        // Code 666666 opens the group detail for team 901.
        assertEquals("901", started(search, MyGroupDetailActivity.class).getStringExtra("group_campaign_team_id"));
    }
}
