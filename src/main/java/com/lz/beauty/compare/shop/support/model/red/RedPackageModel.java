/*
 * Gift list reply used for both the available and the history queries: a count string for gifts
 * near expiry and a list of gifts whose fields are all strings.
 */
package com.lz.beauty.compare.shop.support.model.red;

import java.util.List;

/** customers/gifts/available|history 的返回 */
public class RedPackageModel {
    private String almost_expire_count;
    private List<Gift> gifts;

    public class Gift {
        public String title;
        public String min_limin_amount;
        public String valid_date_range;
        public String amount;
        public String status;
    }

    public String getAlmost_expire_count() {
        return almost_expire_count;
    }

    public List<Gift> getGifts() {
        return gifts;
    }
}
