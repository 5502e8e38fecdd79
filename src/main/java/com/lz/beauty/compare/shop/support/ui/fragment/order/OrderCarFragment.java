/*
 * Cart fragment with no behavior of its own: it does not consume back presses, and refreshableView
 * accepts cart updates but does nothing with them.
 */
package com.lz.beauty.compare.shop.support.ui.fragment.order;

import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.ui.fragment.BackHandledFragment;

/** 购物车页（MainActivity 转发购物车变动；本版本不作为标签显示） */
public class OrderCarFragment extends BackHandledFragment {

    @Override
    public boolean onBackPressed() {
        return false;
    }

    public void refreshableView(int num, double price, OrderListModel.Order order) {
    }
}
