/*
 * Unlike xUtils 2, whose send returns an HttpHandler that can cancel the request, this stub's send
 * returns nothing and answers only with the body as a String.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Replacement for xUtils 2's HttpUtils, which is not served here: sends the request with its form
 * body on a worker thread and calls back on the main thread.
 */
public class HttpUtils {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        new Thread(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setRequestMethod(method.name());
                if (params != null) {
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(params.getBody().getBytes(StandardCharsets.UTF_8));
                    }
                }
                int code = conn.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new HttpException("HTTP " + code);
                }
                String result;
                try (InputStream in = conn.getInputStream()) {
                    result = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                handler.post(() -> callBack.onSuccess(new ResponseInfo<String>(result)));
            } catch (Exception e) {
                HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e.toString());
                handler.post(() -> callBack.onFailure(error, error.getMessage()));
            }
        }).start();
    }
}
