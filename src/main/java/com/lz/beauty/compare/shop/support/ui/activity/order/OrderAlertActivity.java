/*
 * Shows a placed dine-in meal. onResume posts the account's customer id and the meal id from the
 * "order_id" extra to the meal detail endpoint. processData shows the status and total and refills
 * the line item list that the adapter shares. The pay button opens ConfirmOrderActivity with
 * isWaimai false and the same id, and coming back here reloads the meal.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torverio.baadi.R;
import com.lz.beauty.compare.shop.support.Contants;
import com.lz.beauty.compare.shop.support.adapter.order.FoodOrderDetailAdapter;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.order.FoodOrderDetailModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.Utils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 点餐已下单（extra order_id = meal_id）：显示这一餐，并可去结账 */
public class OrderAlertActivity extends BaseActivity {
    private String mealId;
    private TextView tvOrderAmount;
    /**
     * Created here and handed to the adapter at construction, so it must be changed in place and
     * followed by notifyDataSetChanged, never replaced.
     */
    private List<FoodOrderDetailModel.LineItem> list = new ArrayList<>();
    private FoodOrderDetailAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_alert);
        initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.order_alert);
        mealId = getIntent().getStringExtra("order_id");
        tvOrderAmount = (TextView) findViewById(R.id.tvOrderAmount);
        adapter = new FoodOrderDetailAdapter(this, list, false);
        ((ListView) findViewById(R.id.lvFoodOrderDetail)).setAdapter(adapter);
        findViewById(R.id.btnPay).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // Loading in onResume rather than onCreate refreshes the meal each time the screen returns
        // to the front, such as after coming back from ConfirmOrderActivity.
        super.onResume();
        Map<String, Object> params = new HashMap<>();
        params.put("customer_id", PrefController.getAccount().getCustomer_id());
        params.put(Contants.MEAL_ID, mealId);
        HttpRequestClient.doPost(this, Contants.FOOD_ORDER_DETAIL_URL, params, this, 0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btnPay)
            startActivity(new Intent(this, ConfirmOrderActivity.class).putExtra("isWaimai", false).putExtra("order_id", mealId));
    }

    @Override
    public <T> void processData(T data, boolean flag, int requestId) {
        JSONObject obj = Utils.toJson(data);
        if (obj == null) return;
        FoodOrderDetailModel model = new Gson().fromJson(obj.toString(), FoodOrderDetailModel.class);
        tvOrderAmount.setText(model.getStatus() + "  ￥" + model.getTotal());
        // Clearing before adding keeps repeated onResume loads from duplicating rows. A reply
        // without line_items leaves the list empty.
        list.clear();
        if (model.getLine_items() != null) list.addAll(model.getLine_items());
        adapter.notifyDataSetChanged();
    }
}
