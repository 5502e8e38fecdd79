/*
 * Flash-sale product page that reuses the group-detail layout. It shows the passed order, hides
 * the group-rules link, and relabels the button as add to cart. Each press adds one unit to a cart
 * and stores that cart again. The "isWaimai" extra chooses between the take-out cart and the order
 * cart. An entry with the same SKU has its count raised instead of being added twice.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torverio.baadi.R;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.ToastCtrl;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/** 特卖商品（extras order/isWaimai/from）：加一份到购物车（同 SKU 合并数量） */
public class SaleDetailActivity extends BaseActivity {
    private OrderListModel.Order order;
    private boolean isWaimai;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail);
        initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.sale);
        order = (OrderListModel.Order) getIntent().getSerializableExtra("order");
        // Defaults to the order cart when the extra is absent.
        isWaimai = getIntent().getBooleanExtra("isWaimai", false);
        ((TextView) findViewById(R.id.tvTitle)).setText(order.name);
        ((TextView) findViewById(R.id.tvGroupAmount)).setText("￥" + order.app_price);
        ImageLoader.getInstance().displayImage(order.image_url, (ImageView) findViewById(R.id.ivGroupPic), Utils.getImageOptions(R.drawable.default300));
        findViewById(R.id.tvGroupPlay).setVisibility(View.GONE);
        Button btn = (Button) findViewById(R.id.btnAddGroup);
        btn.setText(R.string.add_order_car);
        btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() != R.id.btnAddGroup) return;
        // The cart is read fresh from storage on every press, so changes made elsewhere are kept.
        List<OrderListModel.Order> car = isWaimai ? PrefController.getShoppingCar() : PrefController.getOrderCar();
        // Prefers the SKU already chosen on the order and falls back to its default SKU.
        String sku = StringUtils.isEmpty(order.product_sku_id) ? order.default_product_sku_id : order.product_sku_id;
        boolean has = false;
        // Entries are matched by SKU only. For example, a cart that already holds this SKU with
        // chooseNum 2 goes to 3, and no new entry is added.
        for (OrderListModel.Order o : car) {
            if (sku.equals(o.product_sku_id)) {
                o.chooseNum++;
                has = true;
                break;
            }
        }
        if (!has) {
            // A new entry is the passed order object itself, with its SKU fixed, a count of 1 and
            // isCheck set.
            order.product_sku_id = sku;
            order.chooseNum = 1;
            order.isCheck = true;
            car.add(order);
        }
        // The cart is written back to the same store it was read from.
        if (isWaimai) PrefController.storageShoppingCar(car);
        else PrefController.storageOrderCar(car);
        ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "已加入购物车！");
    }
}
