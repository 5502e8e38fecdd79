/*
 * Keeps one JSON string per shop in a single SQLite table and returns it parsed as GlobalModel. A
 * write replaces the row for the same shop_id, and both methods are synchronized, so reads and
 * writes on one instance never interleave.
 */
package com.lz.beauty.compare.shop.support.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.lz.beauty.compare.shop.support.model.GlobalModel;

/** 按门店缓存 global-configs 的 JSON（SQLite） */
public class GlobalDBManager extends SQLiteOpenHelper {

    public GlobalDBManager(Context context) {
        super(context, "global.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE global (shop_id TEXT PRIMARY KEY, json TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void add(String json, String shopId) {
        ContentValues values = new ContentValues();
        values.put("shop_id", shopId);
        values.put("json", json);
        // CONFLICT_REPLACE with shop_id as primary key overwrites the earlier JSON for that shop
        // instead of failing.
        getWritableDatabase().insertWithOnConflict("global", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** 该门店的全局配置，没有缓存时返回 null */
    public synchronized GlobalModel getGlobalResponse(String shopId) {
        Cursor cursor = getReadableDatabase().query("global", new String[]{"json"}, "shop_id=?",
                new String[]{String.valueOf(shopId)}, null, null, null);
        try {
            // The cursor is closed in finally even when Gson throws on malformed stored JSON.
            return cursor.moveToFirst() ? new Gson().fromJson(cursor.getString(0), GlobalModel.class) : null;
        } finally {
            cursor.close();
        }
    }
}
