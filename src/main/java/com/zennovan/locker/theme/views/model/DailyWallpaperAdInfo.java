/*
 * A mutable bean for one ad tile, filled in through its setters.
 */
package com.zennovan.locker.theme.views.model;

/**
 * One daily-wallpaper ad tile: the app it names, its icon URL and the page a tap opens.
 */
public class DailyWallpaperAdInfo {
    /**
     * adId, adName and adPackName have setters only. Nothing in this class reads them back.
     */
    private int adId;
    private String adName;
    private String adPackName;
    private String adUrl;
    private String adClickUrl;

    public void setAdId(int adId) {
        this.adId = adId;
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }

    public void setAdPackName(String adPackName) {
        this.adPackName = adPackName;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public String getAdClickUrl() {
        return adClickUrl;
    }

    public void setAdClickUrl(String adClickUrl) {
        this.adClickUrl = adClickUrl;
    }
}
