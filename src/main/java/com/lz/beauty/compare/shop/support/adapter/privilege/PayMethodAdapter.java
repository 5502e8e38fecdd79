/*
 * Single-choice list of payment methods. The adapter keeps the selected position itself; a click
 * stores it, passes the method's id as a string together with notify_url and request_url to
 * ConfirmPayOrderActivity.setPayType, and redraws so only that row's checkbox is ticked. The
 * context must be a ConfirmPayOrderActivity.
 */
package com.lz.beauty.compare.shop.support.adapter.privilege;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lz.beauty.compare.shop.support.model.order.PayBillModel.PaymentMethod;
import com.lz.beauty.compare.shop.support.ui.activity.privilege.ConfirmPayOrderActivity;
import com.torverio.baadi.R;

import java.util.List;

/** 买单的支付方式单选列表，默认选第一个；点选后 setPayType 告诉 activity */
public class PayMethodAdapter extends BaseAdapter {
    private final Context context;
    private final List<PaymentMethod> list;
    /**
     * Starts at 0, so the first row shows as checked before any click; setPayType runs only on a
     * click, not for this starting choice.
     */
    private int selected = 0;

    public PayMethodAdapter(Context context, List<PaymentMethod> list) {
        this.context = context;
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
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) view = LayoutInflater.from(context).inflate(R.layout.item_pay_method, parent, false);
        final PaymentMethod m = list.get(position);
        ((TextView) view.findViewById(R.id.tvPayName)).setText(m.name);
        ((CheckBox) view.findViewById(R.id.cbCheck)).setChecked(position == selected);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored before the redraw so the rebinding ticks the new row and clears the
                // others.
                selected = position;
                ((ConfirmPayOrderActivity) context).setPayType(m.payment_method_id + "", m.notify_url, m.request_url);
                notifyDataSetChanged();
            }
        });
        return view;
    }
}
