/*
 * Checks the launcher start of MainActivity with no ads and no network: the loading screen should
 * show a percentage, then start ThemeActivity and finish itself.
 */
package com.belbero.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.widget.TextView;

import com.belbero.theme.piano.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Before
    public void setUp() throws Exception {
        // Clears the AdManager and KeyboardClickStatistics singletons and the server's request
        // log, and brings the server back up, so no state carries over from an earlier test.
        TestSupport.reset();
    }

    @Test
    public void launcherStartCountsUpThenOpensThemeScreen() throws Exception {
        // No ads (not ARM) and no network: the loading screen's timer alone ends it after 1 s.
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86");
        Context app = RuntimeEnvironment.getApplication();
        // With a null active network, ConnectivityManager reports the device as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityController<MainActivity> main = TestSupport.launch();
        // Runs the main looper against real time until something has been started, failing after
        // 10 s. Peeking leaves the intent queued for the check below.
        TestSupport.waitFor(() -> shadowOf(main.get()).peekNextStartedActivity() != null);

        // Each progress step shows 500 ms after it was taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Only the percent sign is checked, not the number, so the test does not depend on how far
        // the count has got.
        assertTrue(((TextView) main.get().findViewById(R.id.progress_text)).getText().toString().endsWith("%"));
        // getNextStartedActivity removes the intent from the shadow's queue, unlike the peek
        // above.
        assertEquals(ThemeActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.get().isFinishing());
    }
}
