// Stand-in for the Alipay SDK class com.alipay.sdk.app.PayTask (not served by Maven).
// Alipay is never installed here: every payment ends unpaid (result status 4000, not "9000").
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /**
     * Returns at once; the SDK's pay blocks until Alipay's flow ends.
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={4000};memo={支付宝未安装};result={}";
    }
}
