/*
 * Shows a keyboard theme screen: a fixed preview image, a two-column grid of up to four
 * recommended themes fetched as JSON, banner and native ads, and buttons to apply the theme, share
 * or follow on Facebook, and open a theme store. Theme JSON is cached in SharedPreferences and
 * parsed by parseJson, which also picks out the bean for the current theme used when sharing and
 * installing. Applying the theme copies a bundled asset and a preview PNG to storage on a worker
 * thread, then a Handler sends an install intent to a separate input-method app. On ARM devices ad
 * placements are shown first, and the listener callbacks that follow an ad's dismissal carry on
 * with extraction or finishing.
 */
package com.belbero.theme;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.belbero.theme.ad.AdManager;
import com.belbero.theme.ad.FacebookAndGoogleAdStrategy;
import com.belbero.theme.ad.INativeAdView;
import com.belbero.theme.ad.LocalAdListener;
import com.belbero.theme.ad.NativeAdListener;
import com.belbero.theme.bean.JsonBean;
import com.belbero.theme.piano.R;
import com.belbero.theme.statistic.DeviceUtils;
import com.belbero.theme.statistic.KeyboardClickStatistics;
import com.belbero.theme.utils.MyConstants;
import com.belbero.theme.utils.MyLogUtils;
import com.belbero.theme.utils.MyUtils;
import com.belbero.theme.utils.SingleToast;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity passes itself to AdManager as the context, so every ad callback class below reaches
 * back into its fields and methods.
 */
