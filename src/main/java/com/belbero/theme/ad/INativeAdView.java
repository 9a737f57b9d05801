package com.belbero.theme.ad;

import android.view.View;
import android.widget.ImageView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;

import java.util.List;

/**
 * A screen that a native ad is filled into.
 */
public interface INativeAdView {
    void setNativeAdCallToAction(String adCallToAction);

    void setNativeAdTitle(String title);

    void setNativeAdBody(String body);

    void setNativeAdSocialContext(String context);

    /**
     * The ImageView that the ad icon is downloaded into.
     */
    ImageView getAdIconView();

    void setNativeAd(NativeAd nativeAd);

    void setAdChoicesView(AdChoicesView adChoicesView);

    /**
     * Root view that is registered with the native ad for interaction.
     */
    View getRegisterViewForInteraction();

    /** Views that take ad clicks; null to register only getRegisterViewForInteraction(). */
    List<View> getListRegisterViewForInteraction();
}
