// Stand-in for the app framework's com.tincent.android.utils.TXDateUtil: date formats, parses and day bounds.
package com.tincent.android.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates go to the server and to the screens as "yyyy-MM-dd" and "yyyy-MM-dd HH:mm:ss" in the
 * phone's time zone, with ASCII digits. Weeks run Monday to Sunday.
 */
public class TXDateUtil {
    private static final String DATE = "yyyy-MM-dd";
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    public static String date2Str(Date date) {
        return date2Str(date, DATE);
    }

    public static String date2Str(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /** Formats with the names of the given language code, e.g. the weekday for "EEEE". */
    public static String date2Str2(Date date, String pattern, String language) {
        return new SimpleDateFormat(pattern, new Locale(language)).format(date);
    }

    /** Parses "yyyy-MM-dd HH:mm:ss"; null when the text does not match. */
    public static Date str2Date(String text) {
        return str2Date(text, DATE_TIME);
    }

    public static Date str2Date(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String getCurDateStr() {
        return getCurDateStr(DATE_TIME);
    }

    public static String getCurDateStr(String pattern) {
        return date2Str(new Date(), pattern);
    }

    /** Today as "yyyy-MM-dd". */
    public static String getDateStr() {
        return date2Str(new Date());
    }

    /** The day of the given milliseconds as "yyyy-MM-dd". */
    public static String getToDay(long millis) {
        return date2Str(new Date(millis));
    }

    /** A stamp to the millisecond that also serves in file names: "yyyyMMddHHmmssSSS". */
    public static String getSMillon2(Date date) {
        return date2Str(date, "yyyyMMddHHmmssSSS");
    }

    /** The given milliseconds as "yyyy-MM-dd HH:mm:ss". */
    public static String getMillon2(long millis) {
        return date2Str(new Date(millis), DATE_TIME);
    }

    /** The clock time of the given milliseconds as "HH:mm". */
    public static String getTime(long millis) {
        return date2Str(new Date(millis), "HH:mm");
    }

    public static String getHour(long millis) {
        return date2Str(new Date(millis), "HH");
    }

    public static String getMinuter(long millis) {
        return date2Str(new Date(millis), "mm");
    }

    public static boolean isToday(Date date) {
        return date != null && getDateStr().equals(date2Str(date));
    }

    public static Date getYesterday() {
        return addDays(new Date(), -1);
    }

    /** The day before yesterday. */
    public static Date getTheDayYesterday() {
        return addDays(new Date(), -2);
    }

    /** Midnight of the Monday of the date's week. */
    public static Date getFirstWeekDay(Date date) {
        Calendar c = startOfDay(date);
        c.add(Calendar.DAY_OF_MONTH, -weekIndex(c));
        return c.getTime();
    }

    /** Midnight of the Sunday of the date's week. */
    public static Date getLastWeekDay(Date date) {
        return addDays(getFirstWeekDay(date), 6);
    }

    public static Date getFirstMonthDay(Date date) {
        Calendar c = startOfDay(date);
        c.set(Calendar.DAY_OF_MONTH, 1);
        return c.getTime();
    }

    public static Date getLastMonthDay(Date date) {
        Calendar c = startOfDay(date);
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return c.getTime();
    }

    /** Midnight of the day of the given milliseconds. */
    public static Date parseDate(long millis) {
        return startOfDay(new Date(millis)).getTime();
    }

    /** Whole calendar days from the first date to the second. */
    public static long getDiffDaysByDate(Date from, Date to) {
        long millis = startOfDay(to).getTimeInMillis() - startOfDay(from).getTimeInMillis();
        // rounded, so that a daylight-saving hour does not cut a day off
        return Math.round(millis / 86400000.0);
    }

    /** A duration in seconds as hours and minutes with units in the screen's language. */
    public static String getDiffTime2(int seconds, Context context) {
        boolean zh = context.getResources().getConfiguration().locale.getLanguage().equals("zh");
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        String text = minutes + (zh ? "分钟" : "min");
        return hours > 0 ? hours + (zh ? "小时" : "h ") + text : text;
    }

    /** A duration in seconds as "HH:mm:ss". */
    public static String getDiffTime3(int seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /** The short weekday name of a "yyyy-MM-dd" date in the screen's language. */
    public static String getWeek(String date, Context context) {
        return new SimpleDateFormat("EEE", locale(context)).format(str2Date(date, DATE));
    }

    /** The full weekday name of a "yyyy-MM-dd" date in the screen's language. */
    public static String getWeekAll(String date, Context context) {
        return new SimpleDateFormat("EEEE", locale(context)).format(str2Date(date, DATE));
    }

    /** The weekday of a "yyyy-MM-dd" date as "0" (Monday) to "6" (Sunday). */
    public static String getWeek2(String date, Context context) {
        Calendar c = Calendar.getInstance();
        c.setTime(str2Date(date, DATE));
        return String.valueOf(weekIndex(c));
    }

    private static int weekIndex(Calendar c) {
        return (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }

    private static Locale locale(Context context) {
        return context.getResources().getConfiguration().locale;
    }

    private static Calendar startOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static Date addDays(Date date, int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }
}
