package com.lanrenor.sport.jobs;

import static com.lanrenor.sport.AppFixture.follow;
import static com.lanrenor.sport.AppFixture.nextStarted;
import static com.lanrenor.sport.AppFixture.open;
import static com.lanrenor.sport.AppFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrenor.sport.AppFixture;
import com.lanrenor.sport.LanrenorApplication;
import com.lanrenor.sport.R;
import com.lanrenor.sport.activity.MainActivity;
import com.lanrenor.sport.activity.scancheck.BluetoothConnectActivity;
import com.lanrenor.sport.activity.scancheck.BluetoothOpenActivity;
import com.lanrenor.sport.activity.scancheck.BluetoothPermissionActivity;
import com.lanrenor.sport.activity.scancheck.BluetoothPointeralibrationActivity;
import com.lanrenor.sport.activity.scancheck.BluetoothSettingActivity;
import com.lanrenor.sport.activity.scancheck.BluetoothWelcomeActivity;
import com.lanrenor.sport.fragment.MyDeviceFragment;
import com.lanrenor.sport.manager.BluetoothDeviceManager;
import com.lanrenor.sport.standin.watch.StandinWatch;
import com.lanrenor.sport.standin.watch.WatchState;
import com.tincent.android.utils.TXShareFileUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Pairing a watch through the connect wizard, and MainActivity's handshake after the connect. */
@RunWith(RobolectricTestRunner.class)
public class PairJobTest {

    @BeforeClass
    public static void server() {
        AppFixture.server();
    }

    /**
     * Returns the first top-level fragment of the activity that has the given type. It fails with
     * an AssertionError naming the type, so a missing tab stops the test right here instead of
     * causing a null error later.
     */
    static <T> T fragment(MainActivity main, Class<T> type) {
        for (Object f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Waits until the view is visible before clicking it, so wizard buttons that appear later are
     * only pressed once a user could see them.
     */
    static void click(Activity activity, int id) {
        View button = activity.findViewById(id);
        waitFor(() -> button.getVisibility() == View.VISIBLE);
        button.performClick();
    }

    @Test
    public void pairFromMyDeviceThroughTheWizardThenHandshake() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        AppFixture.freshApp();
        // The static channels are cleared so that the UUID checks after the connect can only pass
        // if this connect set them again.
        LanrenorApplication.mGattService = null;
        LanrenorApplication.mCharacteristic = null;
        LanrenorApplication.mCharacteristicNotice = null;
        // The installed watch does not advertise until advertise() is called below, after
        // Bluetooth has been switched on.
        StandinWatch watch = StandinWatch.install(new WatchState());
        // Starting with the adapter off is what sends the wizard through the open step.
        shadowOf(((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE))
                .getAdapter()).setEnabled(false);
        MainActivity main = AppFixture.loggedInMain("13800000111", "secret11");
        View device = fragment(main, MyDeviceFragment.class).getView();
        device.findViewById(R.id.txtBluetoothConnect).performClick();
        // Confirms the dialog opened by the connect row, using its positive button (button1).
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();

        // Bluetooth off: welcome -> open (turn it on) -> connect
        Activity welcome = follow(main, BluetoothWelcomeActivity.class);
        click(welcome, R.id.btnNextStep);
        Activity open = follow(welcome, BluetoothOpenActivity.class);
        // The adapter is turned on and the watch starts advertising before Next is pressed, so the
        // scan on the connect screen can find it.
        shadowOf(((BluetoothManager) open.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        watch.advertise();
        open.findViewById(R.id.btnNextStep).performClick();
        BluetoothConnectActivity connect = follow(open, BluetoothConnectActivity.class);

        ListView list = connect.findViewById(R.id.list_ble_search);
        // Waits for the result list to be shown with at least one row. The first row's name is
        // then expected to contain "BSW".
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() > 0);
        assertTrue(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txtBleName))
                .getText().toString().contains("BSW"));
        // Tapping the row connects and binds. nextStarted captures the intent for the calibration
        // screen that the connect screen launches.
        shadowOf(list).performItemClick(0);
        Intent calibration = nextStarted(connect);
        assertEquals(connect.getString(R.string.lanrenor_txt_293),
                ((TextView) connect.findViewById(R.id.txtSubItem03)).getText().toString());
        // Once the watch is bound, the connect screen shows lanrenor_txt_293 and finishes itself.
        assertTrue(connect.isFinishing());

        // bound: the code on the watch is the one the server gave the account; the phone keeps the watch
        String bindCode = TXShareFileUtil.getInstance().getString("BIND_CODE", "");
        // Checking for a non-empty value rules out both sides matching only because each holds the
        // "" default.
        assertFalse(bindCode.isEmpty());
        assertEquals(bindCode, watch.state.boundCode);
        assertEquals(watch.state.address, TXShareFileUtil.getInstance().getString("BINDADDRESS", ""));
        assertTrue(TXShareFileUtil.getInstance().getString("BLUETOOTH_DEVICE", "").contains(watch.state.address));
        // the connect reached showConnectedDevice, whose getChannel took the watch's command channels
        assertEquals(StandinWatch.SERVICE, LanrenorApplication.mGattService.getUuid());
        assertEquals(StandinWatch.WRITE, LanrenorApplication.mCharacteristic.getUuid());
        assertEquals(StandinWatch.NOTIFY, LanrenorApplication.mCharacteristicNotice.getUuid());

        // hand calibration for this model, then the permission and notification steps, back to main
        Activity hands = open(BluetoothPointeralibrationActivity.class, calibration);
        // Each wizard screen is built by hand from the intent the previous screen started.
        click(hands, R.id.btnNextStep);
        Activity permission = follow(hands, BluetoothPermissionActivity.class);
        // By the time the permission screen opens, the watch has received an a4 command.
        assertNotNull(watch.state.received.get("a4"));
        click(permission, R.id.btnNextStep);
        Activity settings = follow(permission, BluetoothSettingActivity.class);
        click(settings, R.id.btnNextStep);
        // All three wizard screens close on the way back to main.
        assertTrue(hands.isFinishing() && permission.isFinishing() && settings.isFinishing());

        // the handshake: time, user info, then the server's heart, sedentary and alarm settings
        waitFor(() -> watch.state.received.containsKey("a8"));
        // a8 is what the wait above looks for. Once it is present, each of these commands must
        // also have been received, and the command is passed as the message so a failure names the
        // missing one.
        for (String command : new String[]{"a5", "a6", "d3", "a9"}) {
            assertNotNull(command, watch.state.received.get(command));
        }
        assertTrue(LanrenorApplication.isVeritySuccess);
    }

