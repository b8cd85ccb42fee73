/*
 * Parses and reformats the server's time strings with three shared formatters, and adds a few
 * numeric conversions. Every parse goes through parseTimeFromString, which trims the input and
 * turns null or a parse error into null. Callers then fall back to the original text or to 0.
 */
package cn.melbezo.pinche.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式与换算。SimpleDateFormat 不是线程安全的，这些格式只在主线程使用
 */
public class TimeUtil {

    /** 服务端时间（预约时间等） */
    public static SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    /** 一天中的时刻（上下班时间、推送时段） */
    public static SimpleDateFormat sDateFormatHMS = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);

    /** 显示用：到分钟 */
    public static SimpleDateFormat YMD_HM = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    /**
     * 服务端时间串转成显示用的 "yyyy-MM-dd HH:mm"；已经不带秒的也可；解析不了时原样返回
     */
    public static String formatTime(String time) {
        Date date = parseTimeFromString(time, sDateFormat);
        if (date == null) {
            // A string without seconds fails the full pattern and is read here instead.
            date = parseTimeFromString(time, YMD_HM);
        }
        if (date == null) {
            return time;
        }
        return YMD_HM.format(date);
    }

    /**
     * 补足两位，如 5 → "05"
     */
    public static String converToDoubleDigit(int value) {
        // Only 0–9 get a leading zero; 12 and -3 come back unchanged.
        return value < 10 && value >= 0 ? "0" + value : String.valueOf(value);
    }

    /**
     * "HH:mm:ss" 转成 "HH:mm"；解析不了时原样返回
     */
    public static String convertToHM(String time) {
        // For "08:30:00" the result is "08:30"; "8:5:0" also parses, because the numeric fields
        // accept a single digit, and it comes back as "08:05".
        Date date = parseTimeFromString(time, sDateFormatHMS);
        if (date == null) {
            return time;
        }
        return new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
    }

    /**
     * 按格式解析出的毫秒时间；解析不了时为 0
     */
    public static long getTime(SimpleDateFormat format, String time) {
        Date date = parseTimeFromString(time, format);
        return date == null ? 0 : date.getTime();
    }

    /**
     * 剩余毫秒数（整数串）换算成剩余的整分钟数
     */
    public static String millToPayWaitingMinute(String millis) {
        // Integer division drops the remainder: "150000" gives 2; text that is not a whole number
        // throws NumberFormatException.
        long ms = Long.parseLong(millis.trim());
        return String.valueOf(ms / (60 * 1000));
    }

    /**
     * 按格式解析；null 或解析不了时返回 null
     */
    public static Date parseTimeFromString(String time, SimpleDateFormat format) {
        if (time == null) {
            return null;
        }
        try {
            return format.parse(time.trim());
        } catch (ParseException e) {
            return null;
        }
    }
}
