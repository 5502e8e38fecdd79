/*
 * Placeholder tab that returns a blank View instead of inflating a layout, and returns false from
 * onBackPressed so it never consumes the back press.
 */
package com.lz.beauty.compare.shop.support.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** 购物车标签的占位页（选中时 MainActivity 打开 OrderCarActivity） */
public class EmptyFragment extends BackHandledFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(getActivity());
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
