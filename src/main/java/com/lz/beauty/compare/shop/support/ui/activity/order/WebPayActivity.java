/*
 * Loads the payUrl extra in a WebView with JavaScript turned on.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torverio.baadi.R;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;

/** 网页支付（extras payType 9/10, payUrl）。支付结果拿不到，离开时返回 RESULT_CANCELED（未支付） */
public class WebPayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webpay);
        initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.confirm_pay);
        // Set before loading so that any exit reports RESULT_CANCELED; nothing in this class
        // changes it afterward.
        setResult(RESULT_CANCELED);
        WebView wvPayPage = (WebView) findViewById(R.id.wvPayPage);
        wvPayPage.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps page navigation inside this WebView instead of handing links
        // to an external browser.
        wvPayPage.setWebViewClient(new WebViewClient());
        wvPayPage.loadUrl(getIntent().getStringExtra("payUrl"));
    }
}
