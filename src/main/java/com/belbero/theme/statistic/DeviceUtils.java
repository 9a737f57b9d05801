package com.belbero.theme.statistic;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

public class DeviceUtils {
    // Ads are only loaded and shown on ARM devices.
    public static boolean isARM;

    /**
     * Must be called before isARM is read; until then isARM stays false.
     */
    public static void setIsARM() {
        // Matches any ABI starting with "arm", e.g. "armeabi-v7a" and "arm64-v8a".
        isARM = Build.CPU_ABI.toLowerCase().startsWith("arm");
    }

    /**
     * The Android id, or an id made from the device's build fields where it has none.
     */
    public static String getUniqueIdentification(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null) {
            // The same build fields always give the same name-based UUID, so identical devices
            // share this fallback id.
            id = UUID.nameUUIDFromBytes((Build.BRAND + Build.MODEL + Build.FINGERPRINT).getBytes()).toString();
        }
        return id;
    }
}
