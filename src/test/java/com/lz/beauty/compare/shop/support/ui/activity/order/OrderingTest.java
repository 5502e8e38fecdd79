/*
 * End-to-end ordering tests against the StubServer. Carts are filled the way the product screens
 * fill them, checkout goes through ConfirmOrderActivity, and the placed order is then followed in
 * TakeOutOrderDetailActivity or, for dine-in, OrderAlertActivity. The static helpers build a
 * screen, wait for its asynchronous data, and read its views as compact strings such as bill() and
 * state(), so one assertion covers a whole screen. Activities started by another screen are taken
 * with started(), and results go back by hand through back(), which lets one flow span several
 * screens. Between steps, direct StubServer calls change server state: shipping, shop config, and
 * a payment by another customer.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lz.beauty.compare.shop.support.AppTest;
import com.lz.beauty.compare.shop.support.StubServer;
import com.lz.beauty.compare.shop.support.model.AccountModel;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.ui.activity.LoadingActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.torverio.baadi.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class OrderingTest extends AppTest {
    /**
     * The fee rows expected after the items of the standard cart 1011×2 + 1023×1. The subtotal is
     * 28×2 + 24 = 80; adding the 3 box fee and 5 delivery, then taking off 5 for the red envelope
     * and 5 for 满减, gives a total of 78.
     */
    static final String BILL = "合计=￥80;餐盒费=+￥3;配送费=+￥5;红包=-￥5;满减=-￥5;";

    /** The cart tab (takeaway near shop 1, dine-in near shop 2) showing `count` lines; given `lines` ("sku:price:qty"), the app
     *  is started first, `customer` logged in (null: nobody) and the cart filled as the product screens do. */
    static OrderCarActivity cart(double[] where, String customer, int count, String... lines) throws Exception {
        // The cart is chosen by reference equality with NEAR_TAKEAWAY, so only that very array
        // selects the shopping car. Any other location, NEAR_DINE_IN included, fills the order
        // car.
        boolean waimai = where == NEAR_TAKEAWAY;
        // With no lines nothing is reset. The account, the stored cart and the app state from
        // earlier steps are kept, and only a fresh cart screen is built.
        if (lines.length > 0) {
            locate(where);
            LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
            waitUntil(loading::isFinishing);
            // The started MainActivity is taken off the queue but never built.
            shadowOf(loading).getNextStartedActivity(); // MainActivity, whose cart tab opens OrderCarActivity
            // `customer` is spliced in without quotes, so it has to be a bare number-like token.
            // Gson reads it leniently into the string id.
            if (customer != null) PrefController.storageAccount(new Gson().fromJson("{customer_id:" + customer + "}", AccountModel.class));
            // Each "sku:price:qty" becomes a ticked cart line, e.g. "1031:6.8:2" becomes
            // {product_sku_id:1031,app_price:6.8,chooseNum:2,isCheck:true}. A line that does not
            // match the pattern is copied through unchanged and breaks the JSON.
            String json = String.join(",", lines).replaceAll("(\\w+):([\\d.]+):(\\d+)", "{product_sku_id:$1,app_price:$2,chooseNum:$3,isCheck:true}");
            List<OrderListModel.Order> car = new Gson().fromJson("{addObj:[" + json + "]}", OrderListModel.class).getAddObj();
            if (waimai) PrefController.storageShoppingCar(car);
            else PrefController.storageOrderCar(car);
        }
        // The screen is built after the cart is stored, so it reads the lines just written.
        OrderCarActivity car = Robolectric.buildActivity(OrderCarActivity.class, new Intent().putExtra("isWaimai", waimai)).setup().get();
        ListView lv = car.findViewById(R.id.lvOrderCar);
        // `count` is the number of lines the screen keeps after its server check, which can be
        // fewer than `lines`, for example when a SKU is unknown.
        waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == count);
        return car;
    }

    /**
     * Unlike MenuFlow.started, this builds the started activity and returns it. The start is taken
     * off the queue either way.
     */
    static <T extends Activity> T started(Activity from, Class<T> type) throws Exception {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, type);
    }

    /**
     * Returns a finished child's result to its parent, using the child's own intent as the
     * request. It first waits until the child is finishing.
     */
    static void back(Activity parent, Activity child) throws Exception {
        waitUntil(child::isFinishing);
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /**
     * Unlike MenuFlow.text, this has no Dialog case: anything that is not an Activity must be a
     * View.
     */
    static String text(Object in, int id) {
        View v = in instanceof Activity ? ((Activity) in).getWindow().getDecorView() : (View) in;
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String id(Activity a) {
        return a.getIntent().getStringExtra("order_id");
    }

    /** The bill's rows, "name xquantity=amount;..." (empty parts left out). */
    static String bill(Activity a) {
        ViewGroup g = a.findViewById(R.id.llClearingList);
        String s = "";
        for (int i = 0; i < g.getChildCount(); i++) {
            View r = g.getChildAt(i);
            // Rows without a tvNum are skipped entirely. A row whose number is empty is a fee row
            // and is written without " x".
            String n = r.findViewById(R.id.tvNum) == null ? null : text(r, R.id.tvNum);
            s += n == null ? "" : text(r, R.id.tvDishName) + (n.isEmpty() ? "" : " x" + n) + "=" + text(r, R.id.tvUnitPrice) + ";";
        }
        return s;
    }

    /** The items of a list holding `textId`, "text;...". */
    static String items(Activity a, int listId, int textId) {
        ListView lv = a.findViewById(listId);
        String s = "";
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Views are made fresh from the adapter, so items off screen are read too. Views
            // without textId, such as headers, add nothing.
            View v = lv.getAdapter().getView(i, null, lv);
            s += v.findViewById(textId) == null ? "" : text(v, textId) + ";";
        }
        return s;
    }

    static void answerDialog(String message, int button) throws Exception {
        // Waits until a dialog is showing, then checks its title and clicks the given button. The
        // latest dialog has to be the one meant.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(message, text(d.getWindow().getDecorView(), R.id.tvDialogTitle));
        d.findViewById(button).performClick();
    }

    /** The ConfirmOrderActivity `from` started, once its bill is shown. */
    static ConfirmOrderActivity confirm(Activity from) throws Exception {
        ConfirmOrderActivity confirm = started(from, ConfirmOrderActivity.class);
        // The bill rows are filled after the order data arrives, so an empty bill means the screen
        // is still loading.
        waitUntil(() -> !bill(confirm).isEmpty());
        return confirm;
    }

    static String total(ConfirmOrderActivity confirm) {
        // The total is shown in two views, whole part and fraction, and joined they read e.g.
        // "78.0".
        return text(confirm, R.id.tvAmout) + text(confirm, R.id.tvAmoutPoint);
    }

    /** Customer 501's cart (宫保鸡丁 x2, 招牌牛肉面 大份 x1) -> the bill. */
    static ConfirmOrderActivity checkout() throws Exception {
        // 2 × 28 + 24 = 80 before fees, which is the BILL case.
        OrderCarActivity car = cart(NEAR_TAKEAWAY, "501", 2, "1011:28:2", "1023:24:1");
        tap(car, R.id.tvGetOrder);
        return confirm(car);
    }

    static TakeOutOrderDetailActivity submit(ConfirmOrderActivity confirm) throws Exception {
        // Submitting starts the order detail, which is then built and waited on.
        tap(confirm, R.id.llGetOrder);
        return detail(confirm, null);
    }

    /** The detail `from` started (null: as the order list opens it), once it shows the order. */
    static TakeOutOrderDetailActivity detail(Activity from, String orderId) throws Exception {
        // With `from` null, the detail is built straight from an order id and reads the server's
        // current state.
        TakeOutOrderDetailActivity d = from != null ? started(from, TakeOutOrderDetailActivity.class)
                : Robolectric.buildActivity(TakeOutOrderDetailActivity.class, new Intent().putExtra("order_id", orderId)).setup().get();
        waitUntil(() -> !text(d, R.id.tvCommodityAmount).isEmpty());
        return d;
    }

    static String head(TakeOutOrderDetailActivity detail, int id) {
        // The order header is adapter position 0, made fresh on each call so it reflects the
        // latest data.
        return text(((ListView) detail.findViewById(R.id.lvFoodOrderDetail)).getAdapter().getView(0, null, null), id);
    }

    /** Status and the action buttons shown, e.g. "配送中 确认收货|查看进度". */
    static String state(TakeOutOrderDetailActivity a) {
        String s = head(a, R.id.tvStatus) + " ";
        // With the buttons hidden, the state ends in a bare space, e.g. "退款中 ".
        if (a.findViewById(R.id.rlButtons).getVisibility() != View.VISIBLE) return s;
        return s + (a.findViewById(R.id.btnOne).getVisibility() == View.VISIBLE ? text(a, R.id.btnOne)
                : text(a, R.id.btnLeft) + "|" + text(a, R.id.btnRight));
    }

    static void waitState(TakeOutOrderDetailActivity a, String state) throws Exception {
        waitUntil(() -> state.equals(state(a)));
    }

    @Test
    public void takeawayOrderPlacedAfterLoginAndShown() throws Exception {
        OrderCarActivity car = cart(NEAR_TAKEAWAY, null, 2, "1011:28:2", "1023:24:1", "9999:5:1"); // the unknown SKU is dropped
        // Three items and 80.0: the unknown SKU counts in neither the items nor the amount.
        assertEquals("3 80.0", text(car, R.id.tvCarNum) + " " + text(car, R.id.tvAmount));
        tap(car, R.id.tvGetOrder);
        // Checkout while logged out goes to login first. Handing the login result back lets the
        // cart go on to the confirm screen.
        LoginActivity login = started(car, LoginActivity.class);
        type(login, R.id.etAccount, "13800138000");
        type(login, R.id.etPassword, "123456");
        tap(login, R.id.btnLogin);
        back(car, login);
        ConfirmOrderActivity confirm = confirm(car);
        // Item rows carry the spec text under the dish name, and the fee rows follow as in BILL.
        assertEquals("宫保鸡丁 x2=28;招牌牛肉面\n大份/微辣 x1=24;" + BILL, bill(confirm));
        assertEquals("78.0", total(confirm));
        assertEquals("货到付款", text(confirm, R.id.tvPaymentName)); // 支付宝 (1) and 微信支付 (2) hidden
        type(confirm, R.id.etLeaveMsg, "不要香菜");
        // Submitting finishes the confirm screen. Once its result reaches the cart, the cart
        // finishes and the stored shopping car is emptied.
        TakeOutOrderDetailActivity detail = submit(confirm);
        back(car, confirm);
        assertTrue(car.isFinishing());
        assertTrue(PrefController.getShoppingCar().isEmpty());
        // A freshly submitted order shows 已提交 with cancel as its only action.
        assertEquals("已提交 取消订单", state(detail));
        assertEquals("配送订单 阳光小区 3栋201 不要香菜", head(detail, R.id.tvOrderType) + " " + head(detail, R.id.tvAddress) + " "
                + head(detail, R.id.tvLeaveMsg));
        assertEquals("宫保鸡丁;招牌牛肉面;", items(detail, R.id.lvFoodOrderDetail, R.id.tvFoodOrderName));
        assertEquals(BILL, bill(detail));
        assertEquals("78", text(detail, R.id.tvCommodityAmount));
    }

    @Test
    public void shippedOrderTrackedReceivedAndRefunded() throws Exception {
        TakeOutOrderDetailActivity detail = submit(checkout());
        // The detail request went over https.
        assertEquals("{\"scheme\":\"https\"}", StubServer.call("/stub/scheme?path=customers/takeaway-orders/details"));
        tap(detail, R.id.actionRight);
        assertEquals("tel:020-88886666", shadowOf(detail).getNextStartedActivity().getData().toString());
        // StubServer.ship moves the order to delivery, and a freshly built detail shows the new
        // state.
        StubServer.ship(id(detail));
        detail = detail(null, id(detail));
        assertEquals("配送中 确认收货|查看进度", state(detail));
        tap(detail, R.id.btnRight);
        ScheduleInfoActivity progress = started(detail, ScheduleInfoActivity.class);
        // Progress lines are read through android.R.id.text1, the text view of the platform's
        // simple list item.
        waitUntil(() -> items(progress, R.id.lvScheduleInfo, android.R.id.text1).contains("商家已接单，配送中"));
        tap(detail, R.id.btnLeft);
        // Confirming receipt completes the order. Requesting a refund after that moves it to 退款中
        // with no buttons left.
        answerDialog("是否确认收货？", R.id.btnRight);
        waitState(detail, "已完成 申请退款|删除订单");
        assertEquals("交易成功！", toast());
        tap(detail, R.id.btnLeft);
        answerDialog("确认申请退款？", R.id.btnRight);
        waitState(detail, "退款中 ");
        assertEquals("已申请退款！", toast());
    }

    @Test
    public void actionsTappedBeforeTheirDataArrive() throws Exception {
        TakeOutOrderDetailActivity detail = Robolectric.buildActivity(TakeOutOrderDetailActivity.class,
                new Intent().putExtra("order_id", "T1001")).setup().get(); // logged out: the detail waits for the login
        // Logged out, the detail starts the login screen at once.
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        tap(detail, R.id.actionRight); // the shop's phone is not known yet
        // The phone action starts nothing while the shop's number is unknown.
        assertNull(shadowOf(detail).getNextStartedActivity());

        // Only the server-side and stored state matter here; the screen this call returns is not
        // used.
        cart(NEAR_TAKEAWAY, "501", 2, "1011:28:1", "1031:6.8:2");
        // Only create() is called, not setup(), so the items have not loaded when check-all is
        // tapped. The totals must stay 0 and the items must still load afterwards.
        OrderCarActivity car = Robolectric.buildActivity(OrderCarActivity.class, new Intent().putExtra("isWaimai", true)).create().get();
        tap(car, R.id.cbCheckAll); // before the cart's items are back
        assertEquals("0 0.0", text(car, R.id.tvCarNum) + " " + text(car, R.id.tvAmount));
        ListView lv = car.findViewById(R.id.lvOrderCar);
        waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
    }

    @Test
    public void pendingOrderPaidFromDetailThenCancelledAndDeleted() throws Exception {
        ConfirmOrderActivity confirm = checkout();
        tap(confirm, R.id.actionLeft); // not paid now
        // Without lines, cart() keeps the stored cart and just opens the screen again.
        OrderCarActivity car = cart(NEAR_TAKEAWAY, null, 2);
        tap(car, R.id.tvGetOrder); // the stored order id is sent again: the same order, no second one
        assertEquals(id(confirm), id(started(car, ConfirmOrderActivity.class)));
        TakeOutOrderDetailActivity detail = detail(null, id(confirm));
        // An unpaid order offers pay and cancel. Paying opens a confirm screen showing the same
        // 78.0 total.
        assertEquals("待付款 付款|取消订单", state(detail));
        tap(detail, R.id.btnLeft);
        ConfirmOrderActivity pay = confirm(detail);
        assertEquals("78.0", total(pay));
        submit(pay);
        // The payment result goes back to the detail, which reloads to 已提交.
        back(detail, pay);
        waitState(detail, "已提交 取消订单");
        tap(detail, R.id.btnOne);
        // Cancelling asks first. Deleting the cancelled order then finishes the detail with a
        // toast.
        answerDialog("确认取消订单？", R.id.btnRight);
        waitState(detail, "已取消 删除订单");
        tap(detail, R.id.btnOne);
        waitUntil(detail::isFinishing);
        assertEquals("删除成功！", toast());
    }

    @Test
    public void missingAddressRefusedAndSelfTakeDropsPostage() throws Exception {
        OrderCarActivity car = cart(NEAR_TAKEAWAY, "502", 2, "1011:28:1", "1071:2:1"); // the guest has no address
        tap(car, R.id.tvGetOrder);
        ConfirmOrderActivity confirm = confirm(car);
        // 28 + 2 = 30, plus a 1 box fee and 5 postage, gives 36.0. Self-take drops the 5, leaving
        // 31.0.
        assertEquals("36.0", total(confirm));
        tap(confirm, R.id.llGetOrder);
        assertEquals("请选择您的配送地址！", toast());
        tap(confirm, R.id.llDdzt); // self-take: no postage
        waitUntil(() -> "31.0".equals(total(confirm)));
        assertEquals("宫保鸡丁 x1=28;米饭 x1=2;合计=￥30;餐盒费=+￥1;", bill(confirm));
        tap(confirm, R.id.llGetOrder);
        // Self-take still needs a contact, and this refusal starts no screen.
        assertEquals("请填写您的联系方式！", toast());
        assertNull(shadowOf(confirm).peekNextStartedActivity());
        tap(confirm, R.id.llChooseLocation);
        ChooseAddressActivity chooser = started(confirm, ChooseAddressActivity.class);
        type(chooser, R.id.etName, "王五");
        type(chooser, R.id.etPhone, "13900139000");
        type(chooser, R.id.etDetailAddr, "人民路1号");
        tap(chooser, R.id.btnSave);
        ListView lv = chooser.findViewById(R.id.lvAddress);
        waitUntil(() -> lv.getAdapter().getCount() == 1);
        // Picking the saved address sets the result, and back() delivers it to the confirm screen.
        shadowOf(lv).performItemClick(0);
        back(confirm, chooser);
        assertEquals("王五", text(confirm, R.id.tvTabNumber));
        TakeOutOrderDetailActivity detail = submit(confirm);
        // The self-take detail shows the shop's address with a prefix, and the total of 31.
        assertEquals("自提订单 王五 到店自提：中山路88号 31", head(detail, R.id.tvOrderType) + " " + head(detail, R.id.tvName) + " "
                + head(detail, R.id.tvAddress) + " " + text(detail, R.id.tvCommodityAmount));
    }

    @Test
    public void cartQuantitiesSelectionAndClear() throws Exception {
        OrderCarActivity car = cart(NEAR_TAKEAWAY, "501", 2, "1011:28:1", "1031:6.8:2");
        ListView lv = car.findViewById(R.id.lvOrderCar);
        String sums = "";
        // Each step is (adapter position, view id), with −1 meaning a view on the screen itself.
        // After each click the item count and amount are appended; the start is 28 + 2 × 6.8 =
        // 41.6, so the first +1 gives 69.6.
        for (int[] t : new int[][]{{0, R.id.ivAddToCar}, {1, R.id.ivRemoveToCar}, {1, R.id.cbCheck}, {-1, R.id.cbCheckAll},
                {-1, R.id.cbCheckAll}, {-1, R.id.cbCheckAll}, {0, R.id.ivRemoveToCar}, {0, R.id.ivRemoveToCar}}) {
            (t[0] < 0 ? car.findViewById(t[1]) : lv.getAdapter().getView(t[0], null, lv).findViewById(t[1])).performClick();
            sums += text(car, R.id.tvCarNum) + " " + text(car, R.id.tvAmount) + ";";
        }
        // +1 宫保鸡丁, -1 酸梅汤, untick 酸梅汤, tick all, untick all, tick all, 宫保鸡丁 removed
        assertEquals("4 69.6;3 62.8;2 56.0;3 62.8;0 0.0;3 62.8;2 34.8;1 6.8;", sums);
        // Removing 宫保鸡丁 down to 0 drops its line, leaving one.
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("还差￥20.0起送", text(car, R.id.tvDetailContent)); // 酸梅汤 does not count toward the minimum
        // The right action clears the cart: the cart view is hidden and the stored shopping car is
        // emptied.
        tap(car, R.id.actionRight);
        assertEquals(View.GONE, car.findViewById(R.id.llCar).getVisibility());
        assertTrue(PrefController.getShoppingCar().isEmpty());
    }

    @Test
    public void cartDialogsForStartAmountAndClosedShop() throws Exception {
        OrderCarActivity car = cart(NEAR_TAKEAWAY, "501", 2, "1031:6.8:1", "1071:2:2");
        tap(car, R.id.tvGetOrder);
        // Only 米饭 counts toward the start amount: 2 × 2 = 4, below 20. Checkout therefore asks to
        // add an 8 delivery fee, and accepting puts it in the bill.
        answerDialog("您所选的产品未满起送金额，需要加收8元配送费", R.id.btnRight);
        assertEquals("酸梅汤 x1=6.8;米饭 x2=2;合计=￥10.8;配送费=+￥8;", bill(confirm(car)));
        // Marks shop 1 closed but still orderable. The closed dialog is only informational, and
        // checkout still starts the confirm screen.
        StubServer.call("/stub/config?shop_id=1&is_closed=true&is_orderable=true");
        OrderCarActivity open = cart(NEAR_TAKEAWAY, "501", 2, "1011:28:1", "1023:24:1");
        tap(open, R.id.tvGetOrder);
        answerDialog("本店休息中，请稍后再来", R.id.btnIKnow);
        assertEquals(View.VISIBLE, open.findViewById(R.id.tvShopClosed).getVisibility());
        started(open, ConfirmOrderActivity.class);
    }

    @Test
    public void dineInMealOrderedAndPaid() throws Exception {
        OrderCarActivity car = cart(NEAR_DINE_IN, "501", 2, "1011:28:2", "1031:6.8:1", "1051:58:1"); // 1051 is not sold here
        tap(car, R.id.tvGetOrder);
        // Dine-in checkout goes to OrderAlertActivity and empties the stored order car.
        OrderAlertActivity alert = started(car, OrderAlertActivity.class);
        assertTrue(PrefController.getOrderCar().isEmpty());
        OrderCarActivity more = cart(NEAR_DINE_IN, "501", 2, "1071:2:2", "1011:28:1"); // more dishes for the same meal
        tap(more, R.id.tvGetOrder);
        OrderAlertActivity alert2 = started(more, OrderAlertActivity.class);
        // Both checkouts share one meal id. The meal lists each dish once, and 1051 is left out.
        assertEquals(id(alert), id(alert2));
        waitUntil(() -> items(alert2, R.id.lvFoodOrderDetail, R.id.tvFoodOrderName).equals("宫保鸡丁;酸梅汤;米饭;"));
        tap(alert2, R.id.btnPay);
        ConfirmOrderActivity confirm = confirm(alert2);
        // Dine-in confirm hides the address row. The bill is 28 × 3 + 6.8 + 2 × 2 = 94.8, and the
        // 5 red envelope takes it to 89.8, with no box or delivery fee.
        assertEquals(View.GONE, confirm.findViewById(R.id.rlChooseAddress).getVisibility());
        assertEquals("宫保鸡丁 x3=28;酸梅汤 x1=6.8;米饭 x2=2;合计=￥94.8;红包=-￥5;", bill(confirm));
        assertEquals("89.8", total(confirm));
        tap(confirm, R.id.llGetOrder);
        waitUntil(confirm::isFinishing);
        assertEquals("提交成功！", toast());
        // After payment, the stored entry under order_car/order_car2 is gone.
        assertNull(PrefController.loadObject("order_car", "order_car2"));
        // A fresh alert screen built from the same intent reads the paid state.
        OrderAlertActivity paid = Robolectric.buildActivity(OrderAlertActivity.class, alert2.getIntent()).setup().get();
        waitUntil(() -> text(paid, R.id.tvOrderAmount).equals("已结账  ￥89.8")); // as the meal list shows it
    }

    @Test
    public void paidMealIsForgottenAndTheNextOrderStartsANewOne() throws Exception {
        OrderCarActivity car = cart(NEAR_DINE_IN, "501", 2, "1071:2:1", "1031:6.8:1");
        tap(car, R.id.tvGetOrder);
        String meal = id(started(car, OrderAlertActivity.class));
        // a friend at the table pays the meal; this device still holds it
        StubServer.call("/merchants/api/front/1.9/meals/checkout-complete?customer_id=502&order_id=" + meal + "&payment_method_id=3");
        OrderCarActivity late = cart(NEAR_DINE_IN, "501", 2, "1071:2:1", "1011:28:1");
        tap(late, R.id.tvGetOrder);
        // The next checkout is refused once with a toast, and the stored meal is dropped.
        waitUntil(() -> "该订单已结账\n再次点击下单将生成新的订单！".equals(toast()));
        assertNull(PrefController.loadObject("order_car", "order_car2"));
        // The second tap starts a new meal with a different id.
        tap(late, R.id.tvGetOrder);
        assertNotEquals(meal, id(started(late, OrderAlertActivity.class)));
    }
}
