/*
 * Shows the shop's closing notice, read from the global settings cached under the default shop's
 * id.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.os.Bundle;
import android.widget.TextView;

import com.torverio.baadi.R;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.Utils;

/** 店铺休息：显示缓存的全局配置里的歇业通知 */
public class ShopClosedActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_closed);
        initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.tip);
        // Any failure along this chain, such as no stored shop location or no cached settings, is
        // caught and logged. The tip text then stays as the layout set it.
        try {
            ((TextView) findViewById(R.id.tvTips)).setText(Utils.globalDBManager.getGlobalResponse(PrefController.getShopLocation().getDefShop().shop_id).getClose_notice());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
