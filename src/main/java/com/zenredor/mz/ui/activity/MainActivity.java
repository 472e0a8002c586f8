/*
 * Hosts the three-tab main screen and its start-up checks. Each tab's fragment is added to one
 * container on first use and later shown or hidden in a single transaction. currentPage records
 * the visible tab, so repeat taps do nothing and the index survives saved state. Each resume hands
 * long clipboard text to an invite helper, clears the clipboard, and fetches the app config to
 * offer an optional or forced update. With a stored login flag and token it fetches user info
 * once, then either saves the invite code and avatar or sends the user back to LoginActivity. Back
 * must be pressed twice within two seconds to exit.
 */
package com.zenredor.mz.ui.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.zenredor.commonlibrary.CommonLibrary;
import com.zenredor.commonlibrary.BaseActivity;
import com.zenredor.commonlibrary.utils.AppUtils;
import com.zenredor.commonlibrary.utils.LogUtils;
import com.zenredor.commonlibrary.utils.ToastUtils;
import com.zenredor.commonlibrary.utils.sp.SpUtils;
import com.zenredor.commonlibrary.widget.status.StatusBarUtils;
import com.zenredor.mz.ApiService;
import com.zenredor.mz.App;
import com.zenredor.mz.R;
import com.zenredor.mz.ui.fragment.ClassifyFragment;
import com.zenredor.mz.ui.fragment.HomeFragment;
import com.zenredor.mz.ui.fragment.MineFragment;
import com.zenredor.mz.utils.update.AppUpdater;
import com.zenredor.mz.view.ClipboardInviteHelper;

import java.util.Map;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Uses ButterKnife for the tab views and the tab click handler, so useButterKnife returns true and
 * the layout must contain every bound id.
 */
