package com.lanrenor.sport.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;
import com.google.gson.Gson;
import com.lanrenor.sport.AppFixture;
import com.lanrenor.sport.Constants;
import com.lanrenor.sport.R;
import com.lanrenor.sport.activity.MainActivity;
import com.lanrenor.sport.factory.PushHistoryDataRequestFactory;
import com.lanrenor.sport.fragment.HomeFragment;
import com.lanrenor.sport.manager.LanrenorManager;
import com.lanrenor.sport.model.HistoryData;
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
        upload(steps(YESTERDAY + " 08:00:00", 300), steps(YESTERDAY + " 08:10:00", 200), steps(TODAY + " 00:00:00", 1000));
        Activity steps = openRow(1);
        Fragment day = fragment(steps);
        ((android.widget.RadioButton) day.getView().findViewById(R.id.rbtnYesterday)).setChecked(true);
        TextView bushu = day.getView().findViewById(R.id.txtBushu);
        AppFixture.waitFor(() -> bushu.getText().toString().equals("500 "));
        assertEquals(" 5.0 ", text(day.getView(), R.id.txtPesent));
        assertEquals("0.3 ", text(day.getView(), R.id.txtLicheng));
        List<Entry> bars = entries(day.getView());
        assertEquals(145, bars.size());
        assertEquals(300f, bars.get(48).getY(), 0);
        assertEquals(200f, bars.get(49).getY(), 0);
    }

    // ------------------------------------------------------------------------------------ helpers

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
