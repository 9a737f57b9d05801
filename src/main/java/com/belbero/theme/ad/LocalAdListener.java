package com.belbero.theme.ad;

/**
 * Load results of every placement, and the opening and closing of a Google interstitial.
 */
public interface LocalAdListener {
    void onLocalAdLoaded(String placementId);

    void onLocalAdLoadError(String placementId);

    /**
     * Carries no placement; only the close tells which interstitial it was.
     */
    void onGoogleAdOpened();

    void onGoogleAdClosed(String placementId);
}
