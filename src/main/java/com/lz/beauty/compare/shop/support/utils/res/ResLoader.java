/*
 * Reads strings, colors and resource ids through the application context, so callers need no
 * Context; the results come from app-level resources, not from an activity's theme.
 */
package com.lz.beauty.compare.shop.support.utils.res;

import android.content.Context;

import com.lz.beauty.compare.shop.support.BeautyApplication;

/** 无需 Context 的资源读取（使用应用 Context） */
public class ResLoader {
    public static String getString(int resId) {
        return BeautyApplication.context.getString(resId);
    }

    public static int getColor(int resId) {
        return BeautyApplication.context.getResources().getColor(resId);
    }

    public static int getIdentifier(String name, String defType) {
        Context context = BeautyApplication.context;
        // Looks the name up in this app's package; getIdentifier returns 0 when no such resource
        // exists.
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }
}
