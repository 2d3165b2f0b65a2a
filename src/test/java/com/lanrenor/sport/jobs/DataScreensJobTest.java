package com.lanrenor.sport.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;
import com.google.gson.Gson;
import com.lanrenor.sport.AppFixture;
import com.lanrenor.sport.Constants;
import com.lanrenor.sport.R;
import com.lanrenor.sport.activity.DataStepsDayActivity;
import com.lanrenor.sport.activity.MainActivity;
import com.lanrenor.sport.factory.PushHistoryDataRequestFactory;
import com.lanrenor.sport.fragment.HomeFragment;
import com.lanrenor.sport.fragment.StepsMonthFragment;
import com.lanrenor.sport.fragment.StepsWeekFragment;
import com.lanrenor.sport.manager.LanrenorManager;
import com.lanrenor.sport.model.HistoryData;
import com.lanrenor.sport.view.calendarview.bean.DateBean;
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

import java.io.File;
import java.io.FileWriter;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** The steps, sleep and heart screens, from the home screen's rows, showing what the sync put on the server. */
@RunWith(RobolectricTestRunner.class)
public class DataScreensJobTest {

    private static final LocalDate TODAY = LocalDate.now();
    private static final LocalDate YESTERDAY = TODAY.minusDays(1);

    @BeforeClass
    public static void startServer() {
        AppFixture.server();
    }

    @Test
    public void stepsFromHome() throws Exception {
        AppFixture.logIn("13800000131", "secret1");
        upload(steps(YESTERDAY + " 08:00:00", 300), steps(YESTERDAY + " 08:10:00", 200), steps(TODAY + " 00:00:00", 2000));
        Activity steps = openRow(1);
        Fragment day = fragment(steps);
        ((RadioButton) day.getView().findViewById(R.id.rbtnYesterday)).setChecked(true);
        TextView bushu = day.getView().findViewById(R.id.txtBushu);
        AppFixture.waitFor(() -> bushu.getText().toString().equals("500 "));
        assertEquals(" 5.0 ", text(day.getView(), R.id.txtPesent));
        assertEquals("0.3 ", text(day.getView(), R.id.txtLicheng));
        List<Entry> bars = entries(day.getView());
        assertEquals(145, bars.size());
        assertEquals(300f, bars.get(48).getY(), 0);
        assertEquals(200f, bars.get(49).getY(), 0);

        int inWeek = 2000 + (TODAY.getDayOfWeek() == DayOfWeek.MONDAY ? 0 : 500);
        ((RadioButton) steps.findViewById(R.id.rbtnWeek)).setChecked(true);
        AppFixture.waitFor(() -> fragment(steps) instanceof StepsWeekFragment
                && text(fragment(steps).getView(), R.id.txtBushu).equals(inWeek + " "));
        int inMonth = 2000 + (TODAY.getDayOfMonth() == 1 ? 0 : 500);
        ((RadioButton) steps.findViewById(R.id.rbtnMonth)).setChecked(true);
        AppFixture.waitFor(() -> fragment(steps) instanceof StepsMonthFragment
                && text(fragment(steps).getView(), R.id.txtBushu).equals(inMonth + " "));

        // Today's cell of the calendar opens the day in 10-minute bars.
        tapToday(fragment(steps).getView().findViewById(R.id.calendar));
        Intent dayIntent = AppFixture.nextStarted(fragment(steps).getActivity());
        Activity day1 = Robolectric.buildActivity(DataStepsDayActivity.class, dayIntent).setup().get();
        View root = day1.getWindow().getDecorView();
        AppFixture.waitFor(() -> text(root, R.id.txtBushu).equals("2000 "));
        assertEquals("20.0 ", text(root, R.id.txtPesent));
        assertEquals("1.21 ", text(root, R.id.txtLicheng));
        assertEquals("75.2 ", text(root, R.id.txtHot));
        assertEquals(2000f, entries(root).get(0).getY(), 0);

        root.findViewById(R.id.btnRight).performClick();
        Intent share = AppFixture.nextStarted(day1);
        assertEquals("2000 ", share.getStringExtra("txt02"));
        assertEquals("20.0 ", share.getStringExtra("txt04"));
    }

    // ------------------------------------------------------------------------------------ helpers

    /** Taps today's day on the shown month of the calendar. */
    private static void tapToday(CalendarView calendar) {
        View month = null;
        for (int i = 0; i < calendar.getChildCount(); i++) {
            if (calendar.getChildAt(i).getLeft() == calendar.getScrollX()) {
                month = calendar.getChildAt(i);
            }
        }
        List<DateBean> cells = CalendarUtil.getMonthDate(TODAY.getYear(), TODAY.getMonthValue());
        int cell = 0;
        while (cells.get(cell).getType() != DateBean.TYPE_THIS_MONTH || cells.get(cell).getSolar()[2] != TODAY.getDayOfMonth()) {
            cell++;
        }
        float w = month.getWidth() / 7f, h = month.getHeight() / 7f;
        float x = w * (cell % 7) + w / 2, y = h * (cell / 7 + 1) + h / 2;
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

    /** Uploads the records as the home screen's sync does, and waits for the server's answer. */
    private static void upload(HistoryData... records) throws Exception {
        File file = File.createTempFile("history", ".txt");
        try (FileWriter out = new FileWriter(file)) {
            out.write(new Gson().toJson(records));
        }
        Uploaded listener = new Uploaded();
        EventBus.getDefault().register(listener);
        PushHistoryDataRequestFactory factory = new PushHistoryDataRequestFactory();
        factory.setUserCode(com.tincent.android.utils.TXShareFileUtil.getInstance().getString("USER_CODE", ""));
        factory.setHistoryData(file);
        LanrenorManager.getInstance().makePostRequest(Constants.URL_UPDATE_WATCH_DATA, factory.create(), "pushHistoryData");
        AppFixture.waitFor(() -> listener.done);
        EventBus.getDefault().unregister(listener);
    }

    public static class Uploaded {
        boolean done;

        @Subscribe
        public void onEvent(TXNetworkEvent event) {
            done |= event.requestTag.equals("pushHistoryData") && event.responseType == TXNetworkEvent.RESPONSE_SUCCESS;
        }
    }

    /** Opens the main screen and clicks a row of the home screen's today list; the screen it starts comes up. */
    private static Activity openRow(int position) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                home = (HomeFragment) f;
            }
        }
        ListView list = find(home.getView().findViewById(R.id.pullToRefreshListView), ListView.class);
        AppFixture.waitFor(() -> list.getAdapter().getCount() > position);
        list.performItemClick(null, position, position);
        Intent next = AppFixture.nextStarted(main);
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    private static Fragment fragment(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.flContainer);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static List<Entry> entries(View root) {
        Chart<?> chart = root.findViewById(R.id.chart1);
        List<Entry> list = new ArrayList<>();
        for (int i = 0; i < chart.getData().getDataSetByIndex(0).getEntryCount(); i++) {
            list.add(chart.getData().getDataSetByIndex(0).getEntryForIndex(i));
        }
        return list;
    }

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
