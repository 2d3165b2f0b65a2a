/*
 * Puts HistoryData records on the server through the app's own network layer, then opens the
 * steps, heart and sleep screens and checks their totals, chart entries and share cards. The
 * record builders set datatype 0 for steps, 1 for sleep and 2 for heart. upload posts the records
 * and waits on the EventBus for a successful answer. openRow opens a screen from the home list and
 * keeps its controller in opened, so a later step can pause and resume it. All dates are relative
 * to TODAY, so expected week and month totals adjust when yesterday falls in the previous week or
 * month.
 */
package com.lanrenor.sport.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;
import com.google.gson.Gson;
import com.lanrenor.sport.AppFixture;
import com.lanrenor.sport.Constants;
import com.lanrenor.sport.R;
import com.lanrenor.sport.activity.DataHeartActivity;
import com.lanrenor.sport.activity.DataSleepActivity;
import com.lanrenor.sport.activity.DataStepsDayActivity;
import com.lanrenor.sport.activity.MainActivity;
import com.lanrenor.sport.activity.ShareActivity;
import com.lanrenor.sport.activity.SleepTimesSettingActivity;
import com.lanrenor.sport.factory.PushHistoryDataRequestFactory;
import com.lanrenor.sport.fragment.HomeFragment;
import com.lanrenor.sport.fragment.StepsMonthFragment;
import com.lanrenor.sport.fragment.StepsWeekFragment;
import com.lanrenor.sport.manager.LanrenorManager;
import com.lanrenor.sport.model.HistoryData;
import com.lanrenor.sport.model.SleepListDataBean;
import com.lanrenor.sport.standin.media.MediaStoreStandin;
import com.tincent.android.utils.TXShareFileUtil;
import com.lanrenor.sport.view.calendarview.bean.DateBean;
import com.lanrenor.sport.view.loopview.LoopView;
import com.lanrenor.sport.view.calendarview.utils.CalendarUtil;
import com.lanrenor.sport.view.calendarview.weiget.CalendarView;
import com.tincent.android.event.TXNetworkEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

/** The steps, sleep and heart screens, from the home screen's rows, showing what the sync put on the server. */
@RunWith(RobolectricTestRunner.class)
public class DataScreensJobTest {

    /**
     * Computed once when the class loads; every record time and expected total in the class is
     * relative to this date.
     */
    private static final LocalDate TODAY = LocalDate.now();
    private static final LocalDate YESTERDAY = TODAY.minusDays(1);
    /** The screen openRow opened last. */
    private static ActivityController<? extends Activity> opened;

    @BeforeClass
    public static void startServer() {
        // Only starts the server; each test logs in with its own account before uploading.
        AppFixture.server();
    }

