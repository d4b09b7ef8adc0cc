/*
 * Holds one page of online clients for PageData, each row giving a client's IP and last active
 * time through getters.
 */
package com.xy.vpnsdk.bean;

public class OnlineClientData extends PageData<OnlineClientData.OnlineClientInfo> {
    public static class OnlineClientInfo {
        private String IP;
        private String LastActiveTime;

        public String getIP() {
            return IP;
        }

        public String getLastActiveTime() {
            return LastActiveTime;
        }
    }
}
