package com.xy.vpnsdk;

import android.app.Activity;

import com.xy.vpnsdk.bean.VpnInfo;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.VPNLaunchHelper;

/**
 * Starts and stops the VPN through the OpenVPN engine, and keeps the connect mode.
 */
public class xyOpenSdk {
    /**
     * Connect modes: dynamic IP, the default, and static IP.
     */
    public static final int MODE_DYNAMIC = 1;
    public static final int MODE_STATIC = 32;
    private static final xyOpenSdk instance = new xyOpenSdk();
    private VpnInfo lastVpn;

    public static xyOpenSdk getInstance() {
        return instance;
    }

    public int getDefaultVpnMode() {
        return MODE_DYNAMIC;
    }

    public int getConnectMode() {
        return xySetting.Instance().getPreference().getInt("key_connect_mode", getDefaultVpnMode());
    }

    public void setConnectMode(int mode) {
        xySetting.Instance().getPreference().putInt("key_connect_mode", mode);
    }

    public void startProxy(Activity activity, VpnProfile profile) {
        VpnInfo info = new VpnInfo();
        info.host = profile.mServerName;
        info.port = Integer.parseInt(profile.mServerPort);
        info.region = profile.mName;
        lastVpn = info;
        VPNLaunchHelper.startOpenVpn(profile, activity.getApplicationContext());
    }

    public void stopProxy(Activity activity) {
        VPNLaunchHelper.stopOpenVpn();
    }

    /**
     * The server of the last VPN started.
     */
    public VpnInfo getLastVpn() {
        return lastVpn;
    }
}
