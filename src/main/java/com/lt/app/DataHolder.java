/*
 * A process-wide key-value map backed by ConcurrentHashMap, safe to use across threads. Values
 * live only in memory until they are removed.
 */
package com.lt.app;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands objects from one screen to the next by key, in memory.
 */
public class DataHolder {
    private static final DataHolder instance = new DataHolder();
    private final ConcurrentHashMap<String, Object> data = new ConcurrentHashMap<>();

    public static DataHolder Instance() {
        return instance;
    }

    public void setData(String key, Object value) {
        // ConcurrentHashMap rejects null values, so setting null removes the key, and getData then
        // returns null.
        if (value == null) {
            data.remove(key);
        } else {
            data.put(key, value);
        }
    }

    public Object getData(String key) {
        return data.get(key);
    }

    public void remove(String key) {
        data.remove(key);
    }
}
