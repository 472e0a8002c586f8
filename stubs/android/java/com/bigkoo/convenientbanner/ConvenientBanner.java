// Stand-in for the ConvenientBanner library (com.bigkoo:convenientbanner): ConvenientBanner, an
// image banner built on a support ViewPager, with a row of indicator dots at the bottom and
// timed automatic page turning.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ConvenientBanner<T> extends RelativeLayout {

    public enum PageIndicatorAlign {
        CENTER_HORIZONTAL
    }

    private final ViewPager viewPager;
    private final LinearLayout indicatorRow;
    private final List<View> pageViews = new ArrayList<View>();
    private final List<ImageView> dots = new ArrayList<ImageView>();
    private int[] indicatorIds;
    private OnItemClickListener onItemClickListener;

    private DurationScroller scroller;
    private int scrollDuration = -1;

    private boolean turning;
    private long autoTurningTime;
    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            if (!turning) {
                return;
            }
            int count = pageViews.size();
            if (count > 1) {
                int next = (viewPager.getCurrentItem() + 1) % count;
                if (scroller != null) {
                    scroller.useFixedDuration = true;
                }
                try {
                    viewPager.setCurrentItem(next, true);
                } finally {
                    if (scroller != null) {
                        scroller.useFixedDuration = false;
                    }
                }
            }
            postDelayed(this, autoTurningTime);
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        indicatorRow = new LinearLayout(context);
        indicatorRow.setOrientation(LinearLayout.HORIZONTAL);
        int margin = dp(10);
        LayoutParams rowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rowParams.addRule(ALIGN_PARENT_BOTTOM);
        rowParams.setMargins(margin, margin, margin, margin);
        addView(indicatorRow, rowParams);
        setPageIndicatorAlign(PageIndicatorAlign.CENTER_HORIZONTAL);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateDots(position);
            }
        });
        installScroller(context);
    }

    public ConvenientBanner setPages(CBViewHolderCreator holderCreator, List<T> datas) {
        Context context = getContext();
        pageViews.clear();
        int count = datas == null ? 0 : datas.size();
        for (int i = 0; i < count; i++) {
            @SuppressWarnings("unchecked")
            Holder<T> holder = (Holder<T>) holderCreator.createHolder();
            View view = holder.createView(context);
            holder.UpdateUI(context, i, datas.get(i));
            final int position = i;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(position);
                    }
                }
            });
            pageViews.add(view);
        }
        // A new adapter each time, so the ViewPager drops the old pages and starts at page 0.
        viewPager.setAdapter(new PagesAdapter(new ArrayList<View>(pageViews)));
        rebuildDots();
        return this;
    }

    public ConvenientBanner setPointViewVisible(boolean visible) {
        indicatorRow.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    public ConvenientBanner setPageIndicator(int[] page_indicatorId) {
        indicatorIds = page_indicatorId;
        rebuildDots();
        return this;
    }

    public ConvenientBanner setPageIndicatorAlign(PageIndicatorAlign align) {
        LayoutParams params = (LayoutParams) indicatorRow.getLayoutParams();
        params.addRule(CENTER_HORIZONTAL);
        indicatorRow.setLayoutParams(params);
        return this;
    }

    /** Duration in ms of each automatic page change. */
    public void setScrollDuration(int ms) {
        scrollDuration = ms;
        if (scroller != null) {
            scroller.duration = ms;
        }
    }

    public ConvenientBanner startTurning(long autoTurningTime) {
        stopTurning();
        this.autoTurningTime = autoTurningTime;
        turning = true;
        postDelayed(turnTask, autoTurningTime);
        return this;
    }

    public void stopTurning() {
        turning = false;
        removeCallbacks(turnTask);
    }

    public ConvenientBanner setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        return this;
    }

    @Override
    protected void onDetachedFromWindow() {
        stopTurning();
        super.onDetachedFromWindow();
    }

    private void rebuildDots() {
        indicatorRow.removeAllViews();
        dots.clear();
        int gap = dp(3);
        for (int i = 0; i < pageViews.size(); i++) {
            ImageView dot = new ImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(gap, 0, gap, 0);
            indicatorRow.addView(dot, params);
            dots.add(dot);
        }
        updateDots(viewPager.getCurrentItem());
    }

    private void updateDots(int current) {
        if (indicatorIds == null || indicatorIds.length < 2) {
            return;
        }
        for (int i = 0; i < dots.size(); i++) {
            dots.get(i).setImageResource(i == current ? indicatorIds[1] : indicatorIds[0]);
        }
    }

    /** Puts a DurationScroller in the ViewPager's private mScroller; without it, default speed. */
    private void installScroller(Context context) {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            Interpolator interpolator = new Interpolator() {
                @Override
                public float getInterpolation(float t) {
                    t -= 1.0f;
                    return t * t * t * t * t + 1.0f;
                }
            };
            scroller = new DurationScroller(context, interpolator);
            field.set(viewPager, scroller);
        } catch (Exception e) {
            scroller = null;
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /** Uses the set duration for scrolls started by automatic turning; others keep their own. */
    private final class DurationScroller extends Scroller {
        boolean useFixedDuration;
        int duration = scrollDuration;

        DurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            int d = useFixedDuration && this.duration >= 0 ? this.duration : duration;
            super.startScroll(startX, startY, dx, dy, d);
        }
    }

    private static final class PagesAdapter extends PagerAdapter {
        private final List<View> views;

        PagesAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
