/*
 * Binds a list of gift entries to list rows and keeps each row's child views in a holder stored in
 * its tag, so the id lookups run only when a row is first inflated. getView fills the texts and
 * lets initNum split the amount across two views. It then picks one of two color schemes: a blank
 * status gives the active look with the label hidden, and any other status grays the row and shows
 * a label. The list is kept by reference, so getCount follows the caller's list.
 */
package com.lz.beauty.compare.shop.support.adapter.red;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torverio.baadi.R;
import com.lz.beauty.compare.shop.support.model.red.RedPackageModel;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;

import java.util.List;

public class RedEnvelopeAdapter extends BaseAdapter{
	private List<RedPackageModel.Gift> list;
	private LayoutInflater inflater;

	public RedEnvelopeAdapter(Context c, List<RedPackageModel.Gift> list) {
		inflater = LayoutInflater.from(c);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only new rows are inflated and given a holder; a recycled row brings back the holder set
		// in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.red_envelope_item, null);
			holder = new ViewHolder();
			holder.ivLeft = (ImageView) convertView.findViewById(R.id.ivLeft);
			holder.tvRmb = (TextView) convertView.findViewById(R.id.tvRmb);
			holder.tvAmount = (TextView) convertView.findViewById(R.id.tvAmount);
			holder.tvAmountPoint = (TextView) convertView.findViewById(R.id.tvAmountPoint);
			holder.tvRedFrom = (TextView) convertView.findViewById(R.id.tvRedFrom);
			holder.tvCanUseAmount = (TextView) convertView.findViewById(R.id.tvCanUseAmount);
			holder.tvValidDate = (TextView) convertView.findViewById(R.id.tvValidDate);
			holder.tvRedStatus = (TextView) convertView.findViewById(R.id.tvRedStatus);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RedPackageModel.Gift r = list.get(position);
		holder.tvRedFrom.setText(r.title);
		holder.tvCanUseAmount.setText(r.min_limin_amount);
		holder.tvValidDate.setText(r.valid_date_range);
		initNum(r.amount, holder.tvAmount, holder.tvAmountPoint);
		// Both branches set every color and the label visibility because a recycled row keeps
		// whatever the previous position left on it.
		if (StringUtils.isEmpty(r.status)) {
			holder.ivLeft.setBackgroundResource(R.drawable.repeat);
			holder.tvRmb.setTextColor(ResLoader.getColor(R.color.B4));
			holder.tvAmount.setTextColor(ResLoader.getColor(R.color.A3));
			holder.tvAmountPoint.setTextColor(ResLoader.getColor(R.color.A3));
			holder.tvRedFrom.setTextColor(ResLoader.getColor(R.color.B4));
			holder.tvCanUseAmount.setTextColor(ResLoader.getColor(R.color.B3));
			holder.tvValidDate.setTextColor(ResLoader.getColor(R.color.B3));
			holder.tvRedStatus.setVisibility(View.GONE);
		} else {
			holder.ivLeft.setBackgroundResource(R.drawable.repeat_gray);
			holder.tvRmb.setTextColor(ResLoader.getColor(R.color.B2));
			holder.tvAmount.setTextColor(ResLoader.getColor(R.color.B2));
			holder.tvAmountPoint.setTextColor(ResLoader.getColor(R.color.B2));
			holder.tvRedFrom.setTextColor(ResLoader.getColor(R.color.B2));
			holder.tvCanUseAmount.setTextColor(ResLoader.getColor(R.color.B2));
			holder.tvValidDate.setTextColor(ResLoader.getColor(R.color.B2));
			holder.tvRedStatus.setVisibility(View.VISIBLE);
			// Any non-empty status other than this exact literal gets the already_use_ text; the
			// match is exact, so added spaces or other wording fall to that branch.
			if (r.status.equals("已过期")) {
				holder.tvRedStatus.setText(ResLoader.getString(R.string.out_of_date));
				holder.tvRedStatus.setTextColor(ResLoader.getColor(R.color.A3));
			} else {
				holder.tvRedStatus.setText(ResLoader.getString(R.string.already_use_));
				holder.tvRedStatus.setTextColor(ResLoader.getColor(R.color.B4));
			}
		}

		return convertView;
	}

	/**
	 * Splits the amount at its first point so the integer part keeps the point and the fraction
	 * gets its own view: "12.5" gives "12." and "5", "8" gives "8." and "0", and an empty value or
	 * exactly "0.0" gives "0." and "0".
	 */
	private void initNum(String total, TextView tvAmount,
						 TextView tvAmountPoint) {

		if (StringUtils.isEmpty(total) || total.equals("0.0")) {
			tvAmount.setText("0.");
			tvAmountPoint.setText("0");
		} else {
			// A value with no point gets one appended and a zero fraction, so the fraction view is
			// never left empty.
			if (total.indexOf(".") == -1) {
				tvAmount.setText(total + ".");
				tvAmountPoint.setText("0");
			} else {
				tvAmount.setText(total.substring(0, total.indexOf(".") + 1));
				tvAmountPoint.setText(total.substring(total.indexOf(".") + 1));
			}
		}

	}

	class ViewHolder {
		public ImageView ivLeft;
		public TextView tvRmb, tvAmount, tvAmountPoint, tvRedFrom,
				tvCanUseAmount, tvValidDate, tvRedStatus;
	}
}
