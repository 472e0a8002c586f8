/*
 * Shows the new-version dialog with the given text and, on 立即更新, opens the apk url in whatever
 * handles it.
 */
package com.zenredor.mz.utils.update;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * The update dialog: "立即更新" opens the apk url; a forced update has no later button and can't
 * be dismissed.
 */
public final class AppUpdater {
    private AppUpdater() {
    }

    public static void showUpdate(final Activity activity, String content, final String apkUrl, final boolean force) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage(content)
                .setCancelable(!force)
                .setPositiveButton("立即更新", null);
        if (!force) {
            builder.setNegativeButton("稍后再说", null);
        }
        // getButton returns a button only once the dialog is shown, so show() must come first.
        final AlertDialog dialog = builder.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)));
                // A forced dialog stays open after the link opens, so returning to the app shows
                // it again.
                if (!force) {
                    dialog.dismiss();
                }
            }
        });
    }
}
