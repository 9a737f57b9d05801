package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Stand-in for the Facebook Audience Network SDK (an ad service): the ad's media, a coloured area. */
public class MediaView extends View {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Paints a fixed colour; the SDK shows the ad's image or video.
     */
    public void setNativeAd(NativeAd nativeAd) {
        setBackgroundColor(0xFF8BC34A);
    }
}
