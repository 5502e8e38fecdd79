/*
 * Holds one product's detail for the meal or takeaway screens: price and discount data, stock and
 * sale flags, contact details, share link and its spec groups.
 */
package com.lz.beauty.compare.shop.support.model.order;

import java.util.List;

/** meals|takeaways/products/details 的返回 */
public class OrderDetailModel {
    private Product product;

    public class Product {
        public String product_id;
        public String default_product_sku_id;
        public String name;
        public String image_url;
        public String app_price;
        public String original_price;
        public String discount_num;
        /**
         * sold_out and is_flash_sale are strings while the other flags are booleans, so they are
         * compared as text, as with "true".
         */
        public String sold_out;
        public String is_flash_sale;
        public String share_url;
        public String tips;
        public String merchant_phone;
        public String merchant_qq;
        public boolean is_discount;
        public boolean is_full_cut;
        public boolean attend_credit;
        public boolean attend_shipping_start_amount;
        /**
         * Spec groups use SpecificationModel.Specs, whose options are the rows that SpecsAdapter
         * shows.
         */
        public List<SpecificationModel.Specs> specs;
    }

    public Product getProduct() {
        return product;
    }
}
