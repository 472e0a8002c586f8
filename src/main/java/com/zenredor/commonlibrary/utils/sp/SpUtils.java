/*
 * Every read and write goes to the private file FILE_NAME through the library context, so
 * CommonLibrary.init must come first. BaseActivity reads the token key from here.
 */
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
     * Stores a Boolean as a boolean; anything else as text.
     */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Example: put("count", 3) stores the text "3", and a null value removes the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply() updates memory at once and writes to disk in the background.
        editor.apply();
    }

    public static String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static boolean getBoolean(String key) {
        return prefs().getBoolean(key, false);
    }
}
