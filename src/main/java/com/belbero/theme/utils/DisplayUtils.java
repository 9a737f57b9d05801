/*
 * Hands dp-to-pixel conversion on to MyUtils.dip2px, which rounds to the nearest pixel.
 */
package com.belbero.theme.utils;

import android.content.Context;

public class DisplayUtils {
    public static int dip2px(Context context, float dpValue) {
        return MyUtils.dip2px(context, dpValue);
    }
}
