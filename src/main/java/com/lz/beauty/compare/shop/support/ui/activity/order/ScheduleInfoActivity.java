/*
 * Shows a takeout order's progress. onCreate posts the customer id and the order id extra to the
 * tracking endpoint, and processData adds one row per step with its status and time.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torverio.baadi.R;
import com.lz.beauty.compare.shop.support.Contants;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** 外卖订单进度（extra order_id） */
public class ScheduleInfoActivity extends BaseActivity {
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_info);
        initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.schedule_info);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.lvScheduleInfo)).setAdapter(adapter);
        Map<String, Object> params = new HashMap<>();
        // getAccount() is dereferenced directly, so this screen expects a logged-in account.
        params.put("customer_id", PrefController.getAccount().getCustomer_id());
        // The order id is read from and sent under the same ORDER_ID key.
        params.put(Contants.ORDER_ID, getIntent().getStringExtra(Contants.ORDER_ID));
        HttpRequestClient.doPost(this, Contants.CHECK_TAKE_OUT_TRACK_URL, params, this, 0);
    }

    @Override
    public <T> void processData(T data, boolean flag, int requestId) {
        JSONObject obj = Utils.toJson(data);
        if (obj == null) return;
        // A missing addObj array leaves the list empty. Rows follow the reply's order with no
        // sorting; for example, a two-element array yields two rows, each "status\ntime".
        JSONArray arr = obj.optJSONArray("addObj");
        for (int i = 0; arr != null && i < arr.length(); i++)
            adapter.add(arr.optJSONObject(i).optString(Contants.STATUS) + "\n" + arr.optJSONObject(i).optString("time"));
    }
}
