/*
 * A plain Activity, so none of BaseActivity's login or status bar steps apply, though
 * ActivityStack still tracks it. The url list travels in the intent, the view tree is built in
 * code, and each page is a fresh ImageView filled by the shared ImageLoader.
 */
package com.zenredor.imagereview.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenredor.commonlibrary.CommonLibrary;
import com.zenredor.commonlibrary.utils.image.config.ImageConfig;

import java.util.ArrayList;

/**
 * Full-screen pager of images, opened at a position; tapping an image closes it.
 */
public class ImagePagerActivity extends Activity {
    private static final String EXTRA_URLS = "urls";
    private static final String EXTRA_POSITION = "position";

    private ArrayList<String> urls;

    /**
     * @param source not used; the callers pass null
     */
    public static void start(Activity activity, ArrayList<String> urls, int position, View source) {
        Intent intent = new Intent(activity, ImagePagerActivity.class)
                .putStringArrayListExtra(EXTRA_URLS, urls)
                .putExtra(EXTRA_POSITION, position);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // The list must be present, since getCount() reads it with no null check.
        urls = getIntent().getStringArrayListExtra(EXTRA_URLS);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(this);
        pager.setAdapter(new ImageAdapter());
        root.addView(pager);
        setContentView(root);
        // Set after the adapter so the pages exist. false jumps without animation, and ViewPager
        // clamps an out-of-range position to the valid pages.
        pager.setCurrentItem(getIntent().getIntExtra(EXTRA_POSITION, 0), false);
    }

    private class ImageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself, so identity is the match.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(container.getContext());
            // FIT_CENTER stays, because the default ImageConfig does not request center crop.
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // The default config has no placeholder, so the page stays blank until the image
            // arrives, and stays blank if the load fails.
            CommonLibrary.getManager().getImageLoader().loadImage(container.getContext(), image, urls.get(position),
                    ImageConfig.builder().build());
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are dropped outright; ViewPager recreates them, reloading the image, when the
            // user returns.
            container.removeView((View) object);
        }
    }
}
