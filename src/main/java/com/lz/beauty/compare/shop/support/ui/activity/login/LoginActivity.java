/*
 * Login screen. It checks that a phone number and a password were entered and posts them to the
 * login endpoint. A reply with a customer id and no error code is parsed into an AccountModel and
 * stored; the screen then returns RESULT_OK and closes. Any other reply shows the server's error
 * message, or a default message when there is none.
 */
package com.lz.beauty.compare.shop.support.ui.activity.login;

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

/** 登录：成功后保存账号并返回 RESULT_OK */
public class LoginActivity extends BaseActivity {
    /**
     * Both fields are bound in onCreate and read on each press of the login button.
     */
    private EditText etAccount, etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.login);
        etAccount = (EditText) findViewById(R.id.etAccount);
        etPassword = (EditText) findViewById(R.id.etPassword);
        findViewById(R.id.btnLogin).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // super handles the left title button, which closes the screen. Any id other than btnLogin
        // is ignored.
        super.onClick(v);
        if (v.getId() != R.id.btnLogin) return;
        String phone = etAccount.getText().toString().trim();
        // The password is not trimmed, unlike the phone number, so leading and trailing spaces are
        // sent as typed.
        String password = etPassword.getText().toString();
        // StringUtils.isEmpty also treats the text "null" as empty, so a phone number typed as
        // "null" is rejected here.
        if (StringUtils.isEmpty(phone)) {
            ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "请输入手机号！");
        } else if (StringUtils.isEmpty(password)) {
            ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "请输入密码！");
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put(Contants.PHONE_NUMBER, phone);
            params.put("password", password);
            // Request id 0 is the only id this screen sends, so processData does not check it.
            HttpRequestClient.doPost(this, Contants.LOGININ_URL, params, this, 0);
        }
    }

    @Override
    public <T> void processData(T data, boolean flag, int requestId) {
        JSONObject obj = Utils.toJson(data);
        // A reply that Utils.toJson cannot turn into JSON is ignored, and no message is shown.
        if (obj == null) return;
        // Success needs both conditions: no error code and a customer id. A reply that carries an
        // error code fails even when it also has a customer id.
        if (obj.has(Contants.ERROR_CODE) || !obj.has(Contants.CUSTOMER_ID)) {
            ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, obj.optString(Contants.ERROR_MSG, "登录失败！"));
        } else {
            PrefController.storageAccount(new Gson().fromJson(obj.toString(), AccountModel.class));
            ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "登录成功！");
            setResult(RESULT_OK);
            finish();
        }
    }
}
