/*
 * Lists reviews of one product. The "order" extra supplies product_id, isWaimai picks the takeout
 * or regular comments endpoint, and only page 1 is requested. Each review becomes one text row of
 * name, rating, post time and content, with a placeholder row when there are none.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torverio.baadi.R;
import com.lz.beauty.compare.shop.support.Contants;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** 商品评价（extras order/isWaimai） */
public class SaleCommentsActivity extends BaseActivity {
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pic_text_detail);
        initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.sale_comments);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.lvOrderPicText)).setAdapter(adapter);
        // The caller must put an OrderListModel.Order under "order", because its product_id is
        // read directly.
        OrderListModel.Order order = (OrderListModel.Order) getIntent().getSerializableExtra("order");
        Map<String, Object> params = new HashMap<>();
        params.put(Contants.PRODUCT_ID, order.product_id);
        params.put(Contants.PAGE, 1);
        HttpRequestClient.doPost(this, getIntent().getBooleanExtra("isWaimai", false) ? Contants.TAKE_OUT_COMMENT_URL : Contants.ORDER_COMMENTS, params, this, 0);
    }

    @Override
    public <T> void processData(T data, boolean flag, int requestId) {
        JSONObject obj = Utils.toJson(data);
        if (obj == null) return;
        JSONArray arr = obj.optJSONArray("addObj");
        // The arr null test sits in the loop condition, so a reply without addObj adds nothing and
        // falls through to the placeholder.
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject o = arr.optJSONObject(i);
            adapter.add(o.optString("customer_name") + "  " + o.optString(Contants.RATING) + "星  " + o.optString(Contants.POST_TIME) + "\n" + o.optString(Contants.CONTENT));
        }
        // Checked after the loop, so "暂无评价" is added only when no review row was added.
        if (adapter.isEmpty()) adapter.add("暂无评价");
    }
}
