/*
 * A ViewPager with one MonthView page per month from startDate to endDate inclusive; page p shows
 * the month p months after startDate. The setters only store values, so they must be called before
 * init. init turns the step records into a day-keyed map, creates or refreshes the adapter, and
 * jumps to the page for initDate. Pages read the outer fields (records, singleDate, the disable
 * range) while drawing. A tap that changes singleDate therefore redraws every live page. Page
 * changes are reported as {year, month, 1}.
 */
package com.lanrenor.sport.view.calendarview.weiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lanrenor.sport.model.DayBushuListBean;
import com.lanrenor.sport.view.calendarview.bean.DateBean;
import com.lanrenor.sport.view.calendarview.listener.OnPagerChangeListener;
import com.lanrenor.sport.view.calendarview.listener.OnSingleChooseListener;
import com.lanrenor.sport.view.calendarview.utils.CalendarUtil;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Month calendar, one page per month from the start to the end month. Each day with a step
 * record shows a ring for its share of the plan (full when reached); tapping a day of the shown
 * month inside the usable range reports it.
 */
public class CalendarView extends ViewPager {

    /**
     * Given as {year, month}; page 0 shows this month.
     */
    private int[] startDate = {2016, 1};
    private int[] endDate = {2028, 12};
    /**
     * When a bound is null, that side has no limit. Otherwise it is compared as {year, month,
     * day}.
     */
    private int[] disableStart;
    private int[] disableEnd;
    /**
     * Defaults to today; only year and month set the start page.
     */
    private int[] initDate = CalendarUtil.getCurrentDate();
    /**
     * Null until it is set or a day is tapped. It is matched against cells on all three parts.
     */
    private int[] singleDate;
    /**
     * Keyed by key(); a later record for the same day replaces an earlier one.
     */
    private final Map<String, DayBushuListBean.DayBushu> records = new HashMap<>();

