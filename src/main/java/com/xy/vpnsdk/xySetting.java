/*
 * Keeps the SDK's state in one SharedPreferences file, PREFS, behind a Preference wrapper that is
 * built on first use. The user and server are stored as JSON and parsed back on every read, while
 * the token, area and other values are plain strings, ints or booleans. The server lookup address
 * comes from a bundled server.properties instead and is read once. Callers such as httpRequest go
 * through Instance() and these getters, so a write here is seen by the next request.
 */
package com.xy.vpnsdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.lt.app.AppHelper;
import com.xy.vpnsdk.bean.ServerInfo;
import com.xy.vpnsdk.bean.UserInfo;
import com.xy.vpnsdk.util.JsonHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The SDK's stored settings: the preferences, the logged-in user and session, the user's server
 * and the chosen area.
 */
public class xySetting {
    public static final String PREFS = "xy_setting";
    /**
     * Created when the class loads; the Preference inside waits until first use.
     */
    private static final xySetting instance = new xySetting();
    private Preference preference;

    public static xySetting Instance() {
        return instance;
    }

    /**
     * The server lookup address, from the build property server.url; "" when it is not set. It is
     * fixed at build time, so it is read once.
     */
    private static final String LOOKUP_URL = readLookupUrl();

    public static String getLookupUrl() {
        return LOOKUP_URL;
    }

    private static String readLookupUrl() {
        Properties properties = new Properties();
        // Looked up as a classpath resource. A missing file leaves the properties empty, and a
        // read error is ignored.
        try (InputStream in = xySetting.class.getResourceAsStream("/server.properties")) {
            if (in != null) {
                properties.load(in);
            }
        } catch (IOException ignored) {
        }
        String url = properties.getProperty("server.url", "").trim();
        // A value that begins with $ counts as unset, the same as a missing one.
        return url.startsWith("$") ? "" : url;
    }

    public synchronized Preference getPreference() {
        // Built on the first call from the context AppHelper holds. The method is synchronized so
        // two threads can't build two wrappers.
        if (preference == null) {
            preference = new Preference(AppHelper.Instance().getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE));
        }
        return preference;
    }

    public UserInfo getUser() {
        // Parsed anew on each call, so each caller gets its own object, and changes to it are not
        // stored until setUser.
        return JsonHelper.parseObject(getPreference().getString("key_user"), UserInfo.class);
    }

    public void setUser(UserInfo user) {
        getPreference().putString("key_user", JsonHelper.toJson(user));
    }

    public ServerInfo getServer() {
        return JsonHelper.parseObject(getPreference().getString("key_server"), ServerInfo.class);
    }

    public void setServer(ServerInfo server) {
        getPreference().putString("key_server", JsonHelper.toJson(server));
    }

    public String getToken() {
        return getPreference().getString("key_token");
    }

    public void setToken(String token) {
        getPreference().putString("key_token", token);
    }

    /**
     * Login state rests only on the token: a saved token counts even when key_user can't be
     * parsed.
     */
    public boolean isLogin() {
        return !getToken().isEmpty();
    }

    public void logout() {
        // Clears the token and user but keeps the saved server, the area and the other settings.
        getPreference().putString("key_token", "");
        getPreference().putString("key_user", "");
    }

    public String getAreaProvince() {
        return getPreference().getString("key_area_province");
    }

    public String getAreaCity() {
        return getPreference().getString("key_area_city");
    }

    public void setArea(String province, String city) {
        getPreference().putString("key_area_province", province);
        getPreference().putString("key_area_city", city);
    }

    /**
     * The chosen province and city; "" for nationwide random.
     */
    public String getArea() {
        // Joined with no separator: province A and city B give "AB".
        return getAreaProvince() + getAreaCity();
    }

    /**
     * The line (dynamic or static IP) and the area, as shown on the main screen.
     */
    public String getLineAndArea() {
        // Only MODE_STATIC shows the static label; any other mode, including the default, shows
        // the dynamic one.
        String line = xyOpenSdk.getInstance().getConnectMode() == xyOpenSdk.MODE_STATIC ? "静态IP" : "动态IP";
        String area = getArea();
        return line + " - " + (area.isEmpty() ? "全国随机" : area);
    }

    public boolean isShowLoading() {
        return getPreference().getBoolean("key_show_loading", true);
    }

    public static class Preference {
        private final SharedPreferences prefs;

        Preference(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        public String getString(String key) {
            return getString(key, "");
        }

        public String getString(String key, String def) {
            return prefs.getString(key, def);
        }

        public void putString(String key, String value) {
            // apply() updates memory at once and writes to disk in the background, so a read right
            // after sees the new value.
            prefs.edit().putString(key, value).apply();
        }

        public boolean getBoolean(String key, boolean def) {
            return prefs.getBoolean(key, def);
        }

        public void putBoolean(String key, boolean value) {
            prefs.edit().putBoolean(key, value).apply();
        }

        public int getInt(String key, int def) {
            return prefs.getInt(key, def);
        }

        public void putInt(String key, int value) {
            prefs.edit().putInt(key, value).apply();
        }
    }
}
