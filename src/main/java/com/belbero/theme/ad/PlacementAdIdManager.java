/*
 * Builds once, from string resources, a lookup from placement name to the Facebook and Google ad
 * ids used for it, and hands out one shared instance. The constructor fills six placements: START,
 * USE, EXIT and BACK get both ids, while PREVIEW and BANNER get only a Facebook id. Callers read
 * entries through getPlacementAdId.
 */
package com.belbero.theme.ad;

import android.content.Context;

import com.belbero.theme.piano.R;

import java.util.HashMap;
import java.util.Map;

public class PlacementAdIdManager {

    private Map<String, PlacementAdId> adPlacementIds = new HashMap<>();

    private static PlacementAdIdManager placementAdIdManager;

    /**
     * Creates the shared instance lazily under a class lock. Only the first call uses its context;
     * later calls return the same instance whatever they pass.
     */
    public static PlacementAdIdManager instance(Context context) {
        if (placementAdIdManager == null) {
            synchronized (PlacementAdIdManager.class) {
                if (placementAdIdManager == null) {
                    placementAdIdManager = new PlacementAdIdManager(context);
                }
            }
        }
        return placementAdIdManager;
    }

    private PlacementAdIdManager(Context context) {
        // With a null context the map stays empty for good.
        if (context != null) {
            PlacementAdId placementAdId1 = new PlacementAdId();
            String facebookAppId = context.getString(R.string.facebook_app_id);
            String facebookAdId = context.getString(R.string.start_theme_facebook_ad);
            // A Facebook ad id without an underscore gets the app id and "_" in front, so app id
            // 123 and ad id 456 become 123_456; an id that already has an underscore is kept as
            // is.
            if (!facebookAdId.contains("_")) {
                facebookAdId = facebookAppId + "_" + facebookAdId;
            }
            placementAdId1.setFacebookAdId(facebookAdId);
            String googleAppId = context.getString(R.string.google_app_id);
            // Google ids are always the app id, a slash, then the unit string, with no check like
            // the Facebook one.
            String googleAdId = googleAppId + "/" + context.getString(R.string.start_theme_google_ad);
            placementAdId1.setGoogleAdId(googleAdId);
            adPlacementIds.put(".START_THEME_PLACEMENT", placementAdId1);

            PlacementAdId placementAdId2 = new PlacementAdId();
            String facebookAdId2 = context.getString(R.string.use_theme_facebook_ad);
            if (!facebookAdId2.contains("_")) {
                facebookAdId2 = facebookAppId + "_" + facebookAdId2;
            }
            placementAdId2.setFacebookAdId(facebookAdId2);
            String googleAdId2 = googleAppId + "/" + context.getString(R.string.use_theme_google_ad);
            placementAdId2.setGoogleAdId(googleAdId2);
            adPlacementIds.put(".USE_THEME_PLACEMENT", placementAdId2);

            PlacementAdId placementAdId3 = new PlacementAdId();
            String facebookAdId3 = context.getString(R.string.exit_theme_facebook_ad);
            if (!facebookAdId3.contains("_")) {
                facebookAdId3 = facebookAppId + "_" + facebookAdId3;
            }
            placementAdId3.setFacebookAdId(facebookAdId3);
            String googleAdId3 = googleAppId + "/" + context.getString(R.string.exit_theme_google_ad);
            placementAdId3.setGoogleAdId(googleAdId3);
            adPlacementIds.put(".EXIT_THEME_PLACEMENT", placementAdId3);

            PlacementAdId placementAdId4 = new PlacementAdId();
            String facebookAdId4 = context.getString(R.string.review_theme_facebook_ad);
            if (!facebookAdId4.contains("_")) {
                facebookAdId4 = facebookAppId + "_" + facebookAdId4;
            }
            placementAdId4.setFacebookAdId(facebookAdId4);
            String googleAdId4 = googleAppId + "/" + context.getString(R.string.review_theme_google_ad);
            placementAdId4.setGoogleAdId(googleAdId4);
            // The BACK placement takes its ids from the review_theme strings.
            adPlacementIds.put(".BACK_THEME_PLACEMENT", placementAdId4);

            PlacementAdId placementAdId5 = new PlacementAdId();
            String facebookAdId5 = context.getString(R.string.preview_theme_facebook_ad);
            if (!facebookAdId5.contains("_")) {
                facebookAdId5 = facebookAppId + "_" + facebookAdId5;
            }
            placementAdId5.setFacebookAdId(facebookAdId5);
            // No Google id is set for this placement or the banner one below, so that field keeps
            // whatever a new PlacementAdId starts with.
            adPlacementIds.put(".PREVIEW_THEME_PLACEMENT", placementAdId5);

            PlacementAdId placementAdId6 = new PlacementAdId();
            String facebookAdId6 = context.getString(R.string.banner_theme_facebook_ad);
            if (!facebookAdId6.contains("_")) {
                facebookAdId6 = facebookAppId + "_" + facebookAdId6;
            }
            placementAdId6.setFacebookAdId(facebookAdId6);
            adPlacementIds.put(".BANNER_THEME_PLACEMENT", placementAdId6);
        }
    }

    /**
     * Returns null for any placement not added in the constructor, and for every placement when
     * the first context was null.
     */
    public PlacementAdId getPlacementAdId(String placement) {
        if (adPlacementIds.containsKey(placement)) {
            return adPlacementIds.get(placement);
        }
        return null;
    }
}
