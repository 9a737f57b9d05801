package com.facebook.ads;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Facebook Audience Network SDK (an ad service): a native ad. It fills only where
 * the Facebook app is installed, as the real network serves only its users, and reports an error
 * otherwise. A click on a registered view reports the click and opens the advertiser's page.
 */
public class NativeAd implements Ad {
    private final Context context;
    private final String placementId;
    private AdListener adListener;

    public static class Image {
    }

    public NativeAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    static boolean isFacebookInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Sends no request: the fill depends only on whether the Facebook app is installed, unlike the
     * real SDK, which asks the ad network. The result is still delivered later, through the main
     * looper.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (isFacebookInstalled(context)) {
                adListener.onAdLoaded(this);
            } else {
                adListener.onError(this, new AdError("No fill: the Facebook app is not installed"));
            }
        });
    }

    public String getAdTitle() {
        return "Stand-in ad " + placementId;
    }

    public String getAdBody() {
        return "An ad from the stand-in ad network.";
    }

    public String getAdCallToAction() {
        return "Install";
    }

    public String getAdSocialContext() {
        return "Sponsored";
    }

    public Image getAdIcon() {
        return new Image();
    }

    /**
     * Paints a fixed colour in place of downloading the ad's image, unlike the real SDK.
     */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        imageView.setImageDrawable(new ColorDrawable(0xFFFF5722));
    }

    public void registerViewForInteraction(View view) {
        registerViewForInteraction(view, Collections.singletonList(view));
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(v -> {
                adListener.onAdClicked(this);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ads/" + placementId));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            });
        }
    }
}
