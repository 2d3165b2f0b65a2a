/*
 * Runs the home sync end to end against a paired StandinWatch and the fixture's server. The watch
 * is seeded with today's totals, its battery level, and sport and heart records. The test first
 * checks that the records reach the server and are cleared on the watch. It then checks the
 * history and device tabs after a resume, and a location file that a broadcast uploads and a pull
 * brings back as a trip row. Last, it pulls on the home tab once a re-read is due. Records added
 * to the test's WatchState after pairing are picked up by the next read, so totals build up across
 * steps, and each check after a sync polls with waitFor.
 */
package com.lanrenor.sport.jobs;

import static com.lanrenor.sport.AppFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanrenor.sport.AppFixture;
import com.lanrenor.sport.Constants;
import com.lanrenor.sport.LanrenorApplication;
import com.lanrenor.sport.R;
import com.lanrenor.sport.activity.MainActivity;
import com.lanrenor.sport.fragment.HistoryFragment;
import com.lanrenor.sport.fragment.HomeFragment;
import com.lanrenor.sport.fragment.MyDeviceFragment;
import com.lanrenor.sport.model.LocationData;
import com.lanrenor.sport.standin.watch.StandinWatch;
import com.lanrenor.sport.standin.watch.WatchState;
import com.tincent.android.utils.TXDateUtil;
import com.tincent.android.utils.TXShareFileUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Home sync: today's summary, the history download, its upload to the server and delete on the watch. */
@RunWith(RobolectricTestRunner.class)
public class SyncJobTest {

    /**
     * Starts the fixture's server once for the class; the later AppFixture.server() call in
     * serverSteps only reads its port.
     */
    @BeforeClass
    public static void server() {
        AppFixture.server();
    }

