/*
 * Both public entry points share drawUnderStatusBar and differ only in the bar colour:
 * transparent, or black with the given alpha from 0 to 255.
 */
package com.zenredor.commonlibrary.widget.status;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Lets a screen draw under the status bar; the screen keeps its content below the bar with a
 * placeholder view or the view handed in, which gets the bar's height as top padding.
 */
public final class StatusBarUtils {
    private StatusBarUtils() {
    }

    public static void setTranslucentForView(Activity activity, int alpha, View viewNeedOffset) {
        drawUnderStatusBar(activity, Color.argb(alpha, 0, 0, 0), viewNeedOffset);
    }

    public static void setTransparentForView(Activity activity, View viewNeedOffset) {
        drawUnderStatusBar(activity, Color.TRANSPARENT, viewNeedOffset);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // 0 when the platform resource is missing, so no offset is added.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    private static void drawUnderStatusBar(Activity activity, int color, View viewNeedOffset) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // This flag is needed for setStatusBarColor to take effect. The translucent flag is
        // cleared because it would override the colour.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        View decor = window.getDecorView();
        // LAYOUT_FULLSCREEN lets content extend under the bar; LAYOUT_STABLE keeps the insets
        // fixed as system bars show and hide.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        if (viewNeedOffset != null) {
            // Adds to the existing padding, so calling twice on one view pads twice. For example,
            // 16 px of padding and a 72 px bar give 88 px.
            viewNeedOffset.setPadding(viewNeedOffset.getPaddingLeft(),
                    viewNeedOffset.getPaddingTop() + getStatusBarHeight(activity),
                    viewNeedOffset.getPaddingRight(), viewNeedOffset.getPaddingBottom());
        }
    }
}