    @Test
    public void stepsFromHome() throws Exception {
        AppFixture.logIn("13800000131", "secret1");
        // Puts 300 and 200 steps on yesterday morning and 2000 steps at today's midnight.
        upload(steps(YESTERDAY + " 08:00:00", 300), steps(YESTERDAY + " 08:10:00", 200), steps(TODAY + " 00:00:00", 2000));
        Activity steps = openRow(1);
        Fragment day = fragment(steps);
        ((RadioButton) day.getView().findViewById(R.id.rbtnYesterday)).setChecked(true);
        TextView bushu = day.getView().findViewById(R.id.txtBushu);
        // Yesterday's two records add up to 500, and the screen prints the number with a trailing
        // space.
        AppFixture.waitFor(() -> bushu.getText().toString().equals("500 "));
        assertEquals(" 5.0 ", text(day.getView(), R.id.txtPesent));
        assertEquals("0.3 ", text(day.getView(), R.id.txtLicheng));
        List<Entry> bars = entries(day.getView());
        assertEquals(145, bars.size());
        // With ten-minute bars, 08:00 falls in bar 8 × 6 = 48 and 08:10 in bar 49.
        assertEquals(300f, bars.get(48).getY(), 0);
        assertEquals(200f, bars.get(49).getY(), 0);

        // On a Monday yesterday's 500 steps belong to the previous week, and on the 1st they
        // belong to the previous month, so they are left out of those totals.
        int inWeek = 2000 + (TODAY.getDayOfWeek() == DayOfWeek.MONDAY ? 0 : 500);
        ((RadioButton) steps.findViewById(R.id.rbtnWeek)).setChecked(true);
        // Changing the tab replaces the fragment asynchronously, so the test waits for both the
        // new fragment type and its total.
        AppFixture.waitFor(() -> fragment(steps) instanceof StepsWeekFragment
                && text(fragment(steps).getView(), R.id.txtBushu).equals(inWeek + " "));
        int inMonth = 2000 + (TODAY.getDayOfMonth() == 1 ? 0 : 500);
        ((RadioButton) steps.findViewById(R.id.rbtnMonth)).setChecked(true);
        AppFixture.waitFor(() -> fragment(steps) instanceof StepsMonthFragment
                && text(fragment(steps).getView(), R.id.txtBushu).equals(inMonth + " "));

        // Today's cell of the calendar opens the day in 10-minute bars.
        tapToday(fragment(steps).getView().findViewById(R.id.calendar));
        // Tapping the calendar day makes the month fragment's activity start the day screen.
        Intent dayIntent = AppFixture.nextStarted(fragment(steps).getActivity());
        Activity day1 = Robolectric.buildActivity(DataStepsDayActivity.class, dayIntent).setup().get();
        View root = day1.getWindow().getDecorView();
        // The day screen shows only today's record, which is 2000 steps in the first bar.
        AppFixture.waitFor(() -> text(root, R.id.txtBushu).equals("2000 "));
        assertEquals("20.0 ", text(root, R.id.txtPesent));
        assertEquals("1.21 ", text(root, R.id.txtLicheng));
        assertEquals("75.2 ", text(root, R.id.txtHot));
        assertEquals(2000f, entries(root).get(0).getY(), 0);

        // btnRight starts the share card and passes the shown values as the txt02 and txt04
        // extras.
        root.findViewById(R.id.btnRight).performClick();
        Intent share = AppFixture.nextStarted(day1);
        assertEquals("2000 ", share.getStringExtra("txt02"));
        assertEquals("20.0 ", share.getStringExtra("txt04"));
        shareCard(share, "2000 ", "13800000131");
    }

    @Test
    public void heartFromHome() throws Exception {
        AppFixture.logIn("13800000132", "secret2");
        upload(heart(TODAY + " 00:10:00", 70, 80, 60), heart(TODAY + " 00:20:00", 90, 100, 85));
        Activity heart = openRow(2);
        View root = fragment(heart).getView();
        // Max and min are taken over the records' extremes (100 and 60), and the mean is of the
        // averages: (70 + 90) / 2 = 80.
        AppFixture.waitFor(() -> text(root, R.id.txtMax).equals("100"));
        assertEquals("60", text(root, R.id.txtMin));
        assertEquals("80", text(root, R.id.txtMean));
        List<Entry> line = entries(root);
        // The line plots each record's average, in time order.
        assertEquals(70f, line.get(0).getY(), 0);
        assertEquals(90f, line.get(1).getY(), 0);
        heart.findViewById(R.id.btnRight).performClick();
        Intent share = AppFixture.nextStarted(heart);
        // The share card gets the maximum as txt04 and shows the mean in txt02.
        assertEquals("100", share.getStringExtra("txt04"));
        shareCard(share, "80", "13800000132");
    }

