/*
 * Shows and checks out a stored cart, either the takeaway shopping cart or the dine-in order cart
 * depending on the isWaimai extra. onCreate loads the cart from PrefController, drops
 * zero-quantity lines, writes it back and, for dine-in, restores the unpaid meal record and its
 * table id. init binds the views, getGlobal fetches shop settings (type 4), and getResponse asks
 * the server for current item data (type 2); both responses arrive in processData and end in
 * initNum, which recomputes totals and the state of the order button. Checkout runs tvGetOrder or
 * llGetOrder, then check, then sendRequest, with the result handled as type 1. The methods share
 * saveOrders, globalModel, the running totals and the reCheck flag.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torverio.baadi.R;
import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.lz.beauty.compare.shop.support.adapter.order.OrderCarAdapter;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.GlobalModel;
import com.lz.beauty.compare.shop.support.model.UnpaidMealModel;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel.Order;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.utils.ArithUtil;
import com.lz.beauty.compare.shop.support.utils.Jump2Page;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.ToastCtrl;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;
import com.lz.beauty.compare.shop.support.utils.widget.scan.IntentIntegrator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for one cart; it overrides the BaseActivity callbacks onClick, processData,
 * refreshableView, onFinish and onFailed, and passes itself to HttpRequestClient as the listener.
 */
