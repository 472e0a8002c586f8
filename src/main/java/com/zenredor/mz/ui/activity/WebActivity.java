package com.zenredor.mz.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenredor.commonlibrary.BaseActivity;
import com.zenredor.commonlibrary.utils.ToastUtils;
import com.zenredor.commonlibrary.utils.LogUtils;
import com.zenredor.commonlibrary.utils.KeyboardUtils;
import com.zenredor.commonlibrary.widget.refreshlayout.util.DensityUtil;
import com.zenredor.mz.R;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;

public class WebActivity extends BaseActivity {

    /**
     * These fields are filled by WebActivity_ViewBinding and nulled again by its unbind.
     */
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.pb_progress)
    ProgressBar pbProgress;
    @BindView(R.id.web_content)
    WebView webContent;

    private String url;

    /**
     * The URL travels under the "data" key, which initData reads back.
     */
    public static void start(Activity context, String url) {
        context.startActivity(new Intent(context, WebActivity.class).putExtra("data", url));
    }

    @Override
    public void onEvent(Object event) {

    }

    @Override
    protected boolean useButterKnife() {
        return true;
    }

    @Override
    protected boolean useEventBus() {
        return false;
    }

    @Override
    protected boolean useImmersive() {
        return false;
    }

    @Override
    protected boolean needLoadingView() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected void initView() {
        initWebSettings();
    }

    @Override
    protected void initData() {
        // Read here rather than in initView, so the settings and clients configured there already
        // apply to this load.
        url = getIntent().getStringExtra("data");
        LogUtils.log("initData:url " + url);
        // Single-column layout is applied on top of the wide viewport enabled in initWebSettings.
        webContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webContent.loadUrl(url);
    }

    @Override
    public void reload() {
    }

    private void initWebSettings() {
        WebSettings settings = webContent.getSettings();
        settings.setAllowFileAccess(true);
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // LOAD_NO_CACHE makes every load fetch from the network, including a reload after an
        // error.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, a page may not load http subresources into an https page;
            // older versions keep the WebView default.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        pbProgress = (ProgressBar) findView(R.id.pb_progress);

        webContent.setWebChromeClient(new WebChromeClientImpl(this));
        webContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On Lollipop and later this older callback returns at once and the request-based
                // overload below handles errors, so the prompt is not shown twice.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    return;
                }
                showError("加载失败，点击重新加载", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        webContent.reload();
                    }
                });
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures show the reload prompt; a failed image or script leaves
                // the page as it is.
                if (request.isForMainFrame())
                    showError("加载失败，点击重新加载", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            webContent.reload();
                        }
                    });
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    if (url.startsWith("intent://")) {
                        // intent 协议的处理
                        try {
                            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                intent.setSelector(null);
                            }
                            // When no activity can handle the intent, the link is still consumed
                            // and the WebView stays on the current page.
                            if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                                startActivityIfNeeded(intent, -1);
                            }
                            return true;
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                    // Any scheme that does not start with "http" is opened as ACTION_VIEW.
                    // Example: a tel: link opens the dialer, while an unhandled scheme throws and
                    // shows the not-installed toast.
                    if (!url.startsWith("http")) {
                        LogUtils.e("yxx", "处理自定义scheme-->" + url);
                        try {
                            final Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(url));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                        } catch (Exception e) {
                            //防止没有安装的情况
                            e.printStackTrace();
                            ToastUtils.show("您所打开的第三方App未安装！");
                        }
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // http and https URLs reach the default, which lets the WebView load them itself.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Loading is stopped before the WebView is destroyed; the view must not be used after
        // this.
        webContent.stopLoading();
        webContent.destroy();
        super.onDestroy();
    }

    /**
     * Back closes this screen outright rather than going back through the WebView's history.
     */
    @OnClick(R.id.tv_back)
    public void onViewClicked() {
        finish();
    }

    /**
     * An inner class, so the progress and title callbacks reach the activity's members directly.
     * Dialogs get their context from the weak reference.
     */
    private class WebChromeClientImpl extends WebChromeClient {
        private WeakReference<Context> activityRef;

        public WebChromeClientImpl(Context context) {
            activityRef = new WeakReference<>(context);
        }

        @Override
        public boolean onJsAlert(WebView webView, String url, String message, final JsResult result) {

            // The dialog is built on the activity context. Because it is not cancelable, only the
            // OK button closes it and confirms result.
            AlertDialog.Builder alert = new AlertDialog.Builder(activityRef.get());

            alert.setMessage(message);
            alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            });
            alert.setCancelable(false);
            alert.create();
            if (!((WebActivity) activityRef.get()).isFinishing()) {
                alert.show();
            }
            // Returning true tells the WebView that this client handles the alert.
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView webView, String url, String message, final JsResult result) {

            AlertDialog.Builder alert = new AlertDialog.Builder(activityRef.get());

            alert.setMessage(message);
            // Cancel makes the page's confirm() return false; OK makes it return true.
            alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel();
                }
            });
            alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            });
            alert.setCancelable(false);
            alert.create();
            if (!((WebActivity) activityRef.get()).isFinishing()) {
                alert.show();
            }
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, final JsPromptResult result) {

            final WebActivity activity = (WebActivity) activityRef.get();
            AlertDialog.Builder alert = new AlertDialog.Builder(activityRef.get());
            alert.setTitle(message);
            // The text field is pre-filled with the page's default value and padded 20 dp on each
            // side, converted to pixels for the screen density.
            final EditText editText = new EditText(activityRef.get());
            editText.setPadding(DensityUtil.dp2px(activityRef.get(), 20.0F), 0, DensityUtil.dp2px(activityRef.get(), 20.0F), 0);
            alert.setView(editText);
            editText.setText(defaultValue);

            alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The keyboard is hidden before the text is returned, so it does not stay up
                    // after the dialog closes.
                    KeyboardUtils.hideKeyboard(activity);
                    result.confirm(editText.getText().toString());
                }
            })
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    result.cancel();
                                }
                            });
            alert.setCancelable(false);
            alert.create();
            if (!activity.isFinishing()) {
                alert.show();
            }
            return true;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            final WebActivity activity = (WebActivity) activityRef.get();
            // With no live activity the request is denied and retain=false, so the choice is not
            // remembered and the page may ask again.
            if (activity == null || activity.isFinishing()) {
                callback.invoke(origin, false, false);
                return;
            }
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setMessage(origin + " 请求获取您的位置信息");
            alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Grants access for this request only; retain=false means the choice is not
                    // remembered.
                    callback.invoke(origin, true, false);
                }
            });
            alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.invoke(origin, false, false);
                }
            });
            alert.setCancelable(false);
            alert.create();
            alert.show();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            LogUtils.e("jc", newProgress + "");
            // 100 means the load is complete and the bar hides. Any lower value shows the bar and
            // sets it; e.g. 40 shows the bar at 40.
            if (newProgress == 100) {
                if (pbProgress != null) {
                    pbProgress.setVisibility(View.GONE);
                }
            } else {
                if (pbProgress != null) {
                    pbProgress.setVisibility(View.VISIBLE);
                    pbProgress.setProgress(newProgress);
                }
            }
            super.onProgressChanged(view, newProgress);
        }

        /**
         * when web page title changed.
         *
         * @param view  WebView
         * @param title title
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Empty titles are ignored, so the bar keeps its previous text.
            if (!isFinishing() && !TextUtils.isEmpty(title)) {
                ((TextView) findView(R.id.tv_title)).setText(title);
            }
        }
    }

}
