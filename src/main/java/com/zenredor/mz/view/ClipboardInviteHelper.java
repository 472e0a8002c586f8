/*
 * Builds the app's two-button confirm dialogs on one activity: contacting service in QQ, opening a
 * link in WebActivity, and confirming an inviter, whose confirmation is reported through
 * OnConfirmListener. All three go through confirm(), which adds 确定 and 取消 and shows nothing once
 * the activity is finishing. handle() scans text for the first http or https link and offers it
 * with show(url).
 */
package com.zenredor.mz.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenredor.commonlibrary.CommonLibrary;
import com.zenredor.commonlibrary.utils.AppUtils;
import com.zenredor.commonlibrary.utils.image.config.ImageConfig;
import com.zenredor.mz.R;
import com.zenredor.mz.ui.activity.WebActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's confirm dialogs: contact service in QQ, open a link, and confirm a chosen inviter.
 */
public class ClipboardInviteHelper {
    private static final Pattern LINK = Pattern.compile("https?://[^\\s\"'<>，。）)]+");

    private final Activity activity;
    private OnConfirmListener onConfirmListener;

    public ClipboardInviteHelper(Activity activity) {
        this.activity = activity;
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        onConfirmListener = listener;
    }

    /**
     * Contact service: confirming opens QQ.
     */
    public void show() {
        confirm(new AlertDialog.Builder(activity).setTitle("联系客服").setMessage("即将打开QQ联系客服"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils.openQQ(activity);
                    }
                });
    }

    /**
     * Offers a link; confirming opens it in the in-app browser.
     */
    public void show(final String url) {
        confirm(new AlertDialog.Builder(activity).setTitle("提示").setMessage("是否打开以下链接？\n" + url),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        WebActivity.start(activity, url);
                    }
                });
    }

    /**
     * Shows the chosen inviter; confirming calls the OnConfirmListener.
     */
    public void show(String avatar, String nickName, String fansNum) {
        // Reuses the inviter row layout so the dialog looks like the list row; it is inflated
        // without a parent because the dialog takes it as its view.
        View view = activity.getLayoutInflater().inflate(R.layout.item_select_invite, null, false);
        CommonLibrary.getManager().getImageLoader().loadImage(activity, (ImageView) view.findViewById(R.id.iv_avatar), avatar,
                ImageConfig.builder().placeholder(R.mipmap.head).build());
        ((TextView) view.findViewById(R.id.tv_nickname)).setText(nickName);
        ((TextView) view.findViewById(R.id.tv_fans)).setText("粉丝 " + fansNum);
        confirm(new AlertDialog.Builder(activity).setTitle("确认邀请人").setView(view),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no listener set, confirming only closes the dialog.
                        if (onConfirmListener != null) {
                            onConfirmListener.onConfirm();
                        }
                    }
                });
    }

    /**
     * Copied text: a link in it is offered with show(url); other text is left alone.
     */
    public void handle(String content) {
        Matcher matcher = LINK.matcher(content);
        // Only the first link is offered; text with none shows no dialog.
        if (matcher.find()) {
            show(matcher.group());
        }
    }

    private void confirm(AlertDialog.Builder builder, DialogInterface.OnClickListener onConfirm) {
        // A finishing activity's window can't host a new dialog, so nothing is shown then and the
        // action is skipped.
        if (activity.isFinishing()) {
            return;
        }
        // Cancel has no listener, so it only closes the dialog.
        builder.setPositiveButton("确定", onConfirm).setNegativeButton("取消", null).show();
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
