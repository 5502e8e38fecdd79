/*
 * Lets the user pick a shop. onCreate posts the user's location, if known, to the shop-switch
 * endpoint as request 0, and processData fills the list with shop names. Tapping a row stores that
 * shop as the default and then fetches global settings as request 1. That reply is saved under the
 * chosen shop's id, and the activity finishes with RESULT_OK. The model field links the two
 * requests, because request 1's reply is keyed by the default shop that was set from it.
 */
package com.lz.beauty.compare.shop.support.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.torverio.baadi.R;
import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.lz.beauty.compare.shop.support.Contants;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.ShopLocationModel;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.Utils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** 选择附近门店：选中后设为默认门店，取得其全局配置后返回 RESULT_OK */
public class ChooseAreaActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Holds only shop names. A row position indexes model.getAddObj() because the names are added
     * in that list's order.
     */
    private ArrayAdapter<String> adapter;
    private ShopLocationModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_area);
        initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.choose_shop);
        ListView lvShop = (ListView) findViewById(R.id.lvShop);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        lvShop.setAdapter(adapter);
        lvShop.setOnItemClickListener(this);
        Map<String, Object> params = new HashMap<>();
        // Without a known location the request goes out with no coordinates.
        if (BeautyApplication.getUserLocation() != null) {
            params.put("longitude", BeautyApplication.getUserLocation().getLongitude());
            params.put("latitude", BeautyApplication.getUserLocation().getLatitude());
        }
        HttpRequestClient.doPost(this, Contants.SHOPS_SWITCH_URL, params, this, 0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The default shop is stored before the global fetch so processData can key the saved
        // settings by this shop's id.
        model.setDefShop(model.getAddObj().get(position));
        PrefController.storageShopLocation(model);
        HttpRequestClient.getGlobal(this, this, 1);
    }

    @Override
    public <T> void processData(T data, boolean flag, int requestId) {
        JSONObject obj = Utils.toJson(data);
        if (obj == null) return;
        if (requestId == 0) {
            model = new Gson().fromJson(obj.toString(), ShopLocationModel.class);
            if (model.getAddObj() == null) return;
            for (ShopLocationModel.ShopInfo info : model.getAddObj()) adapter.add(info.name);
        } else {
            Utils.globalDBManager.add(obj.toString(), model.getDefShop().shop_id);
            setResult(RESULT_OK);
            finish();
        }
    }
}
