/*
 * Binds the line items of one order detail to list rows, one row per LineItem in the given list.
 * Each row shows the product image through the shared image loader with a placeholder, then the
 * name, the SKU name, the quantity and the unit price. The list is held by reference, so changes
 * made to it appear after notifyDataSetChanged.
 */
package com.lz.beauty.compare.shop.support.adapter.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lz.beauty.compare.shop.support.model.order.FoodOrderDetailModel.LineItem;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torverio.baadi.R;

import java.util.List;

/** 订单详情里的商品行（外卖与点餐同样显示：图、名称、规格、数量、单价） */
public class FoodOrderDetailAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<LineItem> list;

    public FoodOrderDetailAdapter(Context context, List<LineItem> list, boolean isWaimai) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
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
        // Recycled rows are reused as they come, and every field is set again below, so nothing
        // from the previous item stays visible.
        if (view == null) view = inflater.inflate(R.layout.food_order_detail_item, parent, false);
        LineItem item = list.get(position);
        ImageLoader.getInstance().displayImage(item.image_url, (ImageView) view.findViewById(R.id.ivFoodOrderIcon),
                Utils.getImageOptions(R.drawable.default300));
        ((TextView) view.findViewById(R.id.tvFoodOrderName)).setText(item.product_name);
        TextView tvSpecsName = (TextView) view.findViewById(R.id.tvSpecsName);
        tvSpecsName.setText(item.product_sku_name);
        // The SKU line is hidden when product_sku_name is empty, so items without a specification
        // take no extra space.
        tvSpecsName.setVisibility(StringUtils.isEmpty(item.product_sku_name) ? View.GONE : View.VISIBLE);
        ((TextView) view.findViewById(R.id.tvNum)).setText("x" + item.quantity);
        ((TextView) view.findViewById(R.id.tvUnitPrice)).setText(ResLoader.getString(R.string.rmb) + item.price);
        // Above, the quantity reads as "x3" for a quantity of 3, and the price is the rmb string
        // followed by price exactly as stored, with no formatting.
        return view;
    }
}
