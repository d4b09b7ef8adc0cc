package com.lt.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.lt.app.AppHelper;

import java.util.UUID;

/**
 * A device id made once and kept in the app's preferences, so it stays the same across starts.
 */
public class DeviceUuidFactory {
    private static final DeviceUuidFactory instance = new DeviceUuidFactory();
    private static final String PREFS = "device_id.xml";
    private static final String KEY = "device_id";

    public static DeviceUuidFactory Instance() {
        return instance;
    }

    public synchronized String getDeviceId() {
        SharedPreferences prefs = AppHelper.Instance().getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY, id).apply();
        }
        return id;
    }
}
