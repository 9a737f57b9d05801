package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the Facebook Audience Network SDK (an ad service): a banner. Like the native ad it
 * fills only where the Facebook app is installed, and shows a plain coloured bar with a word.
 */
public class AdView extends TextView implements Ad {
    private final AdSize adSize;

    /**
     * placementId is ignored here; the SDK requests ads for it.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.adSize = adSize;
    }

    public void loadAd() {
        if (NativeAd.isFacebookInstalled(getContext())) {
            setText("Ad");
            setGravity(Gravity.CENTER);
            setTextColor(Color.WHITE);
            setBackgroundColor(0xFF3B5998);
            setHeight((int) (adSize.height * getResources().getDisplayMetrics().density));
        }
    }
}
