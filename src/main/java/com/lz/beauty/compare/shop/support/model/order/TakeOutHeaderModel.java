/*
 * Takeout header reply: adds the shop name and table name to the filter menu fields it inherits
 * from OrderHeaderModel.
 */
package com.lz.beauty.compare.shop.support.model.order;

/** takeaways/products/header 的返回：门店、桌号与筛选菜单（筛选同 OrderHeaderModel） */
public class TakeOutHeaderModel extends OrderHeaderModel {
    private Shop shop;
    private String table_name;

    public class Shop {
        public String name;
    }

    public Shop getShop() {
        return shop;
    }

    public String getTable_name() {
        return table_name;
    }
}
