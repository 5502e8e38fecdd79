/*
 * Shows a full-width dropdown list of strings under a caller-supplied anchor and reports which row
 * was picked. The constructor builds the popup and wires the list to its adapter and to this class
 * as click handler; refreshData fills the rows, and each click closes the popup before passing the
 * row position to the listener set by setItemListener.
 */
package com.lz.beauty.compare.shop.support.utils.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.torverio.baadi.R;

import java.util.List;

/** 筛选下拉菜单：选中一行后关闭并回调 onItemClick(pos) */
public class SpinerPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {
    private final ListView lvSpinner;
    private final AbstractSpinerAdapter adapter;
    private AbstractSpinerAdapter.IOnItemSelectListener listener;

    public SpinerPopWindow(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.spiner_window_layout, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // Focusable plus outside-touchable with a transparent background lets a tap outside or
        // Back close the popup.
        setBackgroundDrawable(new ColorDrawable(0));
        lvSpinner = (ListView) view.findViewById(R.id.lvSpinner);
        // Anonymous subclass with no overrides, so row views come wholly from the base adapter.
        adapter = new AbstractSpinerAdapter(context) {
        };
        lvSpinner.setAdapter(adapter);
        lvSpinner.setOnItemClickListener(this);
    }

    public void setItemListener(AbstractSpinerAdapter.IOnItemSelectListener listener) {
        this.listener = listener;
    }

    public void refreshData(List<String> list, int selIndex) {
        adapter.refreshData(list);
        // Scrolls so selIndex is the first visible row; it does not mark the row as checked.
        lvSpinner.setSelection(selIndex);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // Dismissing first means the listener always sees a closed popup; with no listener set, a
        // click only closes it.
        dismiss();
        if (listener != null) listener.onItemClick(pos);
    }
}
