/*
 * Display conversions: milliseconds to mm:ss, bytes to megabytes and item totals to page counts.
 */
package com.cyvavia.kule.common;

import java.text.DecimalFormat;

/**
 * 单位换算工具类
 *
 */
public class UnitUtils {

	/**
	 * 毫秒转为"分:秒"，如 200254 转为 "03:20"
	 */
	public static String formatTime(int ms) {
		int seconds = ms / 1000;
		// Minutes are not capped: 3723000 ms shows as 62:03.
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * 字节转为兆字节，保留一到两位小数，如 1572864 转为 "1.5"
	 */
	public static String bytes2Mb(int bytes) {
		return new DecimalFormat("0.0#").format(bytes / 1024f / 1024f);
	}

	/**
	 * 总页数，不满一页按一页计
	 */
	public static int getTotalPage(int total, int perPage) {
		// Ceiling division: 21 items at 10 per page gives 30/10 = 3; perPage 0 throws.
		return (total + perPage - 1) / perPage;
	}
}
