package com.dalvovan.jianguo.utils;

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
}
