/*
 * Paged list of the logged-in customer's orders. Each onResume resets to page 1 and loads; when no
 * account is stored, it instead clears the rows and shows a login entry. processData turns each
 * order into a text row and records its id in ids, whose index matches the adapter row. Scrolling
 * to the end loads the next page until an empty page arrives, and a tap opens detail() with that
 * row's id. Subclasses override url(), idKey() and detail().
 */
package com.lz.beauty.compare.shop.support.ui.fragment.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torverio.baadi.R;
import com.lz.beauty.compare.shop.support.Contants;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.TakeOutOrderDetailActivity;
import com.lz.beauty.compare.shop.support.ui.fragment.BackHandledFragment;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 外卖订单列表（分页）；未登录时显示登录入口 */
public class TakeOutOrderListFragment extends BackHandledFragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    private View tvLoginBtn;
    private ArrayAdapter<String> adapter;
    /**
     * Runs parallel to the adapter's rows: both are appended together and cleared together in
     * clear(), so position i in one is row i in the other.
     */
    private List<String> ids = new ArrayList<>();
    private int page = 1;
    private boolean loading, noData;

    protected String url() {
        return Contants.TAKE_OUT_ORDER_LIST_URL;
    }

    protected String idKey() {
        return "order_id";
    }

    protected Class<?> detail() {
        return TakeOutOrderDetailActivity.class;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_list, container, false);
        ListView lv = (ListView) view.findViewById(R.id.lvFoodOrder);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        lv.setOnScrollListener(this);
        tvLoginBtn = view.findViewById(R.id.tvLoginBtn);
        tvLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Login state is checked on every resume, so returning from LoginActivity loads orders
        // without recreating the fragment.
        boolean logged = PrefController.getAccount() != null;
        tvLoginBtn.setVisibility(logged ? View.GONE : View.VISIBLE);
        // page resets before loading so the reply replaces the old rows instead of appending to
        // them. A logged-out user sends no request at all.
        page = 1;
        if (logged) load();
        else clear();
    }

    private void clear() {
        adapter.clear();
        ids.clear();
    }

    private void load() {
        loading = true;
        Map<String, Object> params = new HashMap<>();
        params.put("customer_id", PrefController.getAccount().getCustomer_id());
        params.put("page", page);
        HttpRequestClient.doPost(getActivity(), url(), params, this, 0);
    }

    @Override
    public <T> void processData(T data, boolean flag, int requestId) {
        JSONObject obj = Utils.toJson(data);
        if (obj == null || getView() == null) return;
        // Page 1 replaces the rows, and later pages append to them.
        if (page == 1) clear();
        JSONArray arr = obj.optJSONArray("addObj");
        // An empty or missing addObj sets noData, which also makes the loop below run zero times.
        noData = arr == null || arr.length() == 0;
        for (int i = 0; !noData && i < arr.length(); i++) {
            JSONObject o = arr.optJSONObject(i);
            // The id is read with idKey(), which gives "order_id" here and "meal_id" in the
            // subclass. It is added alongside the row so the two lists stay in step.
            ids.add(o.optString(idKey()));
            adapter.add("订单号：" + o.optString(idKey()) + "  " + o.optString("status") + "\n￥" + o.optString("total") + "  " + o.optString("order_date"));
        }
    }

    @Override
    public void onFinish(int requestId) {
        loading = false;
    }

    @Override
    public void onScroll(AbsListView view, int first, int visible, int total) {
        // first + visible == total means the last row is on screen, for example rows 10 to 19 of
        // 20. loading blocks overlapping requests, and noData ends paging.
        if (!loading && !noData && ids.size() > 0 && first + visible == total) {
            page++;
            load();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The id is always sent as "order_id", even when idKey() is "meal_id", because that is the
        // extra OrderAlertActivity reads.
        startActivity(new Intent(getActivity(), detail()).putExtra("order_id", ids.get(position)));
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
