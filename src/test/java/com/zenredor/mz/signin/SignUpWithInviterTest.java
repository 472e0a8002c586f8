/*
 * A new mobile is followed from the login screen through the invite-code screen to the inviter
 * picker, and from there to the main screen once an inviter is chosen. Network failures are
 * injected with an RxJavaPlugins assembly hook: while set, it replaces the first Observable
 * assembled with one failing with ConnectException and lets later ones pass, because getAndSet
 * clears the offline flag on that first use. The picker is exercised for paging, failed load-more,
 * pull-to-refresh and a failed then retried confirm, and the test ends by checking that all three
 * earlier screens finish and that the chosen inviter's fan count went up by one.
 */
package com.zenredor.mz.signin;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zenredor.commonlibrary.utils.sp.SpUtils;
import com.zenredor.mz.R;
import com.zenredor.mz.TestSupport;
import com.zenredor.mz.ui.activity.InviteCodeActivity;
import com.zenredor.mz.ui.activity.LoginActivity;
import com.zenredor.mz.ui.activity.MainActivity;
import com.zenredor.mz.ui.activity.SelectInviteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.ConnectException;
import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.Observable;
import io.reactivex.plugins.RxJavaPlugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignUpWithInviterTest {

    @Test
    public void newMobileChoosesAnInviterAndSignsUp() throws Exception {
        TestSupport.server();
        String mobile = TestSupport.newMobile();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(mobile);
        login.findViewById(R.id.btn_get_code).performClick();
        // The code request is asynchronous, so the test waits until the server has recorded a code
        // for this mobile.
        TestSupport.waitUntil(() -> TestSupport.server().lastCode(mobile) != null);
        ((EditText) login.findViewById(R.id.et_code)).setText(TestSupport.server().lastCode(mobile));
        shadowOf(Looper.getMainLooper()).idle();
        login.findViewById(R.id.btn_login).performClick();
        // A mobile without an account goes on to InviteCodeActivity instead of the main screen.
        Intent next = TestSupport.waitForStarted(login);
        assertEquals(InviteCodeActivity.class.getName(), next.getComponent().getClassName());
        InviteCodeActivity invite = Robolectric.buildActivity(InviteCodeActivity.class, next).setup().get();
        TestSupport.clickText(invite, "选择邀请人");
        next = shadowOf(invite).getNextStartedActivity();
        assertEquals(SelectInviteActivity.class.getName(), next.getComponent().getClassName());
        SelectInviteActivity select = Robolectric.buildActivity(SelectInviteActivity.class, next).setup().get();

        RecyclerView list = select.findViewById(R.id.recycler);
        // The first page of inviters holds 10 rows.
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 10);
        AtomicBoolean offline = new AtomicBoolean(true);
        RxJavaPlugins.setOnObservableAssembly(o -> offline.getAndSet(false) ? Observable.error(new ConnectException()) : o);
        try {
            // Scrolling far past the end triggers load-more, whose request is the one the hook
            // fails, so only the network toast appears and the row count stays at 10.
            list.scrollBy(0, 100000);
            TestSupport.waitUntil(() -> "网络异常，加载失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // The hook is removed even if the wait fails, so it cannot reach other tests.
            RxJavaPlugins.setOnObservableAssembly(null);
        }
        assertEquals(10, list.getAdapter().getItemCount());
        list.scrollBy(0, -10); // back to the end: load-more asks again
        list.scrollBy(0, 100000);
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() > 10);
        list.scrollToPosition(0);
        ViewGroup refresher = select.findViewById(R.id.refresher);
        // Each pair is an action and a y position: press at 10, drag to 40 and on to 600, release
        // at 600, a pull far enough to start a refresh; the looper is idled before each event.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 40}, {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}}) {
            shadowOf(Looper.getMainLooper()).idle();
            refresher.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 100, e[1], 0));
        }
        // Robolectric draws nothing, so the spinner's animation end is signalled as drawing would.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(refresher.getChildAt(1));
        // A refresh reloads only the first page, so the list drops back to 10 rows.
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 10);

        // Reads the row at index 1 straight from the server, to compare with the dialog and with
        // the fan count after signing up.
        JSONObject chosen = TestSupport.call("GET", "invite/list?page=1", null).getJSONArray("data").getJSONObject(1);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(chosen.getString("nickName"), ((TextView) dialog.findViewById(R.id.tv_nickname)).getText().toString());
        assertEquals("粉丝 " + chosen.getInteger("fansNum"), ((TextView) dialog.findViewById(R.id.tv_fans)).getText().toString());
        ImageView avatar = dialog.findViewById(R.id.iv_avatar);
        // The avatar loads after the dialog opens; the test waits until it is a bitmap 64 pixels
        // wide.
        TestSupport.waitUntil(() -> ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 64);

        // Arms the hook again, so the request made by confirming the inviter fails.
        offline.set(true);
        RxJavaPlugins.setOnObservableAssembly(o -> offline.getAndSet(false) ? Observable.error(new ConnectException()) : o);
        try {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            RxJavaPlugins.setOnObservableAssembly(null);
        }
        // The failed confirm leaves a retry text on the picker, and clicking it completes the
        // sign-up.
        TestSupport.clickText(select, "网络异常，点击重试");
        assertEquals(MainActivity.class.getName(), TestSupport.waitForStarted(select).getComponent().getClassName());
        assertTrue(select.isFinishing() && invite.isFinishing() && login.isFinishing());
        assertEquals(mobile, SpUtils.getString("user_mobile", ""));
        assertTrue(SpUtils.getBoolean("islogin"));
        assertEquals("99", TestSupport.call("GET", "user/info", null).getString("code"));
        // Signing up under the chosen inviter adds exactly one fan to that inviter.
        assertEquals(chosen.getInteger("fansNum") + 1, (int) TestSupport.call("GET", "invite/list?page=1", null)
                .getJSONArray("data").getJSONObject(1).getInteger("fansNum"));
    }
}