    /**
     * Builds a watch-record timestamp minutesAgo back, floored to its ten-minute slot by
     * subtracting t % 600000. At 10:47, slot(40) is 10:07, which comes out as "10:00".
     */
    private static String slot(long minutesAgo) {
        long t = System.currentTimeMillis() - minutesAgo * 60000;
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(t - t % 600000));
    }

    /**
     * Reads the server's sport data for the user through its HTTP API. The range runs from
     * yesterday to today, so records from the last hour stay in range just after midnight. The \A
     * delimiter makes next() return the whole body as one string.
     */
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
        // Two sport records of 300 and 200 steps: the server must report their sum, 500, once the
        // upload is done.
        state.sport.add(new WatchState.SportRecord(0, slot(40), 300, 5, 0));
        state.sport.add(new WatchState.SportRecord(0, slot(30), 200, 4, 0));
        state.heart.add(new WatchState.HeartRecord(slot(30), 70, 90, 60));
        // The assertions right after this don't wait, so pairing returns only once the first sync
        // has uploaded and deleted the records.
        ActivityController<MainActivity> controller = AppFixture.pairedWatch("13800000112", "secret11", state);
        MainActivity main = controller.get();
        StandinWatch watch = StandinWatch.get();

        // uploaded, then deleted on the watch
        assertTrue(watch.state.sport.isEmpty() && watch.state.heart.isEmpty());
        // The message is the server's body, so a failure shows what the server holds instead of
        // the expected 500.
        assertTrue(serverSteps("13800000112"), serverSteps("13800000112").contains("\"bushu\":\"500\""));

        // today's summary (C1) on the history tab, the battery on the device tab; coming back
        // to the screen verifies and reads the watch again (MainActivity.onResume), wait for its end
        watch.state.received.remove("cd");
        // Removing the "cd" entry before the resume means the wait below succeeds only on the new
        // read's "c3", not on the one left by pairing.
        controller.pause().resume();
        waitFor(() -> "c3".equals(watch.state.received.get("cd")));
        View history = PairJobTest.fragment(main, HistoryFragment.class).getView();
        assertEquals("4321", ((TextView) history.findViewById(R.id.txtHisContext)).getText().toString());
        View device = PairJobTest.fragment(main, MyDeviceFragment.class).getView();
        // The battery, 77, only has to appear within the label, which may carry more text around
        // it.
        assertTrue(((TextView) device.findViewById(R.id.txtEle)).getText().toString().contains("77"));

        // the day's trips: location points put on the server by the app's upload (MainActivity's
        // upload broadcast, HomeFragment posts the file); a pull shows them with the steps of the trip
        long now = System.currentTimeMillis() / 1000;
        // The file the upload reads is named from the bound code, an underscore and today's
        // yyyyMMdd, in Constants.LOCAT_DIR.
        File file = new File(Constants.LOCAT_DIR, TXShareFileUtil.getInstance().getString("BIND_CODE", "") + "_"
                + TXDateUtil.getCurDateStr("yyyyMMdd") + ".txt");
        List<LocationData> points = new ArrayList<>();
        // Each pair is minutes ago and speed. The points at 50, 40 and 25 minutes back, the last
        // one stopped, make one trip from 50 to 25 minutes ago, 25 minutes long. Only the first
        // point carries an address, and that is the one the row shows.
        for (int[] p : new int[][]{{50, 2}, {40, 2}, {25, 0}}) {
            LocationData point = new LocationData();
            point.latitude = 31.2;
            point.longitude = 121.4;
            point.location_time = "" + (now - p[0] * 60);
            point.speed = p[1];
            point.address = p[0] == 50 ? "Trip Road 1" : "";
            points.add(point);
        }
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new Gson().toJson(points).getBytes("UTF-8"));
        main.sendBroadcast(new Intent("com.location.upload.lanrenor.log"));
        // The file disappears once the upload has posted it, so its absence marks the end of the
        // upload.
        waitFor(() -> !file.exists());
        PairJobTest.fragment(main, HistoryFragment.class).onPullDownToRefresh(null);
        // The pull-to-refresh wrapper holds the ListView as its first child.
        ListView trips = (ListView) ((ViewGroup) history.findViewById(R.id.pullToRefreshListView)).getChildAt(0);
        // The trip row reports the 500 steps of the synced records, so the wait ends only when
        // both the trips and the steps have arrived.
        waitFor(() -> trips.getAdapter().getCount() > 2 && row(trips, R.id.txtHisTotalSteps).startsWith("500 "));
        assertEquals("Trip Road 1", row(trips, R.id.txtHisLocation));
        // The trip's length in seconds: 25 minutes is 1500 s, formatted the way the row formats
        // it.
        assertEquals(TXDateUtil.getDiffTime2(25 * 60, main).toString(), row(trips, R.id.txtHisTotalTime));
        assertEquals(TXDateUtil.getTime((now - 50 * 60) * 1000), row(trips, R.id.txtHisStartTime));
        assertEquals(TXDateUtil.getTime((now - 25 * 60) * 1000), row(trips, R.id.txtHisEndTime));

        // pull to refresh, once a re-read is due, reads the watch again
        state.sport.add(new WatchState.SportRecord(0, slot(20), 100, 2, 0));
        state.steps = 4421;
        // Moving the last read 31 s into the past makes a re-read due, so the pull reads the watch
        // instead of only redrawing. The new 100-step record raises the server's total from 500 to
        // 600.
        LanrenorApplication.mLastGetWatchData -= 31000;
        watch.state.received.remove("cd");
        PairJobTest.fragment(main, HomeFragment.class).onPullDownToRefresh(null);
        waitFor(() -> "c3".equals(watch.state.received.get("cd")));
        assertTrue(watch.state.sport.isEmpty());
        waitFor(() -> serverSteps("13800000112").contains("\"bushu\":\"600\""));
    }

    /** The given text of the list's first row (past the pull header), as the list draws it. */
    private static String row(ListView list, int id) {
        // Position 0 is the pull header, so position 1 is the first data row; a null convertView
        // makes the adapter build a fresh row.
        return ((TextView) list.getAdapter().getView(1, null, list).findViewById(id)).getText().toString();
    }
}
