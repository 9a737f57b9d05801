/*
 * Shows a native ad in a modal dialog fragment and ends the whole process when either of its two
 * close controls is tapped. onCreateView inflates the layout, caches the ad subviews and then asks
 * AdManager to fill them for the ".EXIT_THEME_PLACEMENT" placement, passing this dialog as the
 * INativeAdView. The INativeAdView methods are the hooks through which the ad's text, media and
 * AdChoices view reach those cached views and through which the click-registration view is
 * exposed. Outside touches and every key, Back included, are blocked, so the close controls are
 * the only way out. onResume then sizes the window.
 */
package com.belbero.theme.adUi;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.belbero.theme.ad.AdManager;
import com.belbero.theme.ad.INativeAdView;
import com.belbero.theme.piano.R;
import com.belbero.theme.utils.DisplayUtils;
import com.belbero.theme.utils.SizeConstant;

import java.util.List;

public class AdFragmentDialog extends DialogFragment implements View.OnClickListener, INativeAdView, DialogInterface.OnKeyListener {

    private ImageView ad_cancel;


    private RelativeLayout nativeAdTheme;
    private ImageView nativeAdIcon;
    private TextView nativeAdTitle;
    private TextView nativeAdBody;
    private MediaView nativeAdMedia;
    private RelativeLayout adContainer;
    private Button nativeAdCallToAction;
    private TextView cancel;


    @Override
    public void onResume() {
        // The width is the screen width minus 45 converted by DisplayUtils.dip2px. If that
        // conversion yields 135px on a 1080px screen, the dialog is 945px wide, and the height
        // wraps its content.
        int width = SizeConstant.instance(getActivity()).getScreenWidth() - DisplayUtils.dip2px(getActivity(), 45);
        getDialog().getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);

        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removing the title must happen before the dialog's content is set, which is why it runs
        // first in onCreateView.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        // onKey consumes every key, so Back cannot dismiss the dialog.
        getDialog().setOnKeyListener(this);
        // The view is inflated without a parent, so its width is decided by the window layout set
        // in onResume.
        View myView = inflater.inflate(R.layout.ad_dialog, null);
        // The remaining ad views are looked up inside the ad unit, and the ad unit itself is later
        // returned as the click target.
        nativeAdTheme = myView.findViewById(R.id.ad_unit);
        nativeAdIcon = nativeAdTheme.findViewById(R.id.native_ad_icon);
        nativeAdTitle = nativeAdTheme.findViewById(R.id.native_ad_title);
        nativeAdBody = nativeAdTheme.findViewById(R.id.native_ad_body);
        nativeAdMedia = nativeAdTheme.findViewById(R.id.native_ad_media);
        adContainer = nativeAdTheme.findViewById(R.id.ad_choices_view);
        nativeAdCallToAction = nativeAdTheme.findViewById(R.id.native_ad_call_to_action);

        ad_cancel = myView.findViewById(R.id.cancel_ad);
        cancel = myView.findViewById(R.id.quit_button);
        ad_cancel.setOnClickListener(this);
        cancel.setOnClickListener(this);
        // The ad is requested only after every field is bound, because the INativeAdView setters
        // write straight into those fields.
        AdManager.instance().showNativeAd(getActivity(), ".EXIT_THEME_PLACEMENT", this);
        return myView;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_ad:
            case R.id.quit_button:
                // Both close controls cancel the dialog and then terminate the process with status
                // 0, so nothing runs after this point.
                getDialog().cancel();
                System.exit(0);
                break;
            default:
                break;
        }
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

    /**
     * This layout has no social-context view, so the value is dropped.
     */
    @Override
    public void setNativeAdSocialContext(String context) {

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
        adContainer.addView(adChoicesView);
    }


    /**
     * The whole ad unit is returned, so the entire container acts as the click area.
     */
    @Override
    public View getRegisterViewForInteraction() {
        return nativeAdTheme;
    }

    @Override
    public List<View> getListRegisterViewForInteraction() {
        return null;
    }

    /**
     * Each call builds a new dialog and shows it on the activity's framework FragmentManager under
     * the tag "KeyboardGridView". Repeated calls stack separate instances.
     */
    public static void showAd(Activity activity) {
        AdFragmentDialog ad = new AdFragmentDialog();
        ad.show(activity.getFragmentManager(), "KeyboardGridView");
    }

    /**
     * Returning true marks every key as handled, so no key reaches the dialog's default handling.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return true;
    }
}
