/*
 * Hosts the main bottom-tab screen: a FragmentTabHost with a home tab, a cart tab and an orders
 * tab chosen by the default shop's main business value, and a profile tab, under an action bar
 * titled with the chosen shop. Switching tabs rebuilds the action bar, while the two cart tabs
 * instead launch OrderCarActivity and onResume switches back to the first tab. Dialog, refresh and
 * activity-result calls are forwarded to whichever BackHandledFragment last registered through
 * setSelectedFragment. getGlobal requests shop data with type 10, and processData stores the reply
 * in Utils.globalDBManager under the default shop id, where initTab, upDateCar and the dial button
 * read it.
 */
package com.lz.beauty.compare.shop.support.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torverio.baadi.R;
import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.interfaces.BackHandledInterface;
import com.lz.beauty.compare.shop.support.model.GlobalModel;
import com.lz.beauty.compare.shop.support.model.ScanModel;
import com.lz.beauty.compare.shop.support.model.ShopLocationModel;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.ui.activity.order.OrderCarActivity;
import com.lz.beauty.compare.shop.support.ui.fragment.BackHandledFragment;
import com.lz.beauty.compare.shop.support.ui.fragment.EmptyFragment;
import com.lz.beauty.compare.shop.support.ui.fragment.home.HomeFragment;
import com.lz.beauty.compare.shop.support.ui.fragment.order.OrderCarFragment;
import com.lz.beauty.compare.shop.support.ui.fragment.order.OrderListFragment;
import com.lz.beauty.compare.shop.support.ui.fragment.order.TakeOutOrderListFragment;
import com.lz.beauty.compare.shop.support.ui.fragment.profile.ProfileFragment;
import com.lz.beauty.compare.shop.support.utils.Jump2Page;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.ToastCtrl;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.meg7.widget.CircleImageView;

import org.json.JSONObject;

/**
 * Acts as the BackHandledInterface host so fragments can register as current, and as the click
 * listener for the action bar's left, center and right views.
 */
public class MainActivity extends BaseActivity implements BackHandledInterface, View.OnClickListener {
    /**
     * Tab tags serve both as TabHost spec ids and as the only values ever stored in selTab.
     */
    private static final String HOME = "home";
    private static final String ORDER = "order";
    private static final String ORDER_CAR = "order_car";
    private static final String PROFILE = "profile";
    private static final String TAKEOUT = "takeout";
    private static final String TAKEOUT_CAR = "takeout_car";
    private FragmentTabHost tabHost;
    private BackHandledFragment mBackHandedFragment;
    /**
     * Starts at HOME to match the first tab added in initTab.
     */
    private String selTab = HOME;
    /**
     * Set by initTabView only for the cart tab; it is both the cart badge and the end point of the
     * add-to-cart animation.
     */
    private TextView tvCarPoint;
    private RelativeLayout rlEmpty;
    private Handler handler = new Handler();
    private boolean isFirst = true;
    /**
     * Static, so it is shared by every instance; onCreate sets it to true and nothing in this
     * class resets it.
     */
    public static boolean newOnCreate=false;
    /**
     * True for three seconds after a first back press, so a second press within that window exits.
     */
    private boolean isExit = false;
    private LinearLayout actionCenter;
    /**
     * Shop shown in the title, initialised from the stored default shop and replaced by
     * refreshData.
     */
    private ShopLocationModel.ShopInfo chooseInfo;
    private TextView tvProfilePoint;
    private ImageView actionSpinner;
    private GlobalModel globalModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        newOnCreate=true;

