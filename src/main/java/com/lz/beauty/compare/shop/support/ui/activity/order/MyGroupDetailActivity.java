/*
 * Shows one group-buy team. onCreate posts the team id from the intent extra to the group detail
 * endpoint. processData writes the product name, status, count of members still needed and team
 * code into a single text view. The tvGroupPlay button opens GroupPlayActivity.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torverio.baadi.R;
import com.lz.beauty.compare.shop.support.Contants;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.Utils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** 拼团详情（extra group_campaign_team_id；页面 "100-1-1"）：商品、状态、还差几人、拼团码 */
public class MyGroupDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_alert);
        initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.my_group);
        findViewById(R.id.tvGroupPlay).setOnClickListener(this);
        Map<String, Object> params = new HashMap<>();
        // The extra and the request parameter use the same key constant, so the id passes through
        // unchanged.
        params.put(Contants.GROUP_CAMPAIGN_TEAM_ID, getIntent().getStringExtra(Contants.GROUP_CAMPAIGN_TEAM_ID));
        HttpRequestClient.doPost(this, Contants.GROUP_DETAIL_URL, params, this, 0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tvGroupPlay) startActivity(new Intent(this, GroupPlayActivity.class));
    }

    @Override
    public <T> void processData(T data, boolean flag, int requestId) {
        JSONObject obj = Utils.toJson(data);
        // Stops when toJson gives null. Otherwise optString yields an empty string for any missing
        // key, so each label still shows, just with a blank value.
        if (obj == null) return;
        ((TextView) findViewById(R.id.tvGroupTips)).setText("商品：" + obj.optString("product_name")
                + "\n状态：" + obj.optString(Contants.GROUP_CAMPAIGN_STATUS)
                + "\n还差" + obj.optString(Contants.GROUP_CAMPAIGN_TEAM_PENDING_COUNT) + "人成团"
                + "\n拼团码：" + obj.optString(Contants.TEAM_CODE));
    }
}
