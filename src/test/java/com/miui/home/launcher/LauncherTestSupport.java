/*
 * Test helpers that put apps into Robolectric's package manager, start the Launcher activity, and
 * push queued work through the two loopers the launcher uses. A test installs apps first, then
 * calls start(), then uses idle or idleUntil after every action whose result is handed between the
 * model's worker thread and the UI thread. All helpers use the single application from
 * RuntimeEnvironment, so apps and model state stay for the length of one test.
 */
package com.miui.home.launcher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the launcher as the host does and runs its threads, for the tests and the start runner. */
public final class LauncherTestSupport {
    private LauncherTestSupport() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs a launchable app (MAIN/LAUNCHER activity pkg.Main) in the host's package manager. */
    public static ComponentName installApp(String pkg, String label) {
        // One ApplicationInfo is shared by the package and the activity, so both report the same
        // package and label.
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = pkg;
        app.nonLocalizedLabel = label;
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = pkg;
        activity.name = pkg + ".Main";
        activity.nonLocalizedLabel = label;
        activity.exported = true;
        activity.applicationInfo = app;
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = app;
        // The package, the activity and the MAIN/LAUNCHER filter are added in three steps. Only
        // the filter makes a query for launcher activities match, so an app installed without it
        // would never get an icon.
        shadowOf(context().getPackageManager()).installPackage(info);
        shadowOf(context().getPackageManager()).addOrUpdateActivity(activity);
        ComponentName component = new ComponentName(pkg, activity.name);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context().getPackageManager()).addIntentFilterForActivity(component, filter);
        return component;
    }

    /** Creates, starts and resumes the Launcher activity and waits until loading has finished. */
    public static ActivityController<Launcher> start() {
        // setup() takes the activity through create, start, post-create, resume and visible.
        // Loading then goes on across the main looper and the model's worker, and neither runs on
        // its own under Robolectric's paused looper, so the wait below drives them.
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
        Launcher launcher = controller.get();
        idleUntil(() -> !launcher.isInputBlocked());
        return controller;
    }

    /** Runs the UI thread and the model's worker until the condition holds (15 s at most). */
    public static void idleUntil(BooleanSupplier done) {
        // The deadline uses the real clock, not the looper's fake clock, so the 15,000 ms bound
        // holds however much fake time idle() moves on. The 5 ms sleep gives any real background
        // thread time to post its result.
        long until = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < until) {
            idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // This fails the test when the deadline passes first. The last idle() then flushes work
        // set off by the same step that made the condition true.
        assertTrue("timed out", done.getAsBoolean());
        idle();
    }

    /** Runs what is queued on the UI thread and on the model's worker, then on the UI thread again. */
    public static void idle() {
        // Main runs first because it may queue work on the worker. The worker then posts its
        // results back to main, which is why main is idled a second time; with one pass, results
        // from the worker would stay queued.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(((LauncherApplication) context()).getModel().getWorkerLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets millis pass on the UI thread's clock, running what falls due, then idles as idle() does. */
    public static void idle(long millis) {
        // idleFor moves the main looper's clock forward, so delayed posts such as animations or
        // long-press timers due within millis run now. For example idle(500) in the view tests
        // lets a 500 ms transition complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        idle();
    }
}
