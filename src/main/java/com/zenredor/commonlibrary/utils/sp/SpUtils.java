package com.zenredor.commonlibrary.utils.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenredor.commonlibrary.CommonLibrary;

/**
 * The app's one preferences file.
 */
public final class SpUtils {
    private static final String FILE_NAME = "app_prefs";

    private SpUtils() {
    }

    private static SharedPreferences prefs() {
        return CommonLibrary.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores a String, Boolean, Integer, Long or Float under its own type; anything else as text.
     */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    public static String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static boolean getBoolean(String key) {
        return prefs().getBoolean(key, false);
    }
}
