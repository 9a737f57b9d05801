/*
 * Static helpers for screen size, installed packages, storage state, the SIM country and the
 * default keyboard. Each reads fresh from the Context, the package manager or the system settings
 * on every call, and nothing is cached. goGoogleplay and getHitapPackageNames both build on
 * checkIsInstalled.
 */
package com.belbero.theme.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

public class MyUtils {
    private static final String GOOGLE_PLAY = "com.android.vending";
    private static final String[] HITAP_PACKAGES = {"com.hitap.inputmethod", "com.hitap.inputmethod.indic"};

    /**
     * Opens the Google Play page of a package in the Play app; false when Google Play is missing.
     */
    public static boolean goGoogleplay(Context context, String packageName) {
        // Checked first, so nothing is started when the Play app is absent.
        if (!checkIsInstalled(context, GOOGLE_PLAY)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // setPackage keeps the link inside the Play app instead of offering a chooser; NEW_TASK
        // lets a context that is not an Activity start it.
        intent.setPackage(GOOGLE_PLAY);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    // The resolution that the theme server is told is the screen width in pixels.
    public static int getSysResolution(Context context) {
        return getSysWidth(context);
    }

    public static int getSysWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getSysHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        // Rounds half up: 10 dp at density 1.5 is 15.0 + 0.5 = 15.5, cast to 15; at density 2.625
        // it is 26.25 + 0.5 = 26.75, cast to 26.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean checkIsInstalled(Context context, String packageName) {
        try {
            // Only whether the package exists matters; flags 0 asks for no extra package details.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isSdcardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The keyboard packages that are installed, in a fixed order.
     */
    public static List<String> getHitapPackageNames(Context context) {
        List<String> names = new ArrayList<String>();
        for (String packageName : HITAP_PACKAGES) {
            if (checkIsInstalled(context, packageName)) {
                names.add(packageName);
            }
        }
        return names;
    }

    public static String getCountryIso(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The country code comes from the SIM card and is empty when none is available.
        return tm.getSimCountryIso();
    }

    /**
     * Package of the default input method, or "" when none is set.
     */
    public static String getDefaultInputMethod(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        // The setting holds a component such as "package/.Service"; the part before the first
        // slash is the package.
        return id == null ? "" : id.split("/")[0];
    }
}
