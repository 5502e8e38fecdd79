/*
 * Reuses TakeOutOrderListFragment's paging and rows for dine-in meals by swapping the endpoint,
 * the id field read from each row ("meal_id"), and the detail activity.
 */
package com.lz.beauty.compare.shop.support.ui.fragment.order;

import com.lz.beauty.compare.shop.support.Contants;
import com.lz.beauty.compare.shop.support.ui.activity.order.OrderAlertActivity;

/** 店内点餐订单列表：同外卖订单列表，点击打开 OrderAlertActivity（order_id = meal_id） */
public class OrderListFragment extends TakeOutOrderListFragment {

    @Override
    protected String url() {
        return Contants.FOOD_ORDER_LIST_URL;
    }

    @Override
    protected String idKey() {
        return "meal_id";
    }

    @Override
    protected Class<?> detail() {
        return OrderAlertActivity.class;
    }
}
