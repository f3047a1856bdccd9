package com.zennovan.locker.applock.model;

/**
 * A recommended app in the weather page's panel: the same fields as {@link AppsRecommendInfo}.
 */
public class AppsRecommendInWeatherInfo extends AppsRecommendInfo {
}
