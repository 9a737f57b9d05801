package com.belbero.theme.ad;

import android.os.Bundle;

/**
 * Display and dismissal of a native ad shown full screen.
 */
public interface NativeAdListener {
    void onNativeAdDisplayed(Bundle placementData);

    /**
     * Gets only the placement id, while the display call gets a whole Bundle.
     */
    void onNativeAdDismissed(String placementId);
}
