package com.belbero.theme.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * One toast for the whole app: a new message replaces the one on screen instead of queueing.
 */
public class SingleToast {
    private static Toast toast;

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    public static void showToast(Context context, String text) {
        if (toast == null) {
            // Uses the application context so the kept toast does not hold on to an activity.
            toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        } else {
            // The reused toast keeps its first duration; only its text changes.
            toast.setText(text);
        }
        toast.show();
    }
}
