package com.belbero.theme.bean;

import java.util.List;

/**
 * The theme server's answer to the theme-list request, parsed by Gson.
 */
public class JsonBean {
    /**
     * Field names must match the JSON keys, since Gson maps them by name.
     */
    public List<ThemeBean> data;

    public static class ThemeBean {
        public int id;
        // The theme's package id on Google Play, not a full address.
        public String googlePlayUrl;
        public String previewUrl;
        public String logoUrl;
    }
}
