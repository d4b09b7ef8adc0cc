package com.dalvovan.jianguo.utils;

import com.dalvovan.jianguo.R;
import com.lt.common.StringUtils;
import com.xy.vpnsdk.util.ComUtils;

public class CommonUtils {
	/**
	 * A remaining time in seconds as days, hours, minutes and seconds, e.g. 90061 → 1天1小时1分1秒.
	 */
	public static String getFriendlyTime(long seconds) {
		long days = seconds / 86400;
		long hours = seconds % 86400 / 3600;
		long minutes = seconds % 3600 / 60;
		long secs = seconds % 60;
		StringBuilder text = new StringBuilder();
		if (days > 0) text.append(days).append("天");
		if (days > 0 || hours > 0) text.append(hours).append("小时");
		if (days > 0 || hours > 0 || minutes > 0) text.append(minutes).append("分");
		return text.append(secs).append("秒").toString();
	}

	/**
	 * Checks a form that sets a password with an SMS code: what to tell the user (text or a string
	 * resource id), or null when the form may be sent.
	 */
	public static Object checkNewPassword(String mobile, CharSequence smsCode, String password, String confirm) {
		if (StringUtils.isBlank(mobile) || StringUtils.isBlank(smsCode)) {
			return "请先获取并输入短信验证码";
		}
		if (!ComUtils.isRightPwd(password)) {
			return R.string.pwd_hint;
		}
		if (!password.equals(confirm)) {
			return "两次输入的密码不一致";
		}
		return null;
	}
}
