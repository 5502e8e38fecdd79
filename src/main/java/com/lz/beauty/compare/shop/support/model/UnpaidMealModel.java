/*
 * Describes an unpaid meal order kept locally: its meal id, shop name, table name and table id.
 * Every field has a setter, while getters exist for meal id, shop name and table id. It implements
 * Serializable with a fixed serialVersionUID.
 */
package com.lz.beauty.compare.shop.support.model;

import java.io.Serializable;

/** 本地保存的未付款点餐 */
public class UnpaidMealModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private String meal_id;
    private String shop_name;
    private String table_name;
    private String table_id;

    public String getMeal_id() {
        return meal_id;
    }

    public void setMeal_id(String meal_id) {
        this.meal_id = meal_id;
    }

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public void setTable_name(String table_name) {
        this.table_name = table_name;
    }

    public void setTable_id(String table_id) {
        this.table_id = table_id;
    }

    public String getTable_id() {
        return table_id;
    }
}