public class MainActivity extends BaseActivity {
    @BindView(R.id.iv_home)
    ImageView ivHome;
    @BindView(R.id.tv_home)
    TextView tvHome;
    @BindView(R.id.iv_classify)
    ImageView ivClassify;
    @BindView(R.id.tv_classify)
    TextView tvClassify;
    @BindView(R.id.iv_mine)
    ImageView ivMine;
    @BindView(R.id.tv_mine)
    TextView tvMine;
    /**
     * 首页
     **/
    private HomeFragment homeFragment;
    /**
     * 分类
     **/
    private ClassifyFragment classifyFragment;
    /**
     * 我的
     **/
    private MineFragment mineFragment;
    /**
     * 碎片管理器
     **/
    private FragmentManager fragmentManager;
    /**
     * Holds the transaction last begun by a show method. Each show method creates and commits its
     * own transaction, so this field carries nothing between calls.
     */
    private FragmentTransaction transaction;
    /**
     * Index of the visible tab: 0 home, 1 classify, 2 mine, and -1 before any tab is shown.
     */
    private int currentPage = -1;
    /**
     * Bundle key under which currentPage is saved and read back.
     */
    private static final String PAGE_KEY = "CURRENT_PAGE";
    /**
     * 剪贴板助手
     */
    private ClipboardInviteHelper clipboardHelper;
    /**
     * 确认退出
     */
    private boolean exitPending;
    /**
     * Bound to the looper of the thread that constructs the activity, and used only to reset
     * exitPending after a delay.
     */
    private Handler handler = new Handler();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }


    @Override
    public void onResult(final Object result) {

    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    @Override
    protected boolean useButterKnife() {
        return true;
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected boolean useEventBus() {
        return false;
    }

    @Override
    protected void initView() {
        StatusBarUtils.setTranslucentForView(this, 0, null);
        fragmentManager = getSupportFragmentManager();
        // After a recreate, the fragment manager may already hold restored fragments that the
        // fields no longer point to. Removing them first keeps them from stacking under the new
        // instances in the container.
        for (Fragment restored : fragmentManager.getFragments()) {
            fragmentManager.beginTransaction().remove(restored).commit();
        }
        // Home is shown first here, and onRestoreInstanceState can then switch to the saved tab.
        showHomeTab();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 检查剪切板内容
        ClipboardManager manager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        CharSequence content = manager.getText();
        // Only text of at least 15 characters is handed on. A 10-character copy, for example, is
        // ignored and left on the clipboard.
        if (!TextUtils.isEmpty(content) && content.length() >= 15) {
            clipboardHelper.handle("" + content);
            // The clipboard is cleared after handling, so the same content is not processed again
            // on the next resume.
            manager.setText(null);
        }
        // 请求检查更新
        checkAppUpdate();
    }


    /**
     * 检查更新
     */
    private void checkAppUpdate() {
        // Runs on every resume without a loading view, and errors are ignored, so a failed config
        // request leaves the screen unchanged.
        App
                .getInstance()
                .getApiManager()
                .create(ApiService.class)
                .getAppConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {

                    @Override
                    public void onSubscribe(final Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(final Object objectResult) {
                        // This response is cast to a fastjson JSONObject, unlike the other
                        // requests in this screen, which read it as a Map.
                        JSONObject configResult = (JSONObject) objectResult;
                        if (configResult.getString("code").equals("99")) {
                            int currentVersionCode = AppUtils.getVersionCode(getApplicationContext());
                            JSONObject appConfig = configResult.getJSONObject("data");
                            // The image URL is stored before the version checks, so it is saved
                            // whether or not an update is offered.
                            SpUtils.put("flImg_url", appConfig.getString("flImgUrl"));
                            int updateVersionCode = appConfig.getInteger("androidVersion");
                            // The forced check comes first. With minimum 6 and latest 8, current 5
                            // gets the forced dialog, current 7 gets the optional one, and current
                            // 8 gets nothing.
                            if (currentVersionCode < appConfig.getInteger("minAndroidVersion")) {
                                // 强制更新
                                AppUpdater.showUpdate(MainActivity.this,
                                        appConfig.getString("content"),
                                        "https://downloads.example/app-release.apk",
                                        true);
                            } else if (currentVersionCode < updateVersionCode) {
                                // 普通更新
                                AppUpdater.showUpdate(MainActivity.this,
                                        appConfig.getString("content"),
                                        "https://downloads.example/app-release.apk",
                                        false);
                            }
                        } else {
                            ToastUtils.show("" + configResult.get("msg"));
                        }
                    }

                    @Override
                    public void onError(final Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    protected void initData() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        // onResume uses this helper, so it must be created before the first onResume.
        clipboardHelper = new ClipboardInviteHelper(this);
        final boolean isLogin = SpUtils.getBoolean("islogin");
        final String token = SpUtils.getString("token", "");
        // User info is fetched only when the login flag is set and a non-empty token is stored, so
        // a token cleared by logout skips the call.
        if (isLogin && !TextUtils.isEmpty(token)) {
            checkLoginStatus();
        }
    }

    @Override
    public void reload() {

    }

    /**
     * Each tab layout maps to its show method, and tapping the tab already showing does nothing
     * because of the currentPage guard.
     */
    @OnClick({R.id.ll_home, R.id.ll_classify, R.id.ll_mine})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_home:
                showHomeTab();
                break;
            case R.id.ll_classify:
                showClassifyTab();
                break;
            case R.id.ll_mine:
                showMineTab();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtils.d("jc", "onSaveInstanceState");
        // Only the tab index is saved, because initView discards the restored fragments anyway.
        outState.putInt(PAGE_KEY, currentPage);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        LogUtils.d("jc", "onRestoreInstanceState");
        int page = savedInstanceState.getInt(PAGE_KEY, -1);
        // -1 means no tab was saved. Any other value outside 0–2 falls to the default branch and
        // leaves home showing.
        if (page != -1) {
            LogUtils.d("jc", "current page:" + page);
            switch (page) {
                case 0:
                    showHomeTab();
                    break;

                case 1:
                    showClassifyTab();
                    break;

                case 2:
                    showMineTab();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 首页
     */
    private void showHomeTab() {
        if (currentPage == 0) {
            return;
        }
        // Hiding the others and showing this one go into one transaction, so the switch commits as
        // a single change.
        transaction = fragmentManager.beginTransaction();
        hideAllFragments(transaction);

        // The fragment is created and added only on first selection. Later selections show the
        // existing instance, which keeps its state.
        if (homeFragment == null) {
            homeFragment = new HomeFragment();
            transaction.add(R.id.content, homeFragment);
        } else {
            transaction.show(homeFragment);
        }
        transaction.commit();

        // The icons and text colours for all three tabs are set by hand, so adding a tab means
        // updating every show method.
        ivHome.setImageResource(R.mipmap.icon_home_pre);
        tvHome.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
        ivClassify.setImageResource(R.mipmap.icon_fenlei_def);
        tvClassify.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGray));
        ivMine.setImageResource(R.mipmap.icon_wo_def);
        tvMine.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGray));
        currentPage = 0;
    }

    /**
     * 分类
     */
    public void showClassifyTab() {
        // The only public show method, so it can be called from outside this activity; otherwise
        // it follows the same steps as showHomeTab.
        if (currentPage == 1) {
            return;
        }
        transaction = fragmentManager.beginTransaction();
        hideAllFragments(transaction);

        if (classifyFragment == null) {
            classifyFragment = new ClassifyFragment();
            transaction.add(R.id.content, classifyFragment);
        } else {
            transaction.show(classifyFragment);
        }
        transaction.commit();

        ivHome.setImageResource(R.mipmap.icon_home_def);
        tvHome.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGray));
        ivClassify.setImageResource(R.mipmap.icon_fenlei_pre);
        tvClassify.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
        ivMine.setImageResource(R.mipmap.icon_wo_def);
        tvMine.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGray));
        currentPage = 1;
    }


    /**
     * 我的
     */
    private void showMineTab() {
        if (currentPage == 2) {
            return;
        }
        transaction = fragmentManager.beginTransaction();
        hideAllFragments(transaction);

        if (mineFragment == null) {
            mineFragment = new MineFragment();
            transaction.add(R.id.content, mineFragment);
        } else {
            transaction.show(mineFragment);
        }
        transaction.commit();

        ivHome.setImageResource(R.mipmap.icon_home_def);
        tvHome.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGray));
        ivClassify.setImageResource(R.mipmap.icon_fenlei_def);
        tvClassify.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGray));
        ivMine.setImageResource(R.mipmap.icon_wo_pre);
        tvMine.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
        currentPage = 2;
    }
    /**
     * 隐藏所有fragment
     *
     * @param transaction 事务对象
     */
    private void hideAllFragments(final FragmentTransaction transaction) {
        // Fragments not yet created are null and are skipped, so only tabs already shown get
        // hidden.
        if (homeFragment != null) {
            transaction.hide(homeFragment);
        }
        if (classifyFragment != null) {
            transaction.hide(classifyFragment);
        }
        if (mineFragment != null) {
            transaction.hide(mineFragment);
        }
    }

    @Override
    public void onBackPressed() {
        // The first press sets exitPending and shows a toast. A second press within 2 000 ms
        // exits; otherwise the delayed runnable resets the flag and the next press starts over.
        if (exitPending) {
            // Exits through the common library's activity stack rather than just finishing this
            // activity.
            CommonLibrary.getManager().getActivityStack().exitApp();
        } else {
            ToastUtils.show("再按一次退出键退出");
            exitPending = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        }
    }

    /**
     * 检查登录状态
     */
    private void checkLoginStatus() {
        App.getInstance()
                .getApiManager()
                .create(ApiService.class)
                .getUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(final Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(final Object objectResult) {
                        Map<String, Object> result = (Map<String, Object>) objectResult;
                        // Because of "" +, a missing code becomes "null" and falls to the final
                        // toast branch.
                        String code = "" + result.get("code");
                        if (code.equals("99")) {
                            // 请求成功
                            saveUserInfo(result);
                        } else if (code.equals("1002")) {
                            // 需要重新登录
                            ToastUtils.show("" + result.get("msg"));
                            // Starts from the activity currently on top of the stack with logout
                            // set to true, so LoginActivity clears the stored token. This activity
                            // itself is not finished.
                            startActivity(new Intent(CommonLibrary.getManager().getActivityStack().currentActivity(), LoginActivity.class)
                                    .putExtra("logout", true));
                        } else {
                            ToastUtils.show("" + result.get("msg"));
                        }
                    }

                    @Override
                    public void onError(final Throwable e) {
                        // The retry repeats the whole user-info request.
                        showError(e, new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                checkLoginStatus();
                            }
                        });
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 保存用户信息
     *
     * @param result 结果
     */
    private void saveUserInfo(final Map<String, Object> result) {
        // On success, data must be present. A missing inviteCode or avatar is stored as the text
        // "null".
        Map<String, Object> data = (Map<String, Object>) result.get("data");
        SpUtils.put("invite_code", "" + data.get("inviteCode"));
        SpUtils.put("user_head_img", "" + data.get("avatar"));
    }
}
