/*
 * Trims before parsing; null, blank or malformed input, such as "12.5" for stringToInt, falls into
 * the catch and gives 0.
 */
package com.garbeno.util;

/**
 * 字符串转数字，无法转换时为 0
 */
public class Stringtotype {

	public static int stringToInt(String str) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static float stringToFloat(String str) {
		try {
			return Float.parseFloat(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
