/*
 * Strips whole copies of trim, first from the front, then from the back; "+++" with "+" becomes
 * empty.
 */
package com.garbeno.util;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * 去掉两端连续出现的 trim，例如 sideTrim("+8+", "+") 为 "8"
	 */
	public static String sideTrim(String stream, String trim) {
		// An empty trim returns the input unchanged, since startsWith of an empty string is always
		// true and the loop would never end.
		if (stream == null || trim == null || trim.length() == 0) {
			return stream;
		}
		String s = stream;
		while (s.startsWith(trim)) {
			s = s.substring(trim.length());
		}
		while (s.length() > 0 && s.endsWith(trim)) {
			s = s.substring(0, s.length() - trim.length());
		}
		return s;
	}
}
