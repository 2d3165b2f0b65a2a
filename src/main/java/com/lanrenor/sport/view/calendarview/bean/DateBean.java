package com.lanrenor.sport.view.calendarview.bean;

import java.io.Serializable;

/**
 * One cell of the month grid: its solar date {year, month, day} and whether it belongs to the
 * previous, the shown or the next month.
 */
public class DateBean implements Serializable {

    public static final int TYPE_LAST_MONTH = 0;
    public static final int TYPE_THIS_MONTH = 1;
    public static final int TYPE_NEXT_MONTH = 2;

    private int[] solar;
    private int type;

    public DateBean(int[] solar, int type) {
        this.solar = solar;
        this.type = type;
    }

    public int[] getSolar() {
        return solar;
    }

    public int getType() {
        return type;
    }
}
