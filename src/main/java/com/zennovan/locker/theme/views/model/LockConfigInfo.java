/*
 * A mutable bean of integer settings and a country list, filled one field at a time through
 * setters. Nothing here validates or derives a value: each getter returns exactly what its setter
 * stored. Some fields have a setter and no getter.
 */
package com.zennovan.locker.theme.views.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The remote lock config: ad cache times in minutes, the Facebook-ad cap and the app-lock countries.
 */
public class LockConfigInfo {
    /**
     * Every int field stays 0 until its setter runs. No range check is made, so a negative value
     * is kept as given.
     */
    private int aWallCacheTime;
    private int aChargeCacheTime;
    private int aWeahterCacheTime;
    private int aAppLockCacheTime;
    private int aChargeShowTime;
    private int showFBNum;
    private int aHomeCacheTime;
    private int aCommCacheTime;
    private int aThemeCacheTime;
    private int aDuCacheTime;
    private int aDuCacheTimeForCharge;
    private int aWallBaiDuCacheTime;
    private int aWeatherDuCacheTime;
    private int admobAppLockWallCacheTime;
    private int admobDragWallCacheTime;
    /**
     * Starts as an empty list, so getCountryForAppLock returns null only after
     * setCountryForAppLock(null).
     */
    private List<String> countryForAppLock = new ArrayList<>();

    public void setaWallCacheTime(int aWallCacheTime) {
        this.aWallCacheTime = aWallCacheTime;
    }

    public int getaWallCacheTime() {
        return aWallCacheTime;
    }

    public void setaChargeCacheTime(int aChargeCacheTime) {
        this.aChargeCacheTime = aChargeCacheTime;
    }

    public int getaChargeCacheTime() {
        return aChargeCacheTime;
    }

    public void setaWeahterCacheTime(int aWeahterCacheTime) {
        this.aWeahterCacheTime = aWeahterCacheTime;
    }

    public int getaWeahterCacheTime() {
        return aWeahterCacheTime;
    }

    /**
     * aAppLockCacheTime can only be written. No method in this class returns it.
     */
    public void setaAppLockCacheTime(int aAppLockCacheTime) {
        this.aAppLockCacheTime = aAppLockCacheTime;
    }

    /**
     * aChargeShowTime has a setter only, like aAppLockCacheTime.
     */
    public void setaChargeShowTime(int aChargeShowTime) {
        this.aChargeShowTime = aChargeShowTime;
    }

    public void setShowFBNum(int showFBNum) {
        this.showFBNum = showFBNum;
    }

    public int getShowFBNum() {
        return showFBNum;
    }

    public void setaHomeCacheTime(int aHomeCacheTime) {
        this.aHomeCacheTime = aHomeCacheTime;
    }

    public int getaHomeCacheTime() {
        return aHomeCacheTime;
    }

    /**
     * aCommCacheTime has a setter only.
     */
    public void setaCommCacheTime(int aCommCacheTime) {
        this.aCommCacheTime = aCommCacheTime;
    }

    public void setaThemeCacheTime(int aThemeCacheTime) {
        this.aThemeCacheTime = aThemeCacheTime;
    }

    public int getaThemeCacheTime() {
        return aThemeCacheTime;
    }

    public void setaDuCacheTime(int aDuCacheTime) {
        this.aDuCacheTime = aDuCacheTime;
    }

    public int getaDuCacheTime() {
        return aDuCacheTime;
    }

    public void setaDuCacheTimeForCharge(int aDuCacheTimeForCharge) {
        this.aDuCacheTimeForCharge = aDuCacheTimeForCharge;
    }

    public int getaDuCacheTimeForCharge() {
        return aDuCacheTimeForCharge;
    }

    public void setaWallBaiDuCacheTime(int aWallBaiDuCacheTime) {
        this.aWallBaiDuCacheTime = aWallBaiDuCacheTime;
    }

    public int getaWallBaiDuCacheTime() {
        return aWallBaiDuCacheTime;
    }

    public void setaWeatherDuCacheTime(int aWeatherDuCacheTime) {
        this.aWeatherDuCacheTime = aWeatherDuCacheTime;
    }

    public int getaWeatherDuCacheTime() {
        return aWeatherDuCacheTime;
    }

    /**
     * admobAppLockWallCacheTime has a setter only.
     */
    public void setAdmobAppLockWallCacheTime(int admobAppLockWallCacheTime) {
        this.admobAppLockWallCacheTime = admobAppLockWallCacheTime;
    }

    /**
     * admobDragWallCacheTime has a setter only.
     */
    public void setAdmobDragWallCacheTime(int admobDragWallCacheTime) {
        this.admobDragWallCacheTime = admobDragWallCacheTime;
    }

    /**
     * Keeps the caller's list object, so later changes the caller makes to it show through the
     * getter.
     */
    public void setCountryForAppLock(ArrayList<String> countryForAppLock) {
        this.countryForAppLock = countryForAppLock;
    }

    /**
     * Returns the stored list itself, so a caller that edits it changes this config's state.
     */
    public List<String> getCountryForAppLock() {
        return countryForAppLock;
    }
}
