/*
 * Stand-in for the OpenVPN engine's profile (de.blinkt.openvpn), which no registry serves: only
 * the members the SDK uses.
 */
package de.blinkt.openvpn;

import java.util.UUID;

public class VpnProfile {
    public String mName;
    public String mServerName;
    public String mServerPort;
    public boolean mUseUdp;
    public String mUsername;
    public String mPassword;
    private final UUID mUuid = UUID.randomUUID();

    public VpnProfile(String name) {
        mName = name;
    }

    public String getUUIDString() {
        return mUuid.toString();
    }
}
