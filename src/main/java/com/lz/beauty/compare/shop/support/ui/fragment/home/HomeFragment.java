/*
 * Home tab showing the default shop's products in a paged grid. refreshData reads the cached
 * global settings to choose takeout or in-store, resets the list and adapter, and loads page 1.
 * Scrolling to the end loads the next page until an empty page arrives. The header row opens
 * OrderActivity, and tapping a product opens a group, flash-sale or regular detail screen. The
 * loading flag, cleared in onFinish, keeps scroll events from stacking requests.
 */
package com.lz.beauty.compare.shop.support.ui.fragment.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torverio.baadi.R;
import com.lz.beauty.compare.shop.support.Contants;
import com.lz.beauty.compare.shop.support.adapter.home.HomeGridAdapter;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.ui.activity.MainActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.GroupDetailActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.OrderActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.OrderDetailActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.SaleDetailActivity;
import com.lz.beauty.compare.shop.support.ui.fragment.BackHandledFragment;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.widget.GridViewWithHeaderAndFooter;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 首页：当前门店的商品（分页），头部入口打开带筛选的完整菜单 */
public class HomeFragment extends BackHandledFragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    private GridViewWithHeaderAndFooter gvHome;
    private HomeGridAdapter adapter;
    private List<OrderListModel.Order> list = new ArrayList<>();
    /**
     * isWaimai picks the list endpoint and the detail extras. loading is true while a request is
     * out. noData stops paging once a page comes back empty.
     */
    private boolean isWaimai, loading, noData;
    private int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        gvHome = (GridViewWithHeaderAndFooter) view.findViewById(R.id.gvHome);
        TextView all = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, gvHome, false);
        all.setText(R.string.classify);
        all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), OrderActivity.class).putExtra("isWaimai", isWaimai).putExtra("from", 0));
            }
        });
        gvHome.addHeaderView(all);
        gvHome.setOnItemClickListener(this);
        gvHome.setOnScrollListener(this);
        refreshData();
        return view;
    }

    @Override
    public void refreshData() {
        try {
            // Any value other than "0" turns takeout mode on. A missing shop, missing settings or
            // null field lands in the catch and leaves it off.
            isWaimai = !Utils.globalDBManager.getGlobalResponse(PrefController.getShopLocation().getDefShop().shop_id).getMain_business().equals("0");
        } catch (Exception e) {
            isWaimai = false;
        }
        list.clear();
        // A new adapter is built on every refresh because isWaimai reaches it only through the
        // constructor and can change between shops.
        adapter = new HomeGridAdapter(getActivity(), list, isWaimai);
        gvHome.setAdapter(adapter);
        page = 1;
        load();
    }

    private void load() {
        loading = true;
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("shop_id", PrefController.getShopLocation().getDefShop().shop_id);
        HttpRequestClient.doPost(getActivity(), isWaimai ? Contants.TAKE_OUT_LIST_URL : Contants.ORDER_LIST_URL, params, this, 1);
    }

    @Override
    public <T> void processData(T data, boolean flag, int requestId) {
        JSONObject obj = Utils.toJson(data);
        if (obj == null || getView() == null) return;
        // Clearing here rather than in load() keeps the current rows visible until page 1's reply
        // arrives, as on the onResume reload path.
        if (page == 1) list.clear();
        List<OrderListModel.Order> orders = new Gson().fromJson(obj.toString(), OrderListModel.class).getAddObj();
        // An empty or missing page sets noData, which stops onScroll from asking for more. For
        // example, if pages 1 and 2 are full and page 3 is empty, paging ends with page at 3.
        noData = orders == null || orders.isEmpty();
        if (!noData) list.addAll(orders);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFinish(int requestId) {
        loading = false;
    }

    @Override
    public void onScroll(AbsListView view, int first, int visible, int total) {
        // Fires when the last row is visible: with first 20, visible 10 and total 30, 20 + 10 ==
        // 30 triggers page++. The size check keeps an empty grid from paging, and loading blocks a
        // second request.
        if (!loading && !noData && list.size() > 0 && first + visible == total) {
            page++;
            load();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The header row has no tvAmount view, so it is ignored. Product cells carry their Order
        // in that view's tag.
        View price = view.findViewById(R.id.tvAmount);
        if (price != null) open((OrderListModel.Order) price.getTag(), null);
    }

    private void open(OrderListModel.Order o, Class<?> c) {
        // A group campaign takes precedence over a flash sale, which takes precedence over the
        // regular detail page.
        if (c == null)
            c = o.is_group_campaign ? GroupDetailActivity.class : o.is_flash_sale ? SaleDetailActivity.class : OrderDetailActivity.class;
        startActivity(new Intent(getActivity(), c).putExtra("order", o).putExtra("from", 0).putExtra("isWaimai", isWaimai));
    }

    /** 有规格的商品：在商品详情页里选规格 */
    @Override
    public void showSpecsDialog(OrderListModel.Order order) {
        open(order, OrderDetailActivity.class);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A static flag that other screens can set makes the grid jump to the top and reload page
        // 1. It is reset first so it acts once per setting.
        if (HomeGuoRanFunFragment.RETURN_TOP) {
            HomeGuoRanFunFragment.RETURN_TOP = false;
            gvHome.setSelection(0);
            page = 1;
            load();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 301 with RESULT_OK reloads MainActivity for the stored default shop.
        if (requestCode == 301 && resultCode == Activity.RESULT_OK)
            ((MainActivity) getActivity()).refreshData(PrefController.getShopLocation().getDefShop());
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
