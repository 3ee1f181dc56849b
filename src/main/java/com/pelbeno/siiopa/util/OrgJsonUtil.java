/*
 * Reads typed values from org.json objects and arrays without throwing JSONException. A missing
 * key gives a default of null, false, 0 or 0.0. A key whose value can't be converted gives null,
 * so callers of the boxed getters must handle null even where they expect a default.
 */
package com.pelbeno.siiopa.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrgJsonUtil {

    public static String getString(JSONObject jsonObj, String key) {
        if (!jsonObj.has(key))
            return null;
        try {
            return jsonObj.getString(key);
        } catch (JSONException e) {
            return null;
        }
    }

    public static Boolean getBoolean(JSONObject jsonObj, String key) {
        if (!jsonObj.has(key))
            return false;
        try {
            return jsonObj.getBoolean(key);
        } catch (JSONException e) {
            return null;
        }
    }

    public static Integer getInt(JSONObject jsonObj, String key) {
        if (!jsonObj.has(key))
            return 0;
        try {
            return jsonObj.getInt(key);
        } catch (JSONException e) {
            return null;
        }
    }

    public static Double getDouble(JSONObject jsonObj, String key) {
        if (!jsonObj.has(key))
            return 0.0;
        try {
            return jsonObj.getDouble(key);
        } catch (JSONException e) {
            return null;
        }
    }

    public static JSONArray getJSONArray(String jsonArrayString) {
        try {
            // Malformed text gives null instead of an exception.
            return new JSONArray(jsonArrayString);
        } catch (JSONException e) {
            return null;
        }
    }

    public static JSONObject getJSONObject(JSONArray jsonArray, int index) {
        try {
            // An out-of-range index or a non-object element gives null.
            return jsonArray.getJSONObject(index);
        } catch (JSONException e) {
            return null;
        }
    }
}
