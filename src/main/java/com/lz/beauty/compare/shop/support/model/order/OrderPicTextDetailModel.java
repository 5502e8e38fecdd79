/*
 * Parsed picture-and-text description reply: a list of entries, each with text content and an
 * image URL.
 */
package com.lz.beauty.compare.shop.support.model.order;

import java.util.List;

/** products/descriptions 的返回：图文详情 */
public class OrderPicTextDetailModel {
    private List<Description> descriptions;

    public class Description {
        public String content;
        public String image_url;
    }

    public List<Description> getDescriptions() {
        return descriptions;
    }
}
