/*
 * Reads and writes single values in one private SharedPreferences file named by FILE_NAME, picking
 * the typed accessor from the runtime type of the value being saved or of the default being read.
 */
package com.belvitec.innotechgamesdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具，按默认值/保存值的类型读写
 */
public class SPUtils {

    public static final String FILE_NAME = "innotech_sdk";

    /**
     * 保存数据
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Only String and Integer keep their type; any other object, such as a Long or Boolean, is
        // stored as its toString text and must be read back with a String default.
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, value.toString());
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a get right after this sees the new value.
        editor.apply();
    }

    /**
     * 读取数据，类型由默认值决定
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        }
        // A default that is neither String nor Integer, null included, returns null without
        // reading the file.
        return null;
    }
}
