/*
 * Shows the options of one spec group as selectable tiles, leaving all selection state to the
 * host. A click does not change option.selected here; it sends the group index and either the
 * option id or -1 to the host's showDialog with a null order. A tile's look follows selected and
 * available as they are at bind time, so a change shows only after the host updates the options
 * and the list rebinds. The context must be a BaseActivity.
 */
package com.lz.beauty.compare.shop.support.adapter.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lz.beauty.compare.shop.support.model.order.SpecificationModel.Specs.Option;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;
import com.torverio.baadi.R;

import java.util.List;

/** 一组规格的选项；点击选中/取消，通过 showDialog(int[]{规格序号, option_id 或 -1}, null) 告诉 activity */
public class SpecsAdapter extends BaseAdapter {
    private final Context context;
    private final List<Option> list;
    /**
     * Position of this group among the product's spec groups, sent with each click to identify the
     * group.
     */
    private final int specsIndex;

    public SpecsAdapter(Context context, List<Option> list, int specsIndex) {
        this.context = context;
        this.list = list;
        this.specsIndex = specsIndex;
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
        if (view == null) view = LayoutInflater.from(context).inflate(R.layout.specs_item, parent, false);
        final Option option = list.get(position);
        TextView tvSpecsName = (TextView) view.findViewById(R.id.tvSpecsName);
        // Names longer than 12 characters are cut to the first 12 plus "...": a 15-character name
        // shows its first 12 characters and the dots.
        tvSpecsName.setText(option.name.length() > 12 ? option.name.substring(0, 12) + "..." : option.name);
        tvSpecsName.setBackgroundResource(option.selected ? R.drawable.radiobutton_bg : R.drawable.edit_gray);
        // Colour by priority: a selected option uses E, an unselected available one uses B4, an
        // unavailable one B2.
        tvSpecsName.setTextColor(ResLoader.getColor(option.selected ? R.color.E : option.available ? R.color.B4 : R.color.B2));
        // A disabled view does not run its click listener, so unavailable options cannot be
        // picked.
        view.setEnabled(option.available);
        // Clicking a selected option sends -1 to clear the group: option 7 in group 1 sends {1, 7}
        // when unselected and {1, -1} when already selected.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) context).showDialog(new int[]{specsIndex, option.selected ? -1 : option.option_id}, null);
            }
        });
        return view;
    }
}
