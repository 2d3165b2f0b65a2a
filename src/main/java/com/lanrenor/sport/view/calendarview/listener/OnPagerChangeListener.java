package com.lanrenor.sport.view.calendarview.listener;

/**
 * Told the month a calendar page shows, as {year, month, 1}, when the user pages to it.
 */
public interface OnPagerChangeListener {
    void onPagerChanged(int[] date);
}
