/*
 * Keeps the picked time in one Calendar, selected, and rebuilds all five wheels from it after
 * every change. A wheel scroll turns its index back into a value through firstValues. setField
 * writes that value and clamps the result to the range. refreshWheels then recomputes each wheel's
 * bounds from the fields before it, so the wheels further right only offer values that stay within
 * start and end. The wheels get their items only in show or setField, so show must be called
 * before anything can be picked.
 */
package com.lanrenor.sport.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lanrenor.sport.view.loopview.LoopView;
import com.lanrenor.sport.view.loopview.OnItemSelectedListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Bottom dialog with wheels for year, month, day, hour and minute, limited to the range between
 * start and end ("yyyy-MM-dd HH:mm"). Confirm hands the picked time to the ResultHandler in the
 * same form.
 */
public class CustomDatePicker {

    public interface ResultHandler {
        void handle(String time);
    }

    /**
     * Also the form of the string handed to ResultHandler.
     */
    private static final String FORMAT = "yyyy-MM-dd HH:mm";

    private final ResultHandler handler;
    private final Calendar start = Calendar.getInstance();
    private final Calendar end = Calendar.getInstance();
    /** The picked time, always inside the range. */
    private final Calendar selected = Calendar.getInstance();
    private final Dialog dialog;
    /** Year, month, day, hour, minute wheels. */
    private final LoopView[] wheels = new LoopView[5];
    /** The first value each wheel shows at index 0. */
    private final int[] firstValues = new int[5];
    /**
     * Calendar fields in wheel order; index i here, in wheels and in firstValues all refer to the
     * same wheel.
     */
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE};

    public CustomDatePicker(Context context, ResultHandler handler, String startDate, String endDate) {
        this(context, handler, startDate, endDate, 0);
    }

    /** type picks the confirm colour: 1 heart rate, 2 sleep, else steps. */
    public CustomDatePicker(Context context, ResultHandler handler, String startDate, String endDate, int type) {
        this.handler = handler;
        // An unreadable start allows times back to the epoch, and an unreadable end stops the
        // range at the moment of construction.
        start.setTime(parse(startDate, new Date(0)));
        end.setTime(parse(endDate, new Date()));
        // Starts at the end of the range; show replaces it before anything is displayed.
        selected.setTime(end.getTime());

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setId(android.R.id.button2);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button confirm = new Button(context);
        confirm.setId(android.R.id.button1);
        confirm.setText(android.R.string.ok);
        confirm.setTextColor(type == 1 ? Color.rgb(0xe5, 0x39, 0x35)
                : type == 2 ? Color.rgb(0x02, 0xbd, 0x48) : Color.rgb(0x1e, 0x88, 0xe5));
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result always lies inside the range, because every change passes through
                // clamp.
                CustomDatePicker.this.handler.handle(
                        new SimpleDateFormat(FORMAT, Locale.CHINA).format(selected.getTime()));
                dialog.dismiss();
            }
        });
        LinearLayout.LayoutParams half = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        buttons.addView(cancel, half);
        buttons.addView(confirm, half);
        root.addView(buttons);

        LinearLayout wheelRow = new LinearLayout(context);
        for (int i = 0; i < wheels.length; i++) {
            final int field = i;
            wheels[i] = new LoopView(context);
            wheels[i].setListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    // index counts from the wheel's first entry, so adding firstValues[field]
                    // gives the real value, with months still 1-based.
                    setField(field, firstValues[field] + index);
                }
            });
            wheelRow.addView(wheels[i], new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(wheelRow);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** Shows or hides the hour and minute wheels. */
    public void showSpecificTime(boolean show) {
        wheels[3].setVisibility(show ? View.VISIBLE : View.GONE);
        wheels[4].setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Shows or hides the day wheel. */
    public void showDay(boolean show) {
        wheels[2].setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Without looping each wheel stops at its first and last value. */
    public void setIsLoop(boolean loop) {
        // Only false acts: passing true does not turn looping back on once it was switched off.
        if (!loop) {
            for (LoopView wheel : wheels) {
                wheel.setNotLoop();
            }
        }
    }

    /**
     * Opens the dialog at time ("yyyy-MM-dd" or "yyyy-MM-dd HH:mm"), moved into the range; an
     * unreadable time opens at the end of the range.
     */
    public void show(String time) {
        // Falls back to the current end of the range; clamp then moves a time outside the range to
        // start or end, whichever it passed.
        Date date = parse(time, end.getTime());
        selected.setTime(date);
        clamp();
        refreshWheels();
        dialog.show();
    }

    private static Date parse(String time, Date fallback) {
        // The longer form is tried first. Strict parsing rejects out-of-range values such as month
        // 13 instead of rolling them over. A null time throws NullPointerException, which is
        // caught, so the fallback is returned.
        String[] formats = {FORMAT, "yyyy-MM-dd"};
        for (String format : formats) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
                sdf.setLenient(false);
                return sdf.parse(time.trim());
            } catch (ParseException | NullPointerException e) {
                // try the next form
            }
        }
        return fallback;
    }

    private void clamp() {
        // The wheels have no seconds, so the picked time is kept to whole minutes.
        selected.set(Calendar.SECOND, 0);
        selected.set(Calendar.MILLISECOND, 0);
        if (selected.before(start)) {
            selected.setTime(start.getTime());
        } else if (selected.after(end)) {
            selected.setTime(end.getTime());
        }
    }

    /** Sets one field (month 1-based), keeping the day inside the month, then the range. */
    private void setField(int field, int value) {
        if (field == 1) {
            // Wheel months run from 1 to 12 and Calendar months from 0 to 11.
            value = value - 1;
        }
        if (field <= 1) {
            // The day is parked at 1 while the year or month changes, so a day 31 cannot roll over
            // into the next month. It is then capped at the new month's length, for example 31
            // becomes 30 in a 30-day month.
            int day = selected.get(Calendar.DAY_OF_MONTH);
            selected.set(Calendar.DAY_OF_MONTH, 1);
            selected.set(FIELDS[field], value);
            selected.set(Calendar.DAY_OF_MONTH, Math.min(day, selected.getActualMaximum(Calendar.DAY_OF_MONTH)));
        } else {
            selected.set(FIELDS[field], value);
        }
        clamp();
        refreshWheels();
    }

    /** Each wheel lists the values that keep the time inside the range, given the wheels before it. */
    private void refreshWheels() {
        for (int i = 0; i < wheels.length; i++) {
            int min = minOf(i);
            int max = maxOf(i);
            ArrayList<String> list = new ArrayList<>();
            for (int v = min; v <= max; v++) {
                // Two-digit labels, for example 7 shows as "07".
                list.add(v < 10 ? "0" + v : String.valueOf(v));
            }
            firstValues[i] = min;
            wheels[i].setItems(list);
            // The position of the current value in the new list; clamp has already put that value
            // between min and max.
            wheels[i].setInitPosition(valueOf(i) - min);
        }
    }

    private int valueOf(int field) {
        return selected.get(FIELDS[field]) + (field == 1 ? 1 : 0);
    }

    /**
     * True when selected matches other in every field to the left of field. For the year wheel (0)
     * there is nothing to compare, so the result is true and the years run from start's year to
     * end's year.
     */
    private boolean sameUpTo(Calendar other, int field) {
        for (int i = 0; i < field; i++) {
            if (selected.get(FIELDS[i]) != other.get(FIELDS[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Start limits this wheel only while every earlier field equals the start's. For example, with
     * start at 10:30, the minute wheel begins at 30 when hour 10 of the start day is picked, and
     * at 0 for any later hour.
     */
    private int minOf(int field) {
        if (sameUpTo(start, field)) {
            return start.get(FIELDS[field]) + (field == 1 ? 1 : 0);
        }
        // Otherwise the natural lower bound applies: 1 for month and day, 0 for hour and minute.
        return field == 2 ? 1 : field == 1 ? 1 : 0;
    }

    private int maxOf(int field) {
        // The same rule against end; for instance, in the end's own month the day wheel stops at
        // the end's day.
        if (sameUpTo(end, field)) {
            return end.get(FIELDS[field]) + (field == 1 ? 1 : 0);
        }
        switch (field) {
            case 1:
                return 12;
            case 2:
                // The length of selected's current month, so February in a leap year gives 29.
                return selected.getActualMaximum(Calendar.DAY_OF_MONTH);
            case 3:
                return 23;
            default:
                return 59;
        }
    }
}
