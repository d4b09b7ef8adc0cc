/*
 * Utility helpers: formatRequest turns an httpRequest reply Message into a RequestInfo, isRightPwd
 * checks a password's form, and getVpnVpnProfile builds an OpenVPN profile from a VpnInfo.
 */
package com.xy.vpnsdk.util;

import android.os.Message;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.xy.vpnsdk.bean.RequestInfo;
import com.xy.vpnsdk.bean.VpnInfo;

import de.blinkt.openvpn.VpnProfile;

public class ComUtils {
    /**
     * Turns a reply message into a RequestInfo; a failed request (no body, or not JSON) gives
     * status -1 with a message.
     */
    public static RequestInfo formatRequest(Message msg) {
        if (msg.obj instanceof RequestInfo) {
            return (RequestInfo) msg.obj;
        }
        RequestInfo info = new RequestInfo();
        info.what = msg.what;
        // The defaults describe a failed reply and are kept whenever the body is null or is not a
        // JSON object.
        info.status = -1;
        info.msg = "网络请求失败，请检查网络";
        if (msg.obj instanceof String) {
            try {
                JsonObject reply = JsonParser.parseString((String) msg.obj).getAsJsonObject();
                // A missing or non-numeric status throws here and leaves the defaults in place.
                // Fields already set before a later parse error are kept.
                info.status = reply.get("status").getAsInt();
                // A missing or null msg becomes empty, so RequestInfo.getErrorMsg falls back to
                // its status-based text.
                info.msg = reply.has("msg") && !reply.get("msg").isJsonNull() ? reply.get("msg").getAsString() : "";
                JsonElement data = reply.get("data");
                if (data != null && !data.isJsonNull()) {
                    // A plain value keeps its text, so 5 becomes "5"; objects and arrays become
                    // JSON text.
                    info.data = data.isJsonPrimitive() ? data.getAsString() : data.toString();
                }
            } catch (RuntimeException ignored) {
            }
        }
        return info;
    }

    /**
     * 6 to 16 letters or digits.
     */
    public static boolean isRightPwd(String pwd) {
        // The whole string must match: "abc123" passes, "abc12" is too short and "abc_123" has a
        // character outside the set.
        return pwd != null && pwd.matches("[A-Za-z0-9]{6,16}");
    }

    /**
     * The OpenVPN profile for a server; null when the server has no address.
     */
    public static VpnProfile getVpnVpnProfile(VpnInfo info) {
        if (info == null || info.host == null || info.host.isEmpty() || info.port <= 0) {
            return null;
        }
        VpnProfile profile = new VpnProfile(info.region == null ? info.host : info.region);
        profile.mServerName = info.host;
        profile.mServerPort = String.valueOf(info.port);
        // Any proto other than UDP, in any letter case, turns UDP off; a null proto does too.
        profile.mUseUdp = "UDP".equalsIgnoreCase(info.proto);
        profile.mUsername = info.username;
        profile.mPassword = info.password;
        return profile;
    }
}
