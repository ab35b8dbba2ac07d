package com.garbeno.util;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 时间转换工具类
 */
public class DateTransformer {
    /**
     * yyyy-MM-dd HH:mm:ss
     */
    public final static String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss"; //默认显示全

    /**
     * 将一个时区的日期，转换为另一个时区的日期
     *
     * @param srcDate
     *            待转换的日期
     * @param format
     *            待转换的日期格式
     * @param srcTimezone
     *            待转换的时区
     * @param destTimezone
     *            转换的目标时区
     * @return 转换后的日期毫秒数
     */
    public static long dateTransformBetweenTimeZone(Date srcDate, DateFormat format, TimeZone srcTimezone, TimeZone destTimezone) {

        long date = srcDate.getTime(); // 源日期
        long srcOffset = srcTimezone.getOffset(date); // 源时区的偏移数

        long destOffset = destTimezone.getOffset(date); // 目标时区的偏移数

        // Uses the offsets in effect at the given date, so daylight saving is included. For example, moving from UTC+8 to
        // UTC+0 gives time minus 28,800,000 ms. The format parameter is not used here.
        long destDate = date - srcOffset + destOffset; // 转换后的日期


        return destDate;
    }
    public static String getTime(Date srcDate,DateFormat format) {
        return format.format(srcDate);
    }

}
