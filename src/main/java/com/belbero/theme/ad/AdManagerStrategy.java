package com.belbero.theme.ad;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import java.util.Map;

/**
 * How ads are loaded and shown; AdManager hands every call on to one of these.
 */
public interface AdManagerStrategy {
    /** Loads the ads of a plan that maps each placement to its format. */
    void loadAd(Context context, Map<String, String> plan);

    /** Shows the ad of a placement in the given format; false when nothing was shown. */
    boolean showAd(Activity activity, String adType, String placement, RelativeLayout container, INativeAdView view);

    /**
     * True when a native ad for the placement has loaded and can be shown.
     */
    boolean hasNativeAd(String placement);

    /** Fills a loaded native ad into the view; false when the placement has none. */
    boolean showNativeAd(Activity activity, String placement, INativeAdView view);
}
