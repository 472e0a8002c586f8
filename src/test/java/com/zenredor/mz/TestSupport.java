/*
 * Shared helpers for the Robolectric tests: a single stub server, a polling wait, view-tree text
 * reading and clicking, and plain HTTP calls. server() lazily starts one ApiStubServer on the port
 * taken from the app's api_base_url resource, and every other helper that talks to the server goes
 * through it. waitUntil is the core loop that other helpers and tests build on: it repeatedly
 * idles the main looper so answers posted from background threads get delivered. signUpAndStore
 * strings several calls together and writes the resulting login into SpUtils. From then on, call()
 * sends that stored token with every request.
 */
package com.zenredor.mz;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenredor.commonlibrary.utils.sp.SpUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.ApiStubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test steps: the server stand-in on the port of the app's api_base_url setting, waiting
 * for answers that arrive on the main thread, and reading what a screen shows.
 */
public final class TestSupport {
    /**
     * Created on first use by server() and then kept, so every test and helper in the run talks to
     * the same port and the same server state.
     */
    private static ApiStubServer server;
    /**
     * Seeded from nanoTime modulo 10,000,000, so separate runs start from different numbers and
     * are less likely to hit mobiles a persistent server already registered.
     */
    private static final AtomicInteger MOBILES = new AtomicInteger((int) (System.nanoTime() % 10000000));

    private TestSupport() {
    }

    /**
     * Synchronized so that two first calls racing each other start only one server.
     */
    public static synchronized ApiStubServer server() {
        if (server == null) {
            String base = RuntimeEnvironment.getApplication().getString(R.string.api_base_url);
            // The resource must name a port explicitly; Uri.getPort returns -1 when the URL has
            // none.
            server = ApiStubServer.start(Uri.parse(base).getPort());
        }
        return server;
    }

    /** A mobile number no earlier test used. */
    public static String newMobile() {
        // The counter modulo 100,000,000 is zero-padded to eight digits after the 139 prefix; for
        // example, a counter value of 1234567 gives 13901234567, always 11 digits.
        return "139" + String.format("%08d", MOBILES.incrementAndGet() % 100000000);
    }

    /** Runs the main looper until the condition holds, or fails after ten seconds. */
    public static void waitUntil(Callable<Boolean> condition) {
        // Uses a wall-clock deadline rather than looper time, because the answers come from real
        // threads doing real HTTP.
        long deadline = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < deadline) {
                // Runs every main-looper task that is already due, without moving the looper
                // clock, which delivers results that background threads posted.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                // The short sleep gives background threads time to progress between polls.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Exceptions thrown by the condition become an AssertionError carrying the cause; the
            // timeout fail() below sits outside the try and is not wrapped.
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    public static Intent waitForStarted(Activity activity) {
        // A one-element array lets the lambda hand back the intent it found, since a lambda cannot
        // assign a local variable.
        final Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the first non-null result has
        // to be kept here; polling again would return the next one or null.
        waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Every text shown under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    /**
     * Depth-first and parent before children. A view that is INVISIBLE or GONE is skipped along
     * with its whole subtree, even if its children are VISIBLE. TextView subclasses such as Button
     * count, and empty texts are left out.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Clicks the visible view showing exactly this text. */
    public static void clickText(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        if (view == null) {
            // The failure message lists every visible text on the screen, which shows what was
            // there in place of the wanted text.
            fail("no view shows " + text + " in " + texts(activity.getWindow().getDecorView()));
        }
        // performClick calls the click listener directly; no touch events are dispatched.
        view.performClick();
    }

    /**
     * Walks in the same order as collect and returns the first exact match. Whitespace and case
     * must match too, and anything under a hidden parent is never found.
     */
    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Signs a new user up with the server through a seeded inviter and stores the token, as the app does. */
    public static String signUpAndStore() {
        String mobile = newMobile();
        // The server remembers the code it issues for this mobile, and lastCode reads it back
        // below, so no SMS is needed.
        call("GET", "sms/send?mobile=" + mobile, null);
        // Uses the first entry's inviteCode; this needs the server to list at least one inviter on
        // page 1, otherwise getJSONObject(0) throws.
        String inviter = call("GET", "invite/list?page=1", null).getJSONArray("data").getJSONObject(0).getString("inviteCode");
        JSONObject result = call("POST", "user/register", "mobile=" + mobile + "&verifyCode="
                + server().lastCode(mobile) + "&inviteCode=" + inviter);
        // These keys are the ones the app reads at start-up. Because call() sends the stored
        // token, every request made after this acts as the new user, while the three requests
        // above went out with whatever token was stored before.
        SpUtils.put("token", result.getJSONObject("data").getString("token"));
        SpUtils.put("user_mobile", mobile);
        SpUtils.put("islogin", true);
        return mobile;
    }

    /** One request to the server, as a person's browser or another client would send it. */
    public static JSONObject call(String method, String path, String form) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server().port() + "/" + path).openConnection();
            connection.setRequestMethod(method);
            // Sends an empty token header when nothing is stored.
            connection.setRequestProperty("token", SpUtils.getString("token", ""));
            if (form != null) {
                // setDoOutput must come before getOutputStream; a null form sends no body at all.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            // For a status of 400 or above, getInputStream throws, and the catch below turns that
            // into a test failure.
            try (InputStream in = connection.getInputStream()) {
                String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                // A body that does not start with "{" yields an empty JSONObject rather than a
                // parse error.
                return body.startsWith("{") ? JSON.parseObject(body) : new JSONObject();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
