/*
 * Table picker. On open it posts the default shop's id to fetch that shop's tables and lists their
 * names. Tapping a row posts a bind request for that table. On success the screen returns the
 * table id in "table_id" with RESULT_OK. processData branches on the request id: 0 is the table
 * load and 1 is the bind.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.torverio.baadi.R;
import com.lz.beauty.compare.shop.support.Contants;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.ToastCtrl;
import com.lz.beauty.compare.shop.support.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 选择餐桌（请求码 10001）：绑定后返回 RESULT_OK + "table_id" */
public class ShopListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ArrayAdapter<String> adapter;
    /**
     * Runs parallel to the adapter rows: index i holds the id of the table whose name is shown in
     * row i.
     */
    private List<String> tableIds = new ArrayList<>();
    /**
     * The table that was tapped last. It is returned only after the bind reply succeeds, and a
     * second tap before that reply replaces it.
     */
    private String tableId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_list);
        initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.choose_table);
        ListView lvTable = (ListView) findViewById(R.id.lvTable);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        lvTable.setAdapter(adapter);
        lvTable.setOnItemClickListener(this);
        Map<String, Object> params = new HashMap<>();
        params.put(Contants.SHOP_ID, PrefController.getShopLocation().getDefShop().shop_id);
        HttpRequestClient.doPost(this, Contants.GET_TABLE_NUM_URL, params, this, 0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        tableId = tableIds.get(position);
        Map<String, Object> params = new HashMap<>();
        params.put(Contants.TABLE_ID, tableId);
        // The customer id is added only when an account is stored, so a guest can still bind a
        // table.
        if (PrefController.getAccount() != null)
            params.put("customer_id", PrefController.getAccount().getCustomer_id());
        HttpRequestClient.doPost(this, Contants.BIND_DINNING_TABLE_URL, params, this, 1);
    }

    @Override
    public <T> void processData(T data, boolean flag, int requestId) {
        JSONObject obj = Utils.toJson(data);
        if (obj == null) return;
        if (requestId == 0) {
            // Tables come under "addObj". A missing array adds no rows.
            JSONArray arr = obj.optJSONArray("addObj");
            for (int i = 0; arr != null && i < arr.length(); i++) {
                // The id and the name are added in the same step so their positions stay aligned.
                // Nothing is cleared first, because the list is loaded only once, in onCreate.
                tableIds.add(arr.optJSONObject(i).optString(Contants.TABLE_ID));
                adapter.add(arr.optJSONObject(i).optString(Contants.TABLE_NAME));
            }
        } else if (obj.optBoolean(Contants.SUCCESS)) {
            // The bind succeeded, so the chosen table id goes back to the caller.
            setResult(RESULT_OK, new Intent().putExtra("table_id", tableId));
            finish();
        } else {
            // Shows the server message when binding fails, or the default text when there is none.
            ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, obj.optString(Contants.ERROR_MSG, "绑定餐桌失败！"));
        }
    }
}
