/*
 * Shows a paid manual checkout order passed as the "order" extra: its id, total, payment method
 * and creation time in one text view.
 */
package com.lz.beauty.compare.shop.support.ui.activity.privilege;

import android.os.Bundle;
import android.widget.TextView;

import com.torverio.baadi.R;
import com.lz.beauty.compare.shop.support.model.privilege.SubmitPayOrderModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;

/** 已支付的优惠买单（extra order）：单号、金额、支付方式、时间 */
public class PayOrderDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_order_detail);
        initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.pay_order_detail);
        SubmitPayOrderModel.Order order = (SubmitPayOrderModel.Order) getIntent().getSerializableExtra("order");
        // Without the extra, the view keeps its layout text instead of failing. A null field
        // inside the order prints as "null" through string concatenation.
        if (order != null)
            ((TextView) findViewById(R.id.tvDetail)).setText("订单号：" + order.order_id + "\n金额：￥" + order.total
                    + "\n支付方式：" + order.payment_method + "\n时间：" + order.created_at);
    }
}
