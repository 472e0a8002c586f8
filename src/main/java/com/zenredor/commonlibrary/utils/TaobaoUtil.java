/*
 * Checks for the app of TAOBAO_PACKAGE and opens links in it through a VIEW intent bound to that
 * package.
 */
package com.zenredor.commonlibrary.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class TaobaoUtil {
    private static final String TAOBAO_PACKAGE = "com.taobao.taobao";

    private TaobaoUtil() {
    }

    public static boolean isTaobaoInstalled(Context context) {
        return AppUtils.isInstalled(context, TAOBAO_PACKAGE);
    }

    /**
     * Opens an item page given as a taobao:// item url.
     */
    public static void openTaobaoItem(Activity activity, String itemUrl) {
        openTaobaoLink(activity, itemUrl);
    }

    /**
     * Opens a taobao: link in the Taobao app.
     */
    public static void openTaobaoLink(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Bound to one package, the intent throws ActivityNotFoundException when that app is
        // absent or cannot handle the link, so callers check isTaobaoInstalled first.
        intent.setPackage(TAOBAO_PACKAGE);
        activity.startActivity(intent);
    }
}
