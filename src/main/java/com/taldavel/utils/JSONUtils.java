package com.taldavel.utils;

import android.content.ContentValues;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Wraps one live JSONObject: puts go into the wrapped object itself, and missing keys read as "",
 * 0, false or empty.
 */
public class JSONUtils {
    private JSONObject jsonObject;

    public JSONUtils() {
        jsonObject = new JSONObject();
    }

    public JSONUtils(String json) {
        try {
            jsonObject = new JSONObject(json);
        } catch (Exception e) {
            e.printStackTrace();
            // Text that does not parse gives an empty object, so every later read returns its
            // default.
            jsonObject = new JSONObject();
        }
    }

    public JSONUtils(JSONObject jsonObject) {
        this.jsonObject = jsonObject != null ? jsonObject : new JSONObject();
    }

    /**
     * Wraps the element of the array at index itself, not a copy.
     */
    public JSONUtils(JSONArray jsonArray, int index) {
        // An index out of range, or an element that is not an object, gives null here, which the
        // delegated constructor replaces with a detached empty object.
        this(jsonArray.optJSONObject(index));
    }

    public void put(String key, Object value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getString(String key) {
        return jsonObject.optString(key);
    }

    /**
     * A missing array or an index past its end both give "".
     */
    public String getString(String key, int index) {
        return getJSONArray(key).optString(index);
    }

    public int getInt(String key) {
        return jsonObject.optInt(key);
    }

    public boolean getBoolean(String key) {
        return jsonObject.optBoolean(key);
    }

    public JSONUtils getJSONObject(String key) {
        // A missing key wraps a new empty object that is not attached, so puts on the result never
        // reach this object.
        return new JSONUtils(jsonObject.optJSONObject(key));
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    public JSONArray getJSONArray(String key) {
        JSONArray jsonArray = jsonObject.optJSONArray(key);
        // The empty array returned for a missing key is detached too; adding to it changes nothing
        // here.
        return jsonArray != null ? jsonArray : new JSONArray();
    }

    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Every value is stored as its string form, so numbers and nested objects become text
            // in the row.
            contentValues.put(key, jsonObject.optString(key));
        }
        return contentValues;
    }
}
