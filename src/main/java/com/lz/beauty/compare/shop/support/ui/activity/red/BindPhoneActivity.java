/*
 * Phone binding screen. It posts the logged-in customer's id together with the entered number.
 * When the reply's success flag is true, the reply is stored as the account and the screen closes;
 * otherwise the server's message or a default is shown. A stored account is required, because the
 * request reads its customer id.
 */
package com.lz.beauty.compare.shop.support.ui.activity.red;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torverio.baadi.R;
import com.lz.beauty.compare.shop.support.Contants;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.AccountModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.ToastCtrl;
import com.lz.beauty.compare.shop.support.utils.Utils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** 绑定手机号：成功后保存返回的账号（已绑定） */
public class BindPhoneActivity extends BaseActivity {
    private EditText etBind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.bind_phone);
        etBind = (EditText) findViewById(R.id.etBind);
        findViewById(R.id.btnBind).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() != R.id.btnBind) return;
        // The number is trimmed; an empty value or the text "null" is rejected before any request
        // is sent.
        String phone = etBind.getText().toString().trim();
        if (StringUtils.isEmpty(phone)) {
            ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "请输入手机号！");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        // getAccount must not be null here, since its customer id is read directly.
        params.put("customer_id", PrefController.getAccount().getCustomer_id());
        params.put("cell_phone_number", phone);
        HttpRequestClient.doPost(this, Contants.BIND_PHONE_URL, params, this, 0);
    }

    @Override
    public <T> void processData(T data, boolean flag, int requestId) {
        JSONObject obj = Utils.toJson(data);
        if (obj == null) return;
        if (obj.optBoolean(Contants.SUCCESS)) {
            // The whole success reply is parsed as an AccountModel and handed to PrefController,
            // so the stored account reflects the new binding.
            PrefController.storageAccount(new Gson().fromJson(obj.toString(), AccountModel.class));
            ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "绑定成功！");
            finish();
        } else {
            // Shows the server message on failure, or the default text when there is none.
            ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, obj.optString(Contants.ERROR_MSG, "绑定失败！"));
        }
    }
}
