/*
 * Reports a VPN's connection failure, or its request and connect times, to the user's server
 * through one shared httpRequest. The request's listener does nothing, so every reply is dropped,
 * failures included. A null VpnInfo sends nothing.
 */
package com.xy.vpnsdk.net;

import com.xy.vpnsdk.bean.VpnInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells the server about connection failures and times; nothing waits for the answer.
 */
public class httpErrorReport {
    private static final httpErrorReport instance = new httpErrorReport();
    /**
     * An empty listener: postFast still posts each reply to the main thread, and there the reply
     * is dropped.
     */
    private final httpRequest request = new httpRequest(message -> {
    });

    public static httpErrorReport Instance() {
        return instance;
    }

    public void reportConnectVpnError(VpnInfo info) {
        if (info == null) return;
        Map<String, String> data = new HashMap<>();
        data.put("vpsid", info.vpsid);
        data.put("host", info.host);
        request.postFast(0, "/api/reportconnecterror", data);
    }

    public void reportConnectTime(VpnInfo info, long requestTime, long connectTime) {
        if (info == null) return;
        Map<String, String> data = new HashMap<>();
        data.put("vpsid", info.vpsid);
        data.put("requesttime", String.valueOf(requestTime));
        data.put("contime", String.valueOf(connectTime));
        request.postFast(0, "/api/reportconnecttime", data);
    }
}
