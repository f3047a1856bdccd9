/*
 * Stand-in for the trinea common-utilities JSON helpers, which no registry here serves: only the members
 * the app calls. Each returns the default for a null object, an empty key or any JSON error.
 */
package cn.trinea.android.common.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

    public static int getInt(JSONObject obj, String key, int defaultValue) {
        if (obj == null || StringUtils.isEmpty(key)) {
            return defaultValue;
        }
        try {
            return obj.getInt(key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public static long getLong(JSONObject obj, String key, long defaultValue) {
        if (obj == null || StringUtils.isEmpty(key)) {
            return defaultValue;
        }
        try {
            return obj.getLong(key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public static String getString(JSONObject obj, String key, String defaultValue) {
        if (obj == null || StringUtils.isEmpty(key)) {
            return defaultValue;
        }
        try {
            return obj.getString(key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public static JSONObject getJSONObject(JSONObject obj, String key, JSONObject defaultValue) {
        if (obj == null || StringUtils.isEmpty(key)) {
            return defaultValue;
        }
        try {
            return obj.getJSONObject(key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public static JSONArray getJSONArray(JSONObject obj, String key, JSONArray defaultValue) {
        if (obj == null || StringUtils.isEmpty(key)) {
            return defaultValue;
        }
        try {
            return obj.getJSONArray(key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }
}
