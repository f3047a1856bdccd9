package com.zennovan.locker.applock.model;

/**
 * One app offered in the weather page's recommend panel; appLogoType picks its pictures.
 */
public class AppsRecommendInWeatherInfo {
    private int appLogoType;
    private String appsName;
    private String appsContent;
    private String packName;
    private String url;

    public int getAppLogoType() {
        return appLogoType;
    }

    public void setAppLogoType(int appLogoType) {
        this.appLogoType = appLogoType;
    }

    public String getAppsName() {
        return appsName;
    }

    public void setAppsName(String appsName) {
        this.appsName = appsName;
    }

    public String getAppsContent() {
        return appsContent;
    }

    public void setAppsContent(String appsContent) {
        this.appsContent = appsContent;
    }

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
