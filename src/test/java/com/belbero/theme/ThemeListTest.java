/*
 * Tests the grid of recommended themes on ThemeActivity. The list is requested from the server
 * with the screen width, shown in the grid, and cached in the pref preferences. It is shown again
 * from that cache when the server is down. The lastLoaded flag in the same preferences marks an
 * earlier successful load and decides whether a failed load shows the failure view. A tap on a
 * cell opens the theme on Google Play when Google Play is installed.
 */
package com.belbero.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.belbero.theme.piano.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import themeserver.ThemeServer;

@RunWith(RobolectricTestRunner.class)
public class ThemeListTest {
    private ThemeServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.reset();
    }

    /**
     * Waits for lastLoaded, which is set once a load has succeeded.
     */
    private ThemeActivity openLoaded() throws Exception {
        ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        TestSupport.waitFor(() -> activity.getSharedPreferences("pref", 0).getBoolean("lastLoaded", false));
        return activity;
    }

    /** The package that a tap on each grid cell opens on Google Play. */
    private static List<String> tappedPackages(ThemeActivity activity) {
        // Without Google Play installed a tap only toasts, so it is installed first. Each tap's
        // intent is taken off the queue, so the next pass reads its own intent.
        TestSupport.install("com.android.vending");
        GridView grid = activity.findViewById(R.id.hlv_recommend);
        List<String> packages = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            // A null view is allowed here: the listener still receives the position.
            grid.performItemClick(null, i, i);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals("com.android.vending", intent.getPackage());
            packages.add(intent.getData().toString());
        }
        return packages;
    }

    @Test
    public void gridFillsFromServerAndTapOpensGooglePlay() throws Exception {
        ThemeActivity activity = openLoaded();

        View preview = activity.findViewById(R.id.iv_preview);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, preview.getLayoutParams().width);
        // The preview keeps a 360:200 shape, and integer division rounds down: a 320 px wide
        // screen gives 64000 / 360 = 177 px.
        assertEquals(width * 200 / 360, preview.getLayoutParams().height);
        // The first request the server logs is the recommend list, sent with the screen width.
        assertEquals("/theme/recommend width=" + width, server.received.get(0));
        assertEquals(View.GONE, activity.findViewById(R.id.pb_loading).getVisibility());
        // The trailing space means the image request carried nothing after its path.
        assertTrue(server.received.contains("/preview/1002.png "));
        // Four of the others in server order: not this theme (1001), not the one with no package.
        assertEquals(List.of("market://details?id=com.belbero.theme.guitar", "market://details?id=com.belbero.theme.violin",
                "market://details?id=com.belbero.theme.drums", "market://details?id=com.belbero.theme.harp"), tappedPackages(activity));
    }

    @Test
    public void tapWithoutGooglePlayShowsToast() throws Exception {
        ThemeActivity activity = openLoaded();
        GridView grid = activity.findViewById(R.id.hlv_recommend);
        // Google Play is not installed here, so the tap starts nothing and toasts no_googleplay.
        grid.performItemClick(null, 0, 0);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.no_googleplay), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedListShowsAtOnceWhenServerIsDown() throws Exception {
        openLoaded();
        server.down = true;
        ThemeActivity again = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        GridView grid = again.findViewById(R.id.hlv_recommend);
        // The four cached themes are in the grid at once, before the failed request has answered.
        assertEquals(4, grid.getCount());
        TestSupport.waitFor(() -> server.received.stream().filter(r -> r.startsWith("/theme/recommend")).count() == 2);
        // Running 300 ms after the second recommend request lets its failure arrive. The cached
        // grid must stay visible and the failure view hidden.
        TestSupport.runFor(300);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.ll_load_failed).getVisibility());
    }

    @Test
    public void serverDownShowsFailureUnlessAPreviewEverLoaded() throws Exception {
        server.down = true;
        ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        TestSupport.waitFor(() -> activity.findViewById(R.id.ll_load_failed).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.hlv_recommend).getVisibility());
        // With no cache and no earlier success, the failure view is shown, the grid is hidden and
        // load_preview_failed is toasted.
        assertEquals(activity.getString(R.string.load_preview_failed), ShadowToast.getTextOfLatestToast());

        // Only the flag is set; nothing is cached, since every load failed.
        activity.getSharedPreferences("pref", 0).edit().putBoolean("lastLoaded", true).commit();
        ThemeActivity quiet = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        // Two requests are in the log: the first activity's failed request and this one's.
        TestSupport.waitFor(() -> server.received.size() == 2);
        TestSupport.runFor(300);
        // lastLoaded alone keeps the failure view hidden and the grid visible after a failed load.
        assertEquals(View.GONE, quiet.findViewById(R.id.ll_load_failed).getVisibility());
        assertEquals(View.VISIBLE, quiet.findViewById(R.id.hlv_recommend).getVisibility());
    }
}
