/*
 * Runs a splash screen that draws a MySurfaceView, fills a progress bar and, on ARM devices, loads
 * ads, then hands over to ThemeActivity. Two paths race to end(): the loading thread when its time
 * runs out (1 s offline, 10 s online), and the ad listener when the start placement ad loads. The
 * volatile finish flag lets only the first call act and also stops the loading loop. A closed
 * Google ad also leads to ThemeActivity, with extras.
 */
package com.belbero.theme;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bn.belbero.MySurfaceView;
import com.belbero.theme.ad.AdManager;
import com.belbero.theme.ad.FacebookAndGoogleAdStrategy;
import com.belbero.theme.ad.LocalAdListener;
import com.belbero.theme.ad.NativeAdListener;
import com.belbero.theme.piano.R;
import com.belbero.theme.statistic.DeviceUtils;
import com.belbero.theme.statistic.KeyboardClickStatistics;
import com.belbero.theme.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends Activity {
    private RelativeLayout title;

    private SeekBar mSeekBar;

    private TextView mProgress;

    private Handler handler = new Handler();

    /**
     * Set by end() on the first call and read by the loading thread, hence volatile; it is
     * separate from Activity.finish(), which ends the activity.
     */
    private volatile boolean finish;

    private static final String TAG = MainActivity.class.getSimpleName();

    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Inflated now so the surface view can be placed in it, but set as content only after the
        // relaunch check below, so an instance that finishes early never shows it.
        RelativeLayout relativeLayout = (RelativeLayout) RelativeLayout.inflate(this, R.layout.loading_layout, null);

		getWindow().getDecorView().setBackgroundResource(R.drawable.bg);
        //强制为竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        KeyboardClickStatistics.instance(getApplicationContext()).addClickStatistics(KeyboardClickStatistics.themeIcon);

        // Runs before DeviceUtils.isARM is read below and in end(), where it gates both loading
        // and showing ads.
        DeviceUtils.setIsARM();

        FrameLayout container = relativeLayout.findViewById(R.id.surfaceView);
        MySurfaceView mGLSurfaceView = new MySurfaceView(this);
        container.addView(mGLSurfaceView);
        mGLSurfaceView.requestFocus();
        mGLSurfaceView.setFocusableInTouchMode(true);
        //不是activity task根，即其他程序启动第一个界面的activity
        super.onCreate(savedInstanceState);
        if (!isTaskRoot()) {
            Intent mainIntent = getIntent();
            /**
             * 获取启动这个activiy的action，如果是从启动器以ACTION_MAIN再次启动，
             * 则直接关闭此界面
             */
            String action = mainIntent.getAction();
            if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                finish(); // 销毁界面
                return;
            }
        }

        setContentView(relativeLayout);

        mSeekBar = findViewById(R.id.loading_progress);
        mProgress = findViewById(R.id.progress_text);
        title = findViewById(R.id.logo_title);

        // Offline there is no ad to wait for, so the bar runs for one second; online it runs ten,
        // the longest the start ad gets to load before the timer calls end().
        if (!NetworkUtils.isNetworkConnected(this)) {
            loading(1.0f);
        } else {
            loading(10.0f);
        }

        KeyboardClickStatistics.instance(getApplicationContext()).sendPreviousStatisticsToServer();

        // Maps each placement to the ad format requested for it; only BANNER uses the banner
        // format, and the map reaches the ad manager only on ARM devices.
        Map<String, String> planC = new HashMap<>();
        planC.put(".START_THEME_PLACEMENT", ".NATIVE_AD");
        planC.put(".USE_THEME_PLACEMENT", ".NATIVE_AD");
        planC.put(".EXIT_THEME_PLACEMENT", ".NATIVE_AD");
        planC.put(".BACK_THEME_PLACEMENT", ".NATIVE_AD");
        planC.put(".BANNER_THEME_PLACEMENT", ".BANNER_AD");
        planC.put(".PREVIEW_THEME_PLACEMENT", ".NATIVE_AD");

        FacebookAndGoogleAdStrategy facebookAndGoogleAdStrategy = new FacebookAndGoogleAdStrategy(this);
        facebookAndGoogleAdStrategy.setLocalAdListener(new LocalAdListener() {
            @Override
            public void onLocalAdLoaded(String placementId) {
                Log.i(TAG, "onLocalAdLoaded:" + placementId);
                // Only the start placement cuts the splash short; other placements that load are
                // just logged.
                if (".START_THEME_PLACEMENT".equals(placementId)) {
                    end();
                }
            }

            @Override
            public void onLocalAdLoadError(String placementId) {
                Log.i(TAG, "onLocalAdLoadError:" + placementId);
            }

            @Override
            public void onGoogleAdOpened() {

            }

            @Override
            public void onGoogleAdClosed(String adPlacement) {
                // Runs for any placement, passing animation=no and adBack=true to ThemeActivity
                // before closing the splash.
                Intent intent = new Intent(MainActivity.this, ThemeActivity.class);
                intent.putExtra("animation", "no");
                intent.putExtra("adBack", true);
                MainActivity.this.startActivity(intent);
                MainActivity.this.finish();
            }
        });

        // Registered before loadAd, so load callbacks reach the listener above.
        AdManager.instance().setAdManagerStrategy(facebookAndGoogleAdStrategy);
        if (DeviceUtils.isARM) {
            AdManager.instance().loadAd(getApplicationContext(), planC);
        }
	}

    /**
     * Polls elapsed time on a worker thread every 50 ms until time seconds pass or finish is set,
     * and each pass posts a bar update to run 500 ms later. For time 10 and 2.5 s elapsed,
     * progress is (int)(100 * 2.5 / 10) = 25, shown as 25%.
     */
    private void loading(final float time) {
        final float startTime = System.nanoTime();
        new Thread() {
            @Override
            public void run() {
                float curTime = System.nanoTime();
                float duration = (curTime - startTime) / 1e9f;
                boolean flag = duration < time;
                while (flag && !finish) {
                    final int progress = (int) (100 * duration / time);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mSeekBar.setVisibility(View.VISIBLE);
                            mProgress.setVisibility(View.VISIBLE);
                            title.setVisibility(View.VISIBLE);
                            mSeekBar.setProgress(progress);
                            mSeekBar.setMax(100);
                            mProgress.setText(progress + "%");
                        }
                    }, 500);
                    try {
                        sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    curTime = System.nanoTime();
                    duration = (curTime - startTime) / 1e9f;
                    flag = duration < time;
                }
                // Only a loop that ended because time ran out calls end(); one stopped by finish
                // already had end() run by the ad path, and end() checks finish again in case both
                // get here.
                if (!flag) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            end();
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Acts only on its first call, then sets finish. If the device is ARM and showAd returns true,
     * ThemeActivity starts only once that native ad is dismissed; otherwise it starts at once with
     * the custom enter and exit animations.
     */
    private void end() {
        if (!finish) {
            finish = true;
            if (DeviceUtils.isARM
                    && AdManager.instance().showAd(this, ".NATIVE_AD", ".START_THEME_PLACEMENT", null, null)) {
                AdManager.instance().setNativeAdListener(new NativeAdListener() {
                    @Override
                    public void onNativeAdDisplayed(Bundle placementAdId) {

                    }

                    @Override
                    public void onNativeAdDismissed(String placementId) {
                        Intent intent = new Intent(MainActivity.this, ThemeActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
            } else {
                Intent intent = new Intent(this, ThemeActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the progress updates the loading thread has queued so far.
        handler.removeCallbacksAndMessages(null);
    }

}
