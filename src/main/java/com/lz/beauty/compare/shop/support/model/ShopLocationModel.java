/*
 * Holds the shops a user can switch between in addObj, plus defShop, the locally chosen shop,
 * which unlike the list has a setter. ShopInfo is an inner class carrying a shop id and a name,
 * and is Serializable like its outer class.
 */
package com.lz.beauty.compare.shop.support.model;

import java.io.Serializable;
import java.util.List;

/** options/shops-for-switch 的返回，defShop 为本地选中的门店 */
public class ShopLocationModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<ShopInfo> addObj;
    private ShopInfo defShop;

    public class ShopInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        public String shop_id;
        public String name;
    }

    public List<ShopInfo> getAddObj() {
        return addObj;
    }

    public ShopInfo getDefShop() {
        return defShop;
    }

    public void setDefShop(ShopInfo defShop) {
        this.defShop = defShop;
    }
}
