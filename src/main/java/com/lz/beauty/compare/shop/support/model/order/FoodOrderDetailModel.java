/*
 * Holds the detail of a takeaway or dine-in order: ids, status, contact and address, the money
 * breakdown, flags for which actions are allowed, and the line items. Every amount and count
 * except item quantity is a string, and the getters return values as stored. LineItem rows feed
 * FoodOrderDetailAdapter, which prints the price after the rmb symbol and the quantity after "x".
 */
package com.lz.beauty.compare.shop.support.model.order;

import java.util.List;

/** 外卖/点餐订单详情（customers/takeaway-orders/details） */
public class FoodOrderDetailModel {
    /**
     * Amounts such as total, subtotal, shipping_fee and credit_total are strings, so callers parse
     * or display them as received; line_items_count is also a string and separate from the size of
     * line_items.
     */
    private String order_id, order_type, is_self_take, status, shop_name, shop_phone, order_date,
            payment_method, contact, phone, comment, address, total, subtotal,
            package_total, shipping_fee, credit_total, price_reduction_amount, total_updated_diff, line_items_count;
    /**
     * One flag per action on the order; each getter returns its flag with no further checks.
     */
    private boolean total_updated, removable, trackable, payable, cancellable, approvable, refundable;
    private List<LineItem> line_items;

    /**
     * Non-static inner class, so creating one directly needs an enclosing FoodOrderDetailModel
     * instance.
     */
    public class LineItem {
        public String product_name;
        public String product_sku_name;
        public String image_url;
        public String price;
        /**
         * quantity is an int, unlike the string price.
         */
        public int quantity;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getOrder_type() {
        return order_type;
    }

    public String getIs_self_take() {
        return is_self_take;
    }

    public String getStatus() {
        return status;
    }

    public String getShop_name() {
        return shop_name;
    }

    public String getShop_phone() {
        return shop_phone;
    }

    public String getOrder_date() {
        return order_date;
    }

    public String getPayment_method() {
        return payment_method;
    }

    public String getContact() {
        return contact;
    }

    public String getPhone() {
        return phone;
    }

    public String getComment() {
        return comment;
    }

    public String getAddress() {
        return address;
    }

    public String getTotal() {
        return total;
    }

    public String getSubtotal() {
        return subtotal;
    }

    public String getPackage_total() {
        return package_total;
    }

    public String getShipping_fee() {
        return shipping_fee;
    }

    public String getCredit_total() {
        return credit_total;
    }

    public String getPrice_reduction_amount() {
        return price_reduction_amount;
    }

    public String getTotal_updated_diff() {
        return total_updated_diff;
    }

    public String getLine_items_count() {
        return line_items_count;
    }

    public boolean isTotal_updated() {
        return total_updated;
    }

    public boolean getRemovable() {
        return removable;
    }

    public boolean getTrackable() {
        return trackable;
    }

    public boolean getPayable() {
        return payable;
    }

    public boolean getCancellable() {
        return cancellable;
    }

    public boolean getApprovable() {
        return approvable;
    }

    public boolean getRefundable() {
        return refundable;
    }

    public List<LineItem> getLine_items() {
        return line_items;
    }
}
