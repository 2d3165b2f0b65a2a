package com.lanrenor.sport.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanrenor.sport.AppFixture;
import com.lanrenor.sport.Constants;
import com.lanrenor.sport.LanrenorApplication;
import com.lanrenor.sport.activity.PathLineActivity;
import com.lanrenor.sport.activity.PathLineMapboxActivity;
import com.lanrenor.sport.utils.amaplocation.LocationService;
import com.tincent.android.utils.TXShareFileUtil;
import com.lanrenor.sport.R;
import com.lanrenor.sport.activity.MainActivity;
import com.lanrenor.sport.activity.sport.SportDetailActivity;
import com.lanrenor.sport.activity.sport.SportListActivity;
import com.lanrenor.sport.activity.sport.SportResultActivity;
import com.lanrenor.sport.activity.sport.SportStartActivity;
import com.lanrenor.sport.fragment.SportTabFragment;
import com.lanrenor.sport.standin.server.StandinServer;
import com.tincent.android.utils.TXDateUtil;
import com.tincent.android.utils.TXFileUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;

/** The sport jobs: record a walk from GPS fixes, see it in the history, see a day's track; background location. */
@RunWith(RobolectricTestRunner.class)
public class SportJobTest {

    /**
     * Used both to log in and as user_code in the server queries.
     */
    private static final String PHONE = "13800001414";
    private static StandinServer server;

    @BeforeClass
    public static void startServer() {
        server = AppFixture.server();
    }

