package com.lanrenor.sport.jobs;

import static com.lanrenor.sport.AppFixture.postNotification;
import static com.lanrenor.sport.AppFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.lanrenor.sport.AppFixture;
import com.lanrenor.sport.R;
import com.lanrenor.sport.activity.MainActivity;
import com.lanrenor.sport.extevents.LanrenorCommunicationService;
import com.lanrenor.sport.fragment.MyDeviceFragment;
import com.lanrenor.sport.standin.watch.StandinWatch;
import com.lanrenor.sport.standin.watch.WatchState;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;

/** Calls and other apps' messages relayed to the watch, with the app in front and behind. */
@RunWith(RobolectricTestRunner.class)
public class RelayJobTest {

    @BeforeClass
    public static void server() {
        AppFixture.server();
    }

    /** Calls and Messages switched on on the device tab, as a user does. */
    static void switchRemindersOn(MainActivity main) {
        // The phone permissions are granted before the switches are clicked, so switching them on
        // does not stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE,
                Manifest.permission.ANSWER_PHONE_CALLS, Manifest.permission.READ_PHONE_STATE);
        // Uses PairJobTest's helper to find the device tab.
        View device = PairJobTest.fragment(main, MyDeviceFragment.class).getView();
        device.findViewById(R.id.txtSwitchCall).performClick();
        device.findViewById(R.id.txtSwitchMessage).performClick();
    }

    @Test
    public void aMessageThenACallInTheForegroundReachTheWatchWhole() {
        // pairedWatch returns an ActivityController; get() gives the running MainActivity.
        MainActivity main = AppFixture.pairedWatch("13800000116", "secret11", new WatchState()).get();
        StandinWatch watch = StandinWatch.get();
        // Installing a package labelled "Messages" lets the alert carry the app's label.
        // com.whatsapp is never installed, so its alert in the other test shows the package name
        // instead.
        PackageInfo messages = new PackageInfo();
        messages.packageName = "com.android.mms";
        messages.applicationInfo = new ApplicationInfo();
        messages.applicationInfo.packageName = messages.packageName;
        messages.applicationInfo.nonLocalizedLabel = "Messages";
        shadowOf(main.getPackageManager()).installPackage(messages);
        // switched off, a message is not relayed
        postNotification("com.whatsapp", "Bob", "loud");
        // The Bob notification just above was posted while the switches were off. The first alert
        // must therefore be Mum's, which shows Bob's was dropped.
        switchRemindersOn(main);
        postNotification("com.android.mms", "Mum", "Dinner at 7? Bring bread");
        waitFor(() -> !watch.state.alerts.isEmpty());
        // Type 1, then the app label, the sender and the text in full.
        assertEquals("1|Messages|Mum|Dinner at 7? Bring bread", watch.state.alerts.get(0));

        // a call rings on the watch until the phone stops ringing
        Context app = RuntimeEnvironment.getApplication();
        // A ringing broadcast with the caller's number makes the second alert: type 0, the
        // lanrenor_txt_157 label, and the number twice.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "13900000009"));
        waitFor(() -> watch.state.alerts.size() == 2);
        assertEquals("0|" + app.getString(R.string.lanrenor_txt_157) + "|13900000009|13900000009", watch.state.alerts.get(1));
        assertTrue(watch.state.callAlert);
        // The idle state broadcast ends the call alert on the watch.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        waitFor(() -> !watch.state.callAlert);
    }

    @Test
    public void inTheBackgroundTheServiceRelaysAndStopsWhenTheAppIsBack() {
        ActivityController<MainActivity> main = AppFixture.pairedWatch("13800000117", "secret11", new WatchState());
        StandinWatch watch = StandinWatch.get();
        switchRemindersOn(main.get());
        // another app comes to the front: the app starts its service as MainActivity stops
        ActivityManager.RunningTaskInfo home = new ActivityManager.RunningTaskInfo();
        // With the launcher as the top task, the app sees itself in the background when
        // MainActivity stops.
        home.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(home));
        // Clearing started services first means getNextStartedService returns the service started
        // by this stop and not an earlier one.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        main.pause().stop();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LanrenorCommunicationService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run started services, so the service is built from the captured
        // intent and given its start command by hand.
        ServiceController<LanrenorCommunicationService> service =
                Robolectric.buildService(LanrenorCommunicationService.class, started).create().startCommand(0, 1);
        // its own link to the bound watch (which from then on hears that link only), then its
        // notifications on and the check of the bind code
        waitFor(() -> (Boolean) ReflectionHelpers.getField(service.get(), "mConnected"));
        // past the service's first link check (10 s after its start), which keeps a live link
        Object link = ReflectionHelpers.getField(service.get(), "mBluetoothGatt");
        // Idling 11 s passes the check scheduled 10 s after the start. The same mBluetoothGatt
        // object afterwards shows the live link was kept, not replaced.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertSame(link, ReflectionHelpers.getField(service.get(), "mBluetoothGatt"));

        // The message now reaches the watch through the service's link.
        postNotification("com.whatsapp", "Bob", "loud");
        waitFor(() -> !watch.state.alerts.isEmpty());
        assertEquals("1|com.whatsapp|Bob|loud", watch.state.alerts.get(0));

        // back to the app: a new screen stops the service
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        // Reporting the service as running lets the new MainActivity's setup find it. The next
        // stopped service must be the same component.
        running.service = started.getComponent();
        shadowOf(am).setServices(Collections.singletonList(running));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(started.getComponent(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent());
        // The controller is destroyed by hand, matching the stop the app requested.
        service.destroy();

        // MainActivity going away has the auto-start receiver start it again
        shadowOf(am).setServices(Collections.emptyList());
        // The running list is emptied and the started services cleared, so the check below sees
        // only a start caused by main.destroy().
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        main.destroy();
        // Idling runs the work queued by the destroy before the started service is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(started.getComponent(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent());
    }
}
