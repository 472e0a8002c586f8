/*
 * Decodes a drawable resource through the library context, so CommonLibrary.init must have run.
 * BitmapFactory returns null when the data cannot be decoded.
 */
package com.zenredor.commonlibrary.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zenredor.commonlibrary.CommonLibrary;

public final class BitmapUtils {
    private BitmapUtils() {
    }

    public static Bitmap decodeResource(int resId) {
        return BitmapFactory.decodeResource(CommonLibrary.getContext().getResources(), resId);
    }
}
