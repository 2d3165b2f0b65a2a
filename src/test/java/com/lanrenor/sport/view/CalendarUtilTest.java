package com.lanrenor.sport.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.lanrenor.sport.view.calendarview.bean.DateBean;
import com.lanrenor.sport.view.calendarview.utils.CalendarUtil;

import org.junit.Test;

import java.util.List;

public class CalendarUtilTest {

    @Test
    public void monthPageStartsOnTheFirstsWeekdayAndFillsSixWeeks() {
        // February 2024 starts on a Thursday and has 29 days.
        List<DateBean> cells = CalendarUtil.getMonthDate(2024, 2);
        assertEquals(42, cells.size());
        assertArrayEquals(new int[]{2024, 1, 28}, cells.get(0).getSolar());
        assertEquals(DateBean.TYPE_LAST_MONTH, cells.get(3).getType());
        assertArrayEquals(new int[]{2024, 2, 1}, cells.get(4).getSolar());
        assertArrayEquals(new int[]{2024, 2, 29}, cells.get(32).getSolar());
        assertEquals(DateBean.TYPE_NEXT_MONTH, cells.get(33).getType());
        assertArrayEquals(new int[]{2024, 3, 1}, cells.get(33).getSolar());
    }

    @Test
    public void januaryPageBorrowsDecemberOfTheYearBefore() {
        // 1 January 2017 is a Sunday: no leading days; the tail is February 2017.
        List<DateBean> cells = CalendarUtil.getMonthDate(2017, 1);
        assertArrayEquals(new int[]{2017, 1, 1}, cells.get(0).getSolar());
        assertArrayEquals(new int[]{2017, 2, 11}, cells.get(41).getSolar());
        // 1 January 2016 is a Friday: five December days lead.
        assertArrayEquals(new int[]{2015, 12, 27}, CalendarUtil.getMonthDate(2016, 1).get(0).getSolar());
    }

    @Test
    public void pagesCountMonthsAcrossYears() {
        int[] start = CalendarUtil.strToArray("2016.1");
        assertEquals(155, CalendarUtil.monthsBetween(start, CalendarUtil.strToArray("2028.12")));
        assertArrayEquals(new int[]{2017, 11}, CalendarUtil.addMonths(start, 22));
        assertArrayEquals(new int[]{2016, 12}, CalendarUtil.addMonths(start, 11));
    }
}
