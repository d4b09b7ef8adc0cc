package com.xy.vpnsdk.bean;

import java.util.Map;

/**
 * The outcome of an Alipay payment: resultStatus 9000 is paid, 6001 cancelled by the user.
 */
public class PayResult {
    private final String resultStatus;
    private final String result;

    public PayResult(Map<String, String> raw) {
        resultStatus = raw.get("resultStatus");
        result = raw.get("memo");
    }

    public boolean isSuccess() {
        return "9000".equals(resultStatus);
    }

    public boolean isUserCancel() {
        return "6001".equals(resultStatus);
    }

    public String getResult() {
        return result;
    }
}
