/*
 * Unlike xUtils 2, which caches bitmaps in memory and on disk, this stub has no cache and
 * downloads the image again on every display call.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Replacement for xUtils 2's BitmapUtils, which is not served here: onPreLoad, then the loading
 * drawable, then the image downloaded on a worker thread and handed to onLoadCompleted (or
 * onLoadFailed) on the main thread.
 */
public class BitmapUtils {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int readTimeout = 15000;
    private int connectTimeout = 15000;

    public BitmapUtils(Context context) {
    }

    public void configDefaultReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void configDefaultConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
        final BitmapDisplayConfig config = new BitmapDisplayConfig();
        callBack.onPreLoad(container, uri, config);
        if (container instanceof ImageView) {
            ((ImageView) container).setImageDrawable(config.getLoadingDrawable());
        }
        new Thread(() -> {
            Bitmap bitmap = null;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
                conn.setConnectTimeout(connectTimeout);
                conn.setReadTimeout(readTimeout);
                try (InputStream in = conn.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            final Bitmap result = bitmap;
            handler.post(() -> {
                if (result != null) {
                    // The source is always reported as URI here, since nothing else can be the
                    // source without a cache.
                    callBack.onLoadCompleted(container, uri, result, config, BitmapLoadFrom.URI);
                } else {
                    callBack.onLoadFailed(container, uri, null);
                }
            });
        }).start();
    }
}
