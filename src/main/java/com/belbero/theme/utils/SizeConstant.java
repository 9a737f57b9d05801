/*
 * Each instance() call builds a new wrapper around the given context, and the width is read fresh
 * from MyUtils on every call.
 */
package com.belbero.theme.utils;

import android.content.Context;

public class SizeConstant {
    private final Context context;

    private SizeConstant(Context context) {
        this.context = context;
    }

    public static SizeConstant instance(Context context) {
        return new SizeConstant(context);
    }

    public int getScreenWidth() {
        return MyUtils.getSysWidth(context);
    }
}
