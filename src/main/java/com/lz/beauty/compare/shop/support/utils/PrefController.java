/*
 * Saves and loads app state in private SharedPreferences files through the application context,
 * using one shared Gson. Single objects are stored with their class name so loadObject can rebuild
 * them without knowing the type; getAccount and getShopLocation then check that type and fall back
 * to null. The two order lists use a fixed generic type and always load as a non-null list. Every
 * write uses commit, which writes synchronously before it returns.
 */
package com.lz.beauty.compare.shop.support.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.lz.beauty.compare.shop.support.model.AccountModel;
import com.lz.beauty.compare.shop.support.model.ShopLocationModel;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/** SharedPreferences 持久化：账号、门店、外卖购物车、点餐车及任意对象（Gson） */
public class PrefController {
    private static final Gson gson = new Gson();
    /**
     * The TypeToken keeps the element type, so the lists load back as Order objects instead of
     * generic maps.
     */
    private static final Type CAR_TYPE = new TypeToken<ArrayList<OrderListModel.Order>>() {
    }.getType();
    // 两个购物车存在 "car" 文件中，与 "order_car" 文件中的未结账单分开
    private static final String CAR = "car";

    public static SharedPreferences sharedPref(String name) {
        return BeautyApplication.context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String loadParam(String pref, String key) {
        return sharedPref(pref).getString(key, null);
    }

    /** 以 "类名\nJSON" 存入 pref 文件的 key 下 */
    public static void storageObject(Object obj, String pref, String key) {
        if (obj == null) {
            // A null object removes the key, so a later load returns null.
            sharedPref(pref).edit().remove(key).commit();
        } else {
            sharedPref(pref).edit().putString(key, obj.getClass().getName() + "\n" + gson.toJson(obj)).commit();
        }
    }

    public static Object loadObject(String pref, String key) {
        String value = loadParam(pref, key);
        try {
            // A null value (missing key) or a value with no newline throws here and ends in the
            // catch, which returns null; the first newline is the split because class names
            // contain none. Example: "a.B\n{}" gives class a.B and JSON {}.
            int i = value.indexOf('\n');
            return gson.fromJson(value.substring(i + 1), Class.forName(value.substring(0, i)));
        } catch (Exception e) {
            return null;
        }
    }

    public static AccountModel getAccount() {
        Object account = loadObject("account", "account");
        // The instanceof check also gives null when the key holds some other class.
        return account instanceof AccountModel ? (AccountModel) account : null;
    }

    /** 登录后保存账号，null 表示退出登录 */
    public static void storageAccount(AccountModel account) {
        storageObject(account, "account", "account");
    }

    public static ShopLocationModel getShopLocation() {
        Object shop = loadObject("shop", "shop_location");
        return shop instanceof ShopLocationModel ? (ShopLocationModel) shop : null;
    }

    public static void storageShopLocation(ShopLocationModel model) {
        storageObject(model, "shop", "shop_location");
    }

    public static List<OrderListModel.Order> getShoppingCar() {
        return loadCar("shopping_car");
    }

    public static void storageShoppingCar(List<OrderListModel.Order> orders) {
        sharedPref(CAR).edit().putString("shopping_car", gson.toJson(orders, CAR_TYPE)).commit();
    }

    public static void clearShoppingCar() {
        sharedPref(CAR).edit().remove("shopping_car").commit();
    }

    public static List<OrderListModel.Order> getOrderCar() {
        return loadCar("dining_car");
    }

    public static void storageOrderCar(List<OrderListModel.Order> orders) {
        sharedPref(CAR).edit().putString("dining_car", gson.toJson(orders, CAR_TYPE)).commit();
    }

    public static void clearOrderCar() {
        sharedPref(CAR).edit().remove("dining_car").commit();
    }

    private static List<OrderListModel.Order> loadCar(String key) {
        List<OrderListModel.Order> orders = null;
        try {
            // A missing key passes null to Gson, which returns null; malformed JSON throws and is
            // logged.
            orders = gson.fromJson(loadParam(CAR, key), CAR_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Callers always get a list they can add to; a missing or unreadable cart reads as empty.
        return orders != null ? orders : new ArrayList<OrderListModel.Order>();
    }
}
