/*
 * Maps a page id string to an activity class and starts it on the given activity, either plainly
 * or for a result. An id with no mapping, null included, returns before anything starts, so the
 * caller's intent is left untouched.
 */
package com.lz.beauty.compare.shop.support.utils;

import android.app.Activity;
import android.content.Intent;

import com.lz.beauty.compare.shop.support.ui.activity.order.ChooseAddressActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.ConfirmOrderActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.MyGroupDetailActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.TakeOutOrderDetailActivity;

/** 按页面编号跳转；未知编号不打开任何页面 */
public class Jump2Page {

    private static Class<?> target(String pageId) {
        if ("7-6-2".equals(pageId)) {
            return ConfirmOrderActivity.class;
        } else if ("7-6-3".equals(pageId)) {
            return TakeOutOrderDetailActivity.class;
        } else if ("7-10-1".equals(pageId)) {
            return ChooseAddressActivity.class;
        } else if ("100-1-1".equals(pageId)) {
            return MyGroupDetailActivity.class;
        }
        // A null pageId also ends here, since each equals call is made on the literal.
        return null;
    }

    public static void startActivity(String pageId, Activity activity, boolean forResult, int requestCode) {
        startActivity(pageId, activity, new Intent(), forResult, requestCode);
    }

    public static void startActivity(String pageId, Activity activity, Intent intent, boolean forResult, int requestCode) {
        Class<?> cls = target(pageId);
        if (cls == null) {
            return;
        }
        // setClass replaces any component the caller set and keeps its extras and flags.
        intent.setClass(activity, cls);
        if (forResult) {
            // requestCode is used only on this branch and is ignored when forResult is false.
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }
}
