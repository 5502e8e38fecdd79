/*
 * Base for MainActivity's tab fragments. onResume registers the fragment with its host through
 * BackHandledInterface, and subclasses must answer onBackPressed. The other hooks and the
 * DataCallBack methods are empty defaults, so subclasses override only what they use.
 */
package com.lz.beauty.compare.shop.support.ui.fragment;

import android.support.v4.app.Fragment;

import com.lz.beauty.compare.shop.support.http.utils.DataCallBack;
import com.lz.beauty.compare.shop.support.interfaces.BackHandledInterface;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;

/** MainActivity 的标签页基类：显示时向 Activity 登记自己 */
public abstract class BackHandledFragment extends Fragment implements DataCallBack {

    public abstract boolean onBackPressed();

    public void refreshData() {
    }

    public void showSpecsDialog(OrderListModel.Order order) {
    }

    public void showDialog(Object obj, Object other) {
    }

    /**
     * The host activity must implement BackHandledInterface, or the cast here throws
     * ClassCastException.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((BackHandledInterface) getActivity()).setSelectedFragment(this);
    }

    @Override
    public void onHttpStart() {
    }

    @Override
    public <T> void processData(T data, boolean flag, int requestId) {
    }

    @Override
    public void onFinish(int requestId) {
    }

    @Override
    public void onFailed(int requestId) {
    }
}
