/*
 * Shows a full-screen splash image, starts push service setup, and then forwards to the login or
 * main screen. initData either requests the storage and phone-state permissions, or initializes
 * push directly and sends message 1 to the handler. onRequestPermissionsResult does the same
 * initialization and sends the same message whatever the user chose. The handler waits two
 * seconds, starts LoginActivity when no saved token exists and MainActivity otherwise, and
 * finishes this screen. onDestroy cancels pending handler work and recycles the decoded bitmap.
 */
package com.zenredor.mz.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;

import com.igexin.sdk.PushManager;
import com.zenredor.commonlibrary.BaseActivity;
import com.zenredor.commonlibrary.utils.sp.SpUtils;
import com.zenredor.commonlibrary.utils.LogUtils;
import com.zenredor.commonlibrary.utils.BitmapUtils;
import com.zenredor.mz.R;
import com.zenredor.mz.service.GeTuiIntentService;
import com.zenredor.mz.service.GeTuiPushService;

import java.io.File;
import java.lang.ref.WeakReference;

public class SplashActivity extends BaseActivity {
    private static final String TAG = "SplashActivity";

    private ImageView splashImage;

    private int defaultWidth = 100;
    private int defaultHeight = 200;

    private Bitmap splashBitmap;
    /**
     * The handler holds the activity only through a weak reference, so a pending delayed message
     * does not keep a destroyed activity reachable.
     */
    private SplashHandler handler = new SplashHandler(this);
    private final int mode = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Hides the status bar. The flag is set ahead of super.onCreate so it is in place before
        // the base class runs its setup.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        splashImage = (ImageView) findView(R.id.iv);
        // The decoded bitmap is kept in a field so onDestroy can recycle it.
        splashBitmap = BitmapUtils.decodeResource(R.mipmap.splash_bg);
        splashImage.setImageBitmap(splashBitmap);//设置引导图背景
    }

    @Override
    protected void initData() {
        PackageManager pkgManager = getPackageManager();
        // Both rights are checked against this package's own grants.
        boolean writeRights = pkgManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getPackageName()) == PackageManager.PERMISSION_GRANTED;
        boolean readPhoneRights = pkgManager.checkPermission(Manifest.permission.READ_PHONE_STATE, getPackageName()) == PackageManager.PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !writeRights || !readPhoneRights) {
            // No navigation message is sent on this path; onRequestPermissionsResult sends it once
            // the user answers, so the splash stays up until then.
            requestStoragePermissions();
        } else {
            PushManager.getInstance().initialize(this.getApplicationContext(), GeTuiPushService.class);
            handler.sendEmptyMessage(1);
        }
        // Runs on both paths, so the intent service is registered even when initialize only runs
        // after the permission answer.
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), GeTuiIntentService.class);
        // Only logs whether the native push library file is present; the result does not change
        // the flow.
        File file = new File(this.getApplicationInfo().nativeLibraryDir + File.separator + "libgetuiext3.so");
        LogUtils.e("jc", "libgetuiext3.so exist = " + file.exists());
    }

    @Override
    public void onEvent(Object event) {
    }

    @Override
    protected boolean useButterKnife() {
        return false;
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
        return R.layout.activity_splash;
    }

    @Override
    public void reload() {

    }

    @Override
    protected void onDestroy() {
        // Passing null removes every callback and message, which cancels the two-second forward,
        // so a splash closed early does not start another screen.
        handler.removeCallbacksAndMessages(null);
        if (splashBitmap != null) {
            // Recycled only after the handler work is cleared; the ImageView must not draw this
            // bitmap afterwards.
            splashBitmap.recycle();
            splashBitmap = null;
        }
        super.onDestroy();
    }

    private void requestStoragePermissions() {
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE};
        // Request code 1 is the case that onRequestPermissionsResult matches on.
        ActivityCompat.requestPermissions(this, permissions, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Expects both grants in the order requested; the length check also rejects an
                // empty result array.
                if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    PushManager.getInstance().initialize(this.getApplicationContext(), GeTuiPushService.class);
                    handler.sendEmptyMessage(1);
                } else {
                    Log.e("jc", "We highly recommend that you need to grant the special permissions before initializing the SDK, otherwise some"
                            + " functions will not work");
                    PushManager.getInstance().initialize(this.getApplicationContext(), GeTuiPushService.class);
                    handler.sendEmptyMessage(1);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Static, so it holds no implicit reference to the activity. The constructor receives the
     * activity as a Context, and the runnable casts it back.
     */
    private static class SplashHandler extends Handler {

        private WeakReference<Context> activityRef;

        public SplashHandler(Context context) {
            activityRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The delay is posted on this same handler, so onDestroy's
                    // removeCallbacksAndMessages(null) cancels it. Example: message 1 handled at
                    // time 0 means the runnable fires at 2000 ms, unless the activity was
                    // destroyed first.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SplashActivity activity = (SplashActivity) activityRef.get();
                            // The empty default means a missing token and an empty stored token
                            // both route to LoginActivity.
                            String token = SpUtils.getString("token", "");
                            // If the activity has already been collected, nothing is started.
                            if (activity != null) {
                                activity.startActivity(new Intent(activity, TextUtils.isEmpty(token) ? LoginActivity.class : MainActivity.class));
                                activity.finish();
                            }
                        }
                    }, 2000L);
                    break;
            }
        }

    }

}
