/*
 * Shows one takeaway order: it loads the order's details from the server by the "order_id" intent
 * extra and fills a list header, the line-item list and a price-breakdown footer. HTTP calls go
 * out through HttpRequestClient with an integer request code, and processData branches on that
 * code. The detail response's flags pick which action buttons appear and store the choice in
 * buttonType, which onClick reads to decide what each button does. Action requests on success
 * either reload the details (request code 0) or close the screen. A stored account is required;
 * without one, the login screen opens first.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torverio.baadi.R;
import com.lz.beauty.compare.shop.support.adapter.order.FoodOrderDetailAdapter;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.order.FoodOrderDetailModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.ToastCtrl;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;
import com.lz.beauty.compare.shop.support.utils.widget.RefreshableView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TakeOutOrderDetailActivity extends BaseActivity {
    private RefreshableView refreshableView;
    /**
     * True only from a pull-to-refresh until the next onFinish, so only loads started by a pull
     * stop the refresh animation.
     */
    private boolean onRefresh = false;
    private ListView lvFoodOrderDetail;
    /**
     * Last parsed detail response; stays null until the first load parses, which the dial button
     * checks before use.
     */
    private FoodOrderDetailModel model;
    /**
     * The same list instance is handed to the adapter, so reloads clear and refill it in place
     * rather than replacing the reference.
     */
    private List<FoodOrderDetailModel.LineItem> list;
    private FoodOrderDetailAdapter adapter;
    /**
     * Created while the activity is constructed, so it is bound to the looper of the thread that
     * builds the activity.
     */
    private Handler handler = new Handler();
    private RelativeLayout rlButtons;
    private Button btnOne;
    private Button btnLeft;
    private Button btnRight;
    private TextView tvAllNum, tvCommodityAmount;
    /**
     * Stays -1 until initButton picks a case. Values 0 to 2 mean the two-button row
     * (btnLeft/btnRight) is shown, and 3 to 5 mean the single btnOne is shown. onClick switches on
     * this value, so the texts set in initButton and the actions in onClick must stay paired.
     */
    private int buttonType = -1;
    private LinearLayout llTwoBtn, llClearingList;

    private TextView tvStatus, tvOrderType, tvOrderNum, tvShopName, tvOrderDate, tvPayType, tvName,
            tvPhone, tvLeaveMsg, tvAddress;
    /**
     * Footer view that holds llClearingList, where the price-breakdown rows are rebuilt on each
     * successful load.
     */
    private View foot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_out_order_detail);
        initActionBar(R.drawable.xt_ico44, true, R.drawable.xt_ico22b, true, 0, false, R.string.take_out_order_status);
        // Clicking the right action-bar item opens the dialer with the shop's phone number (see
        // onClick).
        actionRight.setOnClickListener(this);
        init();
        // First load. If no account is stored, this opens login instead, and the load is retried
        // from onActivityResult.
        getResponse(true);
    }

    private void init() {
        refreshableView = (RefreshableView) findViewById(R.id.rvRefresh);
        // A pull sets the refresh flag first, so onFinish knows it must stop the refresh animation
        // once the request ends.
        refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {

            @Override
            public void onRefresh() {
                onRefresh = true;
                // Posting through the handler issues the request from the handler's thread, not
                // from wherever the listener callback runs.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getResponse(false);
                    }
                });
            }
        });
        lvFoodOrderDetail = (ListView) findViewById(R.id.lvFoodOrderDetail);
        tvAllNum = (TextView) findViewById(R.id.tvAllNum);
        tvCommodityAmount = (TextView) findViewById(R.id.tvCommodityAmount);
        rlButtons = (RelativeLayout) findViewById(R.id.rlButtons);
        btnOne = (Button) findViewById(R.id.btnOne);
        btnLeft = (Button) findViewById(R.id.btnLeft);
        btnRight = (Button) findViewById(R.id.btnRight);
        llTwoBtn = (LinearLayout) findViewById(R.id.llTwoBtn);
        btnOne.setOnClickListener(this);
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        // The header is inflated without a parent. Its views are kept in fields because
        // processData fills them on every load.
        View headerView = LayoutInflater.from(this).inflate(R.layout.take_out_order_detail_header, null);
        tvStatus = (TextView) headerView.findViewById(R.id.tvStatus);
        tvOrderType = (TextView) headerView.findViewById(R.id.tvOrderType);
        tvOrderNum = (TextView) headerView.findViewById(R.id.tvOrderNum);
        tvShopName = (TextView) headerView.findViewById(R.id.tvShopName);
        tvOrderDate = (TextView) headerView.findViewById(R.id.tvOrderDate);
        tvPayType = (TextView) headerView.findViewById(R.id.tvPayType);
        tvName = (TextView) headerView.findViewById(R.id.tvName);
        tvPhone = (TextView) headerView.findViewById(R.id.tvPhone);
        tvLeaveMsg = (TextView) headerView.findViewById(R.id.tvLeaveMsg);
        tvAddress = (TextView) headerView.findViewById(R.id.tvAddress);


        // The footer's llClearingList is emptied and refilled by processData rather than inflated
        // again.
        foot = LayoutInflater.from(this).inflate(R.layout.order_msg, null);
        llClearingList = (LinearLayout) foot.findViewById(R.id.llClearingList);

        list = new ArrayList<FoodOrderDetailModel.LineItem>();
        adapter = new FoodOrderDetailAdapter(this, list, true);
        // The header and footer are attached before setAdapter; older ListView versions reject
        // addHeaderView once an adapter is set.
        lvFoodOrderDetail.addHeaderView(headerView);
        lvFoodOrderDetail.addFooterView(foot);
        lvFoodOrderDetail.setAdapter(adapter);
    }

    /**
     * Requests the order details with request code 0. The response is handled in processData case
     * 0, and onFinish runs afterwards for refresh bookkeeping.
     */
    private void getResponse(boolean showLoading) {
        // With no stored account the request is not sent. Login is opened with request code 11011,
        // and onActivityResult either retries or closes.
        if (PrefController.getAccount() == null) {
            startActivityForResult(new Intent(this, LoginActivity.class), 11011);
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("customer_id", PrefController.getAccount().getCustomer_id());
            // Every request in this class sends the same customer_id and order_id pair, read fresh
            // from the account and the launching intent.
            params.put("order_id", getIntent().getStringExtra("order_id"));
            HttpRequestClient.doPost(this,
                    "https://www.shop.example/merchants/api/front/1.9/customers/takeaway-orders/details", params, this, 0);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 11011) {
            if (resultCode == RESULT_OK) {
                getResponse(false);
            } else {
                // Login was not completed, so no details can be fetched and the screen closes.
                finish();
            }
        } else if (requestCode == 1001) {
            getResponse(false);
        }
    }


    /**
     * Maps the server's action flags to one button layout, checked in a fixed order where the
     * first match wins. Example: removable=true, cancellable=true and every other flag false. The
     * first three pair checks fail, hasRemove matches, and only the single delete button appears
     * with buttonType 3, so cancel is not offered. Pairs take priority over single actions.
     * Payable, trackable and approvable alone never show a button.
     */
    private void initButton(boolean hasRemove, boolean hasTrack, boolean hasPay,
                            boolean hasCancel, boolean hasApprove, boolean hasRefund) {

        if (hasRemove && hasRefund) {
            rlButtons.setVisibility(View.VISIBLE);
            btnOne.setVisibility(View.GONE);
            llTwoBtn.setVisibility(View.VISIBLE);
            btnLeft.setText("申请退款");
            btnRight.setText("删除订单");
            buttonType = 0;
        } else if (hasPay && hasCancel) {
            rlButtons.setVisibility(View.VISIBLE);
            btnOne.setVisibility(View.GONE);
            llTwoBtn.setVisibility(View.VISIBLE);
            btnLeft.setText("付款");
            btnRight.setText("取消订单");
            buttonType = 1;

        } else if (hasApprove && hasTrack) {
            rlButtons.setVisibility(View.VISIBLE);
            btnOne.setVisibility(View.GONE);
            llTwoBtn.setVisibility(View.VISIBLE);
            btnLeft.setText("确认收货");
            btnRight.setText("查看进度");
            buttonType = 2;
        } else if (hasRemove) {
            rlButtons.setVisibility(View.VISIBLE);
            btnOne.setVisibility(View.VISIBLE);
            llTwoBtn.setVisibility(View.GONE);
            btnOne.setText("删除订单");
            buttonType = 3;
        } else if (hasRefund) {
            rlButtons.setVisibility(View.VISIBLE);
            btnOne.setVisibility(View.VISIBLE);
            llTwoBtn.setVisibility(View.GONE);
            btnOne.setText("申请退款");
            buttonType = 4;
        } else if (hasCancel) {
            rlButtons.setVisibility(View.VISIBLE);
            btnOne.setVisibility(View.VISIBLE);
            llTwoBtn.setVisibility(View.GONE);
            btnOne.setText("取消订单");
            buttonType = 5;
        } else {
            rlButtons.setVisibility(View.GONE);
            btnOne.setVisibility(View.GONE);
            llTwoBtn.setVisibility(View.GONE);
        }

    }

    /**
     * Asks for confirmation, then posts the cancel request with request code 3. On success,
     * processData reloads the details.
     */
    private void cancelOrder() {
        final Dialog dialog = Utils.createTwoBtnDiolog(this,
                "确认取消订单？");
        // This btnRight is looked up inside the dialog's own layout, not the activity's btnRight
        // field. It is the dialog's confirm button, and the other dialog button gets no listener
        // here.
        dialog.findViewById(R.id.btnRight).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Map<String, Object> cancelParams = new HashMap<String, Object>();
                        cancelParams.put("customer_id", PrefController
                                .getAccount().getCustomer_id());
                        cancelParams.put("order_id", getIntent()
                                .getStringExtra("order_id"));
                        HttpRequestClient
                                .doPost(TakeOutOrderDetailActivity.this,
                                        "https://www.shop.example/merchants/api/front/1.9/customers/takeaway-orders/cancel",
                                        cancelParams,
                                        TakeOutOrderDetailActivity.this, 3);
                        // The dialog closes as soon as the request is sent. The outcome is
                        // reported later by a toast from processData.
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.actionRight:
                // The details have not loaded yet, so there is no shop phone to dial.
                if (model == null) break; // 详情还没拿到
                // ACTION_DIAL only opens the dialer with the number filled in. The user still
                // places the call, and no call permission is needed.
                Uri telUri = Uri.parse("tel:" + model.getShop_phone());
                Intent tel = new Intent(Intent.ACTION_DIAL, telUri);
                startActivity(tel);
                break;
            case R.id.btnOne:
                switch (buttonType) {

                    // The single delete button posts remove at once with no confirmation dialog.
                    // Request code 2 closes the screen on success.
                    case 3: {
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("customer_id", PrefController.getAccount()
                                .getCustomer_id());
                        params.put("order_id", getIntent().getStringExtra(
                                "order_id"));
                        HttpRequestClient.doPost(this,
                                "https://www.shop.example/merchants/api/front/1.9/customers/takeaway-orders/remove",
                                params, this, 2);
                        break;
                    }
                    // The single refund button posts at once without a dialog. Request code 4
                    // reloads the details on success.
                    case 4: {
                        // 申请退款
                        Map<String, Object> refundParams = new HashMap<String, Object>();
                        refundParams.put("customer_id", PrefController
                                .getAccount().getCustomer_id());
                        refundParams.put("order_id", getIntent()
                                .getStringExtra("order_id"));
                        HttpRequestClient.doPost(this,
                                "https://www.shop.example/merchants/api/front/1.9/customers/takeaway-orders/apply-refund",
                                refundParams, this, 4);
                        break;
                    }
                    case 5: {
                        cancelOrder();
                        break;
                    }
                }
                break;
            case R.id.btnLeft:
                switch (buttonType) {
                    // Left button of the refund/delete pair: after confirmation it posts
                    // apply-refund with request code 4, the same as the single refund button.
                    case 0: {
                        // 申请退款
                        final Dialog refundDialog = Utils.createTwoBtnDiolog(this,
                                "确认申请退款？");
                        refundDialog.findViewById(R.id.btnRight).setOnClickListener(
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        Map<String, Object> refundParams = new HashMap<String, Object>();
                                        refundParams.put("customer_id", PrefController
                                                .getAccount().getCustomer_id());
                                        refundParams.put("order_id", getIntent()
                                                .getStringExtra("order_id"));
                                        HttpRequestClient.doPost(TakeOutOrderDetailActivity.this,
                                                "https://www.shop.example/merchants/api/front/1.9/customers/takeaway-orders/apply-refund",
                                                refundParams, TakeOutOrderDetailActivity.this, 4);
                                        refundDialog.dismiss();
                                    }
                                });
                        refundDialog.show();
                        break;
                    }
                    // Left button of the pay/cancel pair opens ConfirmOrderActivity for this
                    // order. Request code 1001 triggers a reload when it returns.
                    case 1: {
                        startActivityForResult(new Intent(this,
                                ConfirmOrderActivity.class).putExtra("order_id",
                                getIntent().getStringExtra("order_id")), 1001);
                        break;
                    }
                    // Left button of the receive/track pair: after confirmation it posts
                    // approve-received with request code 1, which reloads on success.
                    case 2: {
                        final Dialog confirmDialog = Utils.createTwoBtnDiolog(this,
                                "是否确认收货？");
                        confirmDialog.findViewById(R.id.btnRight).setOnClickListener(
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        Map<String, Object> params = new HashMap<String, Object>();
                                        params.put("customer_id", PrefController
                                                .getAccount().getCustomer_id());
                                        params.put("order_id", getIntent()
                                                .getStringExtra("order_id"));
                                        HttpRequestClient.doPost(
                                                TakeOutOrderDetailActivity.this,
                                                "https://www.shop.example/merchants/api/front/1.9/customers/takeaway-orders/approve-received",
                                                params, TakeOutOrderDetailActivity.this, 1);
                                        confirmDialog.dismiss();
                                    }
                                });
                        confirmDialog.show();
                        break;
                    }
                }
                break;
            case R.id.btnRight:
                switch (buttonType) {
                    // Right button of the refund/delete pair: after confirmation it posts remove
                    // with request code 2, which closes the screen on success.
                    case 0: {
                        // 删除订单
                        final Dialog deleteDialog = Utils.createTwoBtnDiolog(this,
                                "确认删除订单？");
                        deleteDialog.findViewById(R.id.btnRight).setOnClickListener(
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        Map<String, Object> params = new HashMap<String, Object>();
                                        params.put("customer_id", PrefController
                                                .getAccount().getCustomer_id());
                                        params.put("order_id", getIntent()
                                                .getStringExtra("order_id"));
                                        HttpRequestClient.doPost(TakeOutOrderDetailActivity.this,
                                                "https://www.shop.example/merchants/api/front/1.9/customers/takeaway-orders/remove",
                                                params, TakeOutOrderDetailActivity.this, 2);
                                        deleteDialog.dismiss();
                                    }
                                });
                        deleteDialog.show();
                        break;
                    }
                    // Right button of the pay/cancel pair runs the same confirm-and-cancel flow as
                    // the single cancel button.
                    case 1: {
                        cancelOrder();
                        break;
                    }
                    // Opens the progress screen with a plain startActivity, so returning from it
                    // does not reload the details.
                    case 2: {
                        startActivity(new Intent(this, ScheduleInfoActivity.class)
                                .putExtra("order_id", getIntent().getStringExtra(
                                        "order_id")));
                        break;
                    }
                }
        }
    }

    @Override
    public void onHttpStart() {
        super.onHttpStart();
    }

    @Override
    public <T> void processData(T result, boolean isCacheData, int requestCode) {
        JSONObject obj = Utils.toJson(result);
        switch (requestCode) {
            case 0:
                if (obj != null) {
                    try {
                        // Any exception from here to the end of the block, including a null getter
                        // result used with equals, falls to the catch below. Fields already set
                        // stay set, and a data-error toast is shown.
                        model = new Gson().fromJson(obj.toString(),
                                FoodOrderDetailModel.class);

                        tvCommodityAmount.setText(model.getTotal());
                        tvAllNum.setText("共" + model.getLine_items_count() + "件");
                        tvStatus.setText(model.getStatus());
                        // order_type "0" with is_self_take "true" gives the self-pickup label, and
                        // "0" with any other value gives the delivery label. Any other order_type
                        // gives the group-buy label. Both are compared as strings, not booleans.
                        tvOrderType.setText(model.getOrder_type().equals(
                                "0") ? model.getIs_self_take().equals(
                                "true") ? "自提订单" : "配送订单" : "拼团订单");
                        tvOrderNum.setText(model.getOrder_id());
                        tvShopName.setText(model.getShop_name());
                        tvOrderDate.setText(model.getOrder_date());
                        tvPayType.setText(model.getPayment_method());
                        tvName.setText(model.getContact());
                        tvPhone.setText(model.getPhone());
                        tvLeaveMsg.setText(model.getComment());
                        tvAddress.setText(model.getAddress());

                        // Buttons are re-chosen on every load, so the status change after cancel,
                        // refund or receipt updates the actions shown.
                        initButton(model.getRemovable(), model.getTrackable(),
                                model.getPayable(), model.getCancellable(),
                                model.getApprovable(), model.getRefundable());

                        View view = null;
                        // Clearing first keeps reloads from stacking duplicate breakdown rows
                        // under the old ones.
                        llClearingList.removeAllViews();


                        // The subtotal row is always added first. The layout's tvNumber is made
                        // invisible, not gone, so columns stay aligned with the other rows.
                        view = LayoutInflater.from(this).inflate(R.layout.pay_bill_item, null);
                        TextView tvDishName = (TextView) view.findViewById(R.id.tvDishName);
                        TextView tvNum = (TextView) view.findViewById(R.id.tvNum);
                        TextView tvUnitPrice = (TextView) view.findViewById(R.id.tvUnitPrice);
                        view.findViewById(R.id.tvNumber).setVisibility(View.INVISIBLE);

                        // Strips a full-width colon followed by a yuan sign from the resource
                        // text, if present, because the amount is shown in its own column.
                        tvDishName.setText(getString(R.string.all_amount).replace("：￥", ""));
                        tvNum.setText(null);
                        tvUnitPrice.setText(getString(R.string.rmb) + model.getSubtotal());
                        tvUnitPrice.setTextColor(ResLoader.getColor(R.color.B4));

                        llClearingList.addView(view);

                        // The packaging-fee row shows only for a non-empty value other than the
                        // exact strings "0" and "0.0". Example: "2.5" shows "+" + currency +
                        // "2.5", while a value of "0.00" passes this check and is shown as well.
                        if (!StringUtils.isEmpty(model.getPackage_total()) && !model.getPackage_total().equals("0") && !model.getPackage_total().equals("0.0")) {


                            view = LayoutInflater.from(this).inflate(R.layout.pay_bill_item, null);
                            tvDishName = (TextView) view.findViewById(R.id.tvDishName);
                            tvNum = (TextView) view.findViewById(R.id.tvNum);
                            tvUnitPrice = (TextView) view.findViewById(R.id.tvUnitPrice);
                            view.findViewById(R.id.tvNumber).setVisibility(View.INVISIBLE);

                            tvDishName.setText(getString(R.string.canhe));
                            tvDishName.setTextColor(ResLoader.getColor(R.color.green));
                            tvNum.setText(null);
                            tvUnitPrice.setText("+" + getString(R.string.rmb) + model.getPackage_total());
                            tvUnitPrice.setTextColor(ResLoader.getColor(R.color.green));

                            llClearingList.addView(view);
                        }


                        // The shipping row is always added, even when the fee is zero or empty,
                        // with a plus sign in green.
                        view = LayoutInflater.from(this).inflate(R.layout.pay_bill_item, null);
                        tvDishName = (TextView) view.findViewById(R.id.tvDishName);
                        tvNum = (TextView) view.findViewById(R.id.tvNum);
                        tvUnitPrice = (TextView) view.findViewById(R.id.tvUnitPrice);
                        view.findViewById(R.id.tvNumber).setVisibility(View.INVISIBLE);

                        tvDishName.setText(getString(R.string.postage));
                        tvDishName.setTextColor(ResLoader.getColor(R.color.green));
                        tvNum.setText(null);
                        tvUnitPrice.setText("+" + getString(R.string.rmb) + model.getShipping_fee());
                        tvUnitPrice.setTextColor(ResLoader.getColor(R.color.green));

                        llClearingList.addView(view);


                        // The credit row uses the same non-empty, not "0" and not "0.0" test as
                        // the packaging fee, and is shown as a red deduction.
                        if (!StringUtils.isEmpty(model.getCredit_total())
                                && !model.getCredit_total().equals("0") && !model.getCredit_total().equals("0.0")) {

                            view = LayoutInflater.from(this).inflate(R.layout.pay_bill_item, null);
                            tvDishName = (TextView) view.findViewById(R.id.tvDishName);
                            tvNum = (TextView) view.findViewById(R.id.tvNum);
                            tvUnitPrice = (TextView) view.findViewById(R.id.tvUnitPrice);
                            view.findViewById(R.id.tvNumber).setVisibility(View.INVISIBLE);

                            // Removes a full-width colon and minus sign from the resource text if
                            // present, since the sign is added to the amount instead.
                            tvDishName.setText(getString(R.string.red_packet).replace("：-", ""));
                            tvDishName.setTextColor(ResLoader.getColor(R.color.red));
                            tvNum.setText(null);
                            tvUnitPrice.setText("-" + getString(R.string.rmb) + (StringUtils.isEmpty(model.getCredit_total()) ? "0.0" : model.getCredit_total()));
                            tvUnitPrice.setTextColor(ResLoader.getColor(R.color.red));

                            llClearingList.addView(view);

                        }

                        // When the server reports a manual price change, the difference string is
                        // shown exactly as returned, with no sign or currency added here.
                        if(model.isTotal_updated()) {
                            view = LayoutInflater.from(this).inflate(R.layout.pay_bill_item, null);
                            tvDishName = (TextView) view.findViewById(R.id.tvDishName);
                            tvNum = (TextView) view.findViewById(R.id.tvNum);
                            tvUnitPrice = (TextView) view.findViewById(R.id.tvUnitPrice);
                            view.findViewById(R.id.tvNumber).setVisibility(View.INVISIBLE);

                            tvDishName.setText("改价");
                            tvDishName.setTextColor(ResLoader.getColor(R.color.blue));
                            tvNum.setText(null);
                            tvUnitPrice.setText(model.getTotal_updated_diff());
                            tvUnitPrice.setTextColor(ResLoader.getColor(R.color.blue));

                            llClearingList.addView(view);
                        }


                        // The inner try keeps a failure in the price-reduction row from skipping
                        // the line-item refresh below. The earlier breakdown rows remain.
                        try{
                            // The reduction row follows the same zero test as the other optional
                            // rows and is shown as a deduction.
                            if(!StringUtils.isEmpty(model.getPrice_reduction_amount()) && !model.getPrice_reduction_amount().equals("0") && !model.getPrice_reduction_amount().equals("0.0")) {
                                view = LayoutInflater.from(this).inflate(R.layout.pay_bill_item, null);
                                tvDishName = (TextView) view.findViewById(R.id.tvDishName);
                                tvNum = (TextView) view.findViewById(R.id.tvNum);
                                tvUnitPrice = (TextView) view.findViewById(R.id.tvUnitPrice);
                                view.findViewById(R.id.tvNumber).setVisibility(View.INVISIBLE);

                                tvDishName.setText(getString(R.string.manjian));
                                tvDishName.setTextColor(ResLoader.getColor(R.color.A3));
                                tvNum.setText(null);
                                tvUnitPrice.setText("-" + getString(R.string.rmb) + model.getPrice_reduction_amount());
                                tvUnitPrice.setTextColor(ResLoader.getColor(R.color.A3));

                                llClearingList.addView(view);

                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }



                        // Refills the adapter's shared list in place and notifies it. A null
                        // line-item list throws here and reaches the outer catch.
                        list.clear();
                        list.addAll(model.getLine_items());
                        adapter.notifyDataSetChanged();

                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "数据错误,请重试！");
                    }
                }
                break;
            // Receipt confirmation. The "success" field is read as a string and compared with
            // "true", so a boolean true still matches, but a missing field throws JSONException,
            // which is caught silently.
            case 1:
                try {
                    if (obj != null) {
                        if (obj.getString("success").equals("true")) {
                            ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,
                                    "交易成功！");
                            // Reloads so the new status and button set appear.
                            getResponse(false);
                        } else {
                            ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,
                                    "交易失败！");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Deletion: the order no longer exists, so on success the screen closes instead of
            // reloading.
            case 2:
                try {
                    if (obj != null) {
                        if (obj.getString("success").equals("true")) {
                            ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,
                                    "删除成功！");
                            finish();
                        } else {
                            ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,
                                    "删除失败！");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Cancellation: on success the details reload, which updates the status and normally
            // the available buttons.
            case 3:
                try {
                    if (obj != null) {
                        if (obj.getString("success").equals("true")) {
                            ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,
                                    "取消成功！");
                            getResponse(false);
                        } else {
                            ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,
                                    "取消失败！");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Refund request: on success the details reload; on failure only a toast is shown.
            case 4:
                try {
                    if (obj != null) {
                        if (obj.getString("success").equals("true")) {
                            ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,
                                    "已申请退款！");
                            getResponse(false);
                        } else {
                            ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,
                                    "申请退款失败！");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }


    @Override
    public void onFinish(int requestCode) {
        super.onFinish(requestCode);
        try {
            if (onRefresh) {
                onRefresh = false;
                refreshableView.finishRefreshing();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