    private OnPagerChangeListener pagerChangeListener;
    private OnSingleChooseListener singleChooseListener;
    private MonthAdapter adapter;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (pagerChangeListener != null) {
                    // The position is a month offset from startDate: with start {2016, 1},
                    // position 13 gives {2017, 2}.
                    int[] month = CalendarUtil.addMonths(startDate, position);
                    pagerChangeListener.onPagerChanged(new int[]{month[0], month[1], 1});
                }
            }
        });
    }

    /** "2016.1", "2028.12": the first and last month that can be paged to. */
    public CalendarView setStartEndDate(String start, String end) {
        // Each string needs at least a year and a month part, and non-numeric parts throw
        // NumberFormatException. The values take effect on the next init.
        startDate = CalendarUtil.strToArray(start);
        endDate = CalendarUtil.strToArray(end);
        return this;
    }

    /** "2016.10.10", "2028.10.10": days before the first or after the second can't be chosen. */
    public CalendarView setDisableStartEndDate(String start, String end) {
        // compareDate reads three parts, so both strings need a day.
        disableStart = CalendarUtil.strToArray(start);
        disableEnd = CalendarUtil.strToArray(end);
        return this;
    }

    /** "2017.11": the month shown by init. */
    public CalendarView setInitDate(String date) {
        initDate = CalendarUtil.strToArray(date);
        return this;
    }

    /** "2017.11.12": the day marked as chosen. */
    public CalendarView setSingleDate(String date) {
        // Takes effect on the next draw of each page.
        singleDate = CalendarUtil.strToArray(date);
        return this;
    }

    public void setOnPagerChangeListener(OnPagerChangeListener listener) {
        pagerChangeListener = listener;
    }

    public void setOnSingleChooseListener(OnSingleChooseListener listener) {
        singleChooseListener = listener;
    }

    /**
     * Shows the step records (one per day, keyed by sport_datetime in seconds) and pages to the
     * init month.
     */
    public void init(List<DayBushuListBean.DayBushu> data) {
        // Records from an earlier init are dropped.
        records.clear();
        Calendar calendar = Calendar.getInstance();
        for (DayBushuListBean.DayBushu item : data) {
            // sport_datetime is in seconds. The multiply is done in long so it does not overflow
            // int. Calendar.getInstance uses the default time zone, which decides the day.
            calendar.setTimeInMillis(item.sport_datetime * 1000L);
            records.put(key(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH)), item);
        }
        // The page count is inclusive: 2016.1 to 2028.12 is 12 * 12 + 11 + 1 = 156 pages.
        int count = CalendarUtil.monthsBetween(startDate, endDate) + 1;
        // An init month before startDate opens page 0, and one after endDate opens the last page.
        // 2017.11 from 2016.1 opens page 22.
        int position = Math.max(0, Math.min(count - 1, CalendarUtil.monthsBetween(startDate, initDate)));
        // The adapter is reused only if the page count is unchanged. Its notifyDataSetChanged goes
        // through getItemPosition, which redraws the live pages with the new records.
        if (adapter == null || adapter.getCount() != count) {
            adapter = new MonthAdapter(count);
            setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // Jumps to the page with no scroll animation.
        setCurrentItem(position, false);
    }

    /** Whether a day may be chosen: it lies within the usable range, when one is set. */
    boolean isChoosable(int[] date) {
        // With disableStart 2016.10.10, the date 2016.10.9 is not choosable and 2016.10.10 is.
        return (disableStart == null || CalendarUtil.compareDate(date, disableStart) >= 0)
                && (disableEnd == null || CalendarUtil.compareDate(date, disableEnd) <= 0);
    }

    private static String key(int year, int month, int day) {
        // Unpadded keys, such as 2017-3-5. init and onDraw both build keys here, so they always
        // match.
        return year + "-" + month + "-" + day;
    }

    private class MonthAdapter extends PagerAdapter {
        private final int count;

        MonthAdapter(int count) {
            this.count = count;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int[] month = CalendarUtil.addMonths(startDate, position);
            MonthView view = new MonthView(getContext(), month[0], month[1]);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are redrawn from the new records.
            ((View) object).invalidate();
            // The page is kept rather than rebuilt; the invalidate above makes it redraw.
            return POSITION_UNCHANGED;
        }
    }

    /** One month: a weekday header and 6 rows of 7 days, Sunday first. */
    class MonthView extends View {
        private final List<DateBean> cells;
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * The array is indexed by Calendar.SUNDAY..SATURDAY (1..7) and index 0 is unused, hence
         * weekdays[i + 1] in onDraw.
         */
        private final String[] weekdays = DateFormatSymbols.getInstance().getShortWeekdays();

        MonthView(Context context, int year, int month) {
            super(context);
            cells = CalendarUtil.getMonthDate(year, month);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
            ringPaint.setStyle(Paint.Style.STROKE);
            ringPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        }

        private float cellWidth() {
            return getWidth() / 7f;
        }

        private float cellHeight() {
            // Seven equal rows: one header row plus six week rows.
            return getHeight() / 7f;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = cellWidth();
            float h = cellHeight();
            // Subtracting half of ascent + descent moves the baseline so the text is centred
            // vertically on the given y.
            float textOffset = (textPaint.descent() + textPaint.ascent()) / 2;
            textPaint.setColor(Color.GRAY);
            for (int i = 0; i < 7; i++) {
                canvas.drawText(weekdays[i + 1], w * i + w / 2, h / 2 - textOffset, textPaint);
            }
            // The ring fits the smaller side of the cell, less one stroke width.
            float radius = Math.min(w, h) / 2 - ringPaint.getStrokeWidth();
            for (int i = 0; i < cells.size(); i++) {
                DateBean bean = cells.get(i);
                int[] d = bean.getSolar();
                float cx = w * (i % 7) + w / 2;
                // The week row is shifted down one for the header: cell 15 sits in column 1 and
                // drawing row 3.
                float cy = h * (i / 7 + 1) + h / 2;
                boolean thisMonth = bean.getType() == DateBean.TYPE_THIS_MONTH;
                // Leading and trailing cells of neighbouring months never show a ring.
                DayBushuListBean.DayBushu record = thisMonth ? records.get(key(d[0], d[1], d[2])) : null;
                // A plan of zero or less shows no ring, which also avoids dividing by zero.
                if (record != null && record.xplan > 0) {
                    // The share is capped at 1, so days over plan draw a full ring. With 6000
                    // steps and a plan of 8000 the share is 0.75, a 270-degree arc. The second
                    // colour is used only when the share is at least 1.
                    float share = (float) Math.min(1.0, (double) record.bushu / record.xplan);
                    ringPaint.setColor(Color.rgb(0xdd, 0xdd, 0xdd));
                    RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
                    canvas.drawArc(oval, 0, 360, false, ringPaint);
                    ringPaint.setColor(share >= 1f ? Color.rgb(0x02, 0xbd, 0x48) : Color.rgb(0xff, 0x8c, 0x00));
                    canvas.drawArc(oval, -90, 360 * share, false, ringPaint);
                }
                // The chosen marker is an inner circle at 70% of the radius. It is limited to
                // cells of this month so that the neighbouring page's spill-over cell for the same
                // date is not marked.
                if (thisMonth && singleDate != null && CalendarUtil.compareDate(d, singleDate) == 0) {
                    ringPaint.setColor(Color.rgb(0x1e, 0x88, 0xe5));
                    canvas.drawCircle(cx, cy, radius * 0.7f, ringPaint);
                }
                // Neighbouring-month cells, choosable days and days outside the usable range each
                // get their own shade.
                textPaint.setColor(!thisMonth ? Color.LTGRAY : isChoosable(d) ? Color.BLACK : Color.GRAY);
                canvas.drawText(String.valueOf(d[2]), cx, cy - textOffset, textPaint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Consuming ACTION_DOWN is what makes this view receive the matching ACTION_UP.
                return true;
            }
            // Taps before layout, when the cells have zero size, are ignored.
            if (event.getAction() == MotionEvent.ACTION_UP && cellWidth() > 0 && cellHeight() > 0) {
                int column = (int) (event.getX() / cellWidth());
                // One is subtracted for the header row, so taps on the header give row -1 and are
                // ignored.
                int row = (int) (event.getY() / cellHeight()) - 1;
                if (row >= 0 && row < 6 && column >= 0 && column < 7) {
                    // row * 7 + column indexes the 42 cells: row 2, column 3 is cell 17.
                    DateBean bean = cells.get(row * 7 + column);
                    if (bean.getType() == DateBean.TYPE_THIS_MONTH && isChoosable(bean.getSolar())) {
                        // Stored in the outer view so every page sees the same choice, then every
                        // child page of the pager is redrawn.
                        singleDate = bean.getSolar();
                        for (int j = 0; j < CalendarView.this.getChildCount(); j++) {
                            CalendarView.this.getChildAt(j).invalidate();
                        }
                        if (singleChooseListener != null) {
                            singleChooseListener.onSingleChoose(this, bean);
                        }
                    }
                }
                return true;
            }
            // Other actions fall through to View's default handling.
            return super.onTouchEvent(event);
        }
    }
}
