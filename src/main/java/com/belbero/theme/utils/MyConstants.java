package com.belbero.theme.utils;

import android.os.Environment;

public class MyConstants {
    // Base address of the theme server; the setting "theme.server" points runs and tests elsewhere.
    public static final String SERVER = System.getProperty("theme.server", "http://res.themes.example");
    /**
     * Both addresses are built from SERVER, so the theme.server setting moves them together.
     */
    public static final String JSON_URL = SERVER + "/theme/recommend";
    public static final String THEME_URL = SERVER + "/theme/statistics";
    // Same value as R.string.theme_id.
    public static final int CURRENT_THEME_ID = 1001;
    public static final String SHOW_NAME = "Piano";
    /**
     * Fixed when the class loads; the paths below derive from it, e.g. EXTRACT_DIR + 1001 +
     * ".png".
     */
    public static final String EXTRACT_DIR = Environment.getExternalStorageDirectory().getPath() + "/belbero/theme/";
    public static final String EXTRACT_PREVIEW_PATH = EXTRACT_DIR + CURRENT_THEME_ID + ".png";
    public static final String EXTRACT_THEME_PATH = EXTRACT_DIR + CURRENT_THEME_ID + ".mobi";
}
