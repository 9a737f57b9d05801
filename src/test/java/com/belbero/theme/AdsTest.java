/*
 * Robolectric tests of the ad flow. Each test launches MainActivity, which loads the ads and then
 * opens either FullScreenAdActivity or ThemeActivity. The tests then drive the ad screens, the
 * theme screen and the exit dialog, and check which placement or Activity comes next. With the
 * Facebook package installed they expect native ads to load and show; without it they expect
 * Google interstitials and no native ads.
 */
package com.belbero.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbero.theme.ad.AdManager;
import com.belbero.theme.ad.NativeAdListener;
import com.belbero.theme.adUi.AdFragmentDialog;
import com.belbero.theme.adUi.FullScreenAdActivity;
import com.belbero.theme.piano.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Runs before each test so state does not carry over between tests, then mounts storage
        // and installs the first keyboard package listed in MyUtils before MainActivity starts.
        TestSupport.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestSupport.install("com.hitap.inputmethod");
    }

    /** Launches MainActivity, which loads the ads, until it opens its next screen; returns that intent. */
    private Intent launch(boolean facebookInstalled) throws Exception {
        // Installed before launch, since MainActivity loads the ads while it starts.
        if (facebookInstalled) {
            TestSupport.install("com.facebook.katana");
        }
        main = TestSupport.launch().get();
        // peek leaves the intent queued, so the get on the next line still returns it.
        TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.native_ad_title)).getText().toString();
    }

    @Test
    public void startAdShowsFullScreenThenThemeScreen() throws Exception {
        // With Facebook, the first screen after MainActivity is the start placement's full-screen
        // ad.
        Intent startAd = launch(true);
        assertEquals(FullScreenAdActivity.class.getName(), startAd.getComponent().getClassName());
        assertEquals(".START_THEME_PLACEMENT", startAd.getStringExtra("placement"));

        // The ad Activity is built from the very intent MainActivity sent, so it sees the same
        // "placement" extra.
        ActivityController<FullScreenAdActivity> ad = Robolectric.buildActivity(FullScreenAdActivity.class, startAd).setup();
        assertEquals("Stand-in ad 000000000000000_placeholder-start", title(ad.get()));
        assertEquals("Sponsored", ((TextView) ad.get().findViewById(R.id.native_ad_social_context)).getText().toString());
        // Once the ad is filled, the container and the AdChoicesView slot each hold exactly one
        // child.
        assertEquals(1, ((ViewGroup) ad.get().findViewById(R.id.native_ad_container)).getChildCount());
        assertEquals(1, ((ViewGroup) ad.get().findViewById(R.id.ad_choices_view)).getChildCount());
        assertTrue(((ImageView) ad.get().findViewById(R.id.native_ad_icon)).getDrawable() instanceof ColorDrawable);

        // The check comes after pause(), so the test expects ThemeActivity to start once the ad
        // screen is left after back.
        TestSupport.pressBack(ad.get());
        ad.pause();
        assertEquals(ThemeActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void withoutFacebookGoogleInterstitialsStand() throws Exception {
        // Without Facebook no start ad appears, and MainActivity opens the theme screen directly.
        Intent theme = launch(false);
        assertEquals(ThemeActivity.class.getName(), theme.getComponent().getClassName());
        assertTrue(theme.getBooleanExtra("adBack", false));
        assertEquals("no", theme.getStringExtra("animation"));

        // The use-theme interstitial's close goes on to the extraction.
        ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class, theme).setup().get();
        activity.findViewById(R.id.bt_open_theme).performClick();
        // The test waits because the install intent is not started within performClick itself.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("com.funny.inputmethod.action.ThemeInstall", next(activity).getAction());
    }

    @Test
    public void themeScreenAdsWithFacebook() throws Exception {
        launch(true);
        // ThemeActivity is built with no intent here; the banner and the preview native ad must
        // already be in place after setup.
        ActivityController<ThemeActivity> controller = Robolectric.buildActivity(ThemeActivity.class).setup();
        ThemeActivity activity = controller.get();
        ViewGroup banner = activity.findViewById(R.id.banner_ad);
        assertEquals("Ad", ((TextView) banner.getChildAt(0)).getText().toString());
        assertEquals("Stand-in ad 000000000000000_placeholder-preview", title(activity));

        // Use theme: the use-theme ad first; its close goes on to the extraction.
        activity.findViewById(R.id.bt_open_theme).performClick();
        // Taken with next() so the use-theme ad is consumed before the later install intent is
        // read.
        Intent useAd = next(activity);
        assertEquals(".USE_THEME_PLACEMENT", useAd.getStringExtra("placement"));
        ActivityController<FullScreenAdActivity> ad = Robolectric.buildActivity(FullScreenAdActivity.class, useAd).setup();
        // Closing with the cancel button and then pausing lets ThemeActivity continue to the
        // extraction.
        ad.get().findViewById(R.id.cancel_ad).performClick();
        ad.pause();
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("com.funny.inputmethod.action.ThemeInstall", next(activity).getAction());

        // The install handoff makes the back ad due on the next return, once.
        controller.stop().restart();
        // stop().restart() plays leaving and returning to the theme screen; the first return shows
        // the back ad, and the second shows none because showAd clears the back-ad flag.
        assertEquals(".BACK_THEME_PLACEMENT", next(activity).getStringExtra("placement"));
        controller.stop().restart();
        // The second return finds the flag already cleared, so no Activity is started.
        assertNull(next(activity));
        // So does the home key.
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        TestSupport.runFor(50);
        controller.stop().restart();
        assertEquals(".BACK_THEME_PLACEMENT", next(activity).getStringExtra("placement"));

        // Back shows the exit ad and the screen finishes.
        TestSupport.pressBack(activity);
        // On the theme screen, back starts the exit placement's ad and finishes the screen in the
        // same step.
        assertEquals(".EXIT_THEME_PLACEMENT", next(activity).getStringExtra("placement"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void placementWithoutAdFinishesAndClickIsNoDismissal() throws Exception {
        launch(false);
        // Without Facebook there is no native ad for the exit placement, so FullScreenAdActivity
        // finishes during setup.
        Intent none = new Intent(RuntimeEnvironment.getApplication(), FullScreenAdActivity.class).putExtra("placement", ".EXIT_THEME_PLACEMENT");
        assertTrue(Robolectric.buildActivity(FullScreenAdActivity.class, none).setup().get().isFinishing());

        // Launching again with Facebook installed loads the native ads within the same test and
        // replaces main.
        launch(true);
        final List<String> dismissed = new ArrayList<>();
        // Records dismissals through the listener that AdManager holds.
        AdManager.instance().setNativeAdListener(new NativeAdListener() {
            @Override
            public void onNativeAdDisplayed(Bundle placementData) {
            }

            @Override
            public void onNativeAdDismissed(String placementId) {
                dismissed.add(placementId);
            }
        });
        // Copies the earlier intent, keeping its component, and sets the exit placement.
        Intent exit = new Intent(none).putExtra("placement", ".EXIT_THEME_PLACEMENT");
        ActivityController<FullScreenAdActivity> ad = Robolectric.buildActivity(FullScreenAdActivity.class, exit).setup();
        // Back does not close other placements.
        TestSupport.pressBack(ad.get());
        ((ViewGroup) ad.get().findViewById(R.id.native_ad_container)).getChildAt(0).performClick();
        // Clicking the ad opens a view intent, and the pause that follows must not count as a
        // dismissal; only the cancel button after resume does, leaving exactly one entry.
        assertEquals(Intent.ACTION_VIEW, next(ad.get()).getAction());
        ad.pause();
        assertTrue(dismissed.isEmpty());
        ad.resume().get().findViewById(R.id.cancel_ad).performClick();
        ad.pause();
        assertEquals(List.of(".EXIT_THEME_PLACEMENT"), dismissed);
    }

    @Test
    public void exitDialogShowsExitAdAndKeepsEveryKey() throws Exception {
        launch(true);
        Activity activity = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        // Called on the theme screen directly; runFor gives the dialog time to appear before
        // getLatestDialog reads it.
        AdFragmentDialog.showAd(activity);
        TestSupport.runFor(50);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Stand-in ad 000000000000000_placeholder-exit", ((TextView) dialog.findViewById(R.id.native_ad_title)).getText().toString());
        // A full back press, down then up, must leave the exit dialog open.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());
    }
}
