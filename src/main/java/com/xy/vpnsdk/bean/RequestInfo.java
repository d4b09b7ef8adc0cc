package com.xy.vpnsdk.bean;

import com.lt.bean.RequestResult;

/**
 * A server reply: status 0 is success; data is the reply's data as JSON text (a plain value as
 * its text); what is the caller's request code.
 */
public class RequestInfo extends RequestResult {
    public int status;
    public String data;
    public String msg;
    public int what;

    public boolean isOk() {
        return status == 0;
    }

    public String getErrorMsg() {
        return msg == null || msg.isEmpty() ? "请求失败（" + status + "）" : msg;
    }
}