        initActionBar(0, false, R.drawable.xt_ico22b, true, 0, false, R.string.home);
        actionRight.setOnClickListener(this);
        actionCenter = (LinearLayout) findViewById(R.id.actionCenter);
        actionSpinner = (ImageView) findViewById(R.id.actionSpinner);
        actionCenter.setOnClickListener(this);
        // initTab, upDateCar and the dial button read the stored default shop again rather than
        // this field.
        chooseInfo = PrefController.getShopLocation().getDefShop();
        actionSpinner.setVisibility(View.VISIBLE);
        title.setText(chooseInfo.name);
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must run before initTab adds tabs; tab fragments are placed into R.id.frame.
        tabHost.setup(this, getSupportFragmentManager(), R.id.frame);
        initTab();
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                // Each branch records selTab and rebuilds the action bar; only the home branch
                // enables actionCenter, so the shop picker works from the home tab alone.
                switch (tabId) {
                    case HOME:
                        selTab = HOME;
                        actionRight.setOnClickListener(MainActivity.this);
                        initActionBar(0, false, R.drawable.xt_ico22b, true, 0, false, R.string.home);
                        title.setText(chooseInfo.name);
                        actionSpinner.setVisibility(View.VISIBLE);
                        actionCenter.setEnabled(true);
                        break;
                    // The cart tabs hold an EmptyFragment and open OrderCarActivity instead;
                    // onResume later jumps back to tab 0.
                    case ORDER_CAR:
                        selTab = ORDER_CAR;
                        startActivity(new Intent(MainActivity.this, OrderCarActivity.class));
                        break;
                    case TAKEOUT_CAR:
                        selTab = TAKEOUT_CAR;
                        // The isWaimai extra selects the take-out variant of the cart screen.
                        startActivity(new Intent(MainActivity.this, OrderCarActivity.class).putExtra("isWaimai", true));
                        break;
                    case PROFILE:
                        selTab = PROFILE;
                        initActionBar(0, false, 0, false, 0, false, R.string.profile);
                        actionSpinner.setVisibility(View.GONE);
                        actionCenter.setEnabled(false);
                        break;
                    case ORDER:
                        selTab = ORDER;
                        // Hides the right button that dials the shop from the home tab.
                        actionRight.setVisibility(View.GONE);
                        initActionBar(0, false, 0, false, 0, false, R.string.in_shop_order);
                        actionSpinner.setVisibility(View.GONE);
                        actionCenter.setEnabled(false);
                        break;
                    case TAKEOUT:
                        selTab = TAKEOUT;
                        actionRight.setVisibility(View.GONE);
                        initActionBar(0, false, 0, false, 0, false, R.string.takeout_order);
                        actionSpinner.setVisibility(View.GONE);
                        actionCenter.setEnabled(false);
                        break;
                    default:
                        break;
                }
            }
        });

        rlEmpty = (RelativeLayout) findViewById(R.id.rlEmpty);
        // Runs after the views exist; the reply arrives in processData as type 10.
        getGlobal();
    }

    private void initTab() {
        tabHost.addTab(tabHost.newTabSpec(HOME).setIndicator(initTabView(R.drawable.tab_home_icon_selector, R.string.home)), HomeFragment.class, null);
        // Stays true, giving the in-shop tabs, when any step of the lookup below throws.
        boolean isInShop=true;
        try {
            // Main business "0" selects the in-shop cart and order tabs; any other value selects
            // the take-out pair. Either way the order is home, cart, orders, profile, so index 0
            // is home.
            isInShop = Utils.globalDBManager.getGlobalResponse(PrefController.getShopLocation().getDefShop().shop_id).getMain_business().equals("0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(isInShop){
            tabHost.addTab(tabHost.newTabSpec(ORDER_CAR).setIndicator(initTabView(R.drawable.tab_takeoutcar_icon_selector, R.string.dining_car)), EmptyFragment.class, null);
            tabHost.addTab(tabHost.newTabSpec(ORDER).setIndicator(initTabView(R.drawable.tab_takeout_icon_selector, R.string.in_shop_order)), OrderListFragment.class, null);
        }else{
            tabHost.addTab(tabHost.newTabSpec(TAKEOUT_CAR).setIndicator(initTabView(R.drawable.tab_takeoutcar_icon_selector, R.string.waimaiche)), EmptyFragment.class, null);
            tabHost.addTab(tabHost.newTabSpec(TAKEOUT).setIndicator(initTabView(R.drawable.tab_takeout_icon_selector, R.string.takeout_order)), TakeOutOrderListFragment.class, null);
        }
        tabHost.addTab(tabHost.newTabSpec(PROFILE).setIndicator(initTabView(R.drawable.tab_profile_icon_selector, R.string.mine)), ProfileFragment.class, null);
        tabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
    }

    /**
     * Switches by position; with initTab's order, 0 is home and 3 is profile.
     */
    public void setCurrentTab(int index) {
        tabHost.setCurrentTab(index);
    }

    /**
     * Inflates one indicator and, recognised by the text resource passed in, keeps the dot views
     * needed later: the profile dot and the cart dot.
     */
    private View initTabView(int iconResId, int textResid) {
        View indicatorview = LayoutInflater.from(this).inflate(R.layout.tab, null);
        ((ImageView) indicatorview.findViewById(R.id.tabIcon)).setImageResource(iconResId);
        ((TextView) indicatorview.findViewById(R.id.tabText)).setText(textResid);
        if (textResid == R.string.mine) {
            tvProfilePoint = (TextView) indicatorview.findViewById(R.id.tvPoint);
        } else if (textResid == R.string.dining_car || textResid == R.string.waimaiche) {
            tvCarPoint = (TextView) indicatorview.findViewById(R.id.tvPoint);
        }
        return indicatorview;
    }

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        this.mBackHandedFragment = selectedFragment;
    }

    public void back() {
        // The registered fragment gets the first chance to consume back; the activity's own back
        // stack is used only if it declines or none is registered.
        if (mBackHandedFragment == null || !mBackHandedFragment.onBackPressed()) {
            System.out.println("SupportBackStack ===>> " + getSupportFragmentManager().getBackStackEntryCount());
            // With one or no entries left the activity finishes and the process exits.
            if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
                finish();
                System.exit(0);
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Requests only when a user location is known; 10 is the type that processData's case 10
     * handles.
     */
    public void getGlobal() {
        if(BeautyApplication.getUserLocation()!=null){
            HttpRequestClient.getGlobal(this, this, 10);
        }
    }

    /**
     * Called after a new shop is chosen; mBackHandedFragment must already be set, as it is used
     * without a null check.
     */
    public void refreshData(ShopLocationModel.ShopInfo info) {
        this.chooseInfo = info;
        title.setText(info.name);
        getGlobal();
        mBackHandedFragment.refreshData();
        upDateCar();
    }

    @Override
    public void showSpecsDialog(OrderListModel.Order order) {
        super.showSpecsDialog(order);
        // A missing current fragment only prints a stack trace here instead of ending the call
        // with an exception.
        try {
            mBackHandedFragment.showSpecsDialog(order);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showDialog(Object obj, Object other) {
        super.showDialog(obj, other);
        try {
            mBackHandedFragment.showDialog(obj, other);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void startAnimForView(View view, int[] start, View endView) {
        CircleImageView civCircle = (CircleImageView) LayoutInflater.from(this).inflate(R.layout.round_do, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utils.dip2px(40f), Utils.dip2px(40f));
        params.leftMargin = start[0];
        // Moves the circle up from the start y by Utils.px2dip(120f).
        params.topMargin = start[1] - Utils.px2dip(120f);
        civCircle.setLayoutParams(params);
        civCircle.setImageResource(R.color.A1);
        rlEmpty.addView(civCircle);
        super.startAnimForView(civCircle, start, tvCarPoint);
    }

    @Override
    public void upDateCar() {
        if (Utils.globalDBManager.getGlobalResponse(PrefController.getShopLocation().getDefShop().shop_id).getMain_business().equals("0")) {
            if (PrefController.getOrderCar().size() > 0) {
                tvCarPoint.setVisibility(View.VISIBLE);
            } else {
                tvCarPoint.setVisibility(View.GONE);
            }
        } else {
            if (PrefController.getShoppingCar().size() > 0) {
                tvCarPoint.setVisibility(View.VISIBLE);
            } else {
                tvCarPoint.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void refreshableView(int num, double price, OrderListModel.Order order) {
        // Works only when the current fragment is an OrderCarFragment; otherwise the cast throws
        // and just the trace is printed.
        try {
            ((OrderCarFragment) mBackHandedFragment).refreshableView(num, price, order);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // == works because selTab only ever holds the tag constants; returning from the cart
        // activity lands on home.
        if(selTab==ORDER_CAR||selTab==TAKEOUT_CAR){
            setCurrentTab(0);
        }
        // The cart may have changed in the cart activity, so the dot is recomputed on every
        // resume.
        upDateCar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Two back presses within three seconds finish the activity; the first only shows a
            // toast and sets isExit.
            if (isExit) {
                finish();
            } else {
                isExit = true;
                ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "再次点击退出应用！");
                // Clears the flag after 3000 ms, so a later single press starts the cycle over.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        isExit = false;
                    }
                }, 3000);
            }
        } else {
            // Other keys keep the default handling and its result.
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionLeft:
                Jump2Page.startActivity("3-1-1", this, false, 0);
                break;
            case R.id.actionCenter:
                // Opens the shop picker with request code 301; its result reaches the current
                // fragment through onActivityResult.
                startActivityForResult(new Intent(this, ChooseAreaActivity.class), 301);
                break;
            case R.id.actionRight:
                try {
                    // Dials the default shop's stored phone number; a failed lookup only prints
                    // the trace.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Utils.globalDBManager.getGlobalResponse(PrefController.getShopLocation().getDefShop().shop_id).getShop_phone()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Every result, whatever its request code, is also handed to the current fragment.
            mBackHandedFragment.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onHttpStart() {
        super.onHttpStart();
    }

    @Override
    public <T> void processData(T result, boolean isSuccess, int type) {
        // A null result or text that is not a JSON object leaves response null, which each case
        // checks.
        JSONObject response = null;
        if (result != null) {
            try {
                response = new JSONObject(result.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        switch (type) {
            // Type 0 turns the reply into a ScanModel and opens the page named by its app_page_id,
            // passing the model as the "data" extra; with no reply a retry toast is shown.
            case 0:
                try {
                    if (response != null) {
                        ScanModel scanData = new Gson().fromJson(response.toString(), ScanModel.class);
                        Intent intent = new Intent();
                        intent.putExtra("data", scanData);
                        Jump2Page.startActivity(scanData.getApp_page_id(), this, intent, false, 0);
                    } else {
                        ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "数据错误,请重试！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10:
                try {
                    if (response != null) {
                        // Stores the raw reply under the default shop id, then reads it back so
                        // globalModel holds the parsed form.
                        Utils.globalDBManager.add(response.toString(), PrefController.getShopLocation().getDefShop().shop_id);
                        globalModel = Utils.globalDBManager.getGlobalResponse(PrefController.getShopLocation().getDefShop().shop_id);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }
}
