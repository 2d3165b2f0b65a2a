package com.lanrenor.sport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lanrenor.sport.activity.LoginActivity;
import com.lanrenor.sport.activity.MainActivity;
import com.lanrenor.sport.activity.scancheck.BluetoothConnectActivity;
import com.lanrenor.sport.standin.server.StandinServer;
import com.lanrenor.sport.standin.watch.StandinWatch;
import com.lanrenor.sport.standin.watch.WatchState;
import com.lanrenor.sport.utils.NotificationListener;

import com.vise.xsnow.event.BusManager;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ContentProviderController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

/** What the job tests share: the stand-in server, waiting for answers, and a user logged in through LoginActivity. */
public final class AppFixture {

    private AppFixture() {
    }

    /** Starts the stand-in server once; call it from @BeforeClass, before Constants is loaded. */
    public static StandinServer server() {
        try {
            return StandinServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper (and so the answers that come back to it) until the condition holds, 30 s at most. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (!condition.call()) {
                assertTrue("timed out waiting", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next activity the given one started, waiting for it; permission requests are passed over. */
    public static Intent nextStarted(Activity activity) {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null
                && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next[0].getAction()));
        return next[0];
    }

    /** Opens (sets up) the screen the intent names, which must be the given one. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens the screen the given one started next, which must be the given one. */
    public static <T extends Activity> T follow(Activity from, Class<T> screen) {
        return open(screen, nextStarted(from));
    }

    /** Another app's notification, as the system hands it to the app's listener. */
    public static void postNotification(String app, String title, String body) {
        Notification n = new Notification.Builder(RuntimeEnvironment.getApplication(), "chat")
                .setContentTitle(title).setContentText(body).build();
        StatusBarNotification sbn = new StatusBarNotification(app, app, 1, null, 0, 0, n, Process.myUserHandle(),
                null, System.currentTimeMillis());
        Robolectric.setupService(NotificationListener.class).onNotificationPosted(sbn);
    }

    /** The bus outlives a test's application: screens left open would answer the next test's events. */
    public static void dropSubscribers() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** Seeds an account with this phone number (area 86) and logs in with it through LoginActivity. */
    public static LoginActivity logIn(String phone, String password) {
        server().addUser(phone, "86", password);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editPhone)).setText(phone);
        ((EditText) login.findViewById(R.id.editPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        Intent next = nextStarted(login);
        assertTrue(next.getComponent().getClassName().endsWith("MainActivity"));
        return login;
    }

    /** Logs in as logIn does and opens MainActivity, as the login leaves the app. */
    public static MainActivity loggedInMain(String phone, String password) {
        logIn(phone, password);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * A logged-in user whose watch (the stand-in, in the given state) is paired through the wizard's
     * BluetoothConnectActivity while MainActivity runs, as the app leaves it: bound (bind code on the
     * watch, BLUETOOTH_DEVICE and BINDADDRESS stored), verified, connected, the first sync done.
     * Returns MainActivity's controller.
     */
    public static ActivityController<MainActivity> pairedWatch(String phone, String password, WatchState state) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        freshApp();
        StandinWatch watch = StandinWatch.install(state);
        logIn(phone, password);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        BluetoothConnectActivity wizard = Robolectric.buildActivity(BluetoothConnectActivity.class).setup().get();
        ListView list = wizard.findViewById(R.id.list_ble_search);
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() > 0);
        shadowOf(list).performItemClick(0);
        Intent next = nextStarted(wizard);
        assertTrue(next.getComponent().getClassName().contains(".BluetoothPointer"));
        waitFor(() -> watch.isConnected() && LanrenorApplication.isVeritySuccess
                && "c3".equals(watch.state.received.get("cd")));
        return main;
    }

    /** Clears what an earlier test in this JVM left behind: the app's link statics and its bus subscribers. */
    public static void freshApp() {
        // the app's link state lives in statics, which outlast a test in this JVM
        LanrenorApplication.bindMacAddress = "";
        LanrenorApplication.mDevice = null;
        LanrenorApplication.mHardware_Version = "";
        LanrenorApplication.isVeritySuccess = false;
        LanrenorApplication.isUserBrekenConnect = false;
        LanrenorApplication.isGetWatchData = false;
        LanrenorApplication.mSysUploadSetting = true;
        LanrenorApplication.isUpdateStart = false;
        LanrenorApplication.mDfuing = false;
        LanrenorApplication.mFirstJudoUpdate = false;
        LanrenorApplication.updateMacAddress = "";
        // and so do the buses, where an earlier test's screens would still answer the watch
        for (Object old : new ArrayList<>(((Map<?, ?>) ReflectionHelpers.getField(EventBus.getDefault(),
                "typesBySubscriber")).keySet())) {
            if (old != RuntimeEnvironment.getApplication()) {
                EventBus.getDefault().unregister(old);
            }
        }
        Map<?, ?> relays = ReflectionHelpers.getField(BusManager.getBus(), "relays");
        EventBus visebus = ReflectionHelpers.getField(BusManager.getBus(), "eventBus");
        for (Object old : new ArrayList<>(relays.keySet())) {
            if (old != RuntimeEnvironment.getApplication()) {
                visebus.unregister(relays.remove(old));
            }
        }
    }

    /**
     * Puts a content provider under the authority that answers every query with one row (the contact or
     * the photo a system picker would give); null columns take the query's projection.
     */
    public static void oneRowProvider(String authority, final String[] columns, final Object... row) {
        ContentProviderController.of(new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(columns != null ? columns : projection);
                cursor.addRow(row);
                return cursor;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        }).create(authority);
    }
}
