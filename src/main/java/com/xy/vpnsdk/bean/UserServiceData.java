/*
 * One page of the user's services: id, name, line count, expiry, time left and default product.
 */
package com.xy.vpnsdk.bean;

public class UserServiceData extends PageData<UserServiceData.UserServiceInfo> {
    public static class UserServiceInfo {
        public String ServiceID;
        public String ServiceName;
        public int LineCount;
        public String ExpireTime;
        public long RemainTime;
        public int DefProductID;
    }
}
