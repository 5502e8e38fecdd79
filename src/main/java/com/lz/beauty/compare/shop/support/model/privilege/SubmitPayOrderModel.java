/*
 * Reply to submitting a manual checkout order, wrapping the paid order's details. Order is
 * Serializable so PayOrderDetailActivity can receive it as the "order" extra and print its id,
 * total, payment method and time.
 */
package com.lz.beauty.compare.shop.support.model.privilege;

import java.io.Serializable;

/** customers/manual-checkout-orders/submit 的返回：已支付的买单 */
public class SubmitPayOrderModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private Order order;

    public class Order implements Serializable {
        private static final long serialVersionUID = 1L;
        public String order_id;
        public String shop_name;
        public String total;
        public String payment_method;
        public String status;
        public String created_at;
    }

    public Order getOrder() {
        return order;
    }
}
