/*
 * Parses any object's text as an int; null, decimal, padded or out-of-range text gives 0.
 */
package com.cyvavia.kule.common;

/**
 * 字符串工具类
 *
 */
public class StringUtils {

	/**
	 * 对象转整数，为空或不是数字时返回0
	 */
	public static int toInt(Object obj) {
		if (obj == null) {
			return 0;
		}
		try {
			return Integer.parseInt(obj.toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
