/*
 * Wraps one private SharedPreferences file named SharedPreference, with typed getters that return
 * fixed defaults and setters that save each write at once. A single editor, created in the
 * constructor, is reused for every write.
 */
package com.taldavel.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class SharedPreference {
    private SharedPreferences appSharedPrefs;
    private SharedPreferences.Editor prefsEditor;

    public SharedPreference(Context context) {
        appSharedPrefs = context.getSharedPreferences("SharedPreference",
                Context.MODE_PRIVATE);
        prefsEditor = appSharedPrefs.edit();
    }

    /**
     * commit writes synchronously, so each put and clear blocks until the value is stored.
     */
    public void clearallSharedPrefernce() {
        prefsEditor.clear();
        prefsEditor.commit();
    }
    /**
     * Missing keys read as 0, an empty string or false, so a stored default cannot be told apart
     * from an absent key.
     */
    public Integer getIntger(String key) {
        return appSharedPrefs.getInt(key, 0);
    }

    public void putIntger(String key, Integer val) {
        prefsEditor.putInt(key, val);
        prefsEditor.commit();
    }
    public String getString(String key) {
        return appSharedPrefs.getString(key, "");
    }

    public void putString(String key, String val) {
        prefsEditor.putString(key, val);
        prefsEditor.commit();
    }

    public Boolean getBoolean(String key) {
        return appSharedPrefs.getBoolean(key,false);
    }
    public void putBoolean(String key, Boolean val) {
        prefsEditor.putBoolean(key, val);
        prefsEditor.commit();
    }

    /**
     * Joins brand, device, model and manufacturer with spaces, then appends the SDK level after OS
     * :.
     */
    public String  getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        return Build.BRAND +" "+Build.DEVICE+" "+
                model+" "+manufacturer+" OS : "+Build.VERSION.SDK;
    }
}
