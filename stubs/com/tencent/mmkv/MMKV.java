package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for Tencent's MMKV, whose served builds are Android native code that the JVM can't
 * load. One default store, kept in the SharedPreferences of the application last initialized;
 * only the members the app calls.
 */
public class MMKV {
    private static SharedPreferences prefs;

    public static String initialize(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("mmkv.default", Context.MODE_PRIVATE);
        return context.getFilesDir().getAbsolutePath() + "/mmkv";
    }

    public static MMKV defaultMMKV() {
        if (prefs == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        return new MMKV();
    }

    public boolean encode(String key, String value) {
        return prefs.edit().putString(key, value).commit();
    }

    public String decodeString(String key) {
        return decodeString(key, null);
    }

    public String decodeString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void remove(String key) {
        prefs.edit().remove(key).commit();
    }
}
