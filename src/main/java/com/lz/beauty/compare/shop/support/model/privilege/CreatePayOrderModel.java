/*
 * Reply to confirming a manual checkout order: the new order id, its total as a string, and the
 * payment methods offered, using PayBillModel's PaymentMethod type.
 */
package com.lz.beauty.compare.shop.support.model.privilege;

import com.lz.beauty.compare.shop.support.model.order.PayBillModel;

import java.util.List;

/** customers/manual-checkout-orders/confirm 的返回 */
public class CreatePayOrderModel {
    private String order_id;
    private String total;
    private List<PayBillModel.PaymentMethod> payment_methods;

    public String getOrder_id() {
        return order_id;
    }

    public String getTotal() {
        return total;
    }

    public List<PayBillModel.PaymentMethod> getPayment_methods() {
        return payment_methods;
    }
}
