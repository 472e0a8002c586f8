/*
 * Robolectric tests for the login screen: the clear button of the phone field, how the login
 * button is enabled from the two fields, the code request with its countdown, the agreement link
 * and checkbox, the order of the login checks, and a successful login with a real code from the
 * test server. login is built inside each test before the helpers are used; click idles the main
 * looper so results posted after a click are visible at once.
 */
package com.zenredor.mz.signin;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenredor.commonlibrary.utils.sp.SpUtils;
import com.zenredor.mz.R;
import com.zenredor.mz.TestSupport;
import com.zenredor.mz.ui.activity.LoginActivity;
import com.zenredor.mz.ui.activity.MainActivity;
import com.zenredor.mz.ui.activity.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private LoginActivity login;

    private TextView view(int id) {
        return (TextView) login.findViewById(id);
    }

    private void type(int id, String text) {
        view(id).setText(text);
    }

    /**
     * Resource id of the drawable now shown by the agreement checkbox, which tells whether it is
     * ticked.
     */
    private int mark() {
        return shadowOf(((ImageView) login.findViewById(R.id.iv_sel)).getDrawable()).getCreatedFromResId();
    }

    private void click(int id) {
        login.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Enabled state and background change together: login_enable when enabled, login_disable
     * otherwise.
     */
    private void assertButton(boolean enabled) {
        assertEquals(enabled, view(R.id.btn_login).isEnabled());
        assertEquals(enabled ? R.drawable.login_enable : R.drawable.login_disable,
                shadowOf(view(R.id.btn_login).getBackground()).getCreatedFromResId());
    }

    @Test
    public void phoneFieldCodeButtonAndCountdown() {
        TestSupport.server();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(R.id.et_phone, "139");
        assertTrue(login.findViewById(R.id.iv_clear).isShown());
        login.findViewById(R.id.iv_clear).performClick();
        assertEquals("", view(R.id.et_phone).getText().toString());
        assertFalse(login.findViewById(R.id.iv_clear).isShown());

        // A ten-digit phone keeps the button off whatever the code; a valid mobile with any
        // non-empty code turns it on, and clearing the code turns it off again.
        type(R.id.et_code, "1234");
        type(R.id.et_phone, "1391234567");
        assertButton(false);
        type(R.id.et_code, "12345");
        assertButton(false);
        String mobile = TestSupport.newMobile();
        type(R.id.et_phone, mobile);
        assertButton(true);
        type(R.id.et_code, "");
        assertButton(false);

        // An eleven-digit number starting with 12 fails the phone check, so no code is requested
        // and a toast appears instead.
        type(R.id.et_phone, "12345678901");
        click(R.id.btn_get_code);
        assertEquals("请检查手机号码是否正确输入", ShadowToast.getTextOfLatestToast());

        type(R.id.et_phone, mobile);
        click(R.id.btn_get_code);
        // After a request the button counts down, starting at 59S, and after 60 seconds of fake
        // time it shows the label for asking again.
        TestSupport.waitUntil(() -> "59S".equals(view(R.id.btn_get_code).getText().toString()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("再次获取", view(R.id.btn_get_code).getText().toString());
    }

    @Test
    public void loginChecksThenSignsInAMobileWithAnInviter() {
        String mobile = TestSupport.signUpAndStore();
        // Opening with logout set clears the stored token but keeps the mobile, which is prefilled
        // in the phone field.
        login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("logout", true)).setup().get();
        assertEquals("", SpUtils.getString("token", ""));
        assertEquals(mobile, view(R.id.et_phone).getText().toString());

        // Takes the first clickable span within the first 20 characters of the agreement text; it
        // opens WebActivity on the registration agreement page.
        ClickableSpan link = ((Spanned) view(R.id.tv_xieyi).getText()).getSpans(0, 20, ClickableSpan.class)[0];
        link.onClick(view(R.id.tv_xieyi));
        Intent web = shadowOf(login).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://docs.example/html/static/agreement_register.html", web.getStringExtra("data"));

        click(R.id.btn_get_code);
        TestSupport.waitUntil(() -> "59S".equals(view(R.id.btn_get_code).getText().toString()));
        type(R.id.et_code, "0");
        // Unticking the agreement makes login stop at the agreement toast before any other check.
        click(R.id.iv_sel);
        assertEquals(R.mipmap.tag_off_v2, mark());
        click(R.id.btn_login);
        assertEquals("请先阅读并同意协议", ShadowToast.getTextOfLatestToast());
        click(R.id.iv_sel);
        assertEquals(R.mipmap.tag_on_v2, mark());

        // The checks run in order: agreement, phone format, code present, then the server's answer
        // to the code.
        type(R.id.et_phone, "12345678901");
        click(R.id.btn_login);
        assertEquals("请检查手机号码是否正确输入", ShadowToast.getTextOfLatestToast());
        type(R.id.et_phone, mobile);
        type(R.id.et_code, "");
        click(R.id.btn_login);
        assertEquals("请先输入验证码", ShadowToast.getTextOfLatestToast());
        type(R.id.et_code, "0");
        click(R.id.btn_login);
        TestSupport.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        // With the code the server actually sent, login opens MainActivity, finishes, and stores
        // the mobile and the login flag.
        type(R.id.et_code, TestSupport.server().lastCode(mobile));
        click(R.id.btn_login);
        assertEquals(MainActivity.class.getName(), TestSupport.waitForStarted(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals(mobile, SpUtils.getString("user_mobile", ""));
        assertTrue(SpUtils.getBoolean("islogin"));
        assertEquals("99", TestSupport.call("GET", "user/info", null).getString("code"));
    }
}
