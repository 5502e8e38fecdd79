/*
 * Covers the group-buy screens. The first test places an order for a group campaign from its
 * detail page, through confirm, to the team page. The second opens a team page directly by its
 * team id and checks how the rules picture is sized. PrefController is seeded with an account and
 * a default shop, the group product is taken from the StubServer's product list, and each started
 * screen is built with next().
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lz.beauty.compare.shop.support.AppTest;
import com.lz.beauty.compare.shop.support.StubServer;
import com.lz.beauty.compare.shop.support.model.AccountModel;
import com.lz.beauty.compare.shop.support.model.ShopLocationModel;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.torverio.baadi.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GroupDetailActivityTest extends AppTest {

    /**
     * Reads the current text of the TextView with this id in the activity's view tree.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void groupOrderIsPlacedAndItsTeamShown() throws Exception {
        // Gson parses leniently here, so keys without quotes and single-quoted values are
        // accepted.
        PrefController.storageAccount(new Gson().fromJson("{customer_id:'501',has_cell_phone_number:true}", AccountModel.class));
        PrefController.storageShopLocation(new Gson().fromJson("{defShop:{shop_id:'1',name:'鲜味外卖店'}}", ShopLocationModel.class));
        OrderListModel.Order crayfish = null;
        // The last product flagged is_group_campaign wins. If none is flagged, crayfish stays null
        // and the detail screen gets no order.
        for (OrderListModel.Order o : new Gson().fromJson(StubServer.call("/merchants/api/front/1.9/takeaways/products?shop_id=1"),
                OrderListModel.class).getAddObj()) {
            if (o.is_group_campaign) crayfish = o;
        }
        final GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class, new Intent()
                .putExtra("order", crayfish).putExtra("from", 0).putExtra("isWaimai", true)).setup().get();
        assertEquals("麻辣小龙虾（3人团）", text(detail, R.id.tvTitle));
        detail.findViewById(R.id.btnAddGroup).performClick();
        // The add-group tap starts the confirm screen only after a request, so the test waits for
        // the start before building it.
        waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        final ConfirmOrderActivity confirm = next(detail, ConfirmOrderActivity.class);
        // A group order reaches the confirm screen with the string extra Group set to "true", and
        // the self-take row llDdzt is hidden.
        assertEquals("true", confirm.getIntent().getStringExtra("Group"));
        assertEquals(View.GONE, confirm.findViewById(R.id.llDdzt).getVisibility());
        // The order count showing 1 means the order has loaded, so submitting only happens after
        // that.
        waitUntil(() -> text(confirm, R.id.tvGetOrderNumber).equals("1"));
        confirm.findViewById(R.id.llGetOrder).performClick();
        waitUntil(confirm::isFinishing);
        final MyGroupDetailActivity team = next(confirm, MyGroupDetailActivity.class);
        waitUntil(() -> text(team, R.id.tvGroupTips).length() > 0);
        // The team text must list the product, the status, the number of members still missing and
        // a six-digit group code. The text itself is the assertion message, so a mismatch prints
        // it.
        assertTrue(text(team, R.id.tvGroupTips), text(team, R.id.tvGroupTips).matches("商品：麻辣小龙虾（3人团）\n状态：拼团中\n还差2人成团\n拼团码：\\d{6}"));
    }

    @Test
    public void rulesPictureIsShown() throws Exception {
        MyGroupDetailActivity team = Robolectric.buildActivity(MyGroupDetailActivity.class,
                new Intent().putExtra("group_campaign_team_id", "901")).setup().get();
        team.findViewById(R.id.tvGroupPlay).performClick();
        GroupPlayActivity rules = next(team, GroupPlayActivity.class);
        final ImageView pic = (ImageView) rules.findViewById(R.id.ivPic);
        waitUntil(() -> pic.getDrawable() instanceof BitmapDrawable);
        // The bitmap is 108 pixels wide once it has loaded.
        assertEquals(108, ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth());
        // The view height is 2319 × screen width / 1080, truncated to an int. For example, a
        // 540-pixel-wide screen gives 1159.5, so the height is 1159.
        assertEquals((int) (2319.0F * rules.getResources().getDisplayMetrics().widthPixels / 1080.0F), pic.getLayoutParams().height);
    }
}
