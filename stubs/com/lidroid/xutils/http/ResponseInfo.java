package com.lidroid.xutils.http;

/** Replacement for xUtils 2's ResponseInfo: the response body. */
public class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
