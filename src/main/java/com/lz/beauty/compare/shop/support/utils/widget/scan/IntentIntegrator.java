/*
 * Asks any installed app that handles the scan action to scan, through startActivityForResult, and
 * shows a short toast when no app can take the intent.
 */
package com.lz.beauty.compare.shop.support.utils.widget.scan;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import com.lz.beauty.compare.shop.support.utils.ToastCtrl;

/** 调起设备上的扫码应用（外部应用），结果在 onActivityResult(0xc0de) 的 "result" 里 */
public class IntentIntegrator {
    /**
     * Callers match onActivityResult's requestCode against this value.
     */
    public static final int REQUEST_CODE = 0xc0de;
    private final Activity activity;

    public IntentIntegrator(Activity activity) {
        this.activity = activity;
    }

    public void initiateScan() {
        try {
            activity.startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "未找到扫码应用");
        }
    }
}
