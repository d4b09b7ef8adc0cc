/*
 * Holds the account's profile: name, mobile, registration time, connection limit and count, last
 * dial IP, VIP level and time left. httpRequest.login parses it from the reply's data object, and
 * xySetting stores it as JSON under key_user.
 */
package com.xy.vpnsdk.bean;

public class UserInfo {
    private String CustomerName;
    private String Mobile;
    private String RegisterTime;
    private int MaxConnections;
    private int CurConnections;
    private String LastDialIP;
    private int VipLevel;
    /**
     * Seconds of service left.
     */
    private long RemainTime;

    public String getCustomerName() {
        return CustomerName;
    }

    public String getMobile() {
        return Mobile;
    }

    public String getRegisterTime() {
        return RegisterTime;
    }

    public int getMaxConnections() {
        return MaxConnections;
    }

    public int getCurConnections() {
        return CurConnections;
    }

    public String getLastDialIP() {
        return LastDialIP;
    }

    public int getVipLevel() {
        return VipLevel;
    }

    public long getRemainTime() {
        return RemainTime;
    }
}
