/*
 * Shows past search terms, one per row in a single text view. The given set is copied into a list
 * once in the constructor, so row order follows the set's iteration order and later changes to the
 * set do not show here.
 */
package com.lz.beauty.compare.shop.support.adapter.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torverio.baadi.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** 搜索历史：每行一个 tvTitle */
public class SearchHistoryAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<String> list;

    public SearchHistoryAdapter(Context context, Set<String> history) {
        inflater = LayoutInflater.from(context);
        // Copying gives the indexed access that getItem and getView need, which a Set does not
        // offer.
        list = new ArrayList<String>(history);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Rows are inflated only when no recycled view is offered; the title is set on every bind.
        if (view == null) view = inflater.inflate(R.layout.history_search, parent, false);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(list.get(position));
        return view;
    }
}
