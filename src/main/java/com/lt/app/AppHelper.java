package com.lt.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Holds the Application context that the app hands over at start, for the helpers that need one.
 */
public class AppHelper {
    private static final AppHelper instance = new AppHelper();
    private Context context;

    public static AppHelper Instance() {
        return instance;
    }

    public void init(Application application) {
        context = application.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public String getAppVersionName() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
