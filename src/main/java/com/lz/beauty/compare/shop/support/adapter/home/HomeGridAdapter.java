/*
 * Binds a list of product orders into a grid, one cell per item, showing the image, a badge, a
 * discount label and prices, plus either a spec-chooser button or add/remove cart controls. For
 * items without the spec chooser, each bind reads the item's count from local storage:
 * PrefController's shopping car when isWaimai is true, its order car otherwise. Add and remove
 * clicks change the item's chooseNum, then upDateCar writes the change to that same store, asks
 * the hosting BaseActivity to refresh its cart, and redraws the grid. The context must be a
 * BaseActivity, because the click handlers cast it to call its dialog, animation and cart methods.
 */
package com.lz.beauty.compare.shop.support.adapter.home;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torverio.baadi.R;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.model.order.SpecificationModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;
import com.lz.beauty.compare.shop.support.utils.widget.roundimg.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 首页的gridview的adapter
 */
public class HomeGridAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<OrderListModel.Order> list;
    private Context context;
    /**
     * Width of one grid column in pixels: the first value from Utils.getDensity, less
     * Utils.dip2px(24), halved. For example, if the first value is 1080 and dip2px(24) returns 72,
     * the column is (1080 - 72) / 2 = 504.
     */
    private float itemWidth;
    /**
     * Selects which persisted cart this adapter reads and writes: the shopping car when true, the
     * order car when false.
     */
    private boolean isWaimai;

    public HomeGridAdapter(Context context, List<OrderListModel.Order> list, boolean isWaimai) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.isWaimai = isWaimai;
        this.itemWidth = (Utils.getDensity(context)[0] - Utils.dip2px(16 + 8)) / 2f;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // Child views are inflated and looked up only for a new cell. A recycled cell gets its
        // holder back from the tag and still shows the previous item's state, so every view below
        // is set again on each bind.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_home_gridview, null);
            holder.rivOrder = (RoundedImageView) view.findViewById(R.id.rivOrder);
            holder.rivTe = (ImageView) view.findViewById(R.id.rivTe);
            holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            holder.tvAmount = (TextView) view.findViewById(R.id.tvAmount);
            holder.tvOriginalPrice = (TextView) view.findViewById(R.id.tvOriginalPrice);
            holder.tvDiscount = (TextView) view.findViewById(R.id.tvDiscount);
            holder.tvAddNum = (TextView) view.findViewById(R.id.tvAddNum);
            holder.tvSoldOut = (TextView) view.findViewById(R.id.tvSoldOut);
            holder.tvNoMj = (TextView) view.findViewById(R.id.tvNoMj);
            holder.llChooseSpecs = (LinearLayout) view.findViewById(R.id.llChooseSpecs);
            holder.ivRemoveToCar = (ImageView) view.findViewById(R.id.ivRemoveToCar);
            holder.ivAddToCar = (ImageView) view.findViewById(R.id.ivAddToCar);

            // Makes the image square by fixing its height to the column width computed in the
            // constructor.
            holder.rivOrder.getLayoutParams().height = (int) itemWidth;
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final OrderListModel.Order order = list.get(i);
        // Binding changes the model as well as the views: the item is marked checked here, and its
        // default SKU is copied into product_sku_id further down.
        order.isCheck = true;

        // Treating the grid as two columns, as itemWidth does, even positions form the left column
        // and odd positions the right. Each column gets an 8dp outer gutter on its own side.
        if (i % 2 == 0) {
            view.setPadding(Utils.dip2px(8), 0, 0, 0);
        } else {
            view.setPadding(0, 0, Utils.dip2px(8), 0);
        }

        //折扣
        if (order.is_discount && !StringUtils.isEmpty(order.discount_num) && !order.discount_num.equals("10")) {
            holder.tvDiscount.setText(order.discount_num + "折");
            holder.tvDiscount.setVisibility(View.VISIBLE);
        } else {
            holder.tvDiscount.setText(null);
            // INVISIBLE rather than GONE keeps the label's space, so cells with and without a
            // discount line up. A value of "10" is treated as no discount.
            holder.tvDiscount.setVisibility(View.INVISIBLE);
        }

        //设置默认的规格id
        order.product_sku_id = order.default_product_sku_id;

        ImageLoader.getInstance().displayImage(order.image_url, holder.rivOrder, Utils.getImageOptions(R.drawable.default300));

        // Only one badge shows, in this order of priority: group campaign, then flash sale, then
        // recommended. The recommended flag is a string compared with "true".
        if (order.is_group_campaign) { //拼团图标
            holder.rivTe.setVisibility(View.VISIBLE);
            holder.rivTe.setImageResource(R.drawable.pintuan);
        } else if (order.is_flash_sale) { //特卖图标
            holder.rivTe.setVisibility(View.VISIBLE);
            holder.rivTe.setImageResource(R.drawable.te);
        } else if (order.recommended.equals("true")) { //推荐商品图标
            holder.rivTe.setVisibility(View.VISIBLE);
            holder.rivTe.setImageResource(R.drawable.j);
        } else {
            holder.rivTe.setVisibility(View.GONE);
        }

        //满减活动图标
        if (order.is_full_cut) holder.tvNoMj.setVisibility(View.GONE);
        else holder.tvNoMj.setVisibility(View.VISIBLE);

        //如果没有规格，则直接加入购物车，有就跳出规格选取器
        if (order.specs != null && order.specs.size() > 0 && !order.is_group_campaign) { //有规格且不是拼团商品
            // Items with specs, unless they are in a group campaign, get the spec chooser instead
            // of add/remove buttons, because the quantity depends on which SKU the user picks.
            holder.llChooseSpecs.setVisibility(View.VISIBLE);
            holder.ivAddToCar.setVisibility(View.GONE);
            holder.ivRemoveToCar.setVisibility(View.GONE);
            holder.tvAddNum.setVisibility(View.GONE); //设置已选择的数量
            holder.tvSoldOut.setVisibility(View.GONE);

            holder.llChooseSpecs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //使用下面的model，只传入几个必需的参数（有规格的点击后设置为不选中状态）
                    OrderListModel.Order order_s = new OrderListModel().new Order();
                    order_s.app_price = order.app_price;
                    order_s.chooseNum = 0;
                    order_s.name = order.name;
                    order_s.product_id = order.product_id;
                    order_s.product_sku_id = order.product_sku_id;
                    order_s.default_product_sku_id = order.default_product_sku_id;
                    order_s.specs = order.specs;

                    for (SpecificationModel.Specs specs : order_s.specs) {
                        for (SpecificationModel.Specs.Option option : specs.options) {
                            option.selected = false;
                        }
                    }
                    // Throws ClassCastException if the adapter was built with a context that is
                    // not a BaseActivity.
                    BaseActivity activity = (BaseActivity) context;
                    activity.showSpecsDialog(order_s);
                }
            });
        } else {
            holder.llChooseSpecs.setVisibility(View.GONE);
            final ImageView add = holder.ivAddToCar;
            final ImageView remove = holder.ivRemoveToCar;

            //从本地存储获取购物车商品状态
            List<OrderListModel.Order> orderList;
            if (isWaimai) orderList = PrefController.getShoppingCar();
            else orderList = PrefController.getOrderCar();
            boolean hasProduct = false;
            // The persisted cart is searched by product_id, and the first match supplies the
            // count. If no entry matches, the count is reset to 0, so a recycled cell never shows
            // a stale count.
            for (OrderListModel.Order carOrder : orderList) {
                if (carOrder.product_id.equals(order.product_id)) {
                    hasProduct = true;
                    order.chooseNum = carOrder.chooseNum;
                    break;
                }
            }
            if (!hasProduct) {
                order.chooseNum = 0;
            }

            if (order.is_group_campaign) { //拼团商品不显示加减按钮
                holder.tvAddNum.setVisibility(View.GONE); //设置已选择的数量
                // INVISIBLE keeps the add button's space in group-campaign cells, while the remove
                // button and count collapse.
                holder.ivAddToCar.setVisibility(View.INVISIBLE);
                holder.ivRemoveToCar.setVisibility(View.GONE);
            } else {
                if (order.chooseNum >= 1) {
                    holder.tvAddNum.setText(order.chooseNum + ""); //设置已选择的数量
                    holder.tvAddNum.setVisibility(View.VISIBLE); //设置已选择的数量
                    holder.ivRemoveToCar.setVisibility(View.VISIBLE);
                } else {
                    holder.tvAddNum.setVisibility(View.GONE); //设置已选择的数量
                    holder.ivRemoveToCar.setVisibility(View.GONE);
                }
                holder.ivAddToCar.setVisibility(View.VISIBLE);

            }

            // sold_out is a string compared with "true". A sold-out item hides every cart control
            // and attaches no new click listeners.
            if (order.sold_out.equals("true")) {
                holder.tvSoldOut.setVisibility(View.VISIBLE);
                holder.tvAddNum.setVisibility(View.GONE); //设置已选择的数量
                holder.ivAddToCar.setVisibility(View.GONE);
                holder.ivRemoveToCar.setVisibility(View.GONE);
            } else {
                holder.tvSoldOut.setVisibility(View.GONE);
                remove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The count stops at zero. When a click brings it to zero, upDateCar
                        // removes the item from the cart.
                        if (order.chooseNum > 0) {
                            order.chooseNum--;
                            upDateCar(order);
                        }
                    }
                });
                add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        order.isCheck = true;
                        // The add icon's window position is passed to the activity's
                        // startAnimForView. Any failure there, including a failed cast, is printed
                        // and ignored, so the count still goes up.
                        int[] startLocation = new int[2];
                        add.getLocationInWindow(startLocation);
                        try {
                            ((BaseActivity) context).startAnimForView(null, startLocation, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        order.chooseNum++;
                        upDateCar(order);
                    }
                });
            }
        }

        holder.tvAmount.setTag(order);
        holder.tvTitle.setText(order.name);
        holder.tvAmount.setText(ResLoader.getString(R.string.rmb) + order.app_price);
        // setFlags replaces all paint flags with strike-through and anti-aliasing. It runs on
        // every bind, so recycled cells keep the style.
        holder.tvOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //中划线
        holder.tvOriginalPrice.setText(ResLoader.getString(R.string.rmb) + order.original_price);
        return view;
    }

    /**
     * 更新购物车
     */
    private void upDateCar(OrderListModel.Order order) {
        // Reads the cart again from storage and looks for the entry with the same product_sku_id,
        // whereas getView matches on product_id. A matching entry has its count updated, or is
        // removed when the count is 0; an unmatched item is appended. Every path saves the whole
        // list. For example, a count of 1 followed by a remove gives 0, so the entry is deleted
        // and the shortened list is saved.
        List<OrderListModel.Order> list;
        if (isWaimai) list = PrefController.getShoppingCar();
        else list = PrefController.getOrderCar();
        boolean hasProduct = false;
        OrderListModel.Order delOrder = null;

        for (OrderListModel.Order carOrder : list) {
            if (order.product_sku_id.equals(carOrder.product_sku_id)) {
                hasProduct = true; //SKU_id相同,则更新数量为最新

                carOrder.chooseNum = order.chooseNum;
                if (order.chooseNum == 0) {
                    delOrder = carOrder;
                } else {
                    // An entry that is kept has both SKU fields reset to the item's default SKU.
                    carOrder.default_product_sku_id = order.default_product_sku_id;
                    carOrder.product_sku_id = order.default_product_sku_id;
                    if (isWaimai) PrefController.storageShoppingCar(list);
                    else PrefController.storageOrderCar(list);
                }
                break;
            }
        }
        // The entry is removed after the loop rather than inside it, so the for-each iterator is
        // never changed while it is in use.
        if (delOrder != null) {
            list.remove(delOrder);
            if (isWaimai) PrefController.storageShoppingCar(list);
            else PrefController.storageOrderCar(list);
        }

        if (!hasProduct) {
            OrderListModel.Order order2 = new OrderListModel().new Order();
            order2.app_price = order.app_price;
            order2.chooseNum = order.chooseNum;
            order2.name = order.name;
            order2.product_id = order.product_id;
            order2.product_sku_id = order.product_sku_id;
            order2.default_product_sku_id = order.default_product_sku_id;
            // The bound order object itself is appended to the list and saved.
            list.add(order);
            if (isWaimai) PrefController.storageShoppingCar(list);
            else PrefController.storageOrderCar(list);
        }
        ((BaseActivity) context).upDateCar();
        // Rebinds every visible cell, which reads the cart counts again, so all cells reflect the
        // saved change.
        notifyDataSetChanged();
    }

    /**
     * Holds the child views of one grid cell and is stored in the cell's tag.
     */
    private class ViewHolder {
        private TextView tvTitle, tvAmount, tvOriginalPrice, tvDiscount, tvAddNum, tvSoldOut, tvNoMj;
        private RoundedImageView rivOrder;
        private ImageView rivTe;
        private LinearLayout llChooseSpecs;
        private ImageView ivRemoveToCar, ivAddToCar;
    }
}
