package com.lanrenor.sport.view;

import static org.junit.Assert.assertArrayEquals;

import com.lanrenor.sport.view.calendarview.utils.CalendarUtil;

import org.junit.Test;

public class CalendarUtilTest {

    @Test
    public void monthPagesBorrowDaysAcrossTheYear() {
        // 1 January 2016 is a Friday: five days of December 2015 lead.
        assertArrayEquals(new int[]{2015, 12, 27}, CalendarUtil.getMonthDate(2016, 1).get(0).getSolar());
        // December 2016 (from a Thursday) ends its six weeks in January 2017.
        assertArrayEquals(new int[]{2017, 1, 7}, CalendarUtil.getMonthDate(2016, 12).get(41).getSolar());
    }
}
