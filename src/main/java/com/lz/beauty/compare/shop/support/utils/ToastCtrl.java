/*
 * Shows toasts with the application context from any thread. On the main thread the toast appears
 * at once; from any other thread it is posted to a handler bound to the main looper. getInstance
 * lazily creates one shared instance under a lock.
 */
package com.lz.beauty.compare.shop.support.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lz.beauty.compare.shop.support.BeautyApplication;

public class ToastCtrl {
    private static ToastCtrl instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized ToastCtrl getInstance() {
        if (instance == null) {
            instance = new ToastCtrl();
        }
        return instance;
    }

    public void showToast(final int duration, final String msg) {
        Runnable show = () -> Toast.makeText(BeautyApplication.context, msg, duration).show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            handler.post(show);
        }
    }
}