    @Test
    public void sleepFromHomeWithTheSleepTimes() throws Exception {
        AppFixture.logIn("13800000133", "secret3");
        upload(lastNight());
        Activity sleep = openRow(3);
        // Three deep-sleep records of ten minutes each make 0.5 hours.
        AppFixture.waitFor(() -> text(fragment(sleep).getView(), R.id.txtDeepSleep).equals("0.5"));
        assertEquals("0.8", text(fragment(sleep).getView(), R.id.txtWeek));
        // Before any setting is saved, the sleep window starts at 20:00.
        assertEquals("20:00", text(fragment(sleep).getView(), R.id.txtStartTime));
        // The default window starts at 20:00, so 23:00 is the 19th bar: deep sleep is drawn 3 high.
        assertEquals(3f, entries(fragment(sleep).getView()).get(18).getY(), 0);

        // Sleep from 23:30 on: the deep sleep before it is left out.
        sleep.findViewById(R.id.btnSleepSetting).performClick();
        // The sleep-times screen is built from the intent the settings button started.
        SleepTimesSettingActivity times = Robolectric.buildActivity(SleepTimesSettingActivity.class,
                AppFixture.nextStarted(sleep)).setup().get();
        ((LoopView) times.findViewById(R.id.lpStartHour)).setInitPosition(23);
        ((LoopView) times.findViewById(R.id.lpStartMinute)).setInitPosition(30);
        // Saves the picked 23:30 start.
        times.findViewById(R.id.btnAdd).performClick();
        // The saved start takes effect only once the opened sleep screen is resumed.
        opened.pause().resume();
        Activity again = sleep;
        AppFixture.waitFor(() -> text(fragment(again).getView(), R.id.txtStartTime).equals("23:30")
                && text(fragment(again).getView(), R.id.txtWeek).equals("0.8"));
        // All three deep-sleep records (23:00, 23:10 and 23:20) come before 23:30, so no deep
        // sleep is left.
        assertEquals("0.0", text(fragment(again).getView(), R.id.txtDeepSleep));
        again.findViewById(R.id.btnRight).performClick();
        shareCard(AppFixture.nextStarted(again), "0.8", "13800000133");
    }

    /** The tabbed heart and sleep screens, which no screen starts: day, week and month from the same records. */
    @Test
    public void heartAndSleepTabs() throws Exception {
        AppFixture.logIn("13800000134", "secret4");
        upload(lastNight());
        upload(heart(TODAY + " 00:10:00", 70, 80, 60), heart(TODAY + " 00:20:00", 90, 100, 85));

        Activity heart = Robolectric.buildActivity(DataHeartActivity.class).setup().get();
        AppFixture.waitFor(() -> text(fragment(heart).getView(), R.id.txtMax).equals("100"));
        assertEquals("80", text(fragment(heart).getView(), R.id.txtMean));
        // For each tab, the test waits for a fragment other than the previous one, so the previous
        // tab's values cannot pass the check.
        for (int tab : new int[]{R.id.rbtnWeek, R.id.rbtnMonth}) {
            Fragment before = fragment(heart);
            ((RadioButton) heart.findViewById(tab)).setChecked(true);
            AppFixture.waitFor(() -> fragment(heart) != before && text(fragment(heart).getView(), R.id.txtMax).equals("100"));
            assertEquals("60", text(fragment(heart).getView(), R.id.txtMin));
        }

        // Sleep counted from midnight to 08:00: the night's grid lies in the morning after yesterday.
        TXShareFileUtil.getInstance().putString("KEY_SLEEP_FILTER_TIME1", "0");
        // The window runs from minute 0 to minute 480, which is 8 × 60 and so 08:00.
        TXShareFileUtil.getInstance().putString("KEY_SLEEP_FILTER_TIME2", "480");
        Activity sleep = Robolectric.buildActivity(DataSleepActivity.class).setup().get();
        AppFixture.waitFor(() -> text(fragment(sleep).getView(), R.id.txtDeepSleep).equals("0.5"));
        // Eight ten-minute records make 80 minutes, which is 1.33 hours.
        assertEquals("1.33", text(fragment(sleep).getView(), R.id.txtSleepHour));
        // Reflection reads the fragment's private sleepDayListAdapter field, so renaming that
        // field breaks this test.
        java.lang.reflect.Field bars = fragment(sleep).getClass().getDeclaredField("sleepDayListAdapter");
        bars.setAccessible(true);
        SleepListDataBean.SleepData first = (SleepListDataBean.SleepData) ((Adapter) bars.get(fragment(sleep))).getItem(0);
        // The first bar's sleep_status is 1, the value lastNight gives light-sleep records.
        assertEquals(1, first.sleep_status);
        Fragment day = fragment(sleep);
        ((RadioButton) sleep.findViewById(R.id.rbtnWeek)).setChecked(true);
        // The week and month tabs must give the same 1.33 hours from the same night.
        AppFixture.waitFor(() -> fragment(sleep) != day && text(fragment(sleep).getView(), R.id.txtTotalHour).equals("1.33"));
        Fragment week = fragment(sleep);
        ((RadioButton) sleep.findViewById(R.id.rbtnMonth)).setChecked(true);
        AppFixture.waitFor(() -> fragment(sleep) != week && text(fragment(sleep).getView(), R.id.txtTotalHour).equals("1.33"));
    }

