/*
 * Lists the user's gifts in two tabs, available and history, paged from the server and reloaded on
 * resume, pull-to-refresh or a tab switch. getResponse picks the endpoint from chooseType and
 * always uses request type 0. processData appends each page, and the list's scroll listener asks
 * for the next page until an empty page sets noData. The send button requests share content (type
 * 1); its reply fills the share fields and opens a dialog whose buttons share to QQ, Qzone or
 * WeChat. Without an account the screen goes to login for a result, and it offers a phone-binding
 * dialog to accounts that have no phone number.
 */
package com.lz.beauty.compare.shop.support.ui.activity.red;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torverio.baadi.R;
import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.lz.beauty.compare.shop.support.adapter.red.RedEnvelopeAdapter;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.red.RedPackageModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.ToastCtrl;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.WXShare;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;
import com.lz.beauty.compare.shop.support.utils.widget.RefreshableView;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RedEnvelopeActivity extends BaseActivity implements IUiListener {
    /**
     * Tracks which tab is shown, so tapping the tab that is already active does nothing.
     */
    private boolean showCanUse = true;
    private RefreshableView refreshableView;
    private int chooseType = 0;//0:可用红包；1，历史红包
    private TextView tvCanUse, tvHistoryUse, tvOutOfDateNum, description;
    private LinearLayout llRedHeader, llQQ, llQZone, llWeChat, llWeChatMoments;
    private Dialog alert;
    private Button btnSendRed;
    private ListView lvRedEnvelope;
    private List<RedPackageModel.Gift> list;
    private RedEnvelopeAdapter adapter;
    private Dialog shareDialog;
    /**
     * One-based page number. Refresh, resume and a tab change reset it to 1, and the scroll
     * listener advances it.
     */
    private int page = 1;
    /**
     * onLoading blocks a second load-more while one is in flight. noData stops load-more after an
     * empty page. onRefresh makes sure the pull-to-refresh indicator gets closed.
     */
    private boolean onLoading = false;
    private boolean noData = false;
    private boolean onRefresh = false;
    private ProgressBar progress_bar;
    private Handler handler = new Handler();
    private RedPackageModel canUseModel;
    private TextView actionRightText;
    /**
     * The share fields stay null until the share reply arrives, and the dialog only opens after
     * they are set.
     */
    private String shareWeb;
    private String shareTitle;
    private String shareDesc;
    private String shareImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_envelope);
        initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.red_envelope);
        alert = Utils.createRedEnvelopeDialog(this);
        alert.findViewById(R.id.btnBind).setOnClickListener(this);
        // The phone-binding dialog appears only for a logged-in account without a phone number.
        // Its bind button opens BindPhoneActivity.
        if (PrefController.getAccount() != null)
            if (!PrefController.getAccount().isHas_cell_phone_number())
                alert.show();
        init();
    }

    @SuppressLint("InflateParams")
    private void init() {
        actionRightText = (TextView) findViewById(R.id.actionRightText);
        actionRightText.setVisibility(View.VISIBLE);
        actionRightText.setText(ResLoader.getString(R.string.exchange_red));
        shareDialog = Utils.createShareDialog(this);
        llQQ = (LinearLayout) shareDialog.findViewById(R.id.llQQQ);
        llQZone = (LinearLayout) shareDialog.findViewById(R.id.llQZone);
        llWeChat = (LinearLayout) shareDialog.findViewById(R.id.llWeChat);
        llWeChatMoments = (LinearLayout) shareDialog.findViewById(R.id.llWeChatMoments);
        llQQ.setOnClickListener(this);
        llQZone.setOnClickListener(this);
        llWeChat.setOnClickListener(this);
        llWeChatMoments.setOnClickListener(this);

        refreshableView = (RefreshableView) findViewById(R.id.rvRefresh);
        refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                onRefresh = true;
                // The reload is posted to the main-thread handler instead of running inside the
                // refresh callback. It resets to page 1 of the current tab.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        getResponse(chooseType);
                    }
                });
            }
        });
        list = new ArrayList<RedPackageModel.Gift>();
        tvCanUse = (TextView) findViewById(R.id.tvCanUse);
        tvHistoryUse = (TextView) findViewById(R.id.tvHistoryUse);
        lvRedEnvelope = (ListView) findViewById(R.id.lvRedEnvelope);
        btnSendRed = (Button) findViewById(R.id.btnSendRed);
        adapter = new RedEnvelopeAdapter(this, list);
        // Inflated with no parent, which is why the lint warning is suppressed. The header holds
        // the near-expiry count.
        View header = LayoutInflater.from(this).inflate(R.layout.can_use_red_text, null);
        llRedHeader = (LinearLayout) header.findViewById(R.id.llRedHeader);
        tvOutOfDateNum = (TextView) header.findViewById(R.id.tvOutOfDateNum);
        View footer = LayoutInflater.from(this).inflate(R.layout.footer_view, null);
        progress_bar = (ProgressBar) footer.findViewById(R.id.progress_bar);
        description = (TextView) footer.findViewById(R.id.description);
        // The header takes list position 0, so gift rows run from 1 to list.size(). processData's
        // last-visible check depends on this offset.
        lvRedEnvelope.addHeaderView(header);
        lvRedEnvelope.addFooterView(footer);
        lvRedEnvelope.setAdapter(adapter);
        lvRedEnvelope.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The list is empty during the first load, so this check keeps a scroll event from
                // starting a second page request before page 1 arrives.
                if (list.size() != 0 && !onLoading && !noData)//如果当前有数据在list中且当前没有加载数据且没有没有数据不等于没有更多数据时；处理listView的加载更多
                {
                    // True once the footer row is visible. For example, with 12 rows in total
                    // (header, 10 gifts, footer), first 5 plus 7 visible equals 12 and the next
                    // page is requested.
                    if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                        onLoading = true;
                        page++;
                        getResponse(chooseType);
                    }
                }
            }
        });
        actionRightText.setOnClickListener(this);
        tvCanUse.setOnClickListener(this);
        tvHistoryUse.setOnClickListener(this);
        btnSendRed.setOnClickListener(this);
    }

    private void getResponse(int type) {
        // Switching tabs restarts paging at page 1 before the request is built.
        if (type != chooseType) {
            page = 1;
            chooseType = type;
        }
        if (PrefController.getAccount() == null) {
            // Request code 11011 brings the login result back to onActivityResult, which closes
            // this screen if login did not succeed.
            startActivityForResult(new Intent(this, LoginActivity.class), 11011);
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("customer_id", PrefController.getAccount().getCustomer_id());
            params.put("page", page);
            // Both tabs use request type 0, so processData case 0 handles replies from either
            // endpoint the same way.
            HttpRequestClient.doPost(this, type == 0 ? "https://www.shop.example/merchants/api/front/1.9/customers/gifts/available" : "https://www.shop.example/merchants/api/front/1.9/customers/gifts/history", params, this, 0);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.actionRightText:
                startActivity(new Intent(this, ExchangeRedEnvelopeActivity.class));
                break;
            case R.id.btnBind:
                startActivity(new Intent(this, BindPhoneActivity.class));
                alert.dismiss();
                break;
            case R.id.tvCanUse:
                // The list is cleared and the history tab's header and send button are restored
                // before the available page is fetched. getResponse resets page because the tab
                // changes.
                if (!showCanUse) {
                    llRedHeader.setVisibility(View.VISIBLE);
                    btnSendRed.setVisibility(View.VISIBLE);
                    showCanUse = true;
                    tvCanUse.setBackgroundResource(R.drawable.left_radius_sel);
                    tvCanUse.setTextColor(ResLoader.getColor(R.color.E));
                    tvHistoryUse.setBackgroundResource(0);
                    tvHistoryUse.setTextColor(ResLoader.getColor(R.color.A1));
                    list.clear();
                    getResponse(0);
                    adapter.notifyDataSetChanged();
                }
                break;

            case R.id.tvHistoryUse:
                // Mirrors the available-tab branch. The header and send button are hidden because
                // they belong to the available tab only.
                if (showCanUse) {
                    llRedHeader.setVisibility(View.GONE);
                    btnSendRed.setVisibility(View.GONE);
                    showCanUse = false;
                    tvHistoryUse.setBackgroundResource(R.drawable.right_radius_sel);
                    tvHistoryUse.setTextColor(ResLoader.getColor(R.color.E));
                    tvCanUse.setBackgroundResource(0);
                    tvCanUse.setTextColor(ResLoader.getColor(R.color.A1));
                    list.clear();
                    getResponse(1);
                    adapter.notifyDataSetChanged();
                }
                break;

            case R.id.btnSendRed:
                // The share request needs the customer id, so without an account the user is sent
                // to log in instead.
                if (PrefController.getAccount() == null) {
                    ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "请先登录！");
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("customer_id", PrefController.getAccount().getCustomer_id());
                    // Request type 1 routes the reply to processData case 1, which fills the share
                    // fields and shows the dialog.
                    HttpRequestClient.doPost(this, "https://www.shop.example/merchants/api/front/1.9/customers/gifts/share", params, this, 1);
                }
                break;
            case R.id.llQQQ:
                shareToQQ();
                shareDialog.dismiss();
                break;

            case R.id.llQZone:
                shareToQzone();
                shareDialog.dismiss();
                break;

            case R.id.llWeChat:
                // The two WeChat buttons differ only in the first argument passed to WXShare, 0
                // here and 1 for moments.
                WXShare.wechatShare(0, shareWeb, shareTitle, shareDesc, shareImg);
                shareDialog.dismiss();
                break;

            case R.id.llWeChatMoments:
                WXShare.wechatShare(1, shareWeb, shareTitle, shareDesc, shareImg);
                shareDialog.dismiss();
                break;
        }
    }

    /**
     * This activity is the IUiListener for the share, so the result arrives in onComplete, onError
     * or onCancel.
     */
    private void shareToQQ() {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);// 设置分享的类型
        params.putString("title", shareTitle);// 分享的标题
        params.putString("summary", shareDesc);// 分享的摘要
        params.putString("targetUrl", shareWeb);// 跳转的URL
        params.putString("imageUrl", shareImg);// 分享的图片
        params.putString("appName", ResLoader.getString(R.string.app_n));// 应用名称
        BeautyApplication.geTencent().shareToQQ(this, params, this);
    }

    private void shareToQzone() {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);// 设置分享类型
        params.putString("title", shareTitle);// 分享的标题
        params.putString("summary", shareDesc);// 分享的摘要
        params.putString("targetUrl", shareWeb);// 跳转的URL
        // Qzone takes its image as a list of URLs, so the single share image is wrapped in one.
        ArrayList<String> imageUrl = new ArrayList<String>();
        imageUrl.add(shareImg);
        params.putStringArrayList("imageUrl", imageUrl);// 分享的图片
        BeautyApplication.geTencent().shareToQzone(this, params, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also serves as the first load, because onResume follows onCreate. Each return to
        // the screen reloads page 1 of the current tab.
        page = 1;
        getResponse(chooseType);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for request code 11101 are handed to the Tencent SDK, which reports the outcome
        // to this activity's IUiListener methods.
        if (requestCode == 11101) {
            try {
                Tencent.handleResultData(data, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 11011) {
            // After a successful login the binding dialog is offered again if the account has no
            // phone number. A cancelled login closes the screen.
            if (resultCode == RESULT_OK) {
                if (!PrefController.getAccount().isHas_cell_phone_number())
                    alert.show();
            } else
                finish();
        }
    }

    @Override
    public void onHttpStart() {
        super.onHttpStart();
    }

    @Override
    public <T> void processData(T object, boolean flag, int type) {
        JSONObject data = Utils.toJson(object);
        switch (type) {
            case 0:
                try {
                    // Any reply to the list request ends a pending pull-to-refresh, even one that
                    // carries no data.
                    if (onRefresh) {
                        onRefresh = false;
                        refreshableView.finishRefreshing();
                    }
                    // Page 1 replaces the list, while later pages append to it.
                    if (page == 1)
                        list.clear();
                    if (data != null) {
                        canUseModel = new Gson().fromJson(data.toString(), RedPackageModel.class);
                        tvOutOfDateNum.setText(canUseModel.getAlmost_expire_count());
                        // An empty page sets noData, which stops the scroll listener from asking
                        // for more, and the footer shows the nothing-more text.
                        if (canUseModel.getGifts() == null || canUseModel.getGifts().size() == 0) {
                            noData = true;
                            onLoading = false;
                            progress_bar.setVisibility(View.GONE);
                            description.setText(ResLoader.getString(R.string.have_none));
                        } else {
                            noData = false;
                            onLoading = false;
                            list.addAll(canUseModel.getGifts());
                            adapter.notifyDataSetChanged();
                            // If the last visible position equals list.size(), the last gift row
                            // is the last thing on screen. In that case the footer shows the
                            // nothing-more text instead of the loading text.
                            if (lvRedEnvelope.getLastVisiblePosition() == list.size()) {
                                progress_bar.setVisibility(View.GONE);
                                description.setText(ResLoader.getString(R.string.have_none));
                            } else {
                                noData = false;
                                progress_bar.setVisibility(View.VISIBLE);
                                description.setText(ResLoader.getString(R.string.refreshing));
                                // After the first page the next one is fetched at once. For
                                // example, page 1 with 10 gifts moves page to 2 and requests it
                                // without waiting for a scroll.
                                if (page == 1) {
                                    page++;
                                    getResponse(chooseType);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "数据错误,请重试！");
                }
                break;
            case 1:
                try {
                    if (data != null) {
                        // A missing key throws here, and the dialog does not open.
                        shareTitle = data.getString("title");
                        shareDesc = data.getString("description");
                        shareImg = data.getString("image_url");
                        shareWeb = data.getString("sharing_url");
                        shareDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    @Override
    public void onFinish(int type) {
        super.onFinish(type);
        // processData clears onLoading once a page with data is handled. If it is still set here,
        // page-- undoes the scroll listener's increment, for example from 3 back to 2.
        if (type == 0 && onLoading) { // 加载更多失败：下次滚动重新加载这一页
            onLoading = false;
            page--;
        }
        try {
            // Also ends a pull-to-refresh whose reply never reached processData.
            if (onRefresh) {
                onRefresh = false;
                refreshableView.finishRefreshing();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These three callbacks report the outcome of QQ and Qzone shares, whether started directly or
     * returned through onActivityResult.
     */
    @Override
    public void onError(UiError error) {
        ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "分享失败");
    }

    @Override
    public void onComplete(Object response) {
        ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "分享成功");
    }

    @Override
    public void onCancel() {
        ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "分享已取消");
    }
}
