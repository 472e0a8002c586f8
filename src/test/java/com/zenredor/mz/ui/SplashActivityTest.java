/*
 * Robolectric tests for the splash screen: which services it starts, the image it shows, where it
 * goes after about two seconds, and how it handles missing runtime permissions. With both
 * permissions granted it starts the push service and the intent service at once and then opens
 * login or main, chosen by whether a token is stored. Without them it asks for both, starts only
 * the intent service, and waits for the answer; even a refusal starts the push service and moves
 * on two seconds later. app records started services and grants permissions for the whole test.
 */
package com.zenredor.mz.ui;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.zenredor.commonlibrary.utils.sp.SpUtils;
import com.zenredor.mz.R;
import com.zenredor.mz.service.GeTuiIntentService;
import com.zenredor.mz.service.GeTuiPushService;
import com.zenredor.mz.ui.activity.LoginActivity;
import com.zenredor.mz.ui.activity.MainActivity;
import com.zenredor.mz.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * The two runtime permissions, in the order the screen is expected to request them.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    @Test
    public void withPermissionsStartsPushAndOpensLoginWithoutToken() {
        // Granting both before setup lets the screen skip the request and start both services at
        // once.
        app.grantPermissions(PERMISSIONS);
        // The stored mobile must reach the login screen's phone field.
        SpUtils.put("user_mobile", "13912345678");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals(GeTuiPushService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        assertEquals(GeTuiIntentService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        ImageView image = splash.findViewById(R.id.iv);
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());

        // Nothing is started after 1.9 seconds, and login has been started by 2.1 seconds, when
        // the splash also finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals("登录", ((TextView) login.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("13912345678", ((EditText) login.findViewById(R.id.et_phone)).getText().toString());
    }

    @Test
    public void withTokenOpensMain() {
        app.grantPermissions(PERMISSIONS);
        // A stored token sends the splash to MainActivity instead of login.
        SpUtils.put("token", "stored-token");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutPermissionsAsksForBothThenGoesOnEvenWhenRefused() {
        // The screen asks the package manager, which grants what the installed package requests.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Reinstalls the app's package info with only INTERNET requested and granted, so the two
        // runtime permissions count as not granted.
        PackageInfo info = shadowOf(pm).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        info.requestedPermissions = new String[]{Manifest.permission.INTERNET};
        info.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(pm).installPackage(info);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // The request uses code 1, asks for both permissions, and shows as a started activity with
        // the system request action.
        assertEquals(1, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
        // Before the answer only the intent service has started.
        assertEquals(GeTuiIntentService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        assertNull(app.getNextStartedService());
        // While the answer is pending the screen stays put, even after 3 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Even with both permissions refused, the push service starts and login opens 2 seconds
        // later.
        splash.onRequestPermissionsResult(1, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(GeTuiPushService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
