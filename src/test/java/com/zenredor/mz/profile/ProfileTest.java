/*
 * Robolectric tests that drive the profile tab of the main screen, the screens it opens, the
 * feedback and settings screens, and the in-app browser against the test server from TestSupport.
 * Each test either signs up a mobile through signUpAndStore or writes a token straight into
 * SpUtils, because every screen here picks between its content and a login step from that stored
 * token. The small helpers look up views, read the latest toast and pop started intents, and click
 * idles the main looper so each step settles before the next one. The fields main and web are
 * filled only by openProfile and openWeb, so only tests that call those helpers may use them.
 */
package com.zenredor.mz.profile;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenredor.commonlibrary.utils.sp.SpUtils;
import com.zenredor.mz.R;
import com.zenredor.mz.ui.activity.FeedbackActivity;
import com.zenredor.mz.ui.activity.LoginActivity;
import com.zenredor.mz.ui.activity.MainActivity;
import com.zenredor.mz.ui.activity.PersonalSetActivity;
import com.zenredor.mz.ui.activity.SettingActivity;
import com.zenredor.mz.ui.activity.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static com.zenredor.mz.TestSupport.call;
import static com.zenredor.mz.TestSupport.clickText;
import static com.zenredor.mz.TestSupport.server;
import static com.zenredor.mz.TestSupport.signUpAndStore;
import static com.zenredor.mz.TestSupport.texts;
import static com.zenredor.mz.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Page the browser tests load; the first browser test checks it as the web view's last loaded
     * address, and the mocked request reports it as its address.
     */
    private static final String URL = "http://docs.example/a";
    /**
     * Main screen built by openProfile; view and text read from its current activity.
     */
    private ActivityController<MainActivity> main;
    /**
     * Web view of the screen built by openWeb, kept so each browser test can reach its clients
     * through the shadow.
     */
    private WebView web;

    // Idles after each click, so ButterKnife takes the next one.
    private static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(int id) {
        return main.get().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Robolectric keeps started intents in a queue and this pops one, so each call consumes an
     * entry and returns null once nothing more was started.
     */
    private static Intent started(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * Fails with a NullPointerException instead of a clean assertion when nothing was started,
     * because intent is then null.
     */
    private static Intent opened(Activity from, Class<?> screen) {
        Intent intent = started(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * setup() takes the main screen through create, start and resume before the mine tab is
     * clicked; server() is called first, as in the other tests, so the screen's requests reach the
     * test server.
     */
    private void openProfile() {
        server();
        main = buildActivity(MainActivity.class).setup();
        click(view(R.id.ll_mine));
    }

    @Test
    public void profileShowsUserInfoEachTimeItShowsAndCopiesInviteCode() {
        String mobile = signUpAndStore();
        // Reads the invite code straight from the server so the screen's text can be compared with
        // it.
        String code = call("GET", "user/info", null).getJSONObject("data").getString("inviteCode");
        openProfile();
        // User info arrives asynchronously, so the test waits for the invite line before reading
        // the whole layout.
        waitUntil(() -> text(R.id.tv_invite_num).equals("邀请码" + code));
        // The first twelve texts under content, in layout order: the mobile where a nickname would
        // be, the rank label, the invite line, the copy button, zero balances and estimates, and a
        // fan count of 0.
        assertEquals(Arrays.asList(mobile, "普通会员", "邀请码" + code, "复制", "余额 ", "¥0.00", "本月预估 ￥0.00",
                "上月结算 ￥0.00", "本月返佣预估 ￥0.00", "上月返佣结算 ￥0.00", "我的粉丝", "0"), texts(view(R.id.content)).subList(0, 12));
        ImageView level = (ImageView) view(R.id.iv_level), head = (ImageView) view(R.id.iv_head);
        assertEquals(R.mipmap.icon_putong, shadowOf(level.getDrawable()).getCreatedFromResId());
        assertEquals(GONE, view(R.id.tv_login).getVisibility());
        // The avatar is loaded after the text, so the test waits until it has become a circular
        // rounded drawable.
        waitUntil(() -> head.getDrawable() instanceof RoundedBitmapDrawable && ((RoundedBitmapDrawable) head.getDrawable()).isCircular());
        click(view(R.id.tv_copy));
        assertEquals(code, main.get().getSystemService(ClipboardManager.class).getText().toString());
        // Copying also shows card_saved, and 2.6 seconds of fake time are enough for the screen to
        // hide it again.
        assertEquals(VISIBLE, view(R.id.card_saved).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        assertEquals(GONE, view(R.id.card_saved).getVisibility());

        // A seeded inviter has a nickname and rank 2.
        String m = "13800000012";
        call("GET", "sms/send?mobile=" + m, null);
        SpUtils.put("token", call("POST", "user/register", "mobile=" + m + "&verifyCode=" + server().lastCode(m)
                + "&inviteCode=" + code).getJSONObject("data").getString("token"));
        // Pausing and resuming makes the tab load user info again, so the second stored token's
        // nickname and rank show without rebuilding the screen.
        main.pause().resume();
        waitUntil(() -> text(R.id.tv_nickname).equals("推荐人12"));
        assertEquals("超级合伙人", text(R.id.tv_vip));
        assertEquals(R.mipmap.icon_cjhhr, shadowOf(level.getDrawable()).getCreatedFromResId());
        // With a token the server rejects, switching to home and back makes the profile load again
        // and, on failure, show the login entry.
        SpUtils.put("token", "expired");
        click(view(R.id.ll_home));
        click(view(R.id.ll_mine));
        waitUntil(() -> view(R.id.tv_login).getVisibility() == VISIBLE);
    }

    @Test
    public void profileEntriesNeedTokenThenOpenTheirScreens() throws Exception {
        // No token is stored here, so the first entries must send the user to login.
        openProfile();
        click(view(R.id.tv_login));
        opened(main.get(), LoginActivity.class);
        // A protected entry shows the login-required toast and also opens LoginActivity.
        click(view(R.id.ll_yjfk));
        assertEquals("请先登录", toast());
        opened(main.get(), LoginActivity.class);

        // Any non-empty token counts as logged in for opening these screens; none of them is
        // checked against the server here.
        SpUtils.put("token", "a-token");
        // Each pair is the view to click and the title the opened screen must show; the avatar,
        // nickname and level icon all lead to the same profile screen.
        Object[][] entries = {{R.id.ll_yqhy, "邀请好友"}, {R.id.ll_wdhy, "我的会员"}, {R.id.ll_gywm, "关于我们"},
                {R.id.iv_head, "个人资料"}, {R.id.tv_nickname, "个人资料"}, {R.id.iv_level, "个人资料"},
                {R.id.ll_sz, "设置"}, {R.id.ll_fans, "我的粉丝"}, {R.id.ll_balance, "余额提现"},
                {R.id.ll_yjfk, "意见反馈"}, {R.id.iv_news, "消息中心"},
                {R.id.ll_order_all, "全部订单"}, {R.id.ll_order_paid, "已付款"},
                {R.id.ll_order_finish, "已结算"}, {R.id.ll_order_shixiao, "已失效"}};
        for (Object[] entry : entries) {
            click(view((Integer) entry[0]));
            Intent intent = started(main.get());
            // Builds whatever screen the click started, from its own intent, so extras such as
            // page are seen by the new screen.
            Activity screen = buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
            // Screens whose intent carries a page extra put their title in tv_content; the others
            // use tv_title.
            assertEquals(entry[1], ((TextView) screen.findViewById(intent.hasExtra("page") ? R.id.tv_content : R.id.tv_title)).getText().toString());
            // Back must finish each screen, which also keeps the loop independent of the screens
            // opened before it.
            click(screen.findViewById(R.id.tv_back));
            assertTrue(screen.isFinishing());
        }
        click(view(R.id.ll_ksrm));
        assertTrue(opened(main.get(), WebActivity.class).getStringExtra("data").endsWith("/guide.html"));

        // Before any launcher activity of the chat app's package is registered, the entry only
        // shows a toast and starts nothing.
        click(view(R.id.ll_lxkf));
        assertEquals("请先安装QQ", toast());
        // Registers a launcher activity under that package so the app can resolve and start it.
        ComponentName qq = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        ShadowPackageManager pm = shadowOf(main.get().getPackageManager());
        pm.addActivityIfNotPresent(qq);
        pm.addIntentFilterForActivity(qq, launcher);
        click(view(R.id.ll_lxkf));
        // With the app present, the entry first shows a confirm dialog, and only its positive
        // button starts the registered component.
        press(BUTTON_POSITIVE);
        assertEquals(qq, started(main.get()).getComponent());
    }

    /**
     * Builds a fresh feedback screen with its field filled; the token is whatever the calling test
     * stored.
     */
    private static FeedbackActivity feedback(String text) {
        FeedbackActivity screen = buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et)).setText(text);
        return screen;
    }

    @Test
    public void feedbackRefusesBlankSavesTextAndSendsExpiredToLogin() {
        String mobile = signUpAndStore();
        // A single space counts as blank: both the commit button and the keyboard send action
        // refuse it with a toast and empty the field.
        FeedbackActivity screen = feedback(" ");
        EditText et = screen.findViewById(R.id.et);
        click(screen.findViewById(R.id.tv_commit));
        assertEquals("请先输入您要反馈的问题", toast());
        assertEquals(0, et.length());
        et.setText(" ");
        et.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // Two toasts so far, one from the button and one from the send action.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(0, et.length());

        et.setText("slow page");
        // The keyboard send action submits like the button does.
        et.onEditorAction(EditorInfo.IME_ACTION_SEND);
        View card = screen.findViewById(R.id.card_saved);
        waitUntil(() -> card.getVisibility() == VISIBLE);
        // The server records each feedback as the mobile, a colon and a space, then the text.
        assertTrue(server().feedbacks().contains(mobile + ": slow page"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        // After 2.6 seconds of fake time the saved card is hidden and the screen finishes.
        assertTrue(card.getVisibility() == GONE && screen.isFinishing());

        SpUtils.put("token", "expired");
        screen = feedback("slow page");
        click(screen.findViewById(R.id.tv_commit));
        // With a rejected token the submit answers with the expired-login toast and opens login
        // with logout set to true.
        waitUntil(() -> "登录已过期，请重新登录".equals(toast()));
        assertTrue(opened(screen, LoginActivity.class).getBooleanExtra("logout", false));
    }

    @Test
    public void settingsNeedLoginOpenProfileAndLogOut() {
        // Without a token the settings screen finishes during setup and shows the login-required
        // toast.
        assertTrue(buildActivity(SettingActivity.class).setup().get().isFinishing());
        assertEquals("请先登录", toast());
        SpUtils.put("token", "a-token");
        SettingActivity settings = buildActivity(SettingActivity.class).setup().get();
        click(settings.findViewById(R.id.ll_person_data));
        opened(settings, PersonalSetActivity.class);
        // Logging out opens LoginActivity with logout set and finishes settings; the token itself
        // is cleared only once that login screen is built.
        click(settings.findViewById(R.id.tv_out));
        Intent login = opened(settings, LoginActivity.class);
        assertTrue(login.getBooleanExtra("logout", false) && settings.isFinishing());
        buildActivity(LoginActivity.class, login).setup();
        assertEquals("", SpUtils.getString("token", ""));
    }

    /**
     * Starts the browser through WebActivity.start from a plain host, so the test builds it from
     * the very intent the app would send.
     */
    private WebActivity openWeb() {
        Activity host = buildActivity(Activity.class).setup().get();
        WebActivity.start(host, URL);
        WebActivity screen = buildActivity(WebActivity.class, started(host)).setup().get();
        web = screen.findViewById(R.id.web_content);
        return screen;
    }

    /**
     * Clicks a button of the newest AlertDialog, then idles through click.
     */
    private static void press(int button) {
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button));
    }

    @Test
    public void browserFollowsPageHandsOtherSchemesToAppsAndClosesOnBack() {
        WebActivity screen = openWeb();
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        // The browser never allows mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Page title and loading progress reach the screen through the chrome client; at 100 the
        // progress bar is hidden.
        chrome.onReceivedTitle(web, "标题");
        assertEquals("标题", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        chrome.onProgressChanged(web, 40);
        ProgressBar bar = screen.findViewById(R.id.pb_progress);
        assertEquals(40, bar.getProgress());
        chrome.onProgressChanged(web, 100);
        assertEquals(GONE, bar.getVisibility());

        // The request proxy answers getUrl with URL and every other call with true, so any boolean
        // query the client makes, such as isForMainFrame, sees true.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (p, m, a) -> m.getName().equals("getUrl") ? Uri.parse(URL) : true);
        // A connection error replaces the page with a retry text, and clicking it reloads the web
        // view exactly once.
        client.onReceivedError(web, request, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return "refused"; }
        });
        clickText(screen, "加载失败，点击重新加载");
        assertEquals(1, shadowOf(web).getReloadInvocations());

        // A link with a scheme other than http is taken over by the client, which starts an
        // ACTION_VIEW intent for it.
        assertTrue(client.shouldOverrideUrlLoading(web, "other://item/1"));
        assertEquals(Intent.ACTION_VIEW, started(screen).getAction());
        // Robolectric doesn't record startActivityIfNeeded.
        assertTrue(client.shouldOverrideUrlLoading(web, "intent://item/2#Intent;scheme=other;end"));
        assertNull(started(screen));
        // checkActivities(true) makes startActivity throw when nothing resolves the intent, so the
        // same link now ends in the not-installed toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        client.shouldOverrideUrlLoading(web, "other://item/1");
        assertEquals("您所打开的第三方App未安装！", toast());
        click(screen.findViewById(R.id.tv_back));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void browserDialogsAnswerThePage() {
        openWeb();
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // Robolectric's JsResult.cancel() only records.
        JsResult.ResultReceiver page = r -> {};
        // Every dialog gets its own result object, so each answer can be checked on its own
        // afterwards.
        JsResult alert = new JsResult(page), yes = new JsResult(page), no = new JsResult(page);
        JsPromptResult typed = new JsPromptResult(page), dropped = new JsPromptResult(page);
        chrome.onJsAlert(web, URL, "m", alert);
        // The alert and the first confirm are accepted, the second confirm is declined.
        press(BUTTON_POSITIVE);
        chrome.onJsConfirm(web, URL, "m", yes);
        press(BUTTON_POSITIVE);
        chrome.onJsConfirm(web, URL, "m", no);
        press(BUTTON_NEGATIVE);
        // Accepting a prompt untouched returns its default value; declining cancels the result.
        chrome.onJsPrompt(web, URL, "m", "Ann", typed);
        press(BUTTON_POSITIVE);
        chrome.onJsPrompt(web, URL, "m", "Ann", dropped);
        press(BUTTON_NEGATIVE);
        assertTrue(alert.getResult() && yes.getResult() && shadowOf(no).wasCancelled() && shadowOf(dropped).wasCancelled());
        assertEquals("Ann", typed.getStringResult());
        StringBuilder answers = new StringBuilder();
        // Each answer appends the origin and the allow flag, so accepting a and refusing b gives
        // atruebfalse.
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> answers.append(origin + allow);
        chrome.onGeolocationPermissionsShowPrompt("a", callback);
        press(BUTTON_POSITIVE);
        chrome.onGeolocationPermissionsShowPrompt("b", callback);
        press(BUTTON_NEGATIVE);
        assertEquals("atruebfalse", answers.toString());
    }
}