    /** Sport tab -> Walk -> start: countdown, 12 fixes 111 m apart, pause, hold stop; the result screen uploads it. */
    @Test
    public void recordWalkAndUploadIt() throws Exception {
        // logIn stores the session, then MainActivity is built directly and switched to the tab at
        // index 4.
        AppFixture.logIn(PHONE, "pass1414");
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(4).performClick();
        // Initialised to null only so it can be assigned after the wait; the lambda looks the tab
        // up on its own.
        SportTabFragment walk = null;
        // The tab is matched by a title ending in lanrenor_txt_309. The lookup returns null until
        // the child fragment has a view, hence the wait.
        AppFixture.waitFor(() -> tab(main, app.getString(R.string.lanrenor_txt_309)) != null);
        walk = tab(main, app.getString(R.string.lanrenor_txt_309));
        walk.getView().findViewById(R.id.btnStart).performClick();
        // Starting is confirmed through the dialog's positive button. The SportStartActivity it
        // launches is then built from the captured intent.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        Intent intent = AppFixture.nextStarted(main);
        SportStartActivity start = Robolectric.buildActivity(SportStartActivity.class, intent).setup().get();

        // The countdown (5 s): the phone's GPS already gives the start point; the screen records nothing yet.
        // (The client hands its first fix on once more soon after; standing at the start keeps that harmless.)
        for (int i = 0; i < 6; i++) {
            // Each fix takes one second of looper time, so six fixes at point 1 cover the 5 s
            // countdown.
            fix(1);
        }
        assertTrue(polyline(start).isEmpty());
        // Point i is fix i, i steps north. Fixes are repeated, at most 20 times, until the
        // polyline has i points; at about one point per five fixes, 20 leaves a margin. If the cap
        // is reached, the position checks below fail.
        for (int i = 1; i <= 12; i++) {
            // A phone's GPS reports every second; the client hands the latest on every 5 s.
            for (int s = 0; s < 20 && polyline(start).size() < i; s++) {
                fix(i);
            }
        }
        // The first drawn point is fix 1, so index i is expected at LAT + (i+1)*STEP. The
        // tolerance of 0.01 degrees covers the datum shift.
        List<LatLng> points = polyline(start);
        for (int i = 0; i < points.size(); i++) {
            // The fixes come back in China's map datum, a few hundred metres off.
            assertEquals(LAT + (i + 1) * STEP, points.get(i).latitude, 0.01);
            assertEquals(LNG, points.get(i).longitude, 0.01);
        }
        // Sums the segment lengths in km. Eleven steps of 0.001° of latitude, about 111 m each,
        // give 11 × 0.111 ≈ 1.22 km.
        double km = 0;
        for (int i = 1; i < points.size(); i++) {
            km += AMapUtils.calculateLineDistance(points.get(i - 1), points.get(i)) / 1000;
        }
        assertEquals(1.22, km, 0.02);
        // The mileage field shows the distance to two decimals, so 1.221 km appears as "1.22".
        assertEquals(String.format("%.2f", km), text(start, R.id.txtMileage));
        idle(10);
        // About 60 fixes at roughly one second each, plus 10 s of idle, put the duration past one
        // minute; the fixed-width HH:MM:SS text compares correctly as a string. In the kcal check
        // that follows, 1.22 × 60 × 1.036 = 75.835, rounded to one decimal 75.8, is shown as
        // "75.80".
        start.findViewById(R.id.btnPause).performClick();
        String duration = text(start, R.id.txtDuration);
        assertTrue(duration, duration.compareTo("00:01:00") > 0);
        // Weight 60 kg: kcal = km * 60 * 1.036.
        assertEquals(String.format("%.2f", Math.round(Double.parseDouble(String.format("%.2f", km)) * 60 * 1.036 * 10) / 10.0),
                text(start, R.id.txtHeartRate));

        // Holding stop through its countdown ends the recording and starts SportResultActivity.
        hold(start.findViewById(R.id.btnStop));
        Intent result = AppFixture.nextStarted(start);
        assertEquals(SportResultActivity.class.getName(), result.getComponent().getClassName());
        // the record starts at the first fix
        JsonObject record = JsonParser.parseString(new String(Files.readAllBytes(new File(result.getStringExtra("m_file_name")).toPath()))).getAsJsonObject();
        // The saved file's sta_latitude equals the first drawn point exactly.
        assertEquals(points.get(0).latitude, record.get("sta_latitude").getAsDouble(), 1e-9);
        // The result screen repeats the start screen's mileage and duration, then uploads. The
        // upload counts as done once txtUploadLocation shows lanrenor_txt_340.
        SportResultActivity shown = Robolectric.buildActivity(SportResultActivity.class, result).setup().get();
        assertEquals(text(start, R.id.txtMileage), text(shown, R.id.txtMileage));
        assertEquals(duration, text(shown, R.id.txtDuration));
        AppFixture.waitFor(() -> app.getString(R.string.lanrenor_txt_340).equals(text(shown, R.id.txtUploadLocation)));

        // The time range spans every possible date, so the one walk session found must be this
        // upload.
        JsonObject list = get("/api/sport/list?user_code=" + PHONE + "&sport_mode=walk&start_time=2000-01-01%2000:00:00&end_time=2100-01-01%2000:00:00");
        JsonArray sessions = list.getAsJsonObject("data").getAsJsonArray("data");
        assertEquals(1, sessions.size());
        JsonObject session = sessions.get(0).getAsJsonObject();
        // The server's distance matches the shown km to two decimals.
        assertEquals(String.format("%.2f", km), String.format("%.2f", session.get("distance").getAsDouble()));
        // The record keeps the duration at its last fix.
        assertTrue(session.get("duration").getAsInt() > 50);
        // The detail track has one entry per drawn point, and the last one matches the last point.
        JsonArray track = get("/api/sport/detail?user_code=" + PHONE + "&user_sport_key="
                + session.get("user_sport_key").getAsString()).getAsJsonArray("data");
        assertEquals(points.size(), track.size());
        assertEquals(points.get(11).latitude, track.get(11).getAsJsonObject().get("latitude").getAsDouble(), 1e-6);
    }

