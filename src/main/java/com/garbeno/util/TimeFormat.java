/*
 * Reformats a yyyyMMdd date string into the caller's pattern by parsing and re-printing it; input
 * that cannot be parsed comes back unchanged.
 */
package com.garbeno.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 把 "yyyyMMdd" 形式的日期转为其它格式
 */
public class TimeFormat {

	/**
	 * 例如 format("dd", "20160315") 为 "15"，format("yyyy-MM-dd", "20160315") 为 "2016-03-15"；
	 * 无法解析时原样返回
	 */
	public static String format(String pattern, String date) {
		try {
			return new SimpleDateFormat(pattern).format(new SimpleDateFormat("yyyyMMdd").parse(date));
		} catch (ParseException e) {
			return date;
		}
	}
}
