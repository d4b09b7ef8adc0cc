/*
 * Stand-in for the Alipay SDK behind the SDK's payment call, which can't be had here: no payment
 * is made, and every order answers unpaid.
 */
package com.xy.vpnsdk.util;

import android.app.Activity;

import com.xy.vpnsdk.bean.PayResult;

import java.util.HashMap;
import java.util.Map;

public class AliPayUtils {
    public static PayResult pay(Activity activity, String orderInfo) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("memo", "未支付");
        return new PayResult(result);
    }
}
