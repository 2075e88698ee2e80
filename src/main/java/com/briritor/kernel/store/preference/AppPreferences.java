/*
 * Wraps SharedPreferences, keeping one wrapper per file name in a static map. A number of static
 * accessors all lead to getInstance(name). Typed getters fall back to false, 0 or a given default.
 * Writes use apply(). Objects go through fastjson to and from a string stored under the key.
 */
package com.briritor.kernel.store.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.briritor.kernel.base.AppContextHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * Key-value settings on SharedPreferences: the app's default file, or a named one. Objects are
 * kept as JSON.
 */
public class AppPreferences {
    private static final String DEFAULT_NAME = "app_preferences";
    /**
     * Guarded by the synchronized getInstance(name), so two threads asking for the same name share
     * one wrapper.
     */
    private static final Map<String, AppPreferences> instances = new HashMap<>();

    private final SharedPreferences prefs;

    private AppPreferences(String name) {
        // Uses the application context from AppContextHolder, so that must be set before the first
        // instance is made.
        prefs = AppContextHolder.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static synchronized AppPreferences getInstance(String name) {
        AppPreferences instance = instances.get(name);
        if (instance == null) {
            instance = new AppPreferences(name);
            instances.put(name, instance);
        }
        return instance;
    }

    /**
     * getInstance(), getDefault(), get(name) and getPrefs(name) are aliases that all resolve
     * through getInstance(name).
     */
    public static AppPreferences getInstance() {
        return getInstance(DEFAULT_NAME);
    }

    public static AppPreferences getDefault() {
        return getInstance(DEFAULT_NAME);
    }

    public static AppPreferences get(String name) {
        return getInstance(name);
    }

    public static AppPreferences getPrefs(String name) {
        return getInstance(name);
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public String getStringOrDefault(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public Object getObject(String key, Class<?> type) {
        // Null, not a default string, marks an absent key, so a missing object comes back as null
        // rather than being parsed.
        String json = prefs.getString(key, null);
        return json == null ? null : JSON.parseObject(json, type);
    }

    public void putBoolean(String key, boolean value) {
        // apply() updates the in-memory copy at once and writes to disk later, so a read right
        // after sees the new value.
        prefs.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /** Stores a boolean, a string, or a whole number (byte, short, int) as an int. */
    public void put(String key, Object value) {
        if (value instanceof Boolean) {
            putBoolean(key, (Boolean) value);
        } else if (value instanceof Number) {
            // Every Number is narrowed by intValue(), so a Long or Double is cut down too; for
            // example 3.9 is stored and read back as 3.
            putInt(key, ((Number) value).intValue());
        } else {
            // A null value takes this branch and is stored as the four-letter string "null".
            putString(key, String.valueOf(value));
        }
    }

    public void putObject(String key, Object value) {
        // Read it back with getObject and the same class; the key then holds a JSON string, so
        // getString returns the raw text.
        putString(key, JSON.toJSONString(value));
    }

    public void save(String key, Object value) {
        put(key, value);
    }

    public void saveBoolean(String key, boolean value) {
        putBoolean(key, value);
    }

    public void saveInt(String key, int value) {
        putInt(key, value);
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