    /** A run on the server -> Sport tab (Run) -> the month's list and totals -> one session's figures and its track. */
    @Test
    public void seeSportHistory() throws Exception {
        AppFixture.logIn(PHONE, "pass1414");
        Context app = RuntimeEnvironment.getApplication();
        // The session key and the file name share the time in seconds, so each run uses a fresh
        // key.
        long now = System.currentTimeMillis() / 1000;
        String file = Constants.LOCAT2_DIR + "b1001t" + now + "_test.txt";
        // A run of 2.5031 km lasting 1500 s, with three track points. The screens below show it as
        // "2.5" km and "00:25:00", with an average pace of "10.0" from avgspeed 10.0037.
        TXFileUtils.writeFileSdcard(file, "{\"user_sport_key\":\"b1001t" + now + "\",\"sta_time\":\"" + now
                + "\",\"end_time\":\"" + (now + 1500) + "\",\"sport_mode\":\"running\",\"day_tag\":\"" + TXDateUtil.getCurDateStr("yyyy-MM-dd")
                + "\",\"distance\":2.5031,\"duration\":1500,\"calorie\":155.4,\"avgspeed\":10.0037,\"maxspeed\":10.0,\"achieve\":0,"
                + "\"pathLine\":[{\"latitude\":31.2,\"longitude\":121.4},{\"latitude\":31.21,\"longitude\":121.4},{\"latitude\":31.21,\"longitude\":121.41}]}");
        // The result screen is fed this file directly and uploads it, as it would after a real
        // recording.
        SportResultActivity upload = Robolectric.buildActivity(SportResultActivity.class,
                new Intent(app, SportResultActivity.class).putExtra("m_file_name", file)).setup().get();
        AppFixture.waitFor(() -> app.getString(R.string.lanrenor_txt_340).equals(text(upload, R.id.txtUploadLocation)));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        // Waits until the Run tab exists and its total shows the uploaded 2.5 km.
        AppFixture.waitFor(() -> tab(main, app.getString(R.string.lanrenor_txt_310)) != null
                && "2.5".equals(text(tab(main, app.getString(R.string.lanrenor_txt_310)).getView(), R.id.txtTotal)));
        View run = tab(main, app.getString(R.string.lanrenor_txt_310)).getView();
        assertTrue(text(run, R.id.txtCount).contains("2.5"));
        // Tapping the total opens the month list, whose totals come from the same single session.
        run.findViewById(R.id.txtTotal).performClick();
        SportListActivity list = Robolectric.buildActivity(SportListActivity.class, AppFixture.nextStarted(main)).setup().get();
        AppFixture.waitFor(() -> "2.5".equals(text(list, R.id.txtTotalMileage)));
        assertEquals("155.4", text(list, R.id.txtTotalCalories));
        ListView rows = listView((ViewGroup) list.findViewById(R.id.pullToRefreshListView));
        // Header and footer views are counted by the adapter, so they are subtracted to leave the
        // session rows.
        assertEquals(1, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        // In a ListView, header views take the first adapter positions, so the single session row
        // is clicked after them at position 1.
        rows.performItemClick(null, 1, 1);
        SportDetailActivity detail = Robolectric.buildActivity(SportDetailActivity.class, AppFixture.nextStarted(list)).setup().get();
        assertEquals("2.5", text(detail, R.id.txtMileageM));
        assertEquals("00:25:00", text(detail, R.id.txtDurationM));
        assertEquals("10.0", text(detail, R.id.txtAveragePaceM));
        // The detail map draws the file's three points unchanged, so exact tolerances apply here,
        // unlike the GPS-based walk.
        AppFixture.waitFor(() -> !((MapView) detail.findViewById(R.id.mapView)).getMap().getPolylines().isEmpty());
        List<LatLng> track = ((MapView) detail.findViewById(R.id.mapView)).getMap().getPolylines().get(0).getPoints();
        assertEquals(3, track.size());
        assertEquals(31.21, track.get(2).latitude, 1e-9);
        assertEquals(121.41, track.get(2).longitude, 1e-9);
    }

    /** The first upload fails at network level: the failure text shows, a tap retries, the server then holds the session. */
    @Test
    public void uploadRetriesAfterNetworkFailure() throws Exception {
        AppFixture.logIn(PHONE, "pass1414");
        Context app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis() / 1000;
        // A separate key prefix from the history test keeps the two sessions apart on the server.
        String key = "b1001r" + now;
        String file = Constants.LOCAT2_DIR + key + "_test.txt";
        TXFileUtils.writeFileSdcard(file, "{\"user_sport_key\":\"" + key + "\",\"sta_time\":\"" + now
                + "\",\"end_time\":\"" + (now + 600) + "\",\"sport_mode\":\"walk\",\"day_tag\":\"" + TXDateUtil.getCurDateStr("yyyy-MM-dd")
                + "\",\"distance\":0.5,\"duration\":600,\"calorie\":31.1,\"avgspeed\":3.0,\"maxspeed\":3.0,\"achieve\":0,"
                + "\"pathLine\":[{\"latitude\":31.2,\"longitude\":121.4},{\"latitude\":31.205,\"longitude\":121.4}]}");
        // While refused is set, the server turns away this path at network level. The finally
        // block clears it even if a wait fails, so later tests can upload.
        server.refused = "/api/sport/upload";
        try {
            SportResultActivity upload = Robolectric.buildActivity(SportResultActivity.class,
                    new Intent(app, SportResultActivity.class).putExtra("m_file_name", file)).setup().get();
            // The failed upload shows lanrenor_txt_341. A tap on the same text retries once
            // refused is cleared.
            AppFixture.waitFor(() -> app.getString(R.string.lanrenor_txt_341).equals(text(upload, R.id.txtUploadLocation)));
            server.refused = null;
            upload.findViewById(R.id.txtUploadLocation).performClick();
            AppFixture.waitFor(() -> app.getString(R.string.lanrenor_txt_340).equals(text(upload, R.id.txtUploadLocation)));
        } finally {
            server.refused = null;
        }
        // The retried upload stored both track points from the file.
        assertEquals(2, get("/api/sport/detail?user_code=" + PHONE + "&user_sport_key=" + key).getAsJsonArray("data").size());
    }

    /**
     * Path line on: MainActivity starts LocationService, which writes the fixes to the day's file; HomeFragment
     * uploads it. Then the day's track: PathLineActivity (AMap) and, after loadMapbox, PathLineMapboxActivity.
     */
    @Test
    public void backgroundLocationAndTheDaysTrack() throws Exception {
        AppFixture.logIn(PHONE, "pass1414");
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // PATH_LINE set to "1" is what makes MainActivity start LocationService.
        TXShareFileUtil.getInstance().putString("PATH_LINE", "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent service;
        // Skips past other services MainActivity started, until the LocationService intent is
        // reached.
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!service.getComponent().getClassName().equals(LocationService.class.getName()));
        // Built by hand from that intent, as Robolectric does not run started services.
        Robolectric.buildService(LocationService.class, service).create().startCommand(0, 1);
        // The day's file is named from the stored BIND_CODE and today's date. The upload removes
        // it, which the waits below use as the signal that the upload is done.
        File day = new File(Constants.LOCAT_DIR, TXShareFileUtil.getInstance().getString("BIND_CODE", "") + "_"
                + TXDateUtil.getCurDateStr("yyyyMMdd") + ".txt");
        // A fix a minute (the service's interval); 30 s after each start MainActivity has HomeFragment post the file.
        for (int i = 0; i < 90 && !day.exists(); i++) {
            // Up to 90 fixes at the start point, about 90 s, until the service writes the day's
            // file.
            fix(0);
        }
        // A new MainActivity, with 31 s of idle, passes the 30 s delay after which HomeFragment
        // posts the file.
        Robolectric.buildActivity(MainActivity.class).setup();
        idle(31);
        AppFixture.waitFor(() -> !day.exists());
        for (int i = 0; i < 90 && !day.exists(); i++) {
            // A second batch at five steps north gives the day a second, distinct point.
            fix(5);
        }
        Robolectric.buildActivity(MainActivity.class).setup();
        idle(31);
        AppFixture.waitFor(() -> !day.exists());
        String today = TXDateUtil.getCurDateStr("yyyy-MM-dd");
        JsonArray points = get("/api/location/list?user_code=" + PHONE + "&start_time=" + today + "%2000:00:00&end_time="
                + today + "%2023:59:59").getAsJsonArray("data");
        // At least one point from each batch.
        assertTrue(points.size() >= 2);
        int n = points.size();

        Intent track = new Intent(app, PathLineActivity.class).putExtra("datetime_", today);
        // The AMap screen draws every point the server returned for the day. The last of them lies
        // near five steps north.
        PathLineActivity amap = Robolectric.buildActivity(PathLineActivity.class, track).setup().get();
        AppFixture.waitFor(() -> !((MapView) amap.findViewById(R.id.mapView)).getMap().getPolylines().isEmpty());
        List<LatLng> line = ((MapView) amap.findViewById(R.id.mapView)).getMap().getPolylines().get(0).getPoints();
        assertEquals(n, line.size());
        assertEquals(points.get(n - 1).getAsJsonObject().get("latitude").getAsDouble(), line.get(n - 1).latitude, 1e-6);
        assertEquals(LAT + 5 * STEP, line.get(n - 1).latitude, 0.01);
        // The duration is from the first fix to the last; steps and distance are the watch's for that day (none here).
        long first = points.get(0).getAsJsonObject().get("location_time").getAsLong();
        // The time label is the seconds between the first and last location_time, formatted by
        // getDiffTime2.
        long last = points.get(n - 1).getAsJsonObject().get("location_time").getAsLong();
        AppFixture.waitFor(() -> text(amap, R.id.lblMapTime).equals(TXDateUtil.getDiffTime2((int) (last - first), amap).toString()));

        // Mapbox is loaded before its screen is built from the same intent, re-targeted with
        // setClass so datetime_ is kept.
        LanrenorApplication.getInstance().loadMapbox();
        PathLineMapboxActivity mapbox = Robolectric.buildActivity(PathLineMapboxActivity.class,
                new Intent(track).setClass(app, PathLineMapboxActivity.class)).setup().get();
        com.mapbox.mapboxsdk.maps.MapView view = mapbox.findViewById(R.id.mapView);
        // A one-element array gives the callback somewhere to store the map, since a lambda cannot
        // assign a local variable.
        final com.mapbox.mapboxsdk.maps.MapboxMap[] map = new com.mapbox.mapboxsdk.maps.MapboxMap[1];
        view.getMapAsync(m -> map[0] = m);
        AppFixture.waitFor(() -> map[0] != null && !map[0].getPolylines().isEmpty());
        assertEquals(n, map[0].getPolylines().get(0).getPoints().size());
        // Both map screens show the same mileage and time labels for the day.
        assertEquals(text(amap, R.id.lblMapMile), text(mapbox, R.id.lblMapMile));
        assertEquals(text(amap, R.id.lblMapTime), text(mapbox, R.id.lblMapTime));
        mapbox.findViewById(R.id.btnBack).performClick();
        assertTrue(mapbox.isFinishing());
    }

    // ------------------------------------------------------------------------------------------------

    private static final double LAT = 31.2;
    /**
     * Longitude stays fixed; only latitude moves.
     */
    private static final double LNG = 121.4;
    /**
     * 0.001° of latitude is about 111 m, the spacing between fixes.
     */
    private static final double STEP = 0.001;

    /** The phone's GPS reports a fix i steps north of the start; the location client hands it on within its 5 s interval. */
    private static void fix(int i) throws InterruptedException {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(LAT + i * STEP);
        l.setLongitude(LNG);
        l.setAltitude(12);
        l.setSpeed(1.5f);
        l.setAccuracy(5);
        // Both wall-clock and elapsed-realtime stamps are set, so the fix looks current either way
        // it is checked.
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Bundle extras = new Bundle();
        // The satellite count is passed in the extras bundle.
        extras.putInt("satellites", 8);
        l.setExtras(extras);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(l);
        // A real-time pause, which idling the looper does not give, followed by one second of
        // looper time, so each fix counts as one simulated second.
        Thread.sleep(200);
        idle(1);
    }

    private static void idle(int seconds) {
        // Advances the main looper's clock and runs the tasks that fall due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Takes the last polyline on the map, which holds the latest track, or an empty list before
     * anything is drawn.
     */
    private static List<LatLng> polyline(SportStartActivity start) {
        List<Polyline> lines = ((MapView) start.findViewById(R.id.mapView)).getMap().getPolylines();
        return lines.isEmpty() ? new java.util.ArrayList<LatLng>() : lines.get(lines.size() - 1).getPoints();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Holds a button down for its 3 s countdown. */
    private static void hold(View button) {
        // Sends only ACTION_DOWN with no ACTION_UP, so the button stays pressed while 5 s of idle
        // cover its 3 s countdown.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idle(5);
    }

    /**
     * Searches the child fragments of each top-level page for a SportTabFragment with a view whose
     * title ends with the given text. It returns null rather than failing, so callers can wait on
     * it.
     */
    private static SportTabFragment tab(MainActivity main, String type) {
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            for (Fragment f : page.getChildFragmentManager().getFragments()) {
                if (f instanceof SportTabFragment && f.getView() != null
                        && text(f.getView(), R.id.txtTitle).endsWith(type)) {
                    return (SportTabFragment) f;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first direct child that is a ListView, the list inside the pull-to-refresh
     * container.
     */
    private static ListView listView(ViewGroup pullToRefresh) {
        for (int i = 0; ; i++) {
            if (pullToRefresh.getChildAt(i) instanceof ListView) {
                return (ListView) pullToRefresh.getChildAt(i);
            }
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static JsonObject get(String path) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:" + server.getPort() + path).openStream()) {
            return JsonParser.parseString(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
        }
    }
}
