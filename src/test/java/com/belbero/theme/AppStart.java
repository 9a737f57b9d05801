/*
 * A runnable walkthrough with no assertions. It starts MainActivity, waits for it to open its next
 * screen, then builds that screen and waits for the recommended-theme grid to fill. After each
 * stage it prints the visible view tree with resource names and texts. It ends by printing the
 * grid size, the last toast and the requests the theme server received.
 */
package com.belbero.theme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.belbero.theme.piano.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import themeserver.ThemeServer;

/**
 * Starts the app on Robolectric as a device would, against the replacement theme server, and
 * prints what each screen shows. Run with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        ThemeServer server = TestSupport.reset();
        System.out.println("theme server: " + server.baseUrl());
        MainActivity main = TestSupport.launch().get();
        show(main);
        TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The progress bar shows each step 500 ms after it was taken.
        TestSupport.runFor(500);
        show(main);
        // Read after runFor, so the second printout shows MainActivity's later state before its
        // next screen is taken.
        Intent next = shadowOf(main).getNextStartedActivity();
        System.out.println("MainActivity finishing: " + main.isFinishing() + "; opens " + next.getComponent().getShortClassName());

        // The theme screen gets the exact intent MainActivity sent, so its extras match a real
        // start.
        ThemeActivity theme = Robolectric.buildActivity(ThemeActivity.class, next).setup().get();
        GridView grid = theme.findViewById(R.id.hlv_recommend);
        // Both the grid items and the "lastLoaded" preference flag must be present before the
        // screen is printed.
        TestSupport.waitFor(() -> grid.getCount() > 0
                && theme.getSharedPreferences("pref", 0).getBoolean("lastLoaded", false));
        TestSupport.runFor(500);
        show(theme);
        System.out.println("grid items: " + grid.getCount());
        System.out.println("toasts: " + (ShadowToast.getLatestToast() == null ? "none" : ShadowToast.getTextOfLatestToast()));
        System.out.println("requests to the theme server: " + server.received);
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " shows:");
        describe(activity.getWindow().getDecorView(), "  ");
    }

    private static void describe(View view, String indent) {
        // Views that are invisible or gone are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = indent + view.getClass().getSimpleName();
        // Only app resource ids are named: their top byte is the package id 0x7f, for example
        // 0x7f0a0012 >>> 24 is 0x7f; View.NO_ID (-1) and 0 fail the first test.
        if (view.getId() > 0 && view.getId() >>> 24 == 0x7f) {
            line += " " + view.getResources().getResourceEntryName(view.getId());
        }
        // Text is added only when non-empty, so an empty TextView prints with just its class and
        // id.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            // Children are walked depth first, each level indented two more spaces.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
