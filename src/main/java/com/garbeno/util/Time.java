/*
 * Every conversion goes through dateToString or stringToDate, each of which creates a fresh
 * SimpleDateFormat, so no formatter is shared between threads; parsing throws ParseException when
 * the text does not match the pattern.
 */
package com.garbeno.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间转换工具。毫秒均为自 1970 年起的毫秒数，格式串按 SimpleDateFormat，时区为设备时区。
 */
public class Time {

	/**
	 * Date 转为 formatType 格式的字符串
	 */
	public static String dateToString(Date data, String formatType) {
		// A pattern string that SimpleDateFormat rejects throws IllegalArgumentException.
		return new SimpleDateFormat(formatType).format(data);
	}

	/**
	 * Date 转为毫秒
	 */
	public static long dateToLong(Date date) {
		return date.getTime();
	}

	/**
	 * 字符串按 formatType 解析为 Date
	 */
	public static Date stringToDate(String strTime, String formatType) throws ParseException {
		return new SimpleDateFormat(formatType).parse(strTime);
	}

	/**
	 * 字符串按 formatType 解析为毫秒
	 */
	public static long stringToLong(String strTime, String formatType) throws ParseException {
		return dateToLong(stringToDate(strTime, formatType));
	}

	/**
	 * 毫秒转为 Date，精度截到 formatType 所含的字段，例如 "yyyy-MM-dd HH:mm:ss" 去掉毫秒
	 */
	public static Date longToDate(long currentTime, String formatType) throws ParseException {
		// Parsing fills only the fields the pattern contains, so a pattern without year, month and
		// day gives a Date on the epoch's first day in the device time zone.
		return stringToDate(longToString(currentTime, formatType), formatType);
	}

	/**
	 * 毫秒转为 formatType 格式的字符串
	 */
	public static String longToString(long currentTime, String formatType) {
		return dateToString(new Date(currentTime), formatType);
	}

	/**
	 * 秒数中的整小时数，例如 9000 秒为 2
	 */
	public static int hous(int seconds) {
		// Integer division truncates toward zero, so -1 second gives 0 hours and negative inputs
		// give negative results.
		return seconds / 3600;
	}

	/**
	 * 秒数去掉整小时后的分钟数，例如 9000 秒为 30
	 */
	public static int cal(int seconds) {
		// Java's % keeps the sign, so negative seconds give zero or negative minutes here.
		return seconds % 3600 / 60;
	}

	/**
	 * 秒数去掉整分钟后的秒数，例如 9005 秒为 5
	 */
	public static int calsss(int seconds) {
		return seconds % 60;
	}

	public static int getHour(Date date) {
		// Calendar.getInstance uses the device time zone, so the same Date can give a different
		// hour under another zone setting.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.HOUR_OF_DAY);
	}

	public static int getMinute(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.MINUTE);
	}

	/**
	 * "HH:mm" 形式的时刻
	 */
	public static String getTime(Date date) {
		return dateToString(date, "HH:mm");
	}

	/**
	 * 比较两个时刻：first 早于 second 为 1，晚于为 2，相同为 0
	 */
	public static int comparedate(Date first, Date second) {
		if (first.getTime() < second.getTime()) {
			return 1;
		} else if (first.getTime() > second.getTime()) {
			return 2;
		}
		return 0;
	}

	/**
	 * 设备时区与 GMT 的偏移，形如 "+0800"
	 */
	public static String timeZone() {
		return new SimpleDateFormat("Z").format(new Date());
	}
}
