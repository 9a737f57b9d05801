/*
 * Tests the action buttons on ThemeActivity. Using the theme extracts the bundled theme and its
 * preview, then hands them to a keyboard app by intent. When no keyboard app is installed, a
 * download dialog opens a tracker link instead. The tests also cover Facebook share and follow,
 * leaving on a second back press, and a reminder broadcast on leaving. Installed packages, SIM
 * country, storage state and the default input method are faked through Robolectric shadows, and
 * click counts are read back from today's statistics file.
 */
package com.belbero.theme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.belbero.theme.piano.R;
import com.belbero.theme.statistic.DateUtils;
import com.belbero.theme.utils.MyConstants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ThemeActionsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<ThemeActivity> controller;
    private ThemeActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Storage is mounted by default; a test that needs it removed switches it after open, so
        // that only the click sees the change.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Builds ThemeActivity and waits until the theme list is cached under previews_json, so each
     * test starts once the list request has answered.
     */
    private void open() throws Exception {
        controller = Robolectric.buildActivity(ThemeActivity.class).setup();
        activity = controller.get();
        TestSupport.waitFor(() -> activity.getSharedPreferences("pref", 0).getString("previews_json", null) != null);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /** Today's count of a click type in the statistics file, 0 when none. */
    static int pv(Context context, int type) throws Exception {
        File file = new File(context.getFilesDir(), DateUtils.getDate() + ".kc");
        JSONArray pvs = new JSONObject(new String(Files.readAllBytes(file.toPath()))).getJSONArray("pvs");
        for (int i = 0; i < pvs.length(); i++) {
            if (pvs.getJSONObject(i).getInt("type") == type) {
                return pvs.getJSONObject(i).getInt("pv");
            }
        }
        return 0;
    }

    @Test
    public void useThemeExtractsAndHandsThemeToKeyboard() throws Exception {
        // This package counts as an installed keyboard app. Without it, the same click opens the
        // download dialog, as the next test shows.
        TestSupport.install("com.hitap.inputmethod");
        open();
        click(R.id.bt_open_theme);
        // The click counts type 32 at once, before the extraction has finished.
        assertEquals(1, pv(app, 32));
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog is shown by the click itself, and it must be dismissed by the time
        // the keyboard intent starts.
        assertTrue(progress instanceof ProgressDialog);
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertFalse(progress.isShowing());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.funny.inputmethod.action.ThemeInstall", intent.getAction());
        String logo = TestSupport.server().baseUrl() + "/logo/1001.png";
        // theme_key joins the id, name, preview path, theme path, package and logo URL with "::".
        // The logo URL is built on the test server's base URL.
        assertEquals("1001::Piano::" + MyConstants.EXTRACT_PREVIEW_PATH + "::" + MyConstants.EXTRACT_THEME_PATH
                + "::com.belbero.theme.piano::" + logo, intent.getStringExtra("theme_key"));
        assertEquals("placeholder_placement", intent.getStringExtra("placementId"));
        try (InputStream asset = app.getAssets().open("theme.mobi")) {
            // The extracted theme must match the theme.mobi asset byte for byte.
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(new File(MyConstants.EXTRACT_THEME_PATH).toPath()));
        }
        assertTrue(new File(MyConstants.EXTRACT_PREVIEW_PATH).length() > 0);
    }

    @Test
    public void useThemeWithoutSdcardOrKeyboard() throws Exception {
        open();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        click(R.id.bt_open_theme);
        // With no sdcard the click only toasts no_sdcard and opens no dialog.
        assertEquals(activity.getString(R.string.no_sdcard), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // No keyboard app: the download dialog opens its tracker link after 2 s, the Indian one for an IN SIM.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(R.id.bt_open_theme);
        // Storage is back but no keyboard app is installed, so the click opens DownloadDialog.
        assertDownloadOpens("https://app.adjust.com/placeholder");
        // An IN SIM country switches the link to the Indian one. More themes leads to the same
        // dialog while no keyboard app is installed.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("in");
        click(R.id.tv_more_theme);
        assertDownloadOpens("https://app.adjust.com/placeholder_in");
        // After these three clicks, type 32 stands at 2.
        assertEquals(2, pv(app, 32));
    }

    /**
     * The dialog must be showing right after the click and then close itself. waitFor runs the
     * looper until it does. The ACTION_VIEW intent it started must then carry the given URL.
     */
    private void assertDownloadOpens(String url) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DownloadDialog && dialog.isShowing());
        TestSupport.waitFor(() -> !dialog.isShowing());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    @Test
    public void moreThemesOpensKeyboardThemeStore() throws Exception {
        // The indic keyboard package also counts as a keyboard app. With it, More themes goes
        // straight to the keyboard's theme store, without the download dialog.
        TestSupport.install("com.hitap.inputmethod.indic");
        open();
        click(R.id.tv_more_theme);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.funny.inputmethod.action.ThemeInstall", intent.getAction());
        assertEquals("justGoThemeStore", intent.getStringExtra("goWhere"));
    }

    @Test
    public void shareAndFollowNeedFacebook() throws Exception {
        open();
        click(R.id.bt_share_to_fb);
        assertEquals(activity.getString(R.string.no_fb), ShadowToast.getTextOfLatestToast());
        click(R.id.bt_follow_our_fb);
        assertEquals(activity.getString(R.string.no_fb), ShadowToast.getTextOfLatestToast());
        // Without com.facebook.katana, both buttons only toast no_fb and start nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        TestSupport.install("com.facebook.katana");
        click(R.id.bt_share_to_fb);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.facebook.katana", share.getPackage());
        // The shared text is the Play Store page of this theme's package.
        assertEquals("https://play.google.com/store/apps/details?id=com.belbero.theme.piano", share.getStringExtra(Intent.EXTRA_TEXT));
        click(R.id.bt_follow_our_fb);
        assertEquals("fb://page/123456789012345", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void shareWithoutThemeListFails() throws Exception {
        // The server is down and open() is not used, so no theme list arrives and sharing fails
        // with share_failed.
        TestSupport.server().down = true;
        TestSupport.install("com.facebook.katana");
        controller = Robolectric.buildActivity(ThemeActivity.class).setup();
        activity = controller.get();
        click(R.id.bt_share_to_fb);
        assertEquals(activity.getString(R.string.share_failed), ShadowToast.getTextOfLatestToast());

        // This theme, cached from an earlier answer, with no logo: the link is shared without an image.
        app.getSharedPreferences("pref", 0).edit().putString("previews_json",
                "{\"data\":[{\"id\":1001,\"googlePlayUrl\":\"com.belbero.theme.piano\"}]}").commit();
        activity = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        click(R.id.bt_share_to_fb);
        assertEquals("com.facebook.katana", shadowOf(activity).getNextStartedActivity().getPackage());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws Exception {
        open();
        TestSupport.pressBack(activity);
        // The first back press only toasts press_back_again and leaves the activity running.
        assertEquals(activity.getString(R.string.press_back_again), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        TestSupport.pressBack(activity);
        assertTrue(activity.isFinishing());
        // After two back presses, type 33 stands at 2.
        assertEquals(2, pv(app, 33));
    }

    @Test
    public void leavingRemindsKeyboardOnlyWhenNotDefault() throws Exception {
        open();
        controller.destroy();
        // No keyboard app is installed, so destroying the activity sends no broadcast.
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        TestSupport.install("com.hitap.inputmethod");
        // Here the installed keyboard is the default input method, so leaving sends nothing
        // either.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, "com.hitap.inputmethod/.Service");
        Robolectric.buildActivity(ThemeActivity.class).setup().destroy();
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, "com.other/.Ime");
        Robolectric.buildActivity(ThemeActivity.class).setup().destroy();
        // The NotificationService broadcast comes only when the keyboard is installed but another
        // input method is the default. getBroadcastIntents keeps every broadcast sent so far, and
        // the earlier checks found none, so index 0 is this one.
        assertEquals("com.funny.inputmethod.service.NotificationService", shadowOf(app).getBroadcastIntents().get(0).getAction());
    }
}