    /**
     * With the watch out of range, the scan finds nothing. After 62 s of looper time the connect
     * screen is expected to show the lanrenor_txt_100 toast, reveal its Next button and keep an
     * empty list.
     */
    @Test
    public void aWatchOutOfReachEndsInTheFailureState() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        AppFixture.freshApp();
        StandinWatch.install(new WatchState()).leaveRange();
        AppFixture.loggedInMain("13800000115", "secret11");
        // The connect screen is built directly rather than reached through the wizard; the scan is
        // started by its setup.
        BluetoothConnectActivity connect = Robolectric.buildActivity(BluetoothConnectActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
        assertEquals(connect.getString(R.string.lanrenor_txt_100), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, connect.findViewById(R.id.btnNext).getVisibility());
        assertEquals(0, ((ListView) connect.findViewById(R.id.list_ble_search)).getAdapter().getCount());
        assertFalse(StandinWatch.get().isConnected());
    }

    /**
     * Writes two command strings right after one another. Their entries are removed first, because
     * pairing has already sent such commands and containsKey would otherwise pass at once. The
     * wait only passes if neither write is lost behind the other.
     */
    @Test
    public void commandsWrittenTogetherAllReachTheWatch() {
        AppFixture.pairedWatch("13800000118", "secret11", new WatchState());
        WatchState state = StandinWatch.get().state;
        state.received.remove("c3");
        state.received.remove("d3");
        BluetoothDeviceManager.getInstance().write("6601C32A");
        BluetoothDeviceManager.getInstance().write("6603D3000A46");
        waitFor(() -> state.received.containsKey("c3") && state.received.containsKey("d3"));
    }
}
