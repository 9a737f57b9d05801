/*
 * Full-screen activity that shows one native ad for the placement named in the "placement" intent
 * extra and reports display and dismissal to AdManager's NativeAdListener. onCreate binds the ad
 * views, registers itself as the strategy's click listener and asks AdManager to show the ad. If
 * that returns false, the activity finishes without adding the ad view. The flags clickCancel and
 * onAdClick decide in onPause whether a dismissal is reported. The ".START_THEME_PLACEMENT"
 * placement lets Back close the ad and narrows click registration to the call-to-action button and
 * the icon.
 */
package com.belbero.theme.adUi;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.belbero.theme.ad.AdManager;
import com.belbero.theme.ad.FacebookAndGoogleAdStrategy;
import com.belbero.theme.ad.INativeAdView;
import com.belbero.theme.ad.NativeAdListener;
import com.belbero.theme.piano.R;

import java.util.ArrayList;
import java.util.List;

public class FullScreenAdActivity extends Activity implements View.OnClickListener, INativeAdView, FacebookAndGoogleAdStrategy.OnAdClickListener {
    private RelativeLayout adView;
    private RelativeLayout adContainer;
    private ImageView cancelAd;
    private RelativeLayout adChoiceAdView;
    private ImageView nativeAdIcon;
    private TextView nativeAdTitle;
    private TextView nativeAdBody;
    private MediaView nativeAdMedia;
    private Button nativeAdCallToAction;
    private TextView nativeAdSocialContext;
    private String placement;
    /**
     * Set by the strategy's OnClick callback, and cleared only by the cancel button or by Back.
     */
    private boolean onAdClick = false;
    /**
     * Fixed in onCreate, and read by onKeyDown and both click-registration getters.
     */
    private boolean isStartTheme = false;
    /**
     * Marks that the user closed the ad, and is the precondition for reporting dismissal in
     * onPause.
     */
    private boolean clickCancel = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate and setContentView add content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        adContainer = findViewById(R.id.native_ad_container);
        LayoutInflater inflater = LayoutInflater.from(FullScreenAdActivity.this);
        //inflating a native ad layout.
        adView = (RelativeLayout) inflater.inflate(R.layout.activity_full_screen_ad, adContainer, false);
        nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        nativeAdBody = adView.findViewById(R.id.native_ad_body);
        nativeAdMedia = adView.findViewById(R.id.native_ad_media);
        nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
        // This container receives the AdChoices view in setAdChoicesView.
        adChoiceAdView = adView.findViewById(R.id.ad_choices_view);
        cancelAd = findViewById(R.id.cancel_ad);
        cancelAd.setOnClickListener(this);
        placement = getIntent().getStringExtra("placement");
        // The literal is on the left, so a missing extra gives false instead of a
        // NullPointerException.
        isStartTheme = ".START_THEME_PLACEMENT".equals(placement);
        // The cast requires the current strategy to be a FacebookAndGoogleAdStrategy; any other
        // type throws ClassCastException here.
        FacebookAndGoogleAdStrategy facebookAndGoogleAdStrategy = (FacebookAndGoogleAdStrategy)AdManager.instance().getAdManagerStrategy();
        if(facebookAndGoogleAdStrategy != null){
            facebookAndGoogleAdStrategy.setOnAdClickListener(this);
        }
        // A false result means nothing was shown, so the activity closes before the empty layout
        // is attached.
        if (!AdManager.instance().showNativeAd(this, placement, this)) {
            finish();
        } else {
            NativeAdListener adListener = AdManager.instance().getNativeAdListener();
            if (adListener != null) {
                adListener.onNativeAdDisplayed(savedInstanceState);
            }
            // The ad layout is attached only after a successful show and after the display is
            // reported.
            adContainer.addView(adView);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Tapping cancel gives clickCancel=true and onAdClick=false, so the dismissal is reported.
        // After an ad click, onAdClick=true suppresses the report for the pause caused by leaving.
        // A pause from pressing Home leaves clickCancel false, so nothing is reported.
        if(!onAdClick&&clickCancel){
            NativeAdListener listener = AdManager.instance().getNativeAdListener();
            if(listener!=null){
                listener.onNativeAdDismissed(placement);
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_ad:
                // Clearing onAdClick keeps an earlier ad click from hiding this user close in
                // onPause.
                onAdClick = false;
                clickCancel = true;
                finish();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setNativeAdCallToAction(String adCallToAction) {
        nativeAdCallToAction.setText(adCallToAction);
    }

    @Override
    public void setNativeAdTitle(String title) {
        nativeAdTitle.setText(title);
    }

    @Override
    public void setNativeAdBody(String body) {
        nativeAdBody.setText(body);
    }



    @Override
    public ImageView getAdIconView() {
        return nativeAdIcon;
    }

    @Override
    public void setNativeAd(NativeAd nativeAd) {
        nativeAdMedia.setNativeAd(nativeAd);
    }

    @Override
    public void setAdChoicesView(AdChoicesView adChoicesView) {
        adChoiceAdView.addView(adChoicesView);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed; it only closes the ad for the start-theme placement
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Sets the same flags as the cancel button, so onPause reports the dismissal. For any
            // other placement, Back is swallowed with no effect.
            if (isStartTheme) {
                onAdClick = false;
                clickCancel = true;
                finish();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public View getRegisterViewForInteraction() {

        // For the start-theme placement only the call-to-action button is the single click target;
        // otherwise the whole ad layout is.
        return isStartTheme?nativeAdCallToAction:adView;
    }

    @Override
    public List<View> getListRegisterViewForInteraction() {
        // The list is built on every call but returned only for the start-theme placement; other
        // placements get null.
        List<View> list = new ArrayList<>();
        list.add(nativeAdCallToAction);
        list.add(nativeAdIcon);
        return isStartTheme?list:null;
    }

    @Override
    public void setNativeAdSocialContext(String context) {
        nativeAdSocialContext.setText(context);
    }

    @Override
    public void OnClick(Ad ad) {
        onAdClick = true;
    }
}
