/*
 * Shows the cart rows and lets the user check, add or remove items in place. Every click changes
 * the Order inside the shared list, then change() saves the whole list to the shopping or order
 * cart store, chosen by isWaimai, redraws, and reports a count delta and an amount delta to the
 * hosting BaseActivity through refreshableView. Deltas count only checked items, so the host's
 * totals follow just the checked rows. The context must be a BaseActivity, because change() casts
 * it.
 */
package com.lz.beauty.compare.shop.support.adapter.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lz.beauty.compare.shop.support.model.order.OrderListModel.Order;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.ArithUtil;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torverio.baadi.R;

import java.util.List;

/**
 * 购物车/点餐车列表：改数量、勾选、删除都直接改传入的 list（即 activity 的 saveOrders），
 * 保存到本地并通过 refreshableView 通知 activity 更新合计。
 */
public class OrderCarAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * The caller's list, not a copy, so removals made here are seen by the caller too.
     */
    private final List<Order> list;
    /**
     * Picks the storage target in change() and whether the checkbox is shown at all.
     */
    private final boolean isWaimai;

    public OrderCarAdapter(Context context, List<Order> list, boolean isWaimai) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.isWaimai = isWaimai;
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
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.order_car_item, parent, false);
            holder = new ViewHolder();
            holder.cbCheck = (CheckBox) view.findViewById(R.id.cbCheck);
            holder.ivOrderCarPic = (ImageView) view.findViewById(R.id.ivOrderCarPic);
            holder.tvDishName = (TextView) view.findViewById(R.id.tvDishName);
            holder.tvSpecs = (TextView) view.findViewById(R.id.tvSpecs);
            holder.tvMoney = (TextView) view.findViewById(R.id.tvMoney);
            holder.tvAddNum = (TextView) view.findViewById(R.id.tvAddNum);
            holder.ivRemoveToCar = view.findViewById(R.id.ivRemoveToCar);
            holder.ivAddToCar = view.findViewById(R.id.ivAddToCar);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final Order order = list.get(position);
        ImageLoader.getInstance().displayImage(order.image_url, holder.ivOrderCarPic, Utils.getImageOptions(R.drawable.default300));
        holder.tvDishName.setText(order.name);
        holder.tvSpecs.setText(order.product_sku_name);
        holder.tvSpecs.setVisibility(StringUtils.isEmpty(order.product_sku_name) ? View.GONE : View.VISIBLE);
        holder.tvMoney.setText(ResLoader.getString(R.string.rmb) + order.app_price);
        holder.tvAddNum.setText(order.chooseNum + "");
        // When not isWaimai the checkbox is hidden, but isCheck still decides whether add and
        // remove clicks report a non-zero delta.
        holder.cbCheck.setVisibility(isWaimai ? View.VISIBLE : View.GONE);
        // setChecked runs before the listener is attached, and an OnClickListener reacts only to
        // user clicks, so binding a row never changes the totals.
        holder.cbCheck.setChecked(order.isCheck);
        // Listeners are attached on every bind because a recycled row would otherwise keep acting
        // on the previous item's Order.
        holder.cbCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                order.isCheck = ((CheckBox) v).isChecked();
                // Checking reports the whole quantity as added and unchecking reports it as
                // removed: with chooseNum 3, unchecking reports -3.
                change(order, order.isCheck ? order.chooseNum : -order.chooseNum);
            }
        });
        holder.ivAddToCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                order.chooseNum++;
                // An unchecked row still grows in quantity but reports 0, leaving the host's
                // totals unchanged.
                change(order, order.isCheck ? 1 : 0);
            }
        });
        holder.ivRemoveToCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                order.chooseNum--;
                // The row leaves the list when its count reaches 0; the removed order is still
                // passed on so its price gives the amount delta. Example: checked, chooseNum 1, a
                // click gives chooseNum 0, removes the row and reports -1.
                if (order.chooseNum <= 0) list.remove(order);
                change(order, order.isCheck ? -1 : 0);
            }
        });
        return view;
    }

    /** 保存购物车并把数量/金额的变化（只计勾选的）告诉 activity */
    private void change(Order order, int num) {
        // Steps run in order: save, redraw, then report. The amount is ArithUtil.mul of num and
        // app_price parsed as a double; with num -1 and app_price "12.5" it receives (-1, 12.5). A
        // non-numeric app_price makes parseDouble throw NumberFormatException after the list has
        // already been saved.
        if (isWaimai) PrefController.storageShoppingCar(list);
        else PrefController.storageOrderCar(list);
        notifyDataSetChanged();
        ((BaseActivity) context).refreshableView(num, ArithUtil.mul(num, Double.parseDouble(order.app_price)), order);
    }

    /**
     * Caches a row's child views in the view tag, so findViewById runs only when a row is first
     * inflated.
     */
    private class ViewHolder {
        CheckBox cbCheck;
        ImageView ivOrderCarPic;
        TextView tvDishName, tvSpecs, tvMoney, tvAddNum;
        View ivRemoveToCar, ivAddToCar;
    }
}
