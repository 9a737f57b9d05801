package com.belbero.theme;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;

import com.belbero.theme.ad.AdManager;
import com.belbero.theme.ad.FacebookAndGoogleAdStrategy;
import com.belbero.theme.statistic.DeviceUtils;
import com.belbero.theme.statistic.KeyboardClickStatistics;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import themeserver.ThemeServer;

/** Shared set-up: the replacement theme server, fresh app singletons, and waiting on the main looper. */
public class TestSupport {
    /**
     * One server for the whole JVM; its address goes into a system property only once.
     */
    private static ThemeServer server;

    /** The replacement server, started once; MyConstants reads its address on first use. */
    public static ThemeServer server() throws Exception {
        if (server == null) {
            server = new ThemeServer();
            System.setProperty("theme.server", server.baseUrl());
        }
        return server;
    }

    /** Each test gets a new application, so the app's singletons start over with it. */
    public static ThemeServer reset() throws Exception {
        // Cleared so that the next instance() builds a manager on this test's application.
        ReflectionHelpers.setStaticField(AdManager.class, "adManager", null);
        // As MainActivity leaves it on a device that loaded no ad.
        AdManager.instance().setAdManagerStrategy(new FacebookAndGoogleAdStrategy(RuntimeEnvironment.getApplication()));
        DeviceUtils.setIsARM();
        // Dropped so that the next instance() builds statistics on this test's application.
        ReflectionHelpers.setStaticField(KeyboardClickStatistics.class, "keyboardClickStatistics", null);
        // The outage flag and the request log would otherwise leak from the previous test.
        server().down = false;
        server.received.clear();
        return server;
    }

    public static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** MainActivity started as the launcher starts it. */
    public static ActivityController<MainActivity> launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        // setup() takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    public static void pressBack(Activity activity) {
        // Down and then up, as a real key press; Back handling may act on either event.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Runs the main looper, its clock following real time, until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        if (!run(condition, 10000)) {
            fail("condition not reached in 10 s");
        }
    }

    /** Runs the main looper for a while, so that answers on their way arrive. */
    public static void runFor(long millis) throws InterruptedException {
        run(() -> false, millis);
    }

    /**
     * Moves the looper's fake clock by the real time passed, so the app's delayed posts fire on
     * schedule while worker threads really run. For example, 45 ms of real time moves the clock 45
     * ms. Returns whether the condition held.
     */
    private static boolean run(BooleanSupplier condition, long millis) throws InterruptedException {
        long start = System.nanoTime();
        long clock = 0;
        // The condition is checked only after idling, so even one already true takes one pass.
        while (clock < millis) {
            long now = (System.nanoTime() - start) / 1000000;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock));
            clock = now;
            if (condition.getAsBoolean()) {
                return true;
            }
            // Lets worker threads progress; a condition is seen up to about 20 ms after it holds.
            Thread.sleep(20);
        }
        return false;
    }
}
