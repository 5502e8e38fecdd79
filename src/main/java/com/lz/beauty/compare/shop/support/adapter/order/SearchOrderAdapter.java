/*
 * Lists products from a search and shows how many of each are already in the cart stored by
 * PrefController: the shopping cart when isWaimai, the order cart otherwise. Each bind reads the
 * stored cart again, sums chooseNum over entries with the same product_id and chooses which
 * controls to show. Adding goes through the host BaseActivity (upDateData, upDateNum, the
 * animation, upDateCar); removing edits the stored cart directly and saves it. Products with specs
 * open the host's spec dialog instead. The context must be a BaseActivity.
 */
package com.lz.beauty.compare.shop.support.adapter.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel.Order;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torverio.baadi.R;

import java.util.List;

/**
 * 搜索结果的商品行：tvMoney 的 tag 是该行的 Order；加入购物车走 activity 的 upDateData，
 * 有规格的商品走 showDialog(product_id, order)。
 */
public class SearchOrderAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    private final List<Order> list;
    private final boolean isWaimai;

    public SearchOrderAdapter(Context context, List<Order> list, boolean isWaimai) {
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

    /**
     * Reads the stored cart afresh on every call, with nothing cached in the adapter, so counts
     * follow whatever was last saved.
     */
    private List<Order> car() {
        return isWaimai ? PrefController.getShoppingCar() : PrefController.getOrderCar();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.order_list_item, parent, false);
            holder = new ViewHolder();
            holder.ivPic = (ImageView) view.findViewById(R.id.ivPic);
            holder.tvDishName = (TextView) view.findViewById(R.id.tvDishName);
            holder.tvMoney = (TextView) view.findViewById(R.id.tvMoney);
            holder.tvAddNum = (TextView) view.findViewById(R.id.tvAddNum);
            holder.ivRemoveToCar = view.findViewById(R.id.ivRemoveToCar);
            holder.ivAddToCar = view.findViewById(R.id.ivAddToCar);
            holder.tvChooseSpecs = view.findViewById(R.id.tvChooseSpecs);
            holder.tvSoldOut = view.findViewById(R.id.tvSoldOut);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final Order order = list.get(position);
        final BaseActivity activity = (BaseActivity) context;
        ImageLoader.getInstance().displayImage(order.image_url, holder.ivPic, Utils.getImageOptions(R.drawable.default300));
        holder.tvDishName.setText(order.name);
        holder.tvMoney.setText(ResLoader.getString(R.string.rmb) + order.app_price);
        // Each bind replaces the tag, so a recycled row always carries the Order it currently
        // shows.
        holder.tvMoney.setTag(order);

        // A product may appear in the cart several times under different SKUs, so counts are
        // summed: entries of 2 and 1 for the same product_id give 3.
        int num = 0;
        for (Order o : car()) {
            if (o.product_id.equals(order.product_id)) num += o.chooseNum;
        }
        // Comparing against the literal treats a null sold_out as not sold out.
        boolean soldOut = "true".equals(order.sold_out);
        boolean hasSpecs = order.specs != null && order.specs.size() > 0;
        // Only an in-stock product without specs that is not a group campaign gets the plus and
        // minus controls; with specs the spec button shows instead, a group campaign shows
        // neither, and a sold-out product shows only the sold-out label.
        boolean plain = !soldOut && !hasSpecs && !order.is_group_campaign;
        holder.tvSoldOut.setVisibility(soldOut ? View.VISIBLE : View.GONE);
        holder.tvChooseSpecs.setVisibility(!soldOut && hasSpecs && !order.is_group_campaign ? View.VISIBLE : View.GONE);
        holder.ivAddToCar.setVisibility(plain ? View.VISIBLE : View.GONE);
        // The minus button and count appear only once at least one unit is in the cart.
        holder.ivRemoveToCar.setVisibility(plain && num > 0 ? View.VISIBLE : View.GONE);
        holder.tvAddNum.setVisibility(plain && num > 0 ? View.VISIBLE : View.GONE);
        holder.tvAddNum.setText(num + "");

        holder.tvChooseSpecs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Order o = new OrderListModel().new Order(); // 选规格用的新行，不改列表里的商品
                o.name = order.name;
                o.image_url = order.image_url;
                o.app_price = order.app_price;
                o.product_id = order.product_id;
                o.default_product_sku_id = order.default_product_sku_id;
                o.attend_shipping_start_amount = order.attend_shipping_start_amount;
                // Only the fields above are copied; specs, product_sku_id and chooseNum are not
                // set on the new row.
                o.sold_out = order.sold_out;
                activity.showDialog(order.product_id, o);
            }
        });
        holder.ivAddToCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The default SKU is set before upDateData so the row handed to the host carries a
                // SKU, and isCheck true makes it a checked row, the kind OrderCarAdapter counts in
                // its deltas.
                order.product_sku_id = order.default_product_sku_id;
                order.isCheck = true;
                activity.upDateData(order);
                activity.upDateNum();
                // The button's position in the window is the start point for the animation; a
                // failing animation is only logged, so the cart update after it still runs.
                int[] start = new int[2];
                v.getLocationInWindow(start);
                try {
                    activity.startAnimForView(null, start, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                activity.upDateCar();
                notifyDataSetChanged();
            }
        });
        holder.ivRemoveToCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One unit is taken from the first stored entry with this product_id; the loop
                // breaks right after a removal, so the list is never iterated after it changes.
                List<Order> car = car();
                for (Order o : car) {
                    if (o.product_id.equals(order.product_id)) {
                        if (--o.chooseNum <= 0) car.remove(o);
                        break;
                    }
                }
                // The edited list is saved back to the same store that car() read it from, before
                // upDateCar and the redraw.
                if (isWaimai) PrefController.storageShoppingCar(car);
                else PrefController.storageOrderCar(car);
                activity.upDateCar();
                // Redrawing rebinds the rows, which rereads the cart and updates the counts and
                // the minus button.
                notifyDataSetChanged();
            }
        });
        return view;
    }

    private class ViewHolder {
        ImageView ivPic;
        TextView tvDishName, tvMoney, tvAddNum;
        View ivRemoveToCar, ivAddToCar, tvChooseSpecs, tvSoldOut;
    }
}
