/*
 * Stand-in for the vendor's JSON helper library, which can't be had here: only the members the app calls.
 */
package com.fotoable.json;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonHelper {

    public static int getInt(JSONObject obj, String key) {
        return obj == null ? 0 : obj.optInt(key, 0);
    }

    public static JSONObject getJSONObject(JSONObject obj, String key) {
        return obj == null ? null : obj.optJSONObject(key);
    }

    public static JSONArray getJSONArray(JSONObject obj, String key) {
        return obj == null ? null : obj.optJSONArray(key);
    }

    public static JSONObject getObjectAt(JSONArray array, int index) {
        return array == null ? null : array.optJSONObject(index);
    }
}
