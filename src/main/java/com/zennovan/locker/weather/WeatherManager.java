/*
 * Turns the weather JSON stored in SharedPrefs into WeatherModel objects. Every public getter
 * parses the whole stored string afresh through readData, then picks the "current" object or the
 * "hourly" or "daily" array. No state is kept between calls, so a newer answer written under
 * WEATHER_DATA is seen on the next call.
 */
package com.zennovan.locker.weather;

import android.content.Context;

import com.zennovan.locker.prefs.SharedPrefs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the weather WeatherService stored: the answer of the weather server for the chosen city.
 * Nothing stored, or an unreadable answer, gives null.
 */
public class WeatherManager {
    /** The stored answer, a JSON object with "current", "hourly" (3-hourly) and "daily". */
    public static final String WEATHER_DATA = "WeatherData";

    public WeatherManager(Context context) {
    }

    public WeatherModel getCurrentWeather() {
        JSONObject data = readData();
        JSONObject current = data == null ? null : data.optJSONObject("current");
        return current == null ? null : WeatherModel.fromJson(current);
    }

    public List<WeatherModel> getHourForecast() {
        return readList("hourly");
    }

    public List<WeatherModel> getDailyForecast() {
        return readList("daily");
    }

    /**
     * Returns null when the key is missing or is not an array. An empty array gives an empty list,
     * and entries that are not objects are skipped, so [{...}, 3, {...}] yields two models.
     */
    private List<WeatherModel> readList(String name) {
        JSONObject data = readData();
        JSONArray array = data == null ? null : data.optJSONArray(name);
        if (array == null) {
            return null;
        }
        List<WeatherModel> list = new ArrayList<WeatherModel>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                list.add(WeatherModel.fromJson(item));
            }
        }
        return list;
    }

    private JSONObject readData() {
        try {
            String json = SharedPrefs.getString(WEATHER_DATA, null);
            return json == null ? null : new JSONObject(json);
        } catch (Exception e) {
            return null;
        }
    }
}
