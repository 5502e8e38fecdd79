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
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lz.beauty.compare.shop.support.AppTest;
import com.lz.beauty.compare.shop.support.StubServer;
import com.lz.beauty.compare.shop.support.model.AccountModel;
import com.lz.beauty.compare.shop.support.model.UnpaidMealModel;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.ui.activity.LoadingActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.torverio.baadi.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The ordering path from the cart on: takeaway order, its detail actions, and the dine-in meal. */
public class OrderingTest extends AppTest {
    static final String API = "/merchants/api/front/1.9/";

    /** The app started near `where` (LoadingActivity picks the shop), `customer` logged in (null: nobody), and the
     *  cart filled as the product screens fill it, with "sku:price:quantity" lines. */
    static void start(double[] where, String customer, boolean waimai, String... lines) throws Exception {
        locate(where);
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        waitUntil(loading::isFinishing);
        shadowOf(loading).getNextStartedActivity(); // MainActivity, whose cart tab opens OrderCarActivity
        if (customer != null) PrefController.storageAccount(new Gson().fromJson("{customer_id:" + customer + "}", AccountModel.class));
        List<OrderListModel.Order> car = new ArrayList<>();
        for (String line : lines) {
            String[] f = line.split(":");
            OrderListModel.Order o = new OrderListModel().new Order();
            o.product_sku_id = f[0];
            o.app_price = f[1];
            o.chooseNum = Integer.parseInt(f[2]);
            o.isCheck = true;
            car.add(o);
        }
        if (waimai) PrefController.storageShoppingCar(car);
        else PrefController.storageOrderCar(car);
    }

