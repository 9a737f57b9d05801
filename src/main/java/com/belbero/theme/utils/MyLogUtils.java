/*
 * Logs info messages under a single tag; String.valueOf turns a null message into the text "null".
 */
package com.belbero.theme.utils;

import android.util.Log;

public class MyLogUtils {
    private static final String TAG = "theme";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
