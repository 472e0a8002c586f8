/*
 * Robolectric tests of the main screen: tab switching, the home product list, double-back exit,
 * the update dialog driven by the server's config, the stored-login check, and the clipboard link
 * offer. Each test builds MainActivity through start(), which makes sure the shared stub server is
 * running first. Network answers arrive asynchronously, so the tests wait for them with waitUntil
 * and read the screen through TestSupport. Tests that change fields on the shared server put them
 * back in a finally block, so later tests see the server's defaults.
 */
package com.zenredor.mz.main;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenredor.commonlibrary.BaseActivity;
import com.zenredor.commonlibrary.utils.sp.SpUtils;
import com.zenredor.mz.R;
import com.zenredor.mz.ui.activity.AboutUsActivity;
import com.zenredor.mz.ui.activity.GoodDetailActivity;
import com.zenredor.mz.ui.activity.LoginActivity;
import com.zenredor.mz.ui.activity.MainActivity;
import com.zenredor.mz.ui.activity.WebActivity;
import com.zenredor.mz.ui.fragment.ClassifyFragment;
import com.zenredor.mz.ui.fragment.HomeFragment;
import com.zenredor.mz.ui.fragment.MineFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import stubserver.ApiStubServer;

import static android.os.Looper.getMainLooper;
import static com.zenredor.mz.TestSupport.call;
import static com.zenredor.mz.TestSupport.clickText;
import static com.zenredor.mz.TestSupport.server;
import static com.zenredor.mz.TestSupport.signUpAndStore;
import static com.zenredor.mz.TestSupport.texts;
import static com.zenredor.mz.TestSupport.waitForStarted;
import static com.zenredor.mz.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * One row per tab, in the same order as PAGES. The columns are the clickable container, the
     * icon, the label, the selected icon and the unselected icon; assertTab picks column 3 or
     * column 4 depending on whether that tab is the chosen one.
     */
    private static final int[][] TABS = {
            {R.id.ll_home, R.id.iv_home, R.id.tv_home, R.mipmap.icon_home_pre, R.mipmap.icon_home_def},
            {R.id.ll_classify, R.id.iv_classify, R.id.tv_classify, R.mipmap.icon_fenlei_pre, R.mipmap.icon_fenlei_def},
            {R.id.ll_mine, R.id.iv_mine, R.id.tv_mine, R.mipmap.icon_wo_pre, R.mipmap.icon_wo_def}};
    private static final Class<?>[] PAGES = {HomeFragment.class, ClassifyFragment.class, MineFragment.class};

    /**
     * The server must be up before setup(), because the activity starts its requests during
     * onCreate and onResume.
     */
    private static ActivityController<MainActivity> start() {
        server();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Runs only the tasks that are due now; the looper clock does not move.
     */
    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void tabsShowTheirPageIconAndColourAndSurviveRecreate() {
        ActivityController<MainActivity> main = start();
        assertTab(main.get(), 0);
        // The order 1, 2, 0, 1 covers moving forward, moving back to the first tab, and returning
        // to a page that was shown before.
        for (int tab : new int[]{1, 2, 0, 1}) {
            main.get().findViewById(TABS[tab][0]).performClick();
            assertTab(main.get(), tab);
        }
        // Recreating the activity rebuilds it from saved state; the classify tab must still be the
        // one shown.
        main.recreate();
        assertTab(main.get(), 1);
        main.get().findViewById(R.id.ll_home).performClick();
        assertTab(main.get(), 0);
    }

    private static void assertTab(MainActivity main, int chosen) {
        // Idling first lets pending fragment transactions commit before visibility is read.
        idle();
        int shown = 0;
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            // Every fragment attached to the manager must be visible exactly when its class is the
            // chosen page.
            assertEquals(page.getClass() == PAGES[chosen], page.isVisible());
            shown += page.isVisible() ? 1 : 0;
        }
        // Exactly one visible page, which also catches a second copy of a page added after
        // recreate.
        assertEquals(1, shown);
        for (int tab = 0; tab < 3; tab++) {
            ImageView icon = main.findViewById(TABS[tab][1]);
            // For chosen = 1, the classify icon must come from icon_fenlei_pre, while the home and
            // mine icons come from their _def images.
            assertEquals(TABS[tab][tab == chosen ? 3 : 4], shadowOf(icon.getDrawable()).getCreatedFromResId());
            int colour = main.getColor(tab == chosen ? R.color.colorPrimary : R.color.colorGray);
            assertEquals(colour, ((TextView) main.findViewById(TABS[tab][2])).getCurrentTextColor());
        }
    }

    @Test
    public void homeListsProductsPageByPageAndOpensOne() {
        MainActivity main = start().get();
        RecyclerView list = main.findViewById(R.id.recycler);
        // The first page of the list holds 10 products.
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
        // The test fetches the same two pages directly, so it has the expected data to compare
        // against the screen.
        JSONArray products = call("GET", "product/list?page=1", null).getJSONArray("data");
        products.addAll(call("GET", "product/list?page=2", null).getJSONArray("data"));
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        JSONObject product = products.getJSONObject(0);
        // A row shows exactly two texts in layout order: the title, then the buy price prefixed
        // with ￥.
        assertEquals(Arrays.asList(product.getString("title"), "￥" + product.getString("buyPrice")), texts(first));
        ImageView image = first.findViewById(R.id.iv_img);
        // The row first shows the place mipmap and switches once the product image has loaded.
        waitUntil(() -> shadowOf(image.getDrawable()).getCreatedFromResId() != R.mipmap.place);

        // Scrolls far past the end, so the list reaches its last row and asks for page 2.
        list.scrollBy(0, 100000);
        waitUntil(() -> list.getAdapter().getItemCount() == products.size());
        // With 10 items per page, position 12 is the third product of page 2; the idle lets layout
        // create its view holder.
        list.scrollToPosition(12);
        idle();
        list.findViewHolderForAdapterPosition(12).itemView.performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(GoodDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The product id is passed as a long extra.
        assertEquals(products.getJSONObject(12).getLongValue("productId"), detail.getLongExtra("productId", 0));
    }

    @Test
    public void backTwiceWithinTwoSecondsClosesTheApp() {
        MainActivity main = start().get();
        // A second open activity, used to check that exiting closes every activity and not only
        // the main screen.
        AboutUsActivity other = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        main.onBackPressed();
        assertEquals("再按一次退出键退出", ShadowToast.getTextOfLatestToast());
        // A press exactly 2000 ms after the first one no longer counts as a second press; it only
        // shows the prompt again.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // A press 1990 ms after the previous one falls inside the window and finishes the app.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1990));
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertTrue(other.isFinishing());
    }

    @Test
    public void resumeAsksTheConfigAndOffersUpdates() {
        ApiStubServer server = server();
        try {
            // A server version above the app's own makes the app offer an update, with the config
            // content as the dialog message.
            server.androidVersion = 2;
            server.configContent = "新版本说明";
            MainActivity main = start().get();
            waitUntil(() -> ShadowDialog.getLatestDialog() != null);
            AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("新版本说明", ((TextView) update.findViewById(android.R.id.message)).getText().toString());
            // The same config answer also stores flImgUrl under flImg_url.
            assertEquals(call("GET", "app/config", null).getJSONObject("data").getString("flImgUrl"), SpUtils.getString("flImg_url", ""));
            // An optional update can be dismissed.
            assertTrue(shadowOf(update).isCancelable());
            update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Intent apk = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, apk.getAction());
            assertEquals("https://downloads.example/app-release.apk", apk.getDataString());

            // Raising the minimum version makes the update required: the dialog cannot be
            // cancelled and its negative button is hidden.
            server.minAndroidVersion = 2;
            start();
            // Waits for a dialog other than the earlier one, so the forced dialog is known to be
            // new.
            waitUntil(() -> ShadowDialog.getLatestDialog() != update);
            AlertDialog forced = (AlertDialog) ShadowDialog.getLatestDialog();
            assertFalse(shadowOf(forced).isCancelable());
            assertNotEquals(View.VISIBLE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

            server.androidVersion = 1;
            server.minAndroidVersion = 1;
            // Clearing the stored image URL gives a signal to wait for: it comes back only once
            // the next config answer has been handled.
            SpUtils.put("flImg_url", "");
            start();
            waitUntil(() -> !SpUtils.getString("flImg_url", "").isEmpty());
            // When both versions are back at 1, that answer must not open any new dialog.
            assertSame(forced, ShadowDialog.getLatestDialog());

            // With configError set, the server answers the config call with an error whose message
            // the app shows as a toast.
            server.configError = "系统维护中";
            start();
            waitUntil(() -> "系统维护中".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server.androidVersion = 1;
            server.minAndroidVersion = 1;
            server.configError = null;
        }
    }

    @Test
    public void storedLoginIsCheckedOnStart() {
        signUpAndStore();
        start();
        // Reads the user with the same stored token, giving the values the app should store after
        // its own check.
        JSONObject user = call("GET", "user/info", null).getJSONObject("data");
        waitUntil(() -> SpUtils.getString("invite_code", "").equals(user.getString("inviteCode")));
        assertEquals(user.getString("avatar"), SpUtils.getString("user_head_img", ""));

        // A token the server does not know makes the start-up check send the user to login with
        // logout set and a toast.
        SpUtils.put("token", "unknown-token");
        MainActivity main = start().get();
        Intent login = waitForStarted(main);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("logout", false));
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedLoginCheckOffersRetry() {
        signUpAndStore();
        MainActivity main;
        // Requests run on an interrupted thread, where the HTTP call fails.
        RxJavaPlugins.setIoSchedulerHandler(io -> Schedulers.from(run -> new Thread(() -> {
            Thread.currentThread().interrupt();
            run.run();
        }).start()));
        // The failing scheduler is in force only while the activity starts; the finally block
        // restores the normal one, so the retry below can succeed.
        try {
            main = start().get();
            waitUntil(() -> texts(main.getWindow().getDecorView()).contains(BaseActivity.ERROR_MESSAGE));
        } finally {
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
        clickText(main, BaseActivity.ERROR_MESSAGE);
        // A stored invite code shows that the retried login check reached the server and
        // succeeded.
        waitUntil(() -> !SpUtils.getString("invite_code", "").isEmpty());
    }

    @Test
    public void copiedLinkIsOfferedAndShortTextLeftAlone() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // A link set off from the text before it by a space.
        clipboard.setText("看 http://a.cn/x");
        ActivityController<MainActivity> main = start();
        // The app empties the clipboard after offering the link. A null text would print as
        // "null", so getText() must have returned empty text.
        assertEquals("", clipboard.getText() + "");
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog message ends with a newline followed by the link on its own.
        assertTrue(((TextView) offer.findViewById(android.R.id.message)).getText().toString().endsWith("\nhttp://a.cn/x"));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent web = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // WebActivity receives the link in its data extra.
        assertEquals("http://a.cn/x", web.getStringExtra("data"));

        // With the link joined directly to the text before it, the next resume neither offers it
        // nor clears the clipboard.
        clipboard.setText("看http://a.cn/x");
        main.pause().resume();
        assertEquals("看http://a.cn/x", clipboard.getText() + "");
        assertSame(offer, ShadowDialog.getLatestDialog());
    }
}
