package com.lidroid.xutils.bitmap.callback;

/** Replacement for xUtils 2's BitmapLoadFrom: where a bitmap came from. */
public enum BitmapLoadFrom {
    MEMORY_CACHE, DISK_CACHE, URI
}
