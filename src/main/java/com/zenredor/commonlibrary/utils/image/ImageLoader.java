/*
 * Work is split by thread: loadImage sets scale type, placeholder and tag on the caller's thread,
 * a pool thread downloads, and the main looper applies the result. The view's tag holds the url
 * last asked for and is the only link between the two halves.
 */
package com.zenredor.commonlibrary.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.zenredor.commonlibrary.utils.ImageUtils;
import com.zenredor.commonlibrary.utils.image.config.ImageConfig;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows the placeholder at once, then the image fetched off the main thread.
 */
public class ImageLoader {
    /**
     * Three workers are shared by every load in the app, since AppManager holds one loader.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);

    public void loadImage(final Context context, final ImageView imageView, final String url, final ImageConfig config) {
        // Only switches center crop on; without it the view keeps whatever scale type it already
        // has.
        if (config.isCenterCrop()) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // A placeholder of 0 means none; the null drawable then clears the previous image.
        final Drawable placeholder = config.getPlaceholder() == 0 ? null : ContextCompat.getDrawable(context, config.getPlaceholder());
        imageView.setImageDrawable(placeholder);
        // The view may be reused for another url before this one arrives.
        imageView.setTag(url);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = ImageUtils.getBitmap(url);
                if (bitmap == null) {
                    // On failure the placeholder simply stays.
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: a recycled view asked first for A and then for B carries tag B,
                        // so A's late bitmap is dropped here.
                        if (url.equals(imageView.getTag())) {
                            show(context, imageView, bitmap, config);
                        }
                    }
                });
            }
        });
    }

    private void show(Context context, ImageView imageView, Bitmap bitmap, ImageConfig config) {
        Drawable image;
        if (config.isCircle()) {
            RoundedBitmapDrawable round = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
            round.setCircular(true);
            image = round;
        } else {
            image = new BitmapDrawable(context.getResources(), bitmap);
        }
        imageView.setImageDrawable(image);
        // The view fades in rather than the drawable: a CircleImageView keeps only the first frame of a drawable.
        if (config.isCrossFade()) {
            // Alpha is reset to 0 on every crossfade load, so the fade restarts for each image.
            imageView.setAlpha(0f);
            imageView.animate().alpha(1f).setDuration(300);
        }
    }
}
