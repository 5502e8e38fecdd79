/*
 * Shows a list of strings, one spiner_item_layout row per entry, and sets the row text in each
 * getView. refreshData swaps the backing list and notifies the view; positions double as item ids.
 */
package com.lz.beauty.compare.shop.support.utils.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torverio.baadi.R;

import java.util.ArrayList;
import java.util.List;

/** 下拉菜单（SpinerPopWindow）的列表 adapter，每行一个 tvSpinner */
public abstract class AbstractSpinerAdapter extends BaseAdapter {

    public interface IOnItemSelectListener {
        void onItemClick(int pos);
    }

    private final LayoutInflater inflater;
    private List<String> list = new ArrayList<String>();

    public AbstractSpinerAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void refreshData(List<String> list) {
        // The given list is kept by reference, not copied; null becomes an empty list so getCount
        // never fails.
        this.list = list == null ? new ArrayList<String>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int pos) {
        return list.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // Recycled rows are reused; only a null convertView inflates a new row.
        if (convertView == null) convertView = inflater.inflate(R.layout.spiner_item_layout, parent, false);
        ((TextView) convertView.findViewById(R.id.tvSpinner)).setText(list.get(pos));
        return convertView;
    }
}
