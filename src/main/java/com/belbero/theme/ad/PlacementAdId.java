package com.belbero.theme.ad;

/**
 * The Facebook and Google ad ids of one placement; the Google id may be unset.
 */
public class PlacementAdId {
    private String facebookAdId;
    /**
     * Null when the placement has no Google fallback; a failed Facebook load then ends there.
     */
    private String googleAdId;

    public String getFacebookAdId() {
        return facebookAdId;
    }

    public void setFacebookAdId(String facebookAdId) {
        this.facebookAdId = facebookAdId;
    }

    public String getGoogleAdId() {
        return googleAdId;
    }

    public void setGoogleAdId(String googleAdId) {
        this.googleAdId = googleAdId;
    }
}
