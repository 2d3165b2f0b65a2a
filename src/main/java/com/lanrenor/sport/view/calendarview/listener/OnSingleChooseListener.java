package com.lanrenor.sport.view.calendarview.listener;

import android.view.View;

import com.lanrenor.sport.view.calendarview.bean.DateBean;

/**
 * Told the day the user tapped in the calendar.
 */
public interface OnSingleChooseListener {
    void onSingleChoose(View view, DateBean date);
}
