/*
 * Shows a short toast through the library context, which needs CommonLibrary.init and a thread
 * with a Looper.
 */
package com.zenredor.commonlibrary.utils;

import android.widget.Toast;

import com.zenredor.commonlibrary.CommonLibrary;

public final class ToastUtils {
    private ToastUtils() {
    }

    public static void show(String message) {
        Toast.makeText(CommonLibrary.getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
