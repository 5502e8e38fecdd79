/*
 * Holds a product list parsed from JSON: addObj carries the rows, and each Order is both a product
 * entry and, through chooseNum and isCheck, a cart line. The class and Order are Serializable so
 * an Order can travel as an Intent extra, as SaleCommentsActivity reads it under "order".
 */
package com.lz.beauty.compare.shop.support.model.order;

import java.io.Serializable;
import java.util.List;

/** 商品列表；Order 也是购物车里的一行 */
public class OrderListModel implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Product rows under the addObj key; null when the reply omits the key, so callers check it
     * before iterating.
     */
    private List<Order> addObj;

    public class Order implements Serializable {
        private static final long serialVersionUID = 1L;
        public String product_id;
        public String product_sku_id;
        public String default_product_sku_id;
        public String product_sku_name;
        public String name;
        public String image_url;
        public String app_price;
        public String original_price;
        public String discount_num;
        public String sold_out;
        public String recommended;
        public boolean is_discount;
        public boolean is_group_campaign;
        public boolean is_flash_sale;
        public boolean is_full_cut;
        public boolean attend_shipping_start_amount;
        public boolean attend_credit;
        public boolean attend_full_cut;
        public boolean attend_discount;
        public boolean available;
        public boolean price_changed;
        public List<SpecificationModel.Specs> specs;
        public int chooseNum; // 本地：购物车数量
        public boolean isCheck; // 本地：是否选中结算
    }

    public List<Order> getAddObj() {
        return addObj;
    }
}
