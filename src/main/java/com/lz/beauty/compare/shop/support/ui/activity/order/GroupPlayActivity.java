/*
 * Shows one tall explanatory image whose height is computed from the first value returned by
 * Utils.getDensity.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.os.Bundle;
import android.widget.ImageView;

import com.torverio.baadi.R;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 拼团玩法详情
 *
 */
public class GroupPlayActivity extends BaseActivity {

	private ImageView ivPic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_play);
		initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false,
				R.string.play_detail);
		ivPic = (ImageView) findViewById(R.id.ivPic);
		// Scales that value by 2319/1080 and truncates to int, so 1080 gives 2319 and 720 gives
		// 1546.
		ivPic.getLayoutParams().height = (int) (2319.0F * Utils.getDensity(this)[0] / 1080.0F);
		ImageLoader.getInstance().displayImage("drawable://" + R.drawable.ptwfxq, ivPic);
	}

}
