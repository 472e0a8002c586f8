/*
 * Launches the app the way a home-screen launcher would and prints what the user ends up seeing.
 * It asks the package manager for the app's own launcher activity and starts it in Robolectric. It
 * then lets two seconds of main-looper time pass and, if the first screen started another
 * activity, builds that one too. Finally it prints the last screen's class name and its visible
 * texts. The stub server is started first so that requests made during launch get answers.
 */
package com.zenredor.mz;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric, as a launcher would: the manifest's launcher entry,
 * followed to the screen it reaches, whose name and texts are printed. Run it with
 * `mvn -B -q test -Dtest=LaunchApp` (the server stand-in is started on the app's setting).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        // Starts the shared stub server before any activity exists, so requests sent from onCreate
        // reach a listening port.
        TestSupport.server();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first match only; an app with no launcher entry makes get(0) throw, and an app
        // with several entries uses whichever the package manager lists first.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        // asSubclass throws ClassCastException if the manifest entry is not an Activity.
        Class<? extends Activity> cls = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // setup() drives the activity through create, start and resume, as a real launch does.
        Activity activity = Robolectric.buildActivity(cls, main).setup().get();
        System.out.println("started: " + cls.getSimpleName());
        // Moves the main looper's clock forward two seconds, so delayed posts such as a timed
        // hand-off to the next screen run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Consumes the queued intent, so each started activity is seen only once.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            // A condition that is always true makes waitUntil idle the main looper exactly once,
            // so the new screen's posted work runs before its texts are read.
            TestSupport.waitUntil(() -> true);
        }
        System.out.println("screen: " + activity.getClass().getSimpleName());
        System.out.println("texts: " + TestSupport.texts(activity.getWindow().getDecorView()));
    }
}
