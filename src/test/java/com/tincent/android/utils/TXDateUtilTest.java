package com.tincent.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Date;

/** The date forms the screens show and the requests send. */
public class TXDateUtilTest {
    private static Date at(String text) {
        return TXDateUtil.str2Date(text);
    }

    @Test
    public void requestTimesAndDaysRoundTrip() {
        Date date = at("2024-05-01 07:08:09");
        assertEquals("2024-05-01", TXDateUtil.date2Str(date));
        assertEquals("2024-05-01 07:08:09", TXDateUtil.getMillon2(date.getTime()));
        assertEquals("07:08", TXDateUtil.getTime(date.getTime()));
        assertEquals("20240501070809", TXDateUtil.date2Str(date, "yyyyMMddHHmmss"));
        assertNull(TXDateUtil.str2Date("2024-05-01"));
    }

    @Test
    public void weeksRunMondayToSundayAndMonthsToTheirLastDay() {
        Date wednesday = at("2024-05-01 12:00:00");
        assertEquals("2024-04-29", TXDateUtil.date2Str(TXDateUtil.getFirstWeekDay(wednesday)));
        assertEquals("2024-05-05", TXDateUtil.date2Str(TXDateUtil.getLastWeekDay(wednesday)));
        Date sunday = at("2024-05-05 23:00:00");
        assertEquals("2024-04-29", TXDateUtil.date2Str(TXDateUtil.getFirstWeekDay(sunday)));
        assertEquals("6", TXDateUtil.getWeek2("2024-05-05", null));
        assertEquals("0", TXDateUtil.getWeek2("2024-04-29", null));
        assertEquals("2024-02-01", TXDateUtil.date2Str(TXDateUtil.getFirstMonthDay(at("2024-02-15 00:00:00"))));
        assertEquals("2024-02-29", TXDateUtil.date2Str(TXDateUtil.getLastMonthDay(at("2024-02-15 00:00:00"))));
    }

    @Test
    public void durationsAndDayCounts() {
        assertEquals("01:02:03", TXDateUtil.getDiffTime3(3723));
        assertEquals(3, TXDateUtil.getDiffDaysByDate(
                TXDateUtil.parseDate(at("2024-02-27 23:59:00").getTime()), at("2024-03-01 00:01:00")));
    }
}
