/*
 * Sets up process-wide singletons when the app starts and exposes them statically: the application
 * instance and context, the global database manager, the image loader, and the QQ and WeChat SDK
 * handles. Every static field is filled in onCreate, so the static getters return null if called
 * before it runs.
 */
package com.lz.beauty.compare.shop.support;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.lz.beauty.compare.shop.support.utils.GlobalDBManager;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

public class BeautyApplication extends Application {
    /**
     * Assigned in onCreate and null until then; the other static members read from the same
     * startup.
     */
    public static BeautyApplication instance;
    public static Context context;
    private static Tencent tencent;
    private static IWXAPI iwxapi;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
        Utils.globalDBManager = new GlobalDBManager(this);
        // If the loader was already initialised, it is destroyed first so that the init below
        // applies the default configuration built from this application.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        tencent = Tencent.createInstance(Contants.APP_ID_QQ, this);
        iwxapi = WXAPIFactory.createWXAPI(this, Contants.APP_ID_WECHAT, true);
        // registerApp runs right after the API object is created, using the same WeChat app id.
        iwxapi.registerApp(Contants.APP_ID_WECHAT);
    }

    /** 最近一次已知位置（GPS 优先，其次网络），没有则返回 null */
    public static Location getUserLocation() {
        try {
            // Uses the static context, so this needs onCreate to have run; any exception, such as
            // a missing location permission, falls through to the catch and yields null.
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return location != null ? location : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            return null;
        }
    }

    public static Tencent geTencent() {
        return tencent;
    }

    public static IWXAPI getIWXAPI() {
        return iwxapi;
    }
}