    /** A day without records, the evening before it with steps: the day shows none of them. */
    @Test
    public void aDayWithNoData() throws Exception {
        AppFixture.logIn("13800000135", "secret5");
        // The only record is at 23:50 yesterday, so today's day screen must count nothing.
        upload(steps(YESTERDAY + " 23:50:00", 300));
        Activity day = Robolectric.buildActivity(DataStepsDayActivity.class).setup().get();
        View root = day.getWindow().getDecorView();
        AppFixture.waitFor(() -> text(root, R.id.txtBushu).equals("0 "));
        assertEquals("0.0 ", text(root, R.id.txtPesent));
    }

    /** The card shows the values and the user, and its share button saves an image of it and offers it to share. */
    private static void shareCard(Intent intent, String first, String user) throws Exception {
        MediaStoreStandin.install();
        ShareActivity card = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        assertEquals(first, text(card.getWindow().getDecorView(), R.id.txt02));
        assertEquals(user, text(card.getWindow().getDecorView(), R.id.txt00));
        File image = new File(Constants.IMAGE_DIR, "share.jpg");
        // The old image is deleted first, so the length check proves this click wrote the file.
        image.delete();
        card.findViewById(R.id.btnShare).performClick();
        assertTrue(image.length() > 0);
        Intent chooser = AppFixture.nextStarted(card);
        // The share goes through a chooser, and the actual send intent is in its EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Bitmap shared;
        // Decodes the image from the stream URI the send intent offers, for comparison with the
        // file saved on disk.
        try (InputStream in = card.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            shared = BitmapFactory.decodeStream(in);
        }
        // the card as saved, but for the JPEG's loss
        Bitmap saved = BitmapFactory.decodeFile(image.getPath());
        assertEquals(saved.getWidth(), shared.getWidth());
        assertEquals(saved.getHeight(), shared.getHeight());
        for (int y = 0; y < saved.getHeight(); y += 5) {
            for (int x = 0; x < saved.getWidth(); x += 5) {
                int a = saved.getPixel(x, y), b = shared.getPixel(x, y);
                // Samples every fifth pixel in both directions and compares the summed RGB values
                // within 48, allowing for JPEG loss. For example, 200+200+200 against 190+195+205
                // differs by 10 and passes.
                assertEquals(Color.red(a) + Color.green(a) + Color.blue(a), Color.red(b) + Color.green(b) + Color.blue(b), 48);
            }
        }
    }

    // ------------------------------------------------------------------------------------ helpers

