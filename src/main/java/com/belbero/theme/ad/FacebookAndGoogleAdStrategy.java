/*
 * Loads one Facebook native ad for each plan entry marked ".NATIVE_AD" that has ids, and keeps
 * each ad in nativeAds once it loads. After a Facebook failure it may keep a loaded Google
 * interstitial in googleAds. Load results go to the LocalAdListener, and clicks on Facebook ads go
 * to the OnAdClickListener. showAd only reads these maps: a banner is built fresh on each call,
 * but native and interstitial ads exist only after loadAd has run and its callbacks have fired.
 */
package com.belbero.theme.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.belbero.theme.adUi.FullScreenAdActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Facebook native ads for every native placement of the plan; a placement whose Facebook ad fails
 * falls back to a Google interstitial when it has a Google id. The back placement shows only once
 * after setNeedShowReviewAd().
 */
public class FacebookAndGoogleAdStrategy implements AdManagerStrategy {
    private static final String TAG = "FacebookAndGoogleAd";

    public interface OnAdClickListener {
        void OnClick(Ad ad);
    }

    private PlacementAdIdManager placementAdIdManager;
    private LocalAdListener localAdListener;
    private OnAdClickListener onAdClickListener;
    /**
     * Set by the public setter and cleared by showAd as soon as it reaches the back placement,
     * even when no ad is then available, so one set lets at most one back ad through.
     */
    private boolean needShowReviewAd = false;
    /**
     * Placement to Facebook native ad, filled only in onAdLoaded, so a key means the ad is ready;
     * this class only adds entries, so the same ad can be shown again.
     */
    private Map<String, NativeAd> nativeAds = new HashMap<>();
    /**
     * Placement to Google interstitial, added only after onAdLoaded; showAd still checks isLoaded
     * before showing.
     */
    private Map<String, InterstitialAd> googleAds = new HashMap<>();

    public FacebookAndGoogleAdStrategy(Context context) {
        placementAdIdManager = PlacementAdIdManager.instance(context);
    }

    public void setLocalAdListener(LocalAdListener localAdListener) {
        this.localAdListener = localAdListener;
    }

    public void setOnAdClickListener(OnAdClickListener onAdClickListener) {
        this.onAdClickListener = onAdClickListener;
    }

    // Called when the user comes back from the home key or the keyboard app: the next return to
    // the theme screen may show the back ad.
    public void setNeedShowReviewAd() {
        needShowReviewAd = true;
    }

    @Override
    public void loadAd(final Context context, Map<String, String> plan) {
        for (Map.Entry<String, String> entry : plan.entrySet()) {
            final String placement = entry.getKey();
            final PlacementAdId placementAdId = placementAdIdManager.getPlacementAdId(placement);
            // Entries of other formats and placements without ids are not preloaded here.
            if (!".NATIVE_AD".equals(entry.getValue()) || placementAdId == null) {
                continue;
            }
            // placement and placementAdId are final locals, so each anonymous listener keeps the
            // values of its own loop pass.
            final NativeAd nativeAd = new NativeAd(context, placementAdId.getFacebookAdId());
            nativeAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded(Ad ad) {
                    // Stored only on success, which is what hasNativeAd and showNativeAd test.
                    nativeAds.put(placement, nativeAd);
                    localAdListener.onLocalAdLoaded(placement);
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.i(TAG, placement + ": " + adError.getErrorMessage());
                    // The error is reported before any fallback starts, so a listener can see a
                    // load error for a placement and later onLocalAdLoaded for the same placement
                    // from the Google ad.
                    localAdListener.onLocalAdLoadError(placement);
                    if (placementAdId.getGoogleAdId() != null) {
                        loadGoogleAd(context, placement, placementAdId.getGoogleAdId());
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    if (onAdClickListener != null) {
                        onAdClickListener.OnClick(ad);
                    }
                }
            });
            nativeAd.loadAd();
        }
    }

    /**
     * Builds and loads one Google interstitial for the placement; load success and failure use the
     * same LocalAdListener callbacks as the Facebook path, and opening and closing are reported
     * too, closing with the placement.
     */
    private void loadGoogleAd(Context context, final String placement, String adUnitId) {
        final InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                googleAds.put(placement, interstitialAd);
                localAdListener.onLocalAdLoaded(placement);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                localAdListener.onLocalAdLoadError(placement);
            }

            @Override
            public void onAdOpened() {
                localAdListener.onGoogleAdOpened();
            }

            @Override
            public void onAdClosed() {
                localAdListener.onGoogleAdClosed(placement);
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * A banner goes into the container. A native ad goes into the view when one is given, else into
     * FullScreenAdActivity; without a native ad the Google interstitial shows.
     */
    @Override
    public boolean showAd(Activity activity, String adType, String placement, RelativeLayout container, INativeAdView view) {
        // Banners bypass the back-placement gate and both maps: each call adds a new 50dp Facebook
        // banner to the container and starts its load, and true means only that the view was
        // added, not that an ad filled it.
        if (".BANNER_AD".equals(adType)) {
            PlacementAdId placementAdId = placementAdIdManager.getPlacementAdId(placement);
            if (placementAdId == null || container == null) {
                return false;
            }
            AdView adView = new AdView(activity, placementAdId.getFacebookAdId(), AdSize.BANNER_HEIGHT_50);
            container.addView(adView);
            adView.loadAd();
            return true;
        }
        // The flag is cleared before anything is tried, so if no ad is available further down, the
        // back ad is still spent until the flag is set again.
        if (".BACK_THEME_PLACEMENT".equals(placement)) {
            if (!needShowReviewAd) {
                return false;
            }
            needShowReviewAd = false;
        }
        // A supplied view takes priority and no Activity starts; if that placement has no native
        // ad the result is false, and the Google interstitial is not tried.
        if (view != null) {
            return showNativeAd(activity, placement, view);
        }
        if (hasNativeAd(placement)) {
            // FullScreenAdActivity receives only the placement name in the "placement" extra, not
            // the ad itself.
            Intent intent = new Intent(activity, FullScreenAdActivity.class);
            intent.putExtra("placement", placement);
            activity.startActivity(intent);
            return true;
        }
        InterstitialAd interstitialAd = googleAds.get(placement);
        // Reached only when no Facebook native ad is loaded for the placement; isLoaded guards the
        // show call.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            return true;
        }
        return false;
    }

    @Override
    public boolean hasNativeAd(String placement) {
        return nativeAds.containsKey(placement);
    }

    @Override
    public boolean showNativeAd(Activity activity, String placement, INativeAdView view) {
        NativeAd nativeAd = nativeAds.get(placement);
        if (nativeAd == null) {
            return false;
        }
        view.setNativeAdTitle(nativeAd.getAdTitle());
        view.setNativeAdBody(nativeAd.getAdBody());
        view.setNativeAdCallToAction(nativeAd.getAdCallToAction());
        view.setNativeAdSocialContext(nativeAd.getAdSocialContext());
        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), view.getAdIconView());
        view.setNativeAd(nativeAd);
        // A new AdChoicesView is made on each show and handed to the view to place.
        view.setAdChoicesView(new AdChoicesView(activity, nativeAd, true));
        // If the view names its clickable children, only those are registered for clicks; null
        // registers the root view alone.
        List<View> clickableViews = view.getListRegisterViewForInteraction();
        if (clickableViews != null) {
            nativeAd.registerViewForInteraction(view.getRegisterViewForInteraction(), clickableViews);
        } else {
            nativeAd.registerViewForInteraction(view.getRegisterViewForInteraction());
        }
        return true;
    }
}
