/*
 * Drives CustomDatePicker through its real dialog under Robolectric: each test opens the picker at
 * a date, presses the dialog's positive button and reads back the string the result handler
 * received. The picker is built date-only and looping, with a range of 2016-01-01 00:00 to
 * 2018-06-15 10:30, so dates before or after it are expected to come back as the range's start or
 * end.
 */
package com.lanrenor.sport.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CustomDatePickerTest {

    /**
     * A one-element array lets the anonymous handler write the result that confirm() then returns.
     */
    private final String[] picked = new String[1];
    private CustomDatePicker picker;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        picker = new CustomDatePicker(activity, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                picked[0] = time;
            }
        }, "2016-01-01 00:00", "2018-06-15 10:30");
        picker.showSpecificTime(false);
        picker.setIsLoop(true);
    }

    private String confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // button1 is the dialog's positive button, and clicking it is what calls the handler.
        dialog.findViewById(android.R.id.button1).performClick();
        return picked[0];
    }

    @Test
    public void keepsThePickInsideTheRange() {
        picker.show("2015-05-05");
        assertEquals("2016-01-01 00:00", confirm());
        picker.show("2019-01-01");
        assertEquals("2018-06-15 10:30", confirm());
    }

    @Test
    public void unreadableDateOpensAtTheEnd() {
        picker.show("");
        assertEquals("2018-06-15 10:30", confirm());
    }
}
