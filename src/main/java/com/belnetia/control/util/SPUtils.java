package com.belnetia.control.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Each name is its own SharedPreferences file.
 */
public class SPUtils {
    private final String mName;

    private SPUtils(String name) {
        this.mName = name;
    }

    public static SPUtils getInstance(String name) {
        return new SPUtils(name);
    }

    // looked up on each call, so it always belongs to the current Application
    private SharedPreferences sp() {
        return Utils.getApp().getSharedPreferences(this.mName, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return sp().getString(key, "");
    }

    public void put(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public void remove(String key) {
        sp().edit().remove(key).apply();
    }
}