    /** The cart tab's OrderCarActivity, once cart/items has answered with `lines` lines. */
    static OrderCarActivity cart(boolean waimai, int lines) throws Exception {
        OrderCarActivity car = Robolectric.buildActivity(OrderCarActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderCarActivity.class).putExtra("isWaimai", waimai)).setup().get();
        ListView lv = car.findViewById(R.id.lvOrderCar);
        waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == lines);
        return car;
    }

    static <T extends Activity> T started(Activity from, Class<T> type) throws Exception {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, type);
    }

    /** The finished `child` hands its result to `parent`, as the system does. */
    static void back(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void tapRow(ListView lv, int row, int id) {
        lv.getAdapter().getView(row, null, lv).findViewById(id).performClick();
    }

    /** The rows of a bill (pay_bill_item views), "name xquantity=amount;...". */
    static String bill(ViewGroup list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.tvDishName) == null) continue;
            String n = text(row, R.id.tvNum);
            s.append(text(row, R.id.tvDishName)).append(n.isEmpty() ? "" : " x" + n).append('=').append(text(row, R.id.tvUnitPrice)).append(';');
        }
        return s.toString();
    }

    /** The texts of the `id` views among a group's children. */
    static String texts(ViewGroup group, int id) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++)
            if (group.getChildAt(i).findViewById(id) != null) s.append(text(group.getChildAt(i), id)).append(';');
        return s.toString();
    }

    /** The items of a list (header and footer left out), "text;...". */
    static String rows(Activity a, int listId, int textId) {
        ListView lv = a.findViewById(listId);
        ListAdapter ad = lv.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter() : lv.getAdapter();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < ad.getCount(); i++) s.append(text(ad.getView(i, null, lv), textId)).append(';');
        return s.toString();
    }

    static void answerDialog(String message, int button) throws Exception {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(message, text(d.getWindow().getDecorView(), R.id.tvDialogTitle));
        d.findViewById(button).performClick();
    }

    static ConfirmOrderActivity billed(ConfirmOrderActivity confirm) throws Exception {
        waitUntil(() -> ((ViewGroup) confirm.findViewById(R.id.llClearingList)).getChildCount() > 0);
        return confirm;
    }

    static String total(ConfirmOrderActivity confirm) {
        return text(confirm, R.id.tvAmout) + text(confirm, R.id.tvAmoutPoint);
    }

    /** Customer 501's cart (宫保鸡丁 x2, 招牌牛肉面 大份 x1) -> 结算 -> the bill. */
    static ConfirmOrderActivity checkout() throws Exception {
        start(NEAR_TAKEAWAY, "501", true, "1011:28:2", "1023:24:1");
        OrderCarActivity car = cart(true, 2);
        tap(car, R.id.tvGetOrder);
        return billed(started(car, ConfirmOrderActivity.class));
    }

    static TakeOutOrderDetailActivity submit(ConfirmOrderActivity confirm) throws Exception {
        tap(confirm, R.id.llGetOrder);
        return shown(started(confirm, TakeOutOrderDetailActivity.class));
    }

    static TakeOutOrderDetailActivity shown(TakeOutOrderDetailActivity detail) throws Exception {
        waitUntil(() -> !text(detail, R.id.tvCommodityAmount).isEmpty());
        return detail;
    }

    /** The order's detail as the order list opens it. */
    static TakeOutOrderDetailActivity detail(String orderId) throws Exception {
        return shown(Robolectric.buildActivity(TakeOutOrderDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TakeOutOrderDetailActivity.class).putExtra("order_id", orderId)).setup().get());
    }

    static View header(TakeOutOrderDetailActivity detail) {
        return ((ListView) detail.findViewById(R.id.lvFoodOrderDetail)).getAdapter().getView(0, null, null);
    }

    /** Status and the action buttons shown, e.g. "配送中 确认收货|查看进度". */
    static String state(TakeOutOrderDetailActivity a) {
        String s = text(header(a), R.id.tvStatus) + " ";
        if (a.findViewById(R.id.rlButtons).getVisibility() != View.VISIBLE) return s;
        return s + (a.findViewById(R.id.btnOne).getVisibility() == View.VISIBLE ? text(a, R.id.btnOne)
                : text(a, R.id.btnLeft) + "|" + text(a, R.id.btnRight));
    }

    static void waitState(TakeOutOrderDetailActivity a, String state) throws Exception {
        waitUntil(() -> state.equals(state(a)));
    }

    static final String BILL = "合计=￥80;餐盒费=+￥3;配送费=+￥5;红包=-￥5;满减=-￥5;";

    @Test
    public void takeawayOrderPlacedAfterLoginAndShown() throws Exception {
        start(NEAR_TAKEAWAY, null, true, "1011:28:2", "1023:24:1", "9999:5:1");
        OrderCarActivity car = cart(true, 2); // the unknown SKU is dropped
        assertEquals("3", text(car, R.id.tvCarNum));
        assertEquals("80.0", text(car, R.id.tvAmount));
        tap(car, R.id.tvGetOrder);
        LoginActivity login = started(car, LoginActivity.class);
        ((TextView) login.findViewById(R.id.etAccount)).setText("13800138000");
        ((TextView) login.findViewById(R.id.etPassword)).setText("123456");
        tap(login, R.id.btnLogin);
        waitUntil(login::isFinishing);
        back(car, login);
        ConfirmOrderActivity confirm = billed(started(car, ConfirmOrderActivity.class));
        assertEquals("宫保鸡丁 x2=28;招牌牛肉面\n大份/微辣 x1=24;" + BILL, bill(confirm.findViewById(R.id.llClearingList)));
        assertEquals("78.0", total(confirm));
        assertEquals("3", text(confirm, R.id.tvGetOrderNumber));
        assertEquals("张三", text(confirm, R.id.tvTabNumber)); // the default address
        assertEquals("货到付款;", texts(confirm.findViewById(R.id.rgPaymentMethod), R.id.tvPaymentName)); // 1 and 2 hidden
        ((TextView) confirm.findViewById(R.id.etLeaveMsg)).setText("不要香菜");
        TakeOutOrderDetailActivity detail = submit(confirm);
        back(car, confirm);
        assertTrue(car.isFinishing());
        assertTrue(PrefController.getShoppingCar().isEmpty());
        assertEquals("已提交 取消订单", state(detail));
        assertEquals("配送订单", text(header(detail), R.id.tvOrderType));
        assertEquals("阳光小区 3栋201", text(header(detail), R.id.tvAddress));
        assertEquals("不要香菜", text(header(detail), R.id.tvLeaveMsg));
        assertEquals("货到付款", text(header(detail), R.id.tvPayType));
        assertEquals("宫保鸡丁;招牌牛肉面;", rows(detail, R.id.lvFoodOrderDetail, R.id.tvFoodOrderName));
        assertEquals(BILL, bill(detail.findViewById(R.id.lvFoodOrderDetail).getRootView().findViewById(R.id.llClearingList)));
        assertEquals("78", text(detail, R.id.tvCommodityAmount));
    }

    @Test
    public void shippedOrderTrackedReceivedAndRefunded() throws Exception {
        TakeOutOrderDetailActivity detail = submit(checkout());
        tap(detail, R.id.actionRight);
        assertEquals("tel:020-88886666", shadowOf(detail).getNextStartedActivity().getData().toString());
        StubServer.ship(detail.getIntent().getStringExtra("order_id"));
        detail = detail(detail.getIntent().getStringExtra("order_id"));
        assertEquals("配送中 确认收货|查看进度", state(detail));
        tap(detail, R.id.btnRight);
        ScheduleInfoActivity progress = started(detail, ScheduleInfoActivity.class);
        waitUntil(() -> rows(progress, R.id.lvScheduleInfo, android.R.id.text1).contains("商家已接单，配送中"));
        tap(detail, R.id.btnLeft);
        answerDialog("是否确认收货？", R.id.btnRight);
        waitState(detail, "已完成 申请退款|删除订单");
        assertEquals("交易成功！", toast());
        tap(detail, R.id.btnLeft);
        answerDialog("确认申请退款？", R.id.btnRight);
        waitState(detail, "退款中 ");
        assertEquals("已申请退款！", toast());
    }

    @Test
    public void pendingOrderPaidFromDetailThenCancelledAndDeleted() throws Exception {
        ConfirmOrderActivity confirm = checkout();
        String id = confirm.getIntent().getStringExtra("order_id");
        tap(confirm, R.id.actionLeft); // not paid now
        OrderCarActivity car = cart(true, 2);
        tap(car, R.id.tvGetOrder); // the stored order id is sent again: the same order, no second one
        assertEquals(id, started(car, ConfirmOrderActivity.class).getIntent().getStringExtra("order_id"));
        TakeOutOrderDetailActivity detail = detail(id);
        assertEquals("待付款 付款|取消订单", state(detail));
        tap(detail, R.id.btnLeft);
        ConfirmOrderActivity pay = billed(started(detail, ConfirmOrderActivity.class));
        assertEquals("78.0", total(pay));
        submit(pay);
        back(detail, pay);
        waitState(detail, "已提交 取消订单");
        tap(detail, R.id.btnOne);
        answerDialog("确认取消订单？", R.id.btnRight);
        waitState(detail, "已取消 删除订单");
        tap(detail, R.id.btnOne);
        waitUntil(detail::isFinishing);
        assertEquals("删除成功！", toast());
    }

    @Test
    public void selfTakeDropsPostage() throws Exception {
        ConfirmOrderActivity confirm = checkout();
        tap(confirm, R.id.llDdzt);
        waitUntil(() -> "73.0".equals(total(confirm)));
        assertEquals("宫保鸡丁 x2=28;招牌牛肉面\n大份/微辣 x1=24;合计=￥80;餐盒费=+￥3;红包=-￥5;满减=-￥5;", bill(confirm.findViewById(R.id.llClearingList)));
        TakeOutOrderDetailActivity detail = submit(confirm);
        assertEquals("自提订单", text(header(detail), R.id.tvOrderType));
        assertEquals("到店自提：中山路88号", text(header(detail), R.id.tvAddress));
        assertEquals("73", text(detail, R.id.tvCommodityAmount));
    }

    @Test
    public void missingAddressRefusedUntilOneIsChosen() throws Exception {
        start(NEAR_TAKEAWAY, "502", true, "1011:28:1", "1071:2:1"); // guest has no address
        OrderCarActivity car = cart(true, 2);
        tap(car, R.id.tvGetOrder);
        ConfirmOrderActivity confirm = billed(started(car, ConfirmOrderActivity.class));
        tap(confirm, R.id.llGetOrder);
        assertEquals("请选择您的配送地址！", toast());
        tap(confirm, R.id.llDdzt);
        tap(confirm, R.id.llGetOrder);
        assertEquals("请填写您的联系方式！", toast());
        assertNull(shadowOf(confirm).peekNextStartedActivity());
        tap(confirm, R.id.llDdzt);
        tap(confirm, R.id.llChooseLocation);
        ChooseAddressActivity chooser = started(confirm, ChooseAddressActivity.class);
        ((TextView) chooser.findViewById(R.id.etName)).setText("王五");
        ((TextView) chooser.findViewById(R.id.etPhone)).setText("13900139000");
        ((TextView) chooser.findViewById(R.id.etDetailAddr)).setText("人民路1号");
        tap(chooser, R.id.btnSave);
        ListView lv = chooser.findViewById(R.id.lvAddress);
        waitUntil(() -> lv.getAdapter().getCount() == 1);
        shadowOf(lv).performItemClick(0);
        back(confirm, chooser);
        assertEquals("王五", text(confirm, R.id.tvTabNumber));
        TakeOutOrderDetailActivity detail = submit(confirm);
        assertEquals("王五", text(header(detail), R.id.tvName));
        assertTrue(text(header(detail), R.id.tvAddress).endsWith("人民路1号"));
    }

    @Test
    public void cartQuantitiesSelectionAndClear() throws Exception {
        start(NEAR_TAKEAWAY, "501", true, "1011:28:1", "1031:6.8:2");
        OrderCarActivity car = cart(true, 2);
        ListView lv = car.findViewById(R.id.lvOrderCar);
        assertEquals("3 41.6", text(car, R.id.tvCarNum) + " " + text(car, R.id.tvAmount));
        tapRow(lv, 0, R.id.ivAddToCar);
        assertEquals("4 69.6", text(car, R.id.tvCarNum) + " " + text(car, R.id.tvAmount));
        assertEquals(2, PrefController.getShoppingCar().get(0).chooseNum);
        tapRow(lv, 1, R.id.ivRemoveToCar);
        assertEquals("3 62.8", text(car, R.id.tvCarNum) + " " + text(car, R.id.tvAmount));
        tapRow(lv, 1, R.id.cbCheck); // unticked lines are not counted
        assertEquals("2 56.0", text(car, R.id.tvCarNum) + " " + text(car, R.id.tvAmount));
        tap(car, R.id.cbCheckAll);
        assertEquals("3 62.8", text(car, R.id.tvCarNum) + " " + text(car, R.id.tvAmount));
        tap(car, R.id.cbCheckAll);
        assertEquals("0 0.0", text(car, R.id.tvCarNum) + " " + text(car, R.id.tvAmount));
        tap(car, R.id.llGetOrder); // nothing ticked: nothing ordered
        tap(car, R.id.cbCheckAll);
        tapRow(lv, 0, R.id.ivRemoveToCar);
        tapRow(lv, 0, R.id.ivRemoveToCar);
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("还差￥20.0起送", text(car, R.id.tvDetailContent)); // 酸梅汤 does not count toward the minimum
        tap(car, R.id.actionRight);
        assertEquals(View.GONE, car.findViewById(R.id.llCar).getVisibility());
        assertTrue(PrefController.getShoppingCar().isEmpty());
        assertNull(shadowOf(car).peekNextStartedActivity());
    }

    @Test
    public void cartDialogsForStartAmountAndClosedShop() throws Exception {
        start(NEAR_TAKEAWAY, "501", true, "1031:6.8:1", "1071:2:2");
        OrderCarActivity car = cart(true, 2);
        tap(car, R.id.tvGetOrder);
        answerDialog("您所选的产品未满起送金额，需要加收8元配送费", R.id.btnRight);
        ConfirmOrderActivity confirm = billed(started(car, ConfirmOrderActivity.class));
        assertEquals("酸梅汤 x1=6.8;米饭 x2=2;合计=￥10.8;配送费=+￥8;", bill(confirm.findViewById(R.id.llClearingList)));
        StubServer.call("/stub/config?shop_id=1&is_closed=true&is_orderable=true");
        start(NEAR_TAKEAWAY, "501", true, "1011:28:1", "1023:24:1");
        OrderCarActivity open = cart(true, 2);
        tap(open, R.id.tvGetOrder);
        answerDialog("本店休息中，请稍后再来", R.id.btnIKnow);
        started(open, ConfirmOrderActivity.class);
        StubServer.call("/stub/config?shop_id=1&is_orderable=false");
        OrderCarActivity closed = cart(true, 2);
        tap(closed, R.id.tvGetOrder);
        waitUntil(() -> "本店休息中，请稍后再来".equals(toast()));
        assertEquals(View.VISIBLE, closed.findViewById(R.id.tvShopClosed).getVisibility());
        assertNull(shadowOf(closed).peekNextStartedActivity());
    }

    @Test
    public void dineInMealOrderedAndPaid() throws Exception {
        start(NEAR_DINE_IN, "501", false, "1011:28:2", "1031:6.8:1", "1051:58:1"); // 1051 is not sold here
        OrderCarActivity car = cart(false, 2);
        assertEquals("下单", text(car, R.id.tvGetOrder));
        tap(car, R.id.tvGetOrder);
        OrderAlertActivity alert = started(car, OrderAlertActivity.class);
        String meal = alert.getIntent().getStringExtra("order_id");
        assertTrue(car.isFinishing());
        assertTrue(PrefController.getOrderCar().isEmpty());
        waitUntil(() -> text(alert, R.id.tvOrderAmount).equals("未结账  ￥57.8"));
        start(NEAR_DINE_IN, "501", false, "1071:2:2", "1011:28:1"); // more dishes for the same meal
        OrderCarActivity more = cart(false, 2);
        tap(more, R.id.tvGetOrder);
        OrderAlertActivity alert2 = started(more, OrderAlertActivity.class);
        assertEquals(meal, alert2.getIntent().getStringExtra("order_id"));
        waitUntil(() -> rows(alert2, R.id.lvFoodOrderDetail, R.id.tvFoodOrderName).equals("宫保鸡丁;酸梅汤;米饭;"));
        tap(alert2, R.id.btnPay);
        ConfirmOrderActivity confirm = billed(started(alert2, ConfirmOrderActivity.class));
        assertEquals(View.GONE, confirm.findViewById(R.id.rlChooseAddress).getVisibility());
        assertEquals("宫保鸡丁 x3=28;酸梅汤 x1=6.8;米饭 x2=2;合计=￥94.8;红包=-￥5;", bill(confirm.findViewById(R.id.llClearingList)));
        assertEquals("89.8", total(confirm));
        tap(confirm, R.id.llGetOrder);
        waitUntil(confirm::isFinishing);
        assertEquals("提交成功！", toast());
        assertNull(PrefController.loadObject("order_car", "order_car2"));
        OrderAlertActivity paid = Robolectric.buildActivity(OrderAlertActivity.class, alert2.getIntent()).setup().get();
        waitUntil(() -> text(paid, R.id.tvOrderAmount).equals("已结账  ￥89.8"));
    }

    @Test
    public void paidMealIsForgottenAndTheNextOrderStartsANewOne() throws Exception {
        // this device ordered at table A1 from a product page, which stores the meal with its table
        start(NEAR_DINE_IN, "501", false, "1071:2:1", "1031:6.8:1");
        StubServer.call(API + "meals/bind-dining-table?table_id=21&customer_id=501");
        String meal = new Gson().fromJson(StubServer.call(API + "meals/orders?customer_id=501&shop_id=2&product_sku_ids=1011&quantity=1"),
                com.google.gson.JsonObject.class).get("meal_id").getAsString();
        UnpaidMealModel stored = new UnpaidMealModel();
        stored.setMeal_id(meal);
        stored.setTable_id("21");
        PrefController.storageObject(stored, "order_car", "order_car2");
        OrderCarActivity car = cart(false, 2);
        tap(car, R.id.tvGetOrder);
        assertEquals(meal, started(car, OrderAlertActivity.class).getIntent().getStringExtra("order_id"));
        assertEquals("21", ((UnpaidMealModel) PrefController.loadObject("order_car", "order_car2")).getTable_id());
        // a friend at the table pays the meal; this device still holds it
        StubServer.call(API + "meals/checkout-complete?customer_id=502&order_id=" + meal + "&payment_method_id=3");
        start(NEAR_DINE_IN, "501", false, "1071:2:1", "1011:28:1");
        OrderCarActivity late = cart(false, 2);
        tap(late, R.id.tvGetOrder);
        waitUntil(() -> "该订单已结账\n再次点击下单将生成新的订单！".equals(toast()));
        assertNull(PrefController.loadObject("order_car", "order_car2"));
        tap(late, R.id.tvGetOrder);
        String fresh = started(late, OrderAlertActivity.class).getIntent().getStringExtra("order_id");
        assertNotEquals(meal, fresh);
        assertEquals(fresh, ((UnpaidMealModel) PrefController.loadObject("order_car", "order_car2")).getMeal_id());
        assertTrue(PrefController.getOrderCar().isEmpty());
    }
}
