/*
 * Blocking helpers for images: one downloads and decodes over HttpURLConnection, the other writes
 * a JPEG to shared storage. Both log a failure and return null instead of throwing.
 */
package com.zenredor.commonlibrary.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ImageUtils {
    private ImageUtils() {
    }

    /**
     * Fetches and decodes an image; blocks, so call it off the main thread. Null when it fails.
     */
    public static Bitmap getBitmap(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Each timeout is 10 s, so a dead host blocks the calling thread for about that long
            // per phase.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (InputStream in = connection.getInputStream()) {
                // decodeStream also returns null for a body that is not an image. An HTTP error
                // status makes getInputStream throw, which ends in the catch.
                return BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            LogUtils.e("ImageUtils", "fetch failed: " + url + " " + e);
            return null;
        }
    }

    /**
     * Writes the bitmap as a JPEG into the public pictures folder; returns the file, or null.
     */
    public static File saveBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // nanoTime keeps file names distinct within the process.
        File file = new File(dir, "IMG_" + System.nanoTime() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 90 on a 0 to 100 scale.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file;
        } catch (IOException e) {
            LogUtils.e("ImageUtils", "save failed: " + e);
            return null;
        }
    }
}