public class OrderCarActivity extends BaseActivity {
    private LinearLayout llCar, llNotWaimai;
    private TextView tvTabNumber, tvAmout, tvAmoutPoint, tvGetOrderNumber, tvAll;
    private OrderCarAdapter adapter;
    /**
     * In-memory cart lines; the list handed to OrderCarAdapter in processData type 2, so update()
     * and the clear button refill or empty this same list and then notify the adapter instead of
     * creating a new one.
     */
    private ArrayList<Order> saveOrders;
    private LinearLayout llGetOrder;
    private ListView lvOrderCar;
    private TextView tvGoClearing, tvCarComment;
    private EditText etPersionNumber, etComment;
    /**
     * Table for a dine-in order; stays empty unless it comes from the stored meal record, a table
     * lookup (sendOrder) or the shop list result, and is copied into the saved meal record after a
     * successful dine-in order.
     */
    private String tableId = "";
    private Dialog dialog;
    private LinearLayout llEdit;
    /**
     * amout is the value of all checked lines; notEnough is the part of it from lines whose
     * attend_shipping_start_amount is false, so amout - notEnough is what counts toward the
     * shipping start amount.
     */
    private double amout = 0, notEnough = 0;
    private TextView tvTips, tvShopClosed;
    /**
     * Total quantity of checked lines, rebuilt by initNum; check() does nothing while it is zero.
     */
    private int orderNum = 0;
    private ImageView ivCarIcon;
    private TextView tvCarNum, tvAmount, tvNotEnough, tvDetailContent, tvGetOrder;
    /**
     * Chooses the stored cart, the submit endpoint, the labels and whether the select-all box and
     * threshold logic are used.
     */
    private boolean isWaimai = false;
    private UnpaidMealModel unpaidMeal;// 存储的已点餐订单
    private GlobalModel globalModel;
    private CheckBox cbCheckAll;
    /**
     * Set only when tvGetOrder is pressed in takeaway mode; the next initNum after fresh shop
     * settings consumes it by continuing to checkout, showing a dialog or showing the close
     * notice, and clears it.
     */
    private boolean reCheck = false;
    /**
     * Intent extra; when it is 1, submission first shows the confirmation dialog built in init.
     */
    private int from;
    private Dialog shopAlert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_car);
        // Both extras default when absent: from to 0 and isWaimai to false (dine-in).
        from = getIntent().getIntExtra("from", 0);
        isWaimai = getIntent().getBooleanExtra("isWaimai", false);
        initActionBar(R.drawable.xt_ico44, true, R.drawable.xt_ico31a, true, 0, false, isWaimai ? R.string.shopping_car : R.string.dining_car);

        // The cart getters return List; the cast assumes an ArrayList, and a null result is
        // replaced by an empty list below.
        saveOrders = (ArrayList<Order>) (isWaimai ? PrefController.getShoppingCar() : PrefController.getOrderCar());
        if (saveOrders == null) {
            saveOrders = new ArrayList<Order>();
        } else {
            // Zero-quantity lines are collected first and removed afterwards, because removing
            // from saveOrders inside the for-each loop would throw
            // ConcurrentModificationException.
            List<Order> delList = new ArrayList<>();
            for (Order order : saveOrders) {
                if (order.chooseNum == 0) {
                    delList.add(order);
                }
            }
            if (delList.size() != 0) {
                saveOrders.removeAll(delList);
            }
        }

        // Writes the pruned list back so the stored cart no longer holds zero-quantity lines.
        if (isWaimai) {
            PrefController.storageShoppingCar(saveOrders);
        } else {
            PrefController.storageOrderCar(saveOrders);
            // The meal record is stored under the "order_car" preference with a key built from
            // "order_car" plus the default shop id; if there is none, unpaidMeal is null,
            // getTable_id throws, the catch swallows it and tableId stays "".
            try {
                unpaidMeal = (UnpaidMealModel) PrefController
                        .loadObject("order_car", "order_car" + PrefController.getShopLocation().getDefShop().shop_id);
                tableId = unpaidMeal.getTable_id();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // init must run first because it binds every view used by initNum and the HTTP callbacks.
        init();
        getGlobal();
        // An empty cart hides the cart panel and the clear button and skips the item refresh, so
        // no adapter is created in this case.
        if (saveOrders.size() == 0) {
            llCar.setVisibility(View.GONE);
            actionRight.setVisibility(View.INVISIBLE);
        } else {
            getResponse();
        }
    }

    /**
     * Reloads the stored cart, called from onResume so changes made on other screens show up; the
     * existing list is refilled in place rather than replaced.
     */
    public void update() {
        if (saveOrders == null) {
            saveOrders = (ArrayList<Order>) (isWaimai ? PrefController.getShoppingCar() : PrefController.getOrderCar());
        } else {
            saveOrders.clear();
            saveOrders.addAll((isWaimai ? PrefController.getShoppingCar() : PrefController.getOrderCar()));
            adapter.notifyDataSetChanged();
        }
        // Only hides the panel when the reloaded cart is empty; it is not shown again here when
        // items reappear.
        if (saveOrders.size() == 0) {
            llCar.setVisibility(View.GONE);
            actionRight.setVisibility(View.INVISIBLE);
        }
        initNum();

    }

    /**
     * Builds two parallel comma-joined lists of SKU ids and prices; for lines with SKUs "a" and
     * "b" priced "9.9" and "5" it sends "a,b" and "9.9,5". The reply is handled as type 2.
     */
    private void getResponse() {
        String productIds = "", prices = "";
        for (int i = 0; i < saveOrders.size(); i++) {
            productIds += saveOrders.get(i).product_sku_id;
            prices += saveOrders.get(i).app_price;
            if (i < saveOrders.size() - 1) {
                productIds += ",";
                prices += ",";
            }
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("product_sku_ids", productIds);
        params.put("prices", prices);
        params.put("shop_id", PrefController.getShopLocation().getDefShop().shop_id);
        HttpRequestClient.doPost(this, "https://www.shop-service.example/merchants/api/front/1.9/cart/items", params, this, 2);
    }

    /**
     * Without a logged-in account it opens login with request code 11011, whose OK result calls
     * check() again; otherwise it posts the order and the reply is handled as type 1.
     */
    private void sendRequest() {
        if (PrefController.getAccount() == null)
            startActivityForResult(new Intent(this, LoginActivity.class), 11011);
        else {
            String productArr = "", quantityArr = "";
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("customer_id", PrefController.getAccount().getCustomer_id());
            params.put("shop_id", PrefController.getShopLocation().getDefShop().shop_id);
            // Dine-in: the meal id is read from the stored record, a null record is caught, and
            // meal_id is sent only when non-empty, together with the comment text.
            if (!isWaimai) {
                String meal_id = "";
                try {
                    meal_id = unpaidMeal.getMeal_id();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!StringUtils.isEmpty(meal_id)) {
                    params.put("meal_id", meal_id);
                }

                params.put("comment", etComment.getText().toString());
            } else {
                // Takeaway: the order id saved under the "Waimai" preference by a previous
                // successful checkout (processData type 1) is sent along.
                params.put("order_id", PrefController.loadParam("Waimai", "order_id"));
            }

            // Only checked lines with a nonzero quantity are sent, each followed by a comma.
            for (int i = 0; i < saveOrders.size(); i++) {
                Order commitOrder = saveOrders.get(i);
                if (commitOrder.isCheck && saveOrders.get(i).chooseNum != 0) {
                    productArr += saveOrders.get(i).product_sku_id + ",";
                    quantityArr += saveOrders.get(i).chooseNum + ",";
                }
            }
            // Drops the trailing comma, e.g. "a,b," becomes "a,b" and "2,1," becomes "2,1"; with
            // nothing selected both stay empty and are sent empty.
            if (!StringUtils.isEmpty(productArr)) {
                productArr = productArr.substring(0, productArr.lastIndexOf(","));
                quantityArr = quantityArr.substring(0, quantityArr.lastIndexOf(","));
            }
            params.put("product_sku_ids", productArr);
            params.put("quantity", quantityArr);
            HttpRequestClient.doPost(this,
                    isWaimai ? "https://www.shop-service.example/merchants/api/front/1.9/customers/takeaway-orders/checkout"
                            : "https://www.shop-service.example/merchants/api/front/1.9/meals/orders",
                    params, this, 1);
        }
    }

    private void init() {
        actionRight.setOnClickListener(this);

        // The confirmation dialog is built only when from is 1; check() and sendOrder show it in
        // that case, and its right button submits the order.
        if (from == 1) {
            dialog = Utils.createTwoBtnDiolog(this, "如你已到店，请点击确定，未到店，请取消，到店再下单。");
            dialog.findViewById(R.id.btnRight).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendRequest();
                    dialog.dismiss();
                }
            });
        }

        llCar = (LinearLayout) findViewById(R.id.llCar);
        llNotWaimai = (LinearLayout) findViewById(R.id.llNotWaimai);

        // The inline comments name what each field displays: table number, total price, points
        // used and number of payers.
        llEdit = (LinearLayout) findViewById(R.id.llEdit);
        tvTabNumber = (TextView) findViewById(R.id.tvTabNumber);// 桌号
        tvAmout = (TextView) findViewById(R.id.tvAmout);// 总价
        tvAmoutPoint = (TextView) findViewById(R.id.tvAmoutPoint);// 菜品经用的积分
        tvGetOrderNumber = (TextView) findViewById(R.id.tvGetOrderNumber);// 付款的人数
        tvAll = (TextView) findViewById(R.id.tvAll);
        tvGoClearing = (TextView) findViewById(R.id.tvGoClearing);
        tvCarComment = (TextView) findViewById(R.id.tvCarComment);
        etPersionNumber = (EditText) findViewById(R.id.etPersionNumber);
        etComment = (EditText) findViewById(R.id.etComment);
        llGetOrder = (LinearLayout) findViewById(R.id.llGetOrder);
        lvOrderCar = (ListView) findViewById(R.id.lvOrderCar);
        cbCheckAll = (CheckBox) findViewById(R.id.cbCheckAll);
        tvTips = (TextView) findViewById(R.id.tvTips);
        tvShopClosed = (TextView) findViewById(R.id.tvShopClosed);
        ivCarIcon = (ImageView) findViewById(R.id.ivCarIcon);
        tvCarNum = (TextView) findViewById(R.id.tvCarNum);
        tvAmount = (TextView) findViewById(R.id.tvAmount);
        // The cart icon differs between takeaway and dine-in, as does the empty-cart text below.
        if (isWaimai) {
            ivCarIcon.setImageResource(R.drawable.gwc);
        } else {
            ivCarIcon.setImageResource(R.drawable.dcc);
        }
        tvNotEnough = (TextView) findViewById(R.id.tvNotEnough);
        tvDetailContent = (TextView) findViewById(R.id.tvDetailContent);
        tvGetOrder = (TextView) findViewById(R.id.tvGetOrder);
        tvGetOrder.setOnClickListener(this);

        if (isWaimai) {
            tvCarComment.setText(getString(R.string.there_is_nothing_in_shopping_car));
        } else {
            tvCarComment.setText(getString(R.string.there_is_nothing_in_dinner_car));
        }

        etPersionNumber.setOnKeyListener(onKeyListener);
        etComment.setOnKeyListener(onKeyListener);
        // llNotWaimai is hidden in both modes.
        llNotWaimai.setVisibility(View.GONE);
        // Takeaway hides the edit area and shows select-all; the box starts checked only if every
        // line is checked, which includes an empty cart.
        if (isWaimai) {
            llEdit.setVisibility(View.GONE);
            cbCheckAll.setVisibility(View.VISIBLE);
            tvAll.setVisibility(View.VISIBLE);
            tvGoClearing.setText(ResLoader.getString(R.string.settle_accounts));

            boolean checkAll = true;
            for (Order save : saveOrders) {
                if (!save.isCheck) {
                    checkAll = false;
                    break;
                }
            }
            cbCheckAll.setChecked(checkAll);
            cbCheckAll.setOnClickListener(this);
        }

        // Tapping a row has no effect at this level.
        lvOrderCar.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        llGetOrder.setOnClickListener(this);

        // Uses the shop settings cached in the local database for the default shop; on any failure
        // globalModel is null and initNum is not run until network settings arrive as type 4.
        try {
            globalModel = Utils.globalDBManager
                    .getGlobalResponse(PrefController.getShopLocation().getDefShop().shop_id);
        } catch (Exception e) {
            globalModel = null;
            e.printStackTrace();
        }

        if (globalModel != null) {
            // The settings carry flags as strings, so each is compared with "true" or "false".
            if (globalModel.getIs_closed().equals("true")) {
                tvShopClosed.setVisibility(View.VISIBLE);
            } else {
                tvShopClosed.setVisibility(View.GONE);
            }

            if (!StringUtils.isEmpty(globalModel.getGlobal_notice())) {
                tvTips.setText(globalModel.getGlobal_notice());
            } else {
                tvTips.setText("暂无提示");
            }
            initNum();
        }
    }

    private void initNum() {
        try {
            orderNum = 0;
            amout = notEnough = 0;

            if (saveOrders.size() != 0) {
                for (Order order : saveOrders) {
                    if (order.isCheck) {
                        amout = ArithUtil.add(amout, ArithUtil.mul(order.chooseNum, Double.parseDouble(order.app_price)));
                        orderNum += order.chooseNum;
                        if (!order.attend_shipping_start_amount) {
                            notEnough = ArithUtil.add(notEnough,
                                    ArithUtil.mul(order.chooseNum, Double.parseDouble(order.app_price)));
                        }
                    }
                }
            }

            tvCarNum.setText(orderNum + "");
            tvAmount.setText(amout + "");

            // The shipping start amount is read again from the cached settings; if that fails it
            // stays 0.
            double startAmount = 0;
            try {
                startAmount = Double.parseDouble(Utils.globalDBManager.getGlobalResponse(PrefController
                        .getShopLocation().getDefShop().shop_id).getShipping_start_amount());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Takeaway below the threshold shows the shortfall startAmount - amout + notEnough;
            // with startAmount 50 and the totals above, 33 - 8 = 25 counts, so 50 - 33 + 8 = 25 is
            // shown as missing.
            if (isWaimai && amout - notEnough < startAmount) {
                tvDetailContent
                        .setText("还差￥" + ArithUtil.add(ArithUtil.sub(startAmount, amout), notEnough) + "起送");
                tvGetOrder.setTextColor(ResLoader.getColor(R.color.E));
                // The label switches to the closed text only when the shop is closed and
                // is_orderable is "false".
                if (globalModel.getIs_closed().equals("true") && globalModel.getIs_orderable().equals("false")) {
                    tvGetOrder.setText("商家休息");
                }
                try {
                    // If ordering under the threshold is not allowed the button is greyed and
                    // disabled; otherwise it is enabled and a pending reCheck is handled.
                    if (globalModel.getOrderable_when_under_shipping_start_amount().equals("false")) {
                        tvGetOrder.setBackgroundResource(R.color.B2);
                        tvGetOrder.setEnabled(false);
                    } else {
                        tvGetOrder.setBackgroundResource(R.color.A2);
                        tvGetOrder.setEnabled(true);

                        // A pending tap is consumed once: the button is disabled so it cannot be
                        // pressed again, then a closed shop shows its close notice and an open one
                        // asks the user to accept the extra shipping fee; either dialog's button
                        // proceeds to check().
                        if (reCheck) {
                            reCheck = false;
                            tvGetOrder.setEnabled(false);
                            if (globalModel.getIs_closed().equals("true")) {
                                shopAlert = Utils
                                        .createShopCloseDialog(this, globalModel.getClose_notice());
                                shopAlert.findViewById(R.id.btnIKnow)
                                        .setOnClickListener(new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                check();

                                                shopAlert.dismiss();
                                            }
                                        });
                                shopAlert.show();
                            } else {
                                final Dialog dialog = Utils.createTwoBtnDiolog(OrderCarActivity.this, "您所选的产品未满起送金额，需要加收"
                                        + globalModel.getShipping_fee_under_shipping_start_amount() + "元配送费");
                                dialog.findViewById(R.id.btnRight).setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        check();
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Reached for dine-in and for takeaway at or above the threshold, so no shortfall
                // text is shown.
                tvDetailContent.setText("");
                // Blocked when is_closed is anything other than "false", unless it is "true" with
                // is_orderable "true"; e.g. closed with is_orderable "false" lands here.
                if (!globalModel.getIs_closed().equals("false")
                        && !(globalModel.getIs_closed().equals("true")
                        && globalModel.getIs_orderable().equals("true"))) {

                    try {
                        if (globalModel.getOrderable_when_under_shipping_start_amount().equals("false")) {
                            tvGetOrder.setBackgroundResource(R.color.B2);
                            tvGetOrder.setText("商家休息");
                            tvGetOrder.setTextColor(ResLoader.getColor(R.color.E));
                            tvGetOrder.setEnabled(false);
                        } else {
                            tvGetOrder.setBackgroundResource(R.color.A2);
                            tvGetOrder.setTextColor(ResLoader.getColor(R.color.E));
                            tvGetOrder.setEnabled(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // While blocked, a pending tap only shows the close notice and is cleared.
                    if (reCheck) {
                        ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, globalModel.getClose_notice());
                        reCheck = false;
                    }
                } else {
                    // Orderable shop: the button is re-enabled, then a pending tap continues with
                    // checkout.
                    tvGetOrder.setBackgroundResource(R.color.A2);
                    tvGetOrder.setTextColor(ResLoader.getColor(R.color.E));
                    tvGetOrder.setEnabled(true);

                    if (reCheck) {
                        reCheck = false;
                        if (amout - notEnough < startAmount) {
                            ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "商家起送价格有变");
                        } else {
                            // Disabled again before proceeding; a closed but orderable shop first
                            // shows its close notice, whose button continues to check().
                            tvGetOrder.setEnabled(false);
                            if (globalModel.getIs_closed().equals("true")) {
                                shopAlert = Utils
                                        .createShopCloseDialog(this, globalModel.getClose_notice());
                                shopAlert.findViewById(R.id.btnIKnow)
                                        .setOnClickListener(new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                check();

                                                shopAlert.dismiss();
                                            }
                                        });
                                shopAlert.show();
                            } else {
                                check();
                            }
                        }
                    }
                }
            }
            // With nothing selected the button is drawn grey, but its enabled state stays as set
            // above; check() still returns early on zero.
            if (orderNum == 0) {
                tvGetOrder.setBackgroundResource(R.color.B2);
                tvGetOrder.setTextColor(ResLoader.getColor(R.color.E));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests shop settings only when a user location is known; the reply is handled as type 4.
     */
    private void getGlobal() {
        if (BeautyApplication.getUserLocation() != null)
            HttpRequestClient.getGlobal(this, this, 4);
    }

    /**
     * Also runs right after onCreate; any exception from update() is swallowed so resuming never
     * fails.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            update();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a quantity and price change for one line to the displayed totals at once, then
     * initNum recomputes all totals from saveOrders and overwrites them. The not-enough text adds
     * the numbers before concatenating the empty string.
     */
    @Override
    public void refreshableView(int num, double price, Order order) {
        orderNum = orderNum + num;
        amout = ArithUtil.add(amout, price);
        tvCarNum.setText(orderNum + "");
        tvAmount.setText(amout + "");
        if (!order.attend_shipping_start_amount)
            tvNotEnough.setText(notEnough + price + "");
        // Keeps the select-all box in step with the individual line checks.
        if (isWaimai) {
            boolean checkAll = true;
            for (Order save : saveOrders) {
                if (!save.isCheck) {
                    checkAll = false;
                    break;
                }
            }
            cbCheckAll.setChecked(checkAll);
        }
        if (saveOrders.size() == 0) {
            llCar.setVisibility(View.GONE);
            actionRight.setVisibility(View.INVISIBLE);
        }
        initNum();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Clears both the stored cart and the in-memory list, then hides the panel and resets
            // totals; exceptions are swallowed.
            case R.id.actionRight:// 清空购物车
                try {
                    if (isWaimai) {
                        PrefController.clearShoppingCar();
                    } else {
                        PrefController.clearOrderCar();
                    }
                    saveOrders.clear();
                    adapter.notifyDataSetChanged();
                    if (saveOrders.size() == 0) {
                        llCar.setVisibility(View.GONE);
                        actionRight.setVisibility(View.INVISIBLE);
                    }

                    initNum();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case R.id.llGetOrder:
                check();
                break;
            // Takeaway does not submit directly: it flags reCheck, disables the button and
            // refreshes shop settings, and the type 4 reply runs initNum, which continues the
            // checkout. Dine-in goes straight to check().
            case R.id.tvGetOrder:
                if (isWaimai) {
                    reCheck = true;
                    tvGetOrder.setEnabled(false);
                    getGlobal();
                } else
                    check();
                break;
            // Copies the box state onto every line, recomputes totals and redraws the list if an
            // adapter exists yet.
            case R.id.cbCheckAll:
                for (Order order : saveOrders) {
                    if (cbCheckAll.isChecked()) {
                        order.isCheck = true;
                    } else {
                        order.isCheck = false;
                    }
                }
                initNum();
                if (adapter != null) adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * A closed shop first shows its close notice; dismissing it proceeds to check() only when the
     * shop is open or closed but orderable. An open shop goes straight to check().
     */
    private void getOrder() {
        if (globalModel.getIs_closed().equals("true")) {
            shopAlert = Utils
                    .createShopCloseDialog(this, globalModel.getClose_notice());
            shopAlert.findViewById(R.id.btnIKnow).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    boolean canOrder = false;
                    if (globalModel.getIs_closed().equals("false")) {
                        canOrder = true;
                    } else {
                        if (globalModel.getIs_closed().equals("true") && globalModel.getIs_orderable().equals("true")) {
                            canOrder = true;
                        }
                    }
                    if (canOrder) {
                        check();
                    }

                    shopAlert.dismiss();
                }
            });
            shopAlert.show();
        } else {
            check();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results are handled; cancelled screens leave the cart as it is.
        if (resultCode == RESULT_OK) {
            // A scan result of "000" opens the shop list for a table choice; any other result must
            // start with the service's API prefix.
            if (requestCode == IntentIntegrator.REQUEST_CODE) {
                String urlData = data.getStringExtra("result");
                if (urlData.equals("000")) {
                    startActivityForResult(
                            new Intent(OrderCarActivity.this, ShopListActivity.class)
                                    .putExtra("isWaimai", isWaimai), 10001);
                } else {
                    if (!urlData.startsWith("http://www.shop-service.example/merchants/api/front/1.9/")) {
                        ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "不知道您扫描的是神马呀 :(");
                    } else {
                        // Only table URLs are posted, as-is and without parameters, with the reply
                        // handled as type 0; other prefixed URLs get an error toast.
                        if (urlData.startsWith("http://www.shop-service.example/merchants/api/front/1.9/shops/tables")) {
                            HttpRequestClient.doPost(OrderCarActivity.this, urlData, null, OrderCarActivity.this, 0);
                        } else
                            ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "您扫描的二维码有误 :(");
                    }
                }
            } else if (requestCode == 10001) {
                // The shop list returns the chosen table id, and the order is submitted right
                // away.
                tableId = data.getStringExtra("table_id");
                sendRequest();
            } else if (requestCode == 11011) {
                // Returning from login (request code 11011) retries the whole checkout gate.
                check();
            } else if (requestCode == 123) {
                // Request code 123 is the one used when opening the takeaway follow-up page; its
                // OK result closes this screen with OK as well.
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Records the table for the order, then submits, through the confirmation dialog when from is
     * 1.
     */
    private void sendOrder(final String tableId, final String tableName) {
        OrderCarActivity.this.tableId = tableId;
        if (from == 1) {
            dialog.show();
        } else {
            sendRequest();
        }
    }

    /**
     * Gate before any submission: nothing is selected, no account, or (takeaway) no default shop
     * each divert the flow. Login uses request code 11011 and the shop list 10001, and both
     * results continue from onActivityResult.
     */
    private void check() {
        if (orderNum == 0) {
            return;
        }
        if (PrefController.getAccount() == null) {
            ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "请先登录！");
            startActivityForResult(new Intent(OrderCarActivity.this, LoginActivity.class), 11011);
        } else if (isWaimai) {
            if (StringUtils.isEmpty(PrefController.getShopLocation().getDefShop().shop_id)) {
                startActivityForResult(new Intent(OrderCarActivity.this, ShopListActivity.class)
                        .putExtra("isWaimai", isWaimai), 10001);
            } else {
                if (from == 1) {
                    dialog.show();
                } else {
                    sendRequest();
                }
            }
        } else {
            sendRequest();
        }
    }

    /**
     * Only defers to BaseActivity.
     */
    @Override
    public void onHttpStart() {
        super.onHttpStart();
    }

    /**
     * Dispatches HTTP replies by the type passed with each request: 0 table lookup, 1 order
     * submission, 2 cart item refresh, 3 open check, 4 shop settings. A null JSON conversion is
     * ignored in every case.
     */
    @Override
    public <T> void processData(T object, boolean cached, int type) {
        JSONObject response = Utils.toJson(object);

        switch (type) {
            case 0:
                if (response != null) {
                    try {
                        // The table already has an open meal: the user is asked whether to join
                        // it. Accepting stores the meal id in the shop's meal record so
                        // sendRequest sends it, then submits; declining clears tableId.
                        if (response.getBoolean("has_unpaid_meals")) {
                            final Dialog dialog = Utils
                                    .createTwoBtnDiolog(OrderCarActivity.this,
                                            response.getString("table_name") + "有人在点单啦，是否加入点餐？如果不是你的朋友，请联系服务员。");
                            dialog.findViewById(R.id.btnRight).setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        if (unpaidMeal == null) unpaidMeal = new UnpaidMealModel();
                                        unpaidMeal.setMeal_id(response.getString("meal_id"));
                                        PrefController.storageObject(
                                                unpaidMeal,
                                                "order_car", "order_car"
                                                        + PrefController.getShopLocation().getDefShop().shop_id);
                                        sendOrder(response.getString("table_id"), response.getString("table_name"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    dialog.dismiss();
                                }
                            });
                            dialog.findViewById(R.id.btnLeft).setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    tableId = "";
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        } else {
                            // No open meal at the table, so the order is submitted for this table
                            // directly.
                            sendOrder(response.getString("table_id"), response.getString("table_name"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 1:
                if (response != null) {
                    try {
                        if (response.getBoolean("success")) {
                            // Takeaway success saves order_id to the "Waimai" preferences for the
                            // next checkout and opens the follow-up page with the cart and request
                            // code 123.
                            if (isWaimai) {
                                PrefController
                                        .sharedPref("Waimai")
                                        .edit()
                                        .putString("order_id",
                                                response.getString("order_id")).commit();
                                Intent intent = new Intent();
                                intent.putExtra("order_id", response.getString("order_id"));
                                intent.putExtra("from", from);
                                intent.putExtra("saveOrders", saveOrders);
                                Jump2Page.startActivity("7-6-2", this, intent, true, 123);
                            } else {
                                // Dine-in success replaces the stored meal record with the new
                                // meal, shop, table name and the current tableId, empties the
                                // order cart and opens OrderAlertActivity with the meal id,
                                // closing this screen.
                                UnpaidMealModel model = new UnpaidMealModel();
                                model.setMeal_id(response.getString("meal_id"));
                                model.setShop_name(response.getString("shop_name"));
                                model.setTable_name(response.getString("table_name"));
                                model.setTable_id(tableId);
                                PrefController
                                        .storageObject(
                                                model,
                                                "order_car", "order_car"
                                                        + PrefController
                                                        .getShopLocation()
                                                        .getDefShop().shop_id);
                                PrefController.clearOrderCar();
                                Intent intent = new Intent(this, OrderAlertActivity.class);
                                intent.putExtra("order_id", response.getString("meal_id"));
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            // Of the failures only MEAL_ALREADY_PAID is acted on: the table, meal
                            // and stored record are dropped so the next submit starts a new meal.
                            if (response.getString("error_code").equals("MEAL_ALREADY_PAID")) {
                                ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,
                                        response.getString("error_message")
                                                + "\n再次点击下单将生成新的订单！"
                                );
                                tableId = "";
                                unpaidMeal = null;
                                tvTabNumber.setText("");
                                PrefController
                                        .sharedPref("order_car")
                                        .edit()
                                        .remove("order_car"
                                                        + PrefController
                                                        .getShopLocation()
                                                        .getDefShop().shop_id)
                                        .commit();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 2:
                if (response != null) {
                    try {
                        // Each returned item updates the first cart line with the same SKU id;
                        // cart lines with no matching item keep their stored values.
                        JSONArray array = response.getJSONArray("addObj");
                        JSONObject obj;
                        for (int i = 0; i < array.length(); i++) {
                            obj = array.getJSONObject(i);
                            List<Order> removes = new ArrayList<Order>();
                            for (Order order : saveOrders) {
                                if (order.product_sku_id.equals(obj.getString("product_sku_id"))) {
                                    order.app_price = obj.getString("price");
                                    order.sold_out = obj.getString("sold_out");
                                    order.image_url = obj.getString("image_url");
                                    order.name = obj.getString("name");
                                    order.product_sku_name = obj.getString("product_sku_name");
                                    order.attend_credit = obj.getBoolean("attend_credit");
                                    order.attend_shipping_start_amount = obj.getBoolean("attend_shipping_start_amount");
                                    order.attend_full_cut = obj.getBoolean("attend_full_cut");
                                    order.available = obj.getBoolean("available");
                                    order.price_changed = obj.getBoolean("price_changed");
                                    // Unavailable lines are gathered and removed after the inner
                                    // loop so the list is not modified while it is being iterated.
                                    if (!order.available) {
                                        removes.add(order);
                                    }
                                    break;
                                }
                            }
                            saveOrders.removeAll(removes);

                        }
                        // The refreshed cart is stored again and a new adapter is bound, which is
                        // when the list first appears.
                        if (isWaimai) {
                            PrefController.storageShoppingCar(saveOrders);
                        } else {
                            PrefController.storageOrderCar(saveOrders);
                        }
                        adapter = new OrderCarAdapter(this, saveOrders, isWaimai);
                        lvOrderCar.setAdapter(adapter);
                        initNum();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Continues checkout when the shop reports it is open; otherwise opens
            // ShopClosedActivity and closes this screen.
            case 3:
                if (response != null) {
                    try {
                        if (response.getBoolean("is_open")) {
                            check();
                        } else {
                            startActivity(new Intent(this, ShopClosedActivity.class));
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 4:
                if (response != null) {
                    try {
                        // Caches the raw settings JSON in the local database under the default
                        // shop id so init and initNum can read it later, then parses the same text
                        // with Gson.
                        Utils.globalDBManager.add(response.toString(),
                                PrefController.getShopLocation().getDefShop().shop_id);
                        Gson gson = new Gson();
                        globalModel = gson.fromJson(response.toString(), GlobalModel.class);

                        if (globalModel.getIs_closed().equals("true")) {
                            tvShopClosed.setVisibility(View.VISIBLE);
                        } else {
                            tvShopClosed.setVisibility(View.GONE);
                        }

                        if (!StringUtils.isEmpty(globalModel.getGlobal_notice())) {
                            tvTips.setText(globalModel.getGlobal_notice());
                        } else {
                            tvTips.setText("暂无提示");
                        }
                        // Same blocked test as in initNum: closed and not marked orderable.
                        if (!globalModel.getIs_closed().equals("false")
                                && !(globalModel.getIs_closed().equals("true") && globalModel.getIs_orderable().equals("true"))) {
                            try {
                                if (globalModel.getOrderable_when_under_shipping_start_amount().equals("false")) {
                                    tvGetOrder.setBackgroundResource(R.color.B2);
                                    tvGetOrder.setText("商家休息");
                                    tvGetOrder.setTextColor(ResLoader.getColor(R.color.E));
                                    tvGetOrder.setEnabled(false);
                                } else {
                                    tvGetOrder.setBackgroundResource(R.color.A2);
                                    tvGetOrder.setTextColor(ResLoader.getColor(R.color.E));
                                    tvGetOrder.setEnabled(true);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (reCheck) {
                                ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, globalModel.getClose_notice());
                            }

                        } else {
                            // Orderable: the button gets its normal label for the current mode and
                            // is enabled.
                            tvGetOrder.setBackgroundResource(R.color.A2);
                            if (!isWaimai)
                                tvGetOrder.setText(getString(R.string.get_order_));
                            else
                                tvGetOrder.setText(getString(R.string.jiesuan));
                            tvGetOrder.setTextColor(ResLoader.getColor(R.color.E));
                            tvGetOrder.setEnabled(true);
                        }

                        // Recomputes totals against the new settings; this is where a pending
                        // reCheck from a takeaway tap is carried on.
                        initNum();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onFinish(int type) {
        super.onFinish(type);
        // Once an order submission ends, the button is enabled again.
        if (type == 1) {
            tvGetOrder.setEnabled(true);
        }
    }

    @Override
    public void onFailed(int type) {
        super.onFailed(type);
        // Failed submissions and failed settings refreshes re-enable the button that a takeaway
        // tap disabled.
        if (type == 1 || type == 4) {
            tvGetOrder.setEnabled(true);
        }
    }
}
