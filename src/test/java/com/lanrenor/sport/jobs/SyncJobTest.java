package com.lanrenor.sport.jobs;

import static com.lanrenor.sport.AppFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lanrenor.sport.AppFixture;
import com.lanrenor.sport.LanrenorApplication;
import com.lanrenor.sport.R;
import com.lanrenor.sport.activity.MainActivity;
import com.lanrenor.sport.fragment.HistoryFragment;
import com.lanrenor.sport.fragment.HomeFragment;
import com.lanrenor.sport.fragment.MyDeviceFragment;
import com.lanrenor.sport.standin.watch.StandinWatch;
import com.lanrenor.sport.standin.watch.WatchState;
import com.tincent.android.utils.TXShareFileUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Home sync: today's summary, the history download, its upload to the server and delete on the watch. */
@RunWith(RobolectricTestRunner.class)
public class SyncJobTest {

    @BeforeClass
    public static void server() {
        AppFixture.server();
    }

    private static String slot(long minutesAgo) {
        long t = System.currentTimeMillis() - minutesAgo * 60000;
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(t - t % 600000));
    }

    private static String serverSteps(String userCode) throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        String url = "http://127.0.0.1:" + AppFixture.server().getPort() + "/api/data/sport?user_code=" + userCode
                + "&start_time=" + day.format(new Date(System.currentTimeMillis() - 86400000L))
                + "&end_time=" + day.format(new Date());
        try (InputStream in = new URL(url).openStream()) {
            return new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void homeSyncUploadsThenDeletesAndPullRepeats() throws Exception {
        WatchState state = new WatchState();
        state.steps = 4321;
        state.distance = 3100;
        state.calories = 1500;
        state.battery = 77;
        state.sport.add(new WatchState.SportRecord(0, slot(40), 300, 5, 0));
        state.sport.add(new WatchState.SportRecord(0, slot(30), 200, 4, 0));
        state.heart.add(new WatchState.HeartRecord(slot(30), 70, 90, 60));
        ActivityController<MainActivity> controller = AppFixture.pairedWatch("13800000112", "secret11", state);
        MainActivity main = controller.get();
        StandinWatch watch = StandinWatch.get();

        // uploaded, then deleted on the watch
        assertTrue(watch.state.sport.isEmpty() && watch.state.heart.isEmpty());
        assertTrue(serverSteps("13800000112"), serverSteps("13800000112").contains("\"bushu\":\"500\""));

        // today's summary (C1) on the history tab, the battery on the device tab
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        View history = PairJobTest.fragment(main, HistoryFragment.class).getView();
        assertEquals("4321", ((TextView) history.findViewById(R.id.txtHisContext)).getText().toString());
        View device = PairJobTest.fragment(main, MyDeviceFragment.class).getView();
        assertTrue(((TextView) device.findViewById(R.id.txtEle)).getText().toString().contains("77"));

        // pull to refresh, once a re-read is due, reads the watch again
        state.sport.add(new WatchState.SportRecord(0, slot(20), 100, 2, 0));
        state.steps = 4421;
        LanrenorApplication.mLastGetWatchData -= 31000;
        watch.state.received.remove("cd");
        PairJobTest.fragment(main, HomeFragment.class).onPullDownToRefresh(null);
        waitFor(() -> "c3".equals(watch.state.received.get("cd")));
        assertTrue(watch.state.sport.isEmpty());
        assertTrue(serverSteps("13800000112").contains("\"bushu\":\"600\""));
    }
}
