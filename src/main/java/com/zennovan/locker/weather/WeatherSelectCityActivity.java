package com.zennovan.locker.weather;

import com.zennovan.locker.activity.FullscreenActivity;

/**
 * Picks the weather city.
 */
public class WeatherSelectCityActivity extends FullscreenActivity {
}
