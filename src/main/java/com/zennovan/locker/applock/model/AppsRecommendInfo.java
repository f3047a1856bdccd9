/*
 * A plain bean with one getter and setter per field and no checks. Unset strings stay null and the
 * logo type stays 0 until a setter is called. Setters overwrite freely, so the same instance can
 * be refilled.
 */
package com.zennovan.locker.applock.model;

/**
 * One recommended app: its logo type (which bundled logo), name, description, package and link.
 */
public class AppsRecommendInfo {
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
