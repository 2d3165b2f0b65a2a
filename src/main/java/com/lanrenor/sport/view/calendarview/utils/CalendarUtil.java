package com.lanrenor.sport.view.calendarview.utils;

import com.lanrenor.sport.view.calendarview.bean.DateBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Date arithmetic of the calendar view. Months are 1-based throughout.
 */
public class CalendarUtil {

    /**
     * Today as {year, month, day}.
     */
    public static int[] getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH)};
    }

    /**
     * Splits "2016.1" or "2016.10.10" into its numbers.
     */
    public static int[] strToArray(String str) {
        String[] parts = str.split("\\.");
        int[] result = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            result[i] = Integer.parseInt(parts[i].trim());
        }
        return result;
    }

    public static int getMonthDays(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Column of the month's first day, Sunday first (0..6).
     */
    public static int getFirstWeekOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }

    /**
     * The 6 x 7 cells of a month page, Sunday first: the tail of the previous month, the month
     * itself, then the head of the next month.
     */
    public static List<DateBean> getMonthDate(int year, int month) {
        List<DateBean> cells = new ArrayList<>();
        int first = getFirstWeekOfMonth(year, month);
        int days = getMonthDays(year, month);
        int[] last = month == 1 ? new int[]{year - 1, 12} : new int[]{year, month - 1};
        int[] next = month == 12 ? new int[]{year + 1, 1} : new int[]{year, month + 1};
        int lastDays = getMonthDays(last[0], last[1]);
        for (int i = first - 1; i >= 0; i--) {
            cells.add(new DateBean(new int[]{last[0], last[1], lastDays - i}, DateBean.TYPE_LAST_MONTH));
        }
        for (int d = 1; d <= days; d++) {
            cells.add(new DateBean(new int[]{year, month, d}, DateBean.TYPE_THIS_MONTH));
        }
        for (int d = 1; cells.size() < 42; d++) {
            cells.add(new DateBean(new int[]{next[0], next[1], d}, DateBean.TYPE_NEXT_MONTH));
        }
        return cells;
    }

    /**
     * Number of months from {y1, m1} to {y2, m2}; 0 for the same month.
     */
    public static int monthsBetween(int[] from, int[] to) {
        return (to[0] - from[0]) * 12 + to[1] - from[1];
    }

    /**
     * The month that lies count months after {year, month}, as {year, month}.
     */
    public static int[] addMonths(int[] date, int count) {
        int index = date[0] * 12 + date[1] - 1 + count;
        return new int[]{index / 12, index % 12 + 1};
    }

    /**
     * Compares two {year, month, day} dates like Comparator.
     */
    public static int compareDate(int[] a, int[] b) {
        for (int i = 0; i < 3; i++) {
            if (a[i] != b[i]) {
                return a[i] < b[i] ? -1 : 1;
            }
        }
        return 0;
    }
}
