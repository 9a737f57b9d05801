/*
 * Keeps one process-wide AdManager that passes ad loading and showing on to whichever strategy was
 * last set, and holds the native-ad listener for other code to read. Until a strategy is set,
 * loadAd does nothing and every show or has query returns false, so callers can use it before ads
 * are configured.
 */
package com.belbero.theme.ad;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import java.util.Map;

/**
 * Process-wide entry to the ads: holds the strategy and the listener of full-screen native ads.
 * Without a strategy nothing loads and nothing shows.
 */
public class AdManager {
    private static AdManager adManager;
    private AdManagerStrategy adManagerStrategy;
    private NativeAdListener nativeAdListener;

    /**
     * Created lazily on the first call; synchronized so two threads calling at once still get the
     * same instance.
     */
    public static synchronized AdManager instance() {
        if (adManager == null) {
            adManager = new AdManager();
        }
        return adManager;
    }

    public AdManagerStrategy getAdManagerStrategy() {
        return adManagerStrategy;
    }

    public void setAdManagerStrategy(AdManagerStrategy adManagerStrategy) {
        this.adManagerStrategy = adManagerStrategy;
    }

    public NativeAdListener getNativeAdListener() {
        return nativeAdListener;
    }

    public void setNativeAdListener(NativeAdListener nativeAdListener) {
        this.nativeAdListener = nativeAdListener;
    }

    public void loadAd(Context context, Map<String, String> plan) {
        if (adManagerStrategy != null) {
            adManagerStrategy.loadAd(context, plan);
        }
    }

    public boolean showAd(Activity activity, String adType, String placement, RelativeLayout container, INativeAdView view) {
        // With no strategy the call is skipped and false comes back, the same answer as a strategy
        // that showed nothing.
        return adManagerStrategy != null && adManagerStrategy.showAd(activity, adType, placement, container, view);
    }

    public boolean hasNativeAd(String placement) {
        return adManagerStrategy != null && adManagerStrategy.hasNativeAd(placement);
    }

    public boolean showNativeAd(Activity activity, String placement, INativeAdView view) {
        return adManagerStrategy != null && adManagerStrategy.showNativeAd(activity, placement, view);
    }
}
