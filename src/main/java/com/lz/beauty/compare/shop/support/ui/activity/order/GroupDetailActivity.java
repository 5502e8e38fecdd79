/*
 * Group-buy product page. It first shows the product passed in the "order" extra. It then posts
 * that product, its SKU and the default shop to the take-out detail endpoint, and redraws the page
 * from the reply. Starting a group posts a one-item take-out order for the current SKU. With no
 * stored account, it first opens login under request code 11011 and retries the order on
 * RESULT_OK. On success it opens page "7-6-2" with the new order id under request code 123, and
 * closes itself when that page returns RESULT_OK.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torverio.baadi.R;
import com.lz.beauty.compare.shop.support.Contants;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.order.OrderDetailModel;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.utils.Jump2Page;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.ToastCtrl;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** 拼团商品（extras order/from/isWaimai）：开团 = 以默认规格下一份外卖单，再去 "7-6-2" 确认 */
public class GroupDetailActivity extends BaseActivity {
    /**
     * Starts as the extra's default SKU and is replaced by the default SKU from the detail reply.
     * An order placed after the reply arrives uses the server's value.
     */
    private String skuId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail);
        initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.group_detail);
        // The "order" extra is required; without it, order is null and the next line throws.
        OrderListModel.Order order = (OrderListModel.Order) getIntent().getSerializableExtra("order");
        skuId = order.default_product_sku_id;
        // The passed values are shown at once, before the detail reply arrives.
        show(order.name, order.app_price, order.image_url);
        findViewById(R.id.btnAddGroup).setOnClickListener(this);
        findViewById(R.id.tvGroupPlay).setOnClickListener(this);
        Map<String, Object> params = new HashMap<>();
        params.put(Contants.PRODUCT_ID, order.product_id);
        params.put(Contants.PRODUCT_SKU_ID, skuId);
        // Needs a stored shop location that has a default shop.
        params.put(Contants.SHOP_ID, PrefController.getShopLocation().getDefShop().shop_id);
        HttpRequestClient.doPost(this, Contants.TAKE_OUT_DETAIL_URL, params, this, 0);
    }

    private void show(String name, String price, String image) {
        ((TextView) findViewById(R.id.tvTitle)).setText(name);
        ((TextView) findViewById(R.id.tvGroupAmount)).setText("￥" + price);
        ImageLoader.getInstance().displayImage(image, (ImageView) findViewById(R.id.ivGroupPic), Utils.getImageOptions(R.drawable.default300));
    }

    private void createOrder() {
        // Login returns to onActivityResult, which calls this method again, so the order is placed
        // without a second tap.
        if (PrefController.getAccount() == null) {
            startActivityForResult(new Intent(this, LoginActivity.class), 11011);
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("customer_id", PrefController.getAccount().getCustomer_id());
        params.put(Contants.SHOP_ID, PrefController.getShopLocation().getDefShop().shop_id);
        params.put(Contants.PRODUCT_SKU_IDS, skuId);
        // A group is always opened with a single unit.
        params.put(Contants.QUANTITY, 1);
        HttpRequestClient.doPost(this, Contants.CREATE_TAKE_OUT_ORDER_URL, params, this, 1);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btnAddGroup) createOrder();
        else if (v.getId() == R.id.tvGroupPlay) startActivity(new Intent(this, GroupPlayActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK result acts. Code 11011 from login retries the order, and code 123 from
        // the confirm page closes this screen. A cancelled result leaves the page as it is.
        if (resultCode != RESULT_OK) return;
        if (requestCode == 11011) createOrder();
        else if (requestCode == 123) finish();
    }

    @Override
    public <T> void processData(T data, boolean flag, int requestId) {
        JSONObject obj = Utils.toJson(data);
        if (obj == null) return;
        if (requestId == 0) {
            OrderDetailModel.Product p = new Gson().fromJson(obj.toString(), OrderDetailModel.class).getProduct();
            // A reply without a product keeps the values already shown from the extra.
            if (p == null) return;
            skuId = p.default_product_sku_id;
            show(p.name, p.app_price, p.image_url);
        } else if (obj.optBoolean(Contants.SUCCESS)) {
            // "Group" is sent as the string "true", not as a boolean extra.
            Intent intent = new Intent().putExtra("order_id", obj.optString(Contants.ORDER_ID)).putExtra("Group", "true");
            // The confirm page's result comes back to onActivityResult under code 123.
            Jump2Page.startActivity("7-6-2", this, intent, true, 123);
        } else {
            // Shows the server message when the order fails, or the default text when there is
            // none.
            ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, obj.optString(Contants.ERROR_MSG, "开团失败！"));
        }
    }
}
