/*
 * A plain record with public mutable fields: RecommendModelCache looks entries up by themeId, and
 * ReOtherAppItemView loads iconUrl.
 */
package com.zennovan.locker.theme;

/**
 * A recommended theme or app: its id, icon, package and the page that offers it.
 */
public class OtherRecommendModel {
    public int themeId;
    public String iconUrl;
    public String packName;
    public String recommendUrl;
}
