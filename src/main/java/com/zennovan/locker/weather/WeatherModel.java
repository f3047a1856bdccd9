/*
 * Holds one weather reading, copied field by field from a JSON object, along with the °C to °F
 * conversion and the choice of unit that display code uses.
 */
package com.zennovan.locker.weather;

import com.zennovan.locker.prefs.PrefKeys;
import com.zennovan.locker.prefs.SharedPrefs;
import com.fotoable.comlib.TCommUtil;

import org.json.JSONObject;

/**
 * The weather at one time: temperatures in °C, wind in km/h and degrees, pressure in hPa, humidity
 * in percent. icon names the picture in assets/weather.
 */
public class WeatherModel {
    public String weatherTime;
    public float temp_c;
    public float temp_min;
    public float temp_max;
    public String icon;
    public String weatherDes;
    public float wind_kph;
    public float wind_degrees;
    public float pressure_mb;
    public float relative_humidity;

    public static float celsiusToFahrenheit(float c) {
        // Float arithmetic keeps fractions: 25 gives 25*9/5+32 = 77, and -40 stays -40.
        return c * 9 / 5 + 32;
    }

    /** TEMP_UNIT 2, or 0 outside Simplified Chinese, shows °F; otherwise °C. */
    public static boolean isFahrenheit() {
        int unit = SharedPrefs.getInt(PrefKeys.TEMP_UNIT, 0);
        // Any stored value other than 0 or 2, such as 1, always gives °C, whatever the language.
        return unit == 2 || (unit == 0 && !TCommUtil.WTIsSimpleChinese());
    }

    /**
     * Missing keys do not throw: optString gives an empty string, and optDouble gives NaN, which
     * the cast keeps as Float.NaN, so callers see NaN for any number the server left out.
     */
    static WeatherModel fromJson(JSONObject json) {
        WeatherModel model = new WeatherModel();
        model.weatherTime = json.optString("weatherTime");
        model.temp_c = (float) json.optDouble("temp_c");
        model.temp_min = (float) json.optDouble("temp_min");
        model.temp_max = (float) json.optDouble("temp_max");
        model.icon = json.optString("icon");
        model.weatherDes = json.optString("weatherDes");
        model.wind_kph = (float) json.optDouble("wind_kph");
        model.wind_degrees = (float) json.optDouble("wind_degrees");
        model.pressure_mb = (float) json.optDouble("pressure_mb");
        model.relative_humidity = (float) json.optDouble("relative_humidity");
        return model;
    }
}
