/*
 * Builds a signed order string once in the constructor and passes it to the Alipay PayTask on a
 * background thread, since pay blocks until the user finishes. The unsigned key="value" string is
 * signed with RSA over SHA-1 using the PKCS#8 key from Contants. The URL-encoded signature and the
 * sign type are then appended. The outcome is posted to the main looper before the callback runs.
 */
package com.lz.beauty.compare.shop.support.utils.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.lz.beauty.compare.shop.support.Contants;
import com.lz.beauty.compare.shop.support.interfaces.PayCallBackInterface;
import com.lz.beauty.compare.shop.support.utils.ToastCtrl;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/** 支付宝支付：结果在主线程回调，成功为 (true, 订单号)，未支付为 (false, null) */
public class AliPay {
    private final Activity activity;
    private final String outTradeNo;
    private final String orderInfo;
    private final PayCallBackInterface callBack;

    public AliPay(Activity activity, String totalAmount, String subject, String outTradeNo, String notifyUrl,
                  PayCallBackInterface callBack) {
        this.activity = activity;
        this.outTradeNo = outTradeNo;
        this.callBack = callBack;
        // subject fills both the subject and body fields, and this whole string, without the sign
        // part, is exactly what gets signed.
        String info = "partner=\"" + Contants.PARTNER + "\"&seller_id=\"" + Contants.SELLER + "\"&out_trade_no=\""
                + outTradeNo + "\"&subject=\"" + subject + "\"&body=\"" + subject + "\"&total_fee=\"" + totalAmount
                + "\"&notify_url=\"" + notifyUrl + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\""
                + "&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
        orderInfo = info + "&sign=\"" + sign(info) + "\"&sign_type=\"RSA\"";
    }

    private static String sign(String content) {
        try {
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.decode(Contants.RSA_PRIVATE, Base64.DEFAULT))));
            signature.update(content.getBytes("UTF-8"));
            // The signature is Base64-encoded without line breaks and then URL-encoded, because it
            // sits inside the quoted sign field.
            return URLEncoder.encode(Base64.encodeToString(signature.sign(), Base64.NO_WRAP), "UTF-8");
        } catch (Exception e) {
            // Any failure here leaves an empty sign value in the order string.
            return "";
        }
    }

    public void aliPay() {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String result = new PayTask(activity).pay(orderInfo, true);
            // Only a result containing the status 9000 counts as paid; a null result or any other
            // status takes the failure branch.
            final boolean paid = result != null && result.contains("resultStatus={9000}");
            // The handler is bound to the main looper, so the callback and the toast run on the UI
            // thread whichever thread called aliPay.
            handler.post(() -> {
                if (paid) {
                    callBack.payCallBack(true, outTradeNo);
                } else {
                    ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "支付失败");
                    callBack.payCallBack(false, null);
                }
            });
        }).start();
    }
}
