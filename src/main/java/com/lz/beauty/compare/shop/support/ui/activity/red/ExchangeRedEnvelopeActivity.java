/*
 * Redeem-code screen. It posts the logged-in customer's id and the trimmed code. It closes when
 * the reply's success flag is true, and otherwise shows the server's error message or a default.
 * Only request id 0 is used.
 */
package com.lz.beauty.compare.shop.support.ui.activity.red;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.torverio.baadi.R;
import com.lz.beauty.compare.shop.support.Contants;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.ToastCtrl;
import com.lz.beauty.compare.shop.support.utils.Utils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** 兑换红包：输入兑换码 */
public class ExchangeRedEnvelopeActivity extends BaseActivity {
    private EditText etExchangeNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_red_envelope);
        initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.exchange_red);
        etExchangeNumber = (EditText) findViewById(R.id.etExchangeNumber);
        findViewById(R.id.btnExchange).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() != R.id.btnExchange) return;
        // The code is trimmed; an empty value or the text "null" is rejected before any request is
        // sent.
        String code = etExchangeNumber.getText().toString().trim();
        if (StringUtils.isEmpty(code)) {
            ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "请输入兑换码！");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        // A stored account is required, because its customer id is read directly.
        params.put("customer_id", PrefController.getAccount().getCustomer_id());
        params.put(Contants.REDEEM_CODE, code);
        HttpRequestClient.doPost(this, Contants.EXCHANGE_RED_PACKAGE_URL, params, this, 0);
    }

    @Override
    public <T> void processData(T data, boolean flag, int requestId) {
        JSONObject obj = Utils.toJson(data);
        if (obj == null) return;
        // Only a true success flag counts; a reply without the flag is treated as a failure.
        if (obj.optBoolean(Contants.SUCCESS)) {
            ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "兑换成功！");
            finish();
        } else {
            ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, obj.optString(Contants.ERROR_MSG, "兑换失败！"));
        }
    }
}