public class ThemeActivity extends Activity implements View.OnClickListener {
    private BitmapUtils bitmapUtils;
    private GridView hlv_recommend;
    private ThemeAdapter mAdapter;
    private HttpUtils httpUtils;
    private LinearLayout ll_load_failed;
    /**
     * Keys into the "pref" SharedPreferences file: one for whether any grid preview has ever
     * loaded, one for the last non-empty theme JSON the server returned.
     */
    private static final String LAST_LOADED = "lastLoaded";
    private static final String PREVIEWS_JSON = "previews_json";
    /**
     * Values of Message.what that the extraction thread posts to handler; they only need to differ
     * from each other.
     */
    private static final int THEME_EXTRACT_SUCCESS = 1;
    private static final int THEME_EXTRACT_FAILURE = 2;
    private ThemeActivity activity;
    /**
     * Filled only by parseJson, which stops adding at four; ThemeAdapter and the grid click
     * handler index into it directly.
     */
    private List<JsonBean.ThemeBean> recommendThemes = new ArrayList<JsonBean.ThemeBean>(4);
    private ShareDialog shareDialog;
    private CallbackManager callbackManager;
    /**
     * Stays null until parseJson finds a theme whose id equals MyConstants.CURRENT_THEME_ID;
     * sharing then fails, and installing uses the fallback logo.
     */
    private JsonBean.ThemeBean current_themeBean;
    /**
     * Grid cell size in pixels, set in setThemeGridHeight and read when ThemeAdapter inflates a
     * new cell; both are 0 before the first successful parse.
     */
    private int previewHeight;
    private int previewWidth;
    /**
     * Initial value only; checkHitap overwrites it each time it runs, and onDestroy compares the
     * result with the default input method.
     */
    private String hitapPackageName= "com.hitap.inputmethod";
    private ImageView nativeAdIcon;
    private Button nativeAdCallToAction;
    private TextView nativeAdBody, nativeAdTitle;
    private MediaView nativeAdMedia;
    private RelativeLayout nativeAdTheme;
    private SharedPreferences sp;
    /**
     * Once true, loadFailed no longer shows the failure panel. Because it is stored in
     * preferences, that holds on later launches too.
     */
    private boolean lastLoaded = false;
    private ProgressBar downloading;
    private BackScreenCallback backScreenCallback;
    /**
     * Cached JSON read in initData; onSuccess compares the fresh response to it so an unchanged
     * payload is not stored or parsed again.
     */
    private String previewsJson;
    private RelativeLayout adContainer;
    private Drawable previewLoding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before setContentView, so this runs first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.fragment_theme);
        backScreenCallback = new BackScreenCallback();

        // Read first because initData and loadFailed both depend on values loaded from this file.
        sp = getSharedPreferences("pref",MODE_PRIVATE);
        lastLoaded = sp.getBoolean(LAST_LOADED,false);
        httpUtils = new HttpUtils();
        bitmapUtils = new BitmapUtils(this);
        // Both timeouts are in milliseconds, so preview downloads give up after 30 seconds and
        // call onLoadFailed.
        bitmapUtils.configDefaultReadTimeout(30000);
        bitmapUtils.configDefaultConnectTimeout(30000);
        previewLoding = getResources().getDrawable(R.drawable.preview_loding);
        // initView has to run first: initData may call parseJson right away with cached JSON, and
        // that touches mAdapter, hlv_recommend and downloading.
        initView();
        initData();


        // Unregistered in onDestroy; it watches for the system dialog-close broadcast that comes
        // with a Home or Recents press.
        registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

    }



    private void initView() {
        RelativeLayout adBinnerLayout = findViewById(R.id.banner_ad);
        adBinnerLayout.setVisibility(View.VISIBLE);
        AdManager.instance().showAd(this, ".BANNER_AD", ".BANNER_THEME_PLACEMENT",adBinnerLayout,null);

        // These native-ad views are looked up only when a native ad exists for this placement.
        // Otherwise the fields stay null, and nativeAdView's setters would throw if they were
        // called.
        if (AdManager.instance().hasNativeAd(".PREVIEW_THEME_PLACEMENT")){
            nativeAdTheme = findViewById(R.id.ad_unit);
            nativeAdTheme.setVisibility(View.VISIBLE);

            nativeAdIcon = nativeAdTheme.findViewById(R.id.native_ad_icon);
            nativeAdTitle = nativeAdTheme.findViewById(R.id.native_ad_title);
            nativeAdBody = nativeAdTheme.findViewById(R.id.native_ad_body);
            nativeAdMedia = nativeAdTheme.findViewById(R.id.native_ad_media);
            adContainer = nativeAdTheme.findViewById(R.id.ad_choices_view);
            nativeAdCallToAction = nativeAdTheme.findViewById(R.id.native_ad_call_to_action);
            // Passes the nativeAdView bridge, not a container layout, so AdManager fills the
            // title, body, icon and media views found above.
            AdManager.instance().showAd(this, ".NATIVE_AD", ".PREVIEW_THEME_PLACEMENT",null,nativeAdView);
        }

        ll_load_failed = findViewById(R.id.ll_load_failed);
        Button bt_open_theme = findViewById(R.id.bt_open_theme);
        bt_open_theme.setOnClickListener(this);
        Button bt_share_to_fb = findViewById(R.id.bt_share_to_fb);
        bt_share_to_fb.setOnClickListener(this);
        Button bt_follow_our_fb = findViewById(R.id.bt_follow_our_fb);
        bt_follow_our_fb.setOnClickListener(this);
        TextView tv_more_theme = findViewById(R.id.tv_more_theme);
        tv_more_theme.setOnClickListener(this);
        downloading = findViewById(R.id.pb_loading);
        // Hidden again only in setThemeGridHeight, so it keeps spinning until some JSON yields at
        // least one theme.
        downloading.setVisibility(View.VISIBLE);
        ImageView iv_preview = findViewById(R.id.iv_preview);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv_preview.getLayoutParams();
        // Sizes the preview to the screen width minus margins while keeping the drawable's aspect
        // ratio.
        setImageViewParams(iv_preview,layoutParams,R.drawable.theme_preview);
        hlv_recommend = findViewById(R.id.hlv_recommend);
        mAdapter = new ThemeAdapter(this);
        hlv_recommend.setAdapter(mAdapter);
        hlv_recommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into recommendThemes because the adapter's count is
                // that list's size.
                if (!MyUtils.goGoogleplay(activity, recommendThemes.get(position).googlePlayUrl)) {
                    SingleToast.showToast(activity, R.string.no_googleplay);
                }
            }
        });

    }

    /**
     * Shows cached themes at once, then asks the server for fresh JSON; the answer replaces the
     * cache only when it differs.
     */
    private void initData() {
        previewsJson = sp.getString(PREVIEWS_JSON, null);
        // A cache hit fills the grid before the network request returns, so a failed request later
        // leaves the grid usable.
        if (previewsJson != null){
            parseJson(previewsJson);
        }

        RequestParams params = new RequestParams();
        // The server gets the device resolution as a form field named "width", turned into a
        // string by concatenating it with "".
        params.addBodyParameter("width", MyUtils.getSysResolution(this)+"");
        httpUtils.send(HttpRequest.HttpMethod.POST, MyConstants.JSON_URL, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        MyLogUtils.i(result);
                        // Failure is reported only when the response is empty and nothing was
                        // cached; an empty response with a cache keeps showing the cached themes.
                        if (TextUtils.isEmpty(result) && TextUtils.isEmpty(previewsJson)) {
                            loadFailed();
                            return;
                        }
                        // The response is stored and parsed only when it is not empty and differs
                        // from the cached copy that initData already parsed. An empty or unchanged
                        // response leaves the grid and the cached copy as they are.
                        if (!TextUtils.isEmpty(result) && !result.equals(previewsJson)){
                            sp.edit().putString(PREVIEWS_JSON,result).commit();
                            parseJson(result);
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // loadFailed still does nothing if a preview has ever loaded, so a network
                        // error after earlier success shows no panel.
                        loadFailed();
                        error.printStackTrace();
                    }
                }
        );

        // Created here and fed by onActivityResult, so the Facebook share dialog can get its
        // result back.
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
    }

    /**
     * Decoding with inJustDecodeBounds reads only the drawable's dimensions into opts, without
     * allocating a bitmap, and the height is scaled from those.
     */
    private void setImageViewParams(ImageView imageView, ViewGroup.MarginLayoutParams layoutParams, int picId) {
        BitmapFactory.Options opts=new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), picId, opts);
        int mScreenWidth =  getResources().getDisplayMetrics().widthPixels;
        int width = mScreenWidth - layoutParams.leftMargin- layoutParams.rightMargin;
        // Example: screen 1080 px with 20 px margins on each side gives width 1040; a 720x1280
        // drawable gives 1040/720*1280 = 1848.9, truncated to 1848.
        int height = (int) ((float)width/opts.outWidth*opts.outHeight);
        layoutParams.width = width;
        layoutParams.height = height;
        imageView.setLayoutParams(layoutParams);
        imageView.setImageResource(picId);
    }

    /**
     * Fills recommendThemes and current_themeBean from a JSON string shaped like JsonBean, then
     * resizes the grid and refreshes the adapter.
     */
    private void parseJson(String json) {
        Gson gson = new Gson();
        JsonBean jsonBean = null;
        try {
            jsonBean = gson.fromJson(json, JsonBean.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (jsonBean != null) {

            List<JsonBean.ThemeBean> allThemes = jsonBean.data;
            // A missing or empty data list returns before the clear below, so earlier
            // recommendations survive an empty payload.
            if (allThemes == null || allThemes.size() == 0) {
                return;
            }

            // Cleared so that a second parse (cache first, then network) replaces the list instead
            // of adding to it.
            recommendThemes.clear();

            for (JsonBean.ThemeBean themeBean: allThemes) {
                // Themes without a Play id are dropped entirely; they can become neither the
                // current theme nor a recommendation.
                if (TextUtils.isEmpty(themeBean.googlePlayUrl)) continue;
                // If more than one entry has the current id, the last one wins; that entry is
                // never put in the grid.
                if (themeBean.id == MyConstants.CURRENT_THEME_ID) {
                    current_themeBean = themeBean;
                } else if (recommendThemes.size() < 4)
                    recommendThemes.add(themeBean);
            }

            // Clears only the list inside this freshly parsed bean; recommendThemes holds its own
            // references to the kept themes.
            allThemes.clear();


            // Has to run before notifyDataSetChanged, because getView uses the previewWidth and
            // previewHeight it sets when creating new cells.
            setThemeGridHeight(recommendThemes.size());

            mAdapter.notifyDataSetChanged();
        }
    }

    // 设置gridView的高度
    private void setThemeGridHeight(int count) {
        // Reached only after a parse that found themes, so the spinner stays on through failures.
        downloading.setVisibility(View.GONE);
        RelativeLayout.LayoutParams gridParams =(RelativeLayout.LayoutParams) hlv_recommend.getLayoutParams();
        // One row is a fifth of the screen height, rounded to the nearest pixel: 1920 px gives
        // 384.5 → 384.
        int hight = (int)(MyUtils.getSysHeight(getApplicationContext())/5f+0.5f);
        // Two columns means ceil(count/2) rows, plus 5 dp of padding at the top and bottom.
        // Example: count 3 → 2 rows → 768, plus 30 if dip2px(5) returns 15, giving 798.
        gridParams.height = (count % 2 == 0 ? (count /2)*hight : (count /2+1)*hight)+ MyUtils.dip2px(this, 5)*2;
        hlv_recommend.setLayoutParams(gridParams);
        hlv_recommend.setVerticalSpacing(MyUtils.dip2px(this, 5));
        previewHeight = hight;
        // Half the screen width minus twice the 5 dp spacing, so two cells plus the gaps fit side
        // by side.
        previewWidth = MyUtils.getSysWidth(this)/2- MyUtils.dip2px(this, 5)*2;
    }

    @Override
    protected void onRestart() {
        // Runs each time the user returns to this activity. It hooks up both callback styles
        // before asking for the back placement, whose dismissal BackScreenCallback ignores.
        super.onRestart();
        Log.i("Ad","=================3");
        AdManager.instance().setNativeAdListener(backScreenCallback);
        ((FacebookAndGoogleAdStrategy)AdManager.instance().getAdManagerStrategy()).setLocalAdListener(new BackToThemeCallback());
        AdManager.instance().showAd(this, ".NATIVE_AD", ".BACK_THEME_PLACEMENT",null,null);

    }

    /**
     * Shows the failure panel and hides the grid only if no preview image has ever loaded on this
     * device.
     */
    private void loadFailed() {
        if (!lastLoaded) {
            ll_load_failed.setVisibility(View.VISIBLE);
            hlv_recommend.setVisibility(View.GONE);
            SingleToast.showToast(activity, R.string.load_preview_failed);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_follow_our_fb:
                SingleToast.showToast(this, R.string.follow_our_fb);
                followOurFb();
                break;
            case R.id.bt_share_to_fb:
                SingleToast.showToast(this, R.string.share_to_fb);
                shareToFacebook();
                break;
            case R.id.bt_open_theme:
            	// The usage statistic is recorded before any ad or storage check, so it counts
            	// taps, not successful installs.
            	KeyboardClickStatistics.instance(this).addClickStatistics(KeyboardClickStatistics.themeUsed);
                // On ARM both listeners are set before showAd, so dismissing or closing the
                // use-theme ad continues with extraction in BackScreenCallback or
                // BackToThemeCallback.
                if (DeviceUtils.isARM) {
                    ((FacebookAndGoogleAdStrategy) AdManager.instance().getAdManagerStrategy()).setLocalAdListener(new BackToThemeCallback());
                    AdManager.instance().setNativeAdListener(backScreenCallback);
                    // A false result means no ad was shown, so extraction starts here; a true
                    // result leaves it to the ad-closed callback.
                    if (!AdManager.instance().showAd(this, ".NATIVE_AD", ".USE_THEME_PLACEMENT", null, null)) {
                        if (!MyUtils.isSdcardAvailable()) {
                            SingleToast.showToast(this, R.string.no_sdcard);
                        } else if (checkHitap(true)) {
                            extractTheme();
                        }
                    }
                    break;
                } else if (!MyUtils.isSdcardAvailable()) {
                    SingleToast.showToast(this, R.string.no_sdcard);
                } else if (checkHitap(true)) {
                    extractTheme();
                }
                break;
            case R.id.tv_more_theme:
                if (checkHitap(true)) {
                    // The store is opened by an action handled by the other app; it is fired only
                    // after checkHitap confirms that app is installed.
                    Intent intent = new Intent("com.funny.inputmethod.action.ThemeInstall");
                    intent.putExtra("goWhere","justGoThemeStore");
                    startActivity(intent);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Picks which input-method package to target and stores it in hitapPackageName. Returns true
     * when at least one is installed; with none, it can open the download dialog.
     */
    private boolean checkHitap(boolean toDownload) {
        boolean isDownloaded = false;
        List<String> hitapPackageNames = MyUtils.getHitapPackageNames(activity);
        switch (hitapPackageNames.size()) {
            case 0:
                if ("IN".equalsIgnoreCase(MyUtils.getCountryIso(activity))) {
                    hitapPackageName = "com.hitap.inputmethod.indic";
                } else {
                    hitapPackageName = "com.hitap.inputmethod";
                }
                if (toDownload) {
                    downloadHitap(hitapPackageName);
                }
                break;
            case 1:
                isDownloaded = true;
                hitapPackageName = hitapPackageNames.get(0);
                break;
            // With two or more installed, the current default input method decides if it is one of
            // the two names; if not, the country code decides.
            default:
                isDownloaded = true;
                String defaultInputMethod = MyUtils.getDefaultInputMethod(activity);
                if ("com.hitap.inputmethod".equals(defaultInputMethod)) {
                    hitapPackageName = "com.hitap.inputmethod";
                } else if ("com.hitap.inputmethod.indic".equals(defaultInputMethod)) {
                    hitapPackageName = "com.hitap.inputmethod.indic";
                } else {
                    if ("IN".equalsIgnoreCase(MyUtils.getCountryIso(activity))) {
                        hitapPackageName = "com.hitap.inputmethod.indic";
                    } else {
                        hitapPackageName = "com.hitap.inputmethod";
                    }
                }
                break;
        }
        return isDownloaded;
    }



    /**
     * Runs the file writes on a background thread while a progress dialog shows; the result comes
     * back to the UI thread through handler.
     */
    private void extractTheme() {
        progressDialog = new ProgressDialog(this);
        progressDialog.show();
        // getResources and getAssets are read from this worker thread; any IOException along the
        // way becomes a single failure message.
        new Thread() {
            @Override
            public void run() {
                try {
                    File parentPath = new File(MyConstants.EXTRACT_DIR);
                    if (!parentPath.exists()) {
                        parentPath.mkdirs();
                    }
                    // The bundled preview is written as a lossless PNG to EXTRACT_PREVIEW_PATH;
                    // the install intent refers to that path.
                    Drawable drawable = getResources().getDrawable(R.drawable.theme_preview);
                    if (drawable != null) {
                        BitmapDrawable bd = (BitmapDrawable) drawable;
                        Bitmap bm = bd.getBitmap();
                        FileOutputStream  fos= new FileOutputStream (MyConstants.EXTRACT_PREVIEW_PATH);
                        bm.compress(Bitmap.CompressFormat.PNG, 100,fos);
                        fos.close();
                    }

                    File file = new File(MyConstants.EXTRACT_THEME_PATH);
                    // try-with-resources closes both streams even if the copy fails partway; the
                    // asset goes over in 1 KB chunks.
                    try (BufferedInputStream bis = new BufferedInputStream(getAssets().open("theme.mobi"));
                         BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
                        byte[] buffer = new byte[1024];
                        int len = -1;
                        while ((len = bis.read(buffer)) != -1) {
                            bos.write(buffer,0,len);
                            bos.flush();
                        }
                    }
                    // Sent only after both files are written; the handler runs on the main thread,
                    // where the dialog can be dismissed and the activity started.
                    handler.sendEmptyMessage(THEME_EXTRACT_SUCCESS);
                } catch (IOException e) {
                    handler.sendEmptyMessage(THEME_EXTRACT_FAILURE);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Opens a download dialog pointing at a tracker URL made from a fixed prefix and a per-package
     * string resource; any other package name shows nothing.
     */
    private void downloadHitap(String packageName) {

        String adjustUrlPrefix = "https://app.adjust.com/";
        if ("com.hitap.inputmethod".equals(packageName)) {
            String trackerCode = getString(R.string.hitap_adjust_tracker_code);
            new DownloadDialog(this, adjustUrlPrefix+trackerCode.trim()).show();
        } else if ("com.hitap.inputmethod.indic".equals(packageName)) {
            String trackerCode = getString(R.string.hitap_india_adjust_tracker_code);
            new DownloadDialog(this, adjustUrlPrefix+trackerCode).show();
        }
    }




    /**
     * Grid adapter over recommendThemes; each cell loads its preview from previewUrl through
     * bitmapUtils.
     */
    private class ThemeAdapter extends BaseAdapter {

        private Context context;

        public ThemeAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return recommendThemes.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null because callers read recommendThemes by position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder;
            // Inflates and sizes a cell only when there is none to recycle; recycled cells keep
            // the size they were given first.
            if (convertView == null) {
                mViewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.preview_layout, null);

                // Uses the sizes set in setThemeGridHeight; a cell created before that would be
                // 0x0.
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(previewWidth, previewHeight);
                convertView.setLayoutParams(layoutParams);
                mViewHolder.themeView = convertView.findViewById(R.id.theme_view);
                mViewHolder.mediaView = convertView.findViewById(R.id.native_ad_media);
                convertView.setTag(mViewHolder);
            }
            mViewHolder = (ViewHolder) convertView.getTag();

            mViewHolder.mediaView.setVisibility(View.GONE);
            mViewHolder.themeView.setVisibility(View.VISIBLE);

            // The themed view is shown and the media view hidden on every bind, since a recycled
            // cell may have been in either state.
            bitmapUtils.display(mViewHolder.themeView, recommendThemes.get(position).previewUrl, new
                    BitmapLoadCallBack<ImageView>() {
                        @Override
                        public void onPreLoad(ImageView container, String uri, BitmapDisplayConfig config) {
                            config.setLoadingDrawable(previewLoding);
                        }

                        @Override
                        public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                            container.setImageBitmap(bitmap);
                            // Saving the flag right away means later preview failures, in this run
                            // or a later launch, stop triggering the failure panel.
                            lastLoaded = true;
                            sp.edit().putBoolean(LAST_LOADED, lastLoaded).commit();
                        }

                        @Override
                        public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                            // A failed preview goes through the same lastLoaded check as a failed
                            // JSON request.
                            loadFailed();
                        }
                    }
            );


            return convertView;
        }

        private class ViewHolder {
            ImageView themeView;
            MediaView mediaView;
        }
    }

    /**
     * Shares a Play Store link for the current theme; it needs the Facebook app installed and a
     * current theme from parseJson.
     */
    private void shareToFacebook() {
        if (!MyUtils.checkIsInstalled(this, "com.facebook.katana")) {
            SingleToast.showToast(activity, R.string.no_fb);
        } else if (current_themeBean != null) {
            // googlePlayUrl is used as the package id that goes after "id=" in the store link.
            String themeGooglePlayURL = "https://play.google.com/store/apps/details?id=" + current_themeBean.googlePlayUrl;
            if (!TextUtils.isEmpty(themeGooglePlayURL)) {
                // If the dialog cannot show link content, nothing happens and no message appears.
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    ShareLinkContent linkContent = new ShareLinkContent.Builder()
                            .setContentTitle(MyConstants.SHOW_NAME)
                            .setContentDescription(getString(R.string.share_to_fb_description))
                            .setContentUrl(Uri.parse(themeGooglePlayURL))
                            .setImageUrl(current_themeBean.logoUrl == null ? null : Uri.parse(current_themeBean.logoUrl))
                            .build();
                    shareDialog.show(linkContent);
                }
            } else {
                SingleToast.showToast(activity, "themeGooglePlayUrl is null!");
            }
        } else {
            SingleToast.showToast(this, R.string.share_failed);
        }
    }

    private void followOurFb() {
        if (MyUtils.checkIsInstalled(this, "com.facebook.katana")) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse("fb://page/123456789012345");
            intent.setData(content_url);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            SingleToast.showToast(activity, R.string.no_fb);
        }
    }

    /**
     * Made in extractTheme and dismissed by handler on either result.
     */
    private ProgressDialog progressDialog;

    /**
     * Gets the result codes from the extraction thread. onDestroy removes pending messages, so a
     * result that arrives after destruction starts nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case THEME_EXTRACT_SUCCESS:
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    String logoUrl;
                    // A current theme without a logo URL falls back to the fixed default logo
                    // below.
                    if (current_themeBean != null && current_themeBean.logoUrl != null) {
                        logoUrl = current_themeBean.logoUrl;
                    } else {
                        logoUrl = "http://res.themes.example/img/logo.png";
                    }
                    Intent intent = new Intent("com.funny.inputmethod.action.ThemeInstall");
                    // The receiver reads one string made of six fields joined by "::": theme id,
                    // display name, preview path, theme path, this package and logo URL.
                    String themeKey = MyConstants.CURRENT_THEME_ID + "::" + MyConstants.SHOW_NAME + "::"
                            + MyConstants.EXTRACT_PREVIEW_PATH + "::" + MyConstants.EXTRACT_THEME_PATH +
                            "::" + getPackageName() + "::" + logoUrl;
                    intent.putExtra("theme_key", themeKey);
                    intent.putExtra("placementId", getString(R.string.hitap_input_placement_id));
                    // The install activity is started before the review-ad flag is set; the flag
                    // is also set by the Home/Recents receiver.
                    startActivity(intent);
                    ((FacebookAndGoogleAdStrategy)AdManager.instance().getAdManagerStrategy()).setNeedShowReviewAd();
                    break;
                case THEME_EXTRACT_FAILURE:
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    SingleToast.showToast(activity, "Extract failed , try again!");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to the Facebook callback manager made in initData so the share flow
        // can finish.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Time of the last counted Back press, in milliseconds since the epoch; 0 means none yet.
     */
    private long firstPressTime = 0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	KeyboardClickStatistics.instance(this).addClickStatistics(KeyboardClickStatistics.themeBack);
            // On ARM, a shown exit ad finishes the activity at once and skips the double-press
            // check.
            if (DeviceUtils.isARM){
                AdManager.instance().setNativeAdListener(backScreenCallback);
                ((FacebookAndGoogleAdStrategy)AdManager.instance().getAdManagerStrategy()).setLocalAdListener(new BackToThemeCallback());
                if (AdManager.instance().showAd(this, ".NATIVE_AD", ".EXIT_THEME_PLACEMENT", null, null)) {
                    finish();
                    return true;
                }

            }

            long currentTime = System.currentTimeMillis();
            // Back has to be pressed twice within 2000 ms to exit. Example: a press at 10000 with
            // 0 stored shows the toast and saves 10000; a press at 11500 differs by 1500 and
            // reaches super, which finishes.
            if ((currentTime - firstPressTime) > 2000) {
                SingleToast.showToast(activity, R.string.press_back_again);
                firstPressTime = currentTime;
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Pending extraction results are dropped first, so handleMessage cannot start the install
        // activity during or after teardown.
        handler.removeCallbacksAndMessages(null);
        AdManager.instance().setNativeAdListener(null);
        // checkHitap(false) only refreshes hitapPackageName and never opens a dialog. The
        // broadcast goes out only when that app is installed but not the default input method.
        if (checkHitap(false) && !MyUtils.getDefaultInputMethod(activity).equals(hitapPackageName)) {
            Intent intent = new Intent("com.funny.inputmethod.service.NotificationService");
            sendBroadcast(intent);
        }

        unregisterReceiver(mHomeKeyEventReceiver);
        super.onDestroy();
    }

    /**
     * Sets the review-ad flag when the system closes dialogs because Home or Recents was pressed;
     * any other reason is ignored.
     */
    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_RECENT_KEY = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                // TextUtils.equals handles a missing "reason" extra, so a null reason just matches
                // neither key.
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY) || TextUtils.equals(reason, SYSTEM_RECENT_KEY)) {
                    ((FacebookAndGoogleAdStrategy)AdManager.instance().getAdManagerStrategy()).setNeedShowReviewAd();
                    // 表示按了home键,程序到了后台
                }
            }
        }
    };




    /**
     * Bridge that AdManager fills for the preview native ad. It writes into the views found in
     * initView and registers the whole ad unit for clicks.
     */
    private INativeAdView nativeAdView = new INativeAdView() {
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

        @Override
        public View getRegisterViewForInteraction() {
            return nativeAdTheme;
        }

        @Override
        public List<View> getListRegisterViewForInteraction() {
            // Returning null leaves only the single view from getRegisterViewForInteraction to
            // take clicks.
            return null;
        }
    };

    /**
     * Native-ad listener installed before the use, back and exit placements; what happens next
     * depends on which placement was dismissed.
     */
    private class BackScreenCallback implements NativeAdListener{
        @Override
        public void onNativeAdDismissed(String type) {
            // Uses the same storage and checkHitap steps as onClick, so the theme is extracted
            // once the use-theme ad is closed.
            if (".USE_THEME_PLACEMENT".equals(type)) {
                if (!MyUtils.isSdcardAvailable()) {
                    SingleToast.showToast(ThemeActivity.this, R.string.no_sdcard);
                } else if (checkHitap(true)) {
                    extractTheme();
                    Log.i("Ad","=================1");
                }
            }else if (".BACK_THEME_PLACEMENT".equals(type)){

            } else if (".EXIT_THEME_PLACEMENT".equals(type)) {
                finish();
            }
        }

        @Override
        public void onNativeAdDisplayed(Bundle placementData) {

        }
    }

    /**
     * Listener for the other ad path; its onGoogleAdClosed mirrors BackScreenCallback for the use
     * and exit placements, and the load callbacks do nothing.
     */
    private class BackToThemeCallback implements LocalAdListener{
        @Override
        public void onLocalAdLoaded(String adType) {

        }

        @Override
        public void onLocalAdLoadError(String adType) {

        }

        @Override
        public void onGoogleAdOpened() {
        }

        @Override
        public void onGoogleAdClosed(String adType) {
            // Closing the use-theme ad goes on to extraction; the banner placement does nothing;
            // the exit placement finishes the activity.
            if (".USE_THEME_PLACEMENT".equals(adType)) {
                if (!MyUtils.isSdcardAvailable()) {
                    SingleToast.showToast(ThemeActivity.this, R.string.no_sdcard);
                } else if (checkHitap(true)) {
                    extractTheme();
                }
            }else if (".BANNER_THEME_PLACEMENT".equals(adType)){
            } else if (".EXIT_THEME_PLACEMENT".equals(adType)) {
                finish();
            }
        }

    }
}
