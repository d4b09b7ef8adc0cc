package com.xy.vpnsdk.bean;

/**
 * The VPN server handed out for one connection.
 */
public class VpnInfo {
    public String host;
    public int port;
    public String proto;
    public String vpsid;
    public String region;
    public String username;
    public String password;

    public String getRegion() {
        return region;
    }
}
