package com.lidroid.xutils.bitmap;

import android.graphics.drawable.Drawable;

/** Replacement for xUtils 2's BitmapDisplayConfig: the drawable shown while an image loads. */
public class BitmapDisplayConfig {
    private Drawable loadingDrawable;

    public Drawable getLoadingDrawable() {
        return loadingDrawable;
    }

    public void setLoadingDrawable(Drawable loadingDrawable) {
        this.loadingDrawable = loadingDrawable;
    }
}
