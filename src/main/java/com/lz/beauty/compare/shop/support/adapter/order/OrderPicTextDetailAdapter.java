/*
 * Shows a product's picture-and-text description, one Description per row, each with an optional
 * image and an optional paragraph. A row hides whichever part is empty, so a row may show only a
 * picture, only text, or both. The list is held by reference and read on every bind.
 */
package com.lz.beauty.compare.shop.support.adapter.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lz.beauty.compare.shop.support.model.order.OrderPicTextDetailModel.Description;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torverio.baadi.R;

import java.util.List;

/** 商品图文详情：每行一张图和/或一段文字 */
public class OrderPicTextDetailAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<Description> list;

    public OrderPicTextDetailAdapter(Context context, List<Description> list) {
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
        // Recycled rows are reused; both parts get their visibility and content set again below,
        // so a previous row's picture or text does not carry over.
        if (view == null) view = inflater.inflate(R.layout.order_pic_text_item, parent, false);
        Description d = list.get(position);
        ImageView ivPic = (ImageView) view.findViewById(R.id.ivPic);
        TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
        // Visibility is decided before loading, and displayImage still runs for an empty url,
        // using the empty drawable as its placeholder.
        ivPic.setVisibility(StringUtils.isEmpty(d.image_url) ? View.GONE : View.VISIBLE);
        ImageLoader.getInstance().displayImage(d.image_url, ivPic, Utils.getImageOptions(R.drawable.empty));
        // The text is hidden when content is empty, and setText still runs so a recycled row's old
        // text is replaced.
        tvContent.setVisibility(StringUtils.isEmpty(d.content) ? View.GONE : View.VISIBLE);
        tvContent.setText(d.content);
        return view;
    }
}
