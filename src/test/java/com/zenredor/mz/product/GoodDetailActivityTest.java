/*
 * Robolectric tests of the product detail screen, and shared steps that ShareActivityTest reuses.
 * open() starts GoodDetailActivity for a product id the stub server knows; 1003 has a coupon and
 * 1004 has neither a coupon nor details. Most steps wait on visible texts or loaded images,
 * because content arrives from background requests. authorise() walks the promotion dialog and
 * then calls the server's auth path directly, so that later taps on coupon or share go ahead.
 * install() registers a launchable activity for a package, which lets a test switch between the
 * not-installed and installed cases.
 */
package com.zenredor.mz.product;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenredor.commonlibrary.utils.sp.SpUtils;
import com.zenredor.imagereview.ui.ImagePagerActivity;
import com.zenredor.mz.R;
import com.zenredor.mz.ui.activity.GoodDetailActivity;
import com.zenredor.mz.ui.activity.LoginActivity;
import com.zenredor.mz.ui.activity.ShareActivity;
import com.zenredor.mz.ui.activity.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import de.hdodenhof.circleimageview.CircleImageView;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static com.zenredor.mz.TestSupport.call;
import static com.zenredor.mz.TestSupport.clickText;
import static com.zenredor.mz.TestSupport.server;
import static com.zenredor.mz.TestSupport.signUpAndStore;
import static com.zenredor.mz.TestSupport.texts;
import static com.zenredor.mz.TestSupport.waitForStarted;
import static com.zenredor.mz.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoodDetailActivityTest {
    /**
     * The product id is passed as a long extra; the server is started first so the detail request
     * has somewhere to go.
     */
    static ActivityController<GoodDetailActivity> open(long id) {
        server();
        return Robolectric.buildActivity(GoodDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GoodDetailActivity.class).putExtra("productId", id)).setup();
    }

    static void shown(Activity a, String text) {
        waitUntil(() -> texts(a.getWindow().getDecorView()).contains(text));
    }

    /**
     * The resource id the image's drawable was created from, as recorded by Robolectric.
     */
    static int res(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    static void loaded(View image) { // fetched, not the placeholder
        waitUntil(() -> res(image) != R.mipmap.place);
    }

    /**
     * Moves the main looper's clock forward by ms and runs every task that falls due within that
     * time.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void tap(View v) { // then a frame passes, as between taps
        v.performClick();
        idle(20);
    }

    /**
     * Adds an activity named Main to the package with a launcher filter, so the app's check finds
     * the package as installed and launchable.
     */
    static void install(String pkg) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(pm.addActivityIfNotPresent(new ComponentName(pkg, "Main")).getComponentName(), launcher);
    }

    // confirms the promotion dialog, then opens its url as a browser would
    static void authorise(Activity a, int button) {
        // The latest dialog at this point is the loading dialog; it stops showing once the request
        // is done.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // auth url fetched
        tap(a.findViewById(button));
        // Waits specifically for an AlertDialog, because the loading dialog is not one.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent web = waitForStarted(a);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra("data");
        // Requests the auth/open part of the URL directly from the stub server, which records this
        // user as authorised. A URL without auth/open makes indexOf return -1 and substring throw.
        call("GET", url.substring(url.indexOf("auth/open")), null);
    }

    @Test
    public void showsProductBannerAndDetailImages() throws Exception {
        ActivityController<GoodDetailActivity> c = open(1003);
        GoodDetailActivity a = c.get();
        shown(a, "无线蓝牙耳机");
        // The full set of visible texts in layout order, including the coupon amount, the shop
        // name and the collapsed details header.
        assertEquals("[分享赚 ￥12.80, 领券购买, ￥99.00, 淘宝价￥199.00, 预估佣金:12.80元, 无线蓝牙耳机, ¥30, 已领券3120, 数码旗舰店, 商品详情, 返回]",
                texts(a.getWindow().getDecorView()).toString());
        CircleImageView shop = a.findViewById(R.id.iv_shop);
        loaded(shop);
        // Reads CircleImageView's private field to get the bitmap it actually draws.
        Field drawn = CircleImageView.class.getDeclaredField("mBitmap"); // what the view draws
        drawn.setAccessible(true);
        // The bitmap drawn must be the same object as the loaded drawable's bitmap, which shows
        // the circle view picked up the fetched image.
        assertSame(((BitmapDrawable) shop.getDrawable()).getBitmap(), drawn.get(shop));
        // The banner's first child is its pager and its second child holds one dot per page.
        ViewGroup banner = a.findViewById(R.id.banner), dots = (ViewGroup) banner.getChildAt(1);
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        assertEquals(4, pager.getAdapter().getCount());
        loaded(pager.getChildAt(0));
        int gold = R.drawable.circle_gold, half = R.drawable.circle_half_black;
        // Resource ids joined as strings compare both dots at once: the first dot is gold and the
        // last is half black.
        assertEquals(gold + "" + half, res(dots.getChildAt(0)) + "" + res(dots.getChildAt(3)));
        pager.getChildAt(1).performClick();
        Intent big = shadowOf(a).getNextStartedActivity();
        ViewGroup content = Robolectric.buildActivity(ImagePagerActivity.class, big).setup().get().findViewById(android.R.id.content);
        // The image viewer opens on the banner page that was tapped, here 1.
        assertEquals(1, ((ViewPager) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getCurrentItem());

        // After 3000 ms the banner has moved to page 1, the dots have followed, and the shop
        // image's fade-in has ended at full alpha.
        idle(3000);
        assertEquals(1f, shop.getAlpha(), 0f);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(half + "" + gold, res(dots.getChildAt(0)) + "" + res(dots.getChildAt(1)));
        // While paused the banner stays put even across 6000 ms; after resume it advances again
        // within 3000 ms.
        c.pause();
        idle(6000);
        assertEquals(1, pager.getCurrentItem());
        c.resume();
        idle(3000);
        assertEquals(2, pager.getCurrentItem());

        ViewGroup details = a.findViewById(R.id.recycler_detail);
        // Tapping the header expands the details into three images; tapping an image opens the
        // viewer at that image's position, and tapping the header again hides the list.
        tap(a.findViewById(R.id.ll_detail));
        assertEquals(3, details.getChildCount());
        loaded(details.getChildAt(2));
        details.getChildAt(2).performClick();
        big = shadowOf(a).getNextStartedActivity();
        assertEquals(2, big.getIntExtra("position", -1));
        tap(a.findViewById(R.id.ll_detail));
        assertEquals(View.GONE, details.getVisibility());
    }

    @Test
    public void withoutCouponDetailsOrToken() {
        GoodDetailActivity a = open(1004).get();
        shown(a, "暂无优惠券");
        tap(a.findViewById(R.id.ll_detail));
        assertEquals("暂无详情", ShadowToast.getTextOfLatestToast());
        // Without a login, both coupon and share show the login toast and open LoginActivity.
        for (int id : new int[]{R.id.tv_get_ticket, R.id.tv_share}) {
            // Clearing toasts first means the assertion reads only this tap's toast.
            ShadowToast.reset();
            tap(a.findViewById(id));
            assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
            assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        signUpAndStore(); // signed in after this screen loaded: the promotion dialog still gets the auth url
        authorise(a, R.id.tv_share);
        // Once authorised, share opens ShareActivity.
        tap(a.findViewById(R.id.tv_share));
        assertEquals(ShareActivity.class.getName(), waitForStarted(a).getComponent().getClassName());
    }

    @Test
    public void expiredLoginOpensLogin() {
        // A token the server rejects makes the detail screen send the user to login with logout
        // set.
        SpUtils.put("token", "expired");
        Intent login = waitForStarted(open(1003).get());
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("logout", false));
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedLoadOffersRetry() {
        GoodDetailActivity a;
        SpUtils.getString("token", ""); // loaded now, as waiting for it would clear the interrupt
        // The HTTP client fails requests on an interrupted thread.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.from(r -> new Thread(() -> {
            Thread.currentThread().interrupt();
            r.run();
        }).start()));
        try {
            a = open(1003).get();
            // The load fails, and the screen shows the retry text.
            shown(a, "网络异常，点击重试");
        } finally {
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
        // The normal scheduler is back in place, so tapping retry loads the product.
        clickText(a, "网络异常，点击重试");
        shown(a, "无线蓝牙耳机");
    }

    @Test
    public void couponNeedsAuthThenOpensTaobao() {
        signUpAndStore();
        GoodDetailActivity a = open(1003).get();
        shown(a, "无线蓝牙耳机");
        authorise(a, R.id.tv_get_ticket);
        tap(a.findViewById(R.id.tv_get_ticket));
        // Before the package is present, the app only shows a toast.
        waitUntil(() -> "请先安装淘宝".equals(ShadowToast.getTextOfLatestToast()));
        install("com.taobao.taobao");
        tap(a.findViewById(R.id.tv_get_ticket));
        Intent view = waitForStarted(a);
        // With the package present, the coupon link opens as a view intent aimed at that package.
        assertEquals("taobao://uland.example/coupon?id=1003", view.getDataString());
        assertEquals("com.taobao.taobao", view.getPackage());
        a = open(1004).get();
        shown(a, "暂无优惠券");
        tap(a.findViewById(R.id.tv_get_ticket));
        // A product without a coupon opens its item page instead.
        assertEquals("taobao://item.taobao.com/item.html?id=1004", waitForStarted(a).getDataString());
    }
}
