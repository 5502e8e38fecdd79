/*
 * Address picker. On open it posts the logged-in customer's id to fetch the saved addresses and
 * lists them as two-line text rows. Tapping a row returns that address in the "address" extra with
 * RESULT_OK. The form below saves a new address; on success it clears the fields and reloads the
 * list. processData branches on the request id: 0 is the list load and 1 is the save. Both
 * requests read the stored account, so a logged-in user is required.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torverio.baadi.R;
import com.lz.beauty.compare.shop.support.Contants;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.order.MyAddressModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.ToastCtrl;
import com.lz.beauty.compare.shop.support.utils.Utils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 地址选择（页面 "7-10-1"）：点击返回 RESULT_OK + "address"；下方表单新增地址 */
public class ChooseAddressActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private EditText etName, etPhone, etDetailAddr;
    private ArrayAdapter<String> adapter;
    /**
     * Kept in the same order as the adapter rows, so a list position indexes it directly. It is
     * replaced on every reload.
     */
    private List<MyAddressModel.MyAddress> addresses;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_address);
        initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.choose_address);
        etName = (EditText) findViewById(R.id.etName);
        etPhone = (EditText) findViewById(R.id.etPhone);
        etDetailAddr = (EditText) findViewById(R.id.etDetailAddr);
        findViewById(R.id.btnSave).setOnClickListener(this);
        ListView lvAddress = (ListView) findViewById(R.id.lvAddress);
        // The adapter starts empty and is filled only by the reply to request 0.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        lvAddress.setAdapter(adapter);
        lvAddress.setOnItemClickListener(this);
        load();
    }

    /**
     * Builds a fresh map on each call, so the fields the save adds never leak into a later list
     * request.
     */
    private Map<String, Object> params() {
        Map<String, Object> params = new HashMap<>();
        params.put("customer_id", PrefController.getAccount().getCustomer_id());
        return params;
    }

    private void load() {
        HttpRequestClient.doPost(this, Contants.MY_ADDRESS_LIST_URL, params(), this, 0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() != R.id.btnSave) return;
        String name = etName.getText().toString().trim(), phone = etPhone.getText().toString().trim(),
                address = etDetailAddr.getText().toString().trim();
        if (StringUtils.isEmpty(name)) {
            ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "请输入联系人！");
        } else if (StringUtils.isEmpty(phone)) {
            ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "请输入联系电话！");
        } else if (StringUtils.isEmpty(address)) {
            ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "请输入详细地址！");
        } else {
            Map<String, Object> params = params();
            params.put(Contants.CONTACT_NAME, name);
            params.put(Contants.PHONE, phone);
            params.put(Contants.ADDRESS, address);
            HttpRequestClient.doPost(this, Contants.SAVE_ADDRESS_URL, params, this, 1);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This needs a loaded list; the row position indexes straight into addresses.
        setResult(RESULT_OK, new Intent().putExtra("address", addresses.get(position)));
        finish();
    }

    @Override
    public <T> void processData(T data, boolean flag, int requestId) {
        JSONObject obj = Utils.toJson(data);
        if (obj == null) return;
        if (requestId == 0) {
            // The adapter is cleared before the null check, so a reply without an address list
            // leaves the list empty rather than showing stale rows.
            addresses = new Gson().fromJson(obj.toString(), MyAddressModel.class).getAddObj();
            adapter.clear();
            if (addresses == null) return;
            // Each row is contact name and phone, then a line break, then the optional address
            // name followed by " - " and the detail address. For example, "A  123\nHome - Main St
            // 5"; when the address name is empty or "null", the second line is just "Main St 5".
            for (MyAddressModel.MyAddress a : addresses)
                adapter.add(a.contact_name + "  " + a.phone + "\n" + (StringUtils.isEmpty(a.address_name) ? "" : a.address_name + " - ") + a.address);
        } else if (obj.optBoolean(Contants.SUCCESS)) {
            // A save counts as successful only when the reply's success flag is true. The form is
            // cleared so the next entry starts empty.
            ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "保存成功！");
            etName.setText(null);
            etPhone.setText(null);
            etDetailAddr.setText(null);
            // Sends request id 0 again, so the new address shows up in the list.
            load();
        } else {
            // Shows the server message, or the default text when the reply has none.
            ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, obj.optString(Contants.ERROR_MSG, "保存失败！"));
        }
    }
}
