/*
 * onCreate runs a fixed order: window flags before super.onCreate, the login gate, the layout,
 * ButterKnife binding, status bar styling, and only then the subclass's initView() and initData().
 * The loading dialog and the error overlay are held in fields and reused. onDestroy tears down the
 * disposables, the dialog and the binding together.
 */
package com.zenredor.commonlibrary;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenredor.commonlibrary.utils.ToastUtils;
import com.zenredor.commonlibrary.utils.sp.SpUtils;
import com.zenredor.commonlibrary.widget.status.StatusBarUtils;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base of every screen: inflates getLayoutId(), then calls initView() and initData(). The hooks
 * below switch the screen's own behaviour on; requests are disposed with the screen.
 */
public abstract class BaseActivity extends AppCompatActivity {
    public static final String ERROR_MESSAGE = "网络异常，点击重试";

    private final CompositeDisposable disposables = new CompositeDisposable();
    private Unbinder unbinder;
    /**
     * Made on first use and then reused for every later showLoading call.
     */
    private ProgressDialog loadingDialog;
    /**
     * The error overlay now on screen, or null; at most one is shown at a time.
     */
    private View errorView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        if (isFullScreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        // A token that is absent or empty counts as logged out. The screen is then finished before
        // setContentView, so initView() and initData() never run and unbinder stays null.
        if (needLogin() && TextUtils.isEmpty(SpUtils.getString("token", ""))) {
            ToastUtils.show("请先登录");
            finish();
            return;
        }
        setContentView(getLayoutId());
        // Binding must follow setContentView, since it looks up views in the inflated layout.
        if (useButterKnife()) {
            unbinder = ButterKnife.bind(this);
        }
        // Passing null offsets no view, so the content draws under the status bar unless the
        // layout pads itself.
        if (useImmersive()) {
            StatusBarUtils.setTransparentForView(this, null);
        }
        // Runs after the immersive step, so when both hooks are on, this colour replaces the
        // transparent one.
        if (useStatusBarColor()) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
        if (isLightStatusBar()) {
            View decor = getWindow().getDecorView();
            // ORs in the flag so the layout flags set by the immersive step are kept.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        initView();
        initData();
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    protected boolean isFullScreen() {
        return false;
    }

    protected boolean useButterKnife() {
        return true;
    }

    protected boolean useEventBus() {
        return false;
    }

    protected boolean useImmersive() {
        return false;
    }

    protected boolean needLoadingView() {
        return false;
    }

    protected boolean hasTitleBar() {
        return false;
    }

    protected boolean useSwipeBack() {
        return false;
    }

    protected boolean needLogin() {
        return false;
    }

    protected boolean isLightStatusBar() {
        return false;
    }

    protected boolean useStatusBarColor() {
        return false;
    }

    public void reload() {
    }

    public void onEvent(Object event) {
    }

    public void onResult(Object result) {
    }

    public void showData(Object data) {
    }

    public void showEmpty() {
    }

    public void onLoadComplete() {
    }

    public View findView(int id) {
        return findViewById(id);
    }

    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    public void showLoading() {
        showLoading("");
    }

    public void showLoading(String message) {
        // Nothing is shown for a screen that is already finishing, whose window is on its way out.
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            // Not cancelable, so only hideLoading() removes it.
            loadingDialog.setCancelable(false);
        }
        // A null or empty message falls back to the default loading text.
        loadingDialog.setMessage(TextUtils.isEmpty(message) ? "加载中..." : message);
        loadingDialog.show();
    }

    public void showProgress(String message) {
        showLoading(message);
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showError(Throwable throwable, View.OnClickListener retryListener) {
        showError(ERROR_MESSAGE, retryListener);
    }

    /**
     * Covers the screen's content with the message; tapping it removes it and calls the listener.
     */
    public void showError(String message, final View.OnClickListener retryListener) {
        // Hides the loading dialog first so it does not stay above the error overlay.
        hideLoading();
        final FrameLayout content = (FrameLayout) findViewById(android.R.id.content);
        // Drops an earlier overlay so repeated errors do not stack.
        if (errorView != null) {
            content.removeView(errorView);
        }
        TextView view = new TextView(this);
        view.setText(message);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(0xFFFFFFFF);
        // Clickable and opaque, so it hides the content below and takes every tap until the retry.
        view.setClickable(true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay removes itself before the listener runs, so a retry that fails again
                // can show a new one.
                content.removeView(v);
                errorView = null;
                if (retryListener != null) {
                    retryListener.onClick(v);
                }
            }
        });
        errorView = view;
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onDestroy() {
        // dispose() also disposes anything added afterwards at once, which suits a screen that is
        // going away.
        disposables.dispose();
        hideLoading();
        // Null when binding was switched off or the login gate finished the screen early.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroy();
    }
}
