/*
 * Converts the server's GMT times to local text and describes local times relative to now, in
 * Chinese.
 */
package com.dormetro.reader.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {

    /** The format of the server's times (in GMT) and of the local times made from them. */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** "yyyy-MM-dd HH:mm:ss" in GMT to the same format in the local time zone; other text is kept. */
    public static String gmtToLocaltime(String gmtTime) {
        if (gmtTime == null) {
            return "";
        }
        // Locale.US keeps the digits ASCII whatever the device language.
        SimpleDateFormat gmt = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            // The second formatter uses the device's default time zone, so the same instant comes
            // out in local time. Text that does not parse, such as "2015-03-02 09:05", is returned
            // unchanged.
            return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(gmt.parse(gmtTime));
        } catch (ParseException e) {
            return gmtTime;
        }
    }

    /**
     * A local "yyyy-MM-dd HH:mm:ss" time told relative to now: 刚刚, n分钟前, n小时前, 昨天, n天前,
     * then the date. Text that isn't such a time is kept.
     */
    public static String friendlyTime(String localTime) {
        Date date;
        try {
            date = new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(localTime);
        } catch (ParseException e) {
            return localTime;
        }
        // A time in the future gives zero or negative minutes and so "刚刚".
        long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
        if (minutes < 1) {
            return "刚刚";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        } else if (minutes < 24 * 60) {
            // 90 minutes gives 1小时前, since the division rounds down.
            return minutes / 60 + "小时前";
        } else if (minutes < 2 * 24 * 60) {
            // 30 hours (1800 minutes) falls in the second day and gives 昨天.
            return "昨天";
        } else if (minutes < 10 * 24 * 60) {
            // 5 days gives 5天前; from 10 days on, only the date is shown.
            return minutes / (24 * 60) + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    /** e.g. "2015-03-02 09:05". */
    public static String getTime(long timeInMillis) {
        // Formatted in the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(timeInMillis));
    }
}
