/*
 * Parsed specification reply: specs lists the option groups with each option's selected and
 * available flags, and product_sku gives the image and price of the current SKU.
 * OrderListModel.Order reuses Specs, so both models share this shape.
 */
package com.lz.beauty.compare.shop.support.model.order;

import java.io.Serializable;
import java.util.List;

/** products/specs 的返回：规格组与当前 SKU */
public class SpecificationModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<Specs> specs;
    private ProductSku product_sku;

    public class ProductSku implements Serializable {
        private static final long serialVersionUID = 1L;
        public String image_url;
        public String price;
    }

    public class Specs implements Serializable {
        private static final long serialVersionUID = 1L;
        public String name;
        public List<Option> options;

        public class Option implements Serializable {
            private static final long serialVersionUID = 1L;
            public String name;
            /**
             * option_id is numeric, while the ids elsewhere in these models are strings.
             */
            public int option_id;
            public boolean selected;
            public boolean available;
        }
    }

    public List<Specs> getSpecs() {
        return specs;
    }

    public ProductSku getProduct_sku() {
        return product_sku;
    }
}