    /** Taps today's day on the shown month of the calendar. */
    private static void tapToday(CalendarView calendar) {
        // The visible month page is the child whose left edge equals the calendar's horizontal
        // scroll offset.
        View month = null;
        for (int i = 0; i < calendar.getChildCount(); i++) {
            if (calendar.getChildAt(i).getLeft() == calendar.getScrollX()) {
                month = calendar.getChildAt(i);
            }
        }
        // The month's cell list also holds days from the neighbouring months, so the search looks
        // for a this-month cell whose solar day is today.
        List<DateBean> cells = CalendarUtil.getMonthDate(TODAY.getYear(), TODAY.getMonthValue());
        int cell = 0;
        while (cells.get(cell).getType() != DateBean.TYPE_THIS_MONTH || cells.get(cell).getSolar()[2] != TODAY.getDayOfMonth()) {
            cell++;
        }
        // Each page is a 7 × 7 grid and the +1 skips its top row. For example, cell 10 lands at
        // column 3 and row 2, so at x = 3.5w and y = 2.5h.
        float w = month.getWidth() / 7f, h = month.getHeight() / 7f;
        float x = w * (cell % 7) + w / 2, y = h * (cell / 7 + 1) + h / 2;
        // A down event followed by an up event at the same point counts as a tap on that cell.
        month.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static HistoryData steps(String time, int count) {
        HistoryData d = new HistoryData();
        d.rec_time = time;
        d.datatype = 0;
        d.bushu = count;
        return d;
    }

    /** Deep sleep from 23:00 yesterday for half an hour, then light sleep to 00:10. */
    private static HistoryData[] lastNight() {
        // Eight records, ten minutes apart, from 23:00 yesterday: the first three are deep sleep
        // (status 2) and the rest light (status 1). LocalDateTime.toString leaves out zero
        // seconds, hence the added ":00"; for example, i = 7 gives today's date at 00:10:00.
        HistoryData[] night = new HistoryData[8];
        for (int i = 0; i < 8; i++) {
            night[i] = new HistoryData();
            night[i].datatype = 1;
            night[i].sleepStatus = i < 3 ? 2 : 1;
            night[i].rec_time = LocalDateTime.of(YESTERDAY, LocalTime.of(23, 0)).plusMinutes(10 * i)
                    .toString().replace('T', ' ') + ":00";
        }
        return night;
    }

    private static HistoryData heart(String time, int avg, int max, int min) {
        HistoryData d = new HistoryData();
        d.rec_time = time;
        d.datatype = 2;
        d.Heart_rate_avg = avg;
        d.Heart_rate_max = max;
        d.Heart_rate_min = min;
        return d;
    }

    /** Uploads the records as the home screen's sync does, and waits for the server's answer. */
    private static void upload(HistoryData... records) throws Exception {
        // The records are written as a JSON array to a temporary file, which the request factory
        // sends as the history data.
        File file = File.createTempFile("history", ".txt");
        try (FileWriter out = new FileWriter(file)) {
            out.write(new Gson().toJson(records));
        }
        // The listener is registered before the request is sent, so it cannot miss the answer.
        Uploaded listener = new Uploaded();
        EventBus.getDefault().register(listener);
        PushHistoryDataRequestFactory factory = new PushHistoryDataRequestFactory();
        // Uses the user code that the test's logIn stored.
        factory.setUserCode(com.tincent.android.utils.TXShareFileUtil.getInstance().getString("USER_CODE", ""));
        factory.setHistoryData(file);
        LanrenorManager.getInstance().makePostRequest(Constants.URL_UPDATE_WATCH_DATA, factory.create(), "pushHistoryData");
        AppFixture.waitFor(() -> listener.done);
        // Unregistered once done, so this listener does not receive later requests' events.
        EventBus.getDefault().unregister(listener);
    }

    public static class Uploaded {
        boolean done;

        @Subscribe
        public void onEvent(TXNetworkEvent event) {
            // Becomes true on a successful answer tagged pushHistoryData and stays true, because
            // |= never clears it on later events.
            done |= event.requestTag.equals("pushHistoryData") && event.responseType == TXNetworkEvent.RESPONSE_SUCCESS;
        }
    }

    /** Opens the main screen and clicks a row of the home screen's today list; the screen it starts comes up. */
    private static Activity openRow(int position) throws Exception {
        // Each call builds a new main screen; if several fragments are home fragments, the last
        // one found is used.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                home = (HomeFragment) f;
            }
        }
        // The ListView sits somewhere inside the pull-to-refresh view, so find searches its
        // subtree.
        ListView list = find(home.getView().findViewById(R.id.pullToRefreshListView), ListView.class);
        // The list fills asynchronously; the click waits until the list has a row at position.
        AppFixture.waitFor(() -> list.getAdapter().getCount() > position);
        list.performItemClick(null, position, position);
        Intent next = AppFixture.nextStarted(main);
        // The started screen's class comes from the intent's component, and its controller is kept
        // in opened.
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        opened = Robolectric.buildActivity(cls, next).setup();
        return opened.get();
    }

    private static Fragment fragment(Activity activity) {
        // Returns the fragment currently in flContainer, which is the fragment of the selected
        // tab.
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.flContainer);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static List<Entry> entries(View root) {
        Chart<?> chart = root.findViewById(R.id.chart1);
        List<Entry> list = new ArrayList<>();
        // Copies the entries of the chart's first data set in order; the steps, heart and sleep
        // checks all read that data set.
        for (int i = 0; i < chart.getData().getDataSetByIndex(0).getEntryCount(); i++) {
            list.add(chart.getData().getDataSetByIndex(0).getEntryForIndex(i));
        }
        return list;
    }

    /**
     * Depth-first search: the view itself is checked first, then its children in order. It returns
     * the first match, or null if there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
