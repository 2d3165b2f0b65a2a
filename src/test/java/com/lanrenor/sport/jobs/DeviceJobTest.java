/*
 * Drives the device tab of MainActivity against a paired StandinWatch and checks each control
 * through the payloads the watch records per command in state.received. The single test first
 * waits for the startup read to finish and clears that record. It then clicks switches, toggles
 * and rows, confirming dialogs where they appear, and checks the exact command each one sends.
 * Last, it unbinds the watch and checks that the tab falls back to its disconnected look.
 */
package com.lanrenor.sport.jobs;

import static com.lanrenor.sport.AppFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import com.lanrenor.sport.AppFixture;
import com.lanrenor.sport.R;
import com.lanrenor.sport.activity.MainActivity;
import com.lanrenor.sport.fragment.MyDeviceFragment;
import com.lanrenor.sport.fragment.PersonalFragment;
import com.lanrenor.sport.standin.watch.StandinWatch;
import com.lanrenor.sport.standin.watch.WatchState;
import com.tincent.android.utils.TXShareFileUtil;
import com.zcw.togglebutton.ToggleButton;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** The device tab: what it shows, its toggles and actions reaching the watch; the unit switch; unbinding. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobTest {

    @BeforeClass
    public static void server() {
        AppFixture.server();
    }

    /**
     * Clicks the positive button of the most recently shown dialog, so it must be called right
     * after the click that opened that dialog and before any other dialog appears.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
    }

    /** Waits until the app sent the command again, and returns its payload. */
    private static String sent(Map<String, String> received, String command) {
        // received maps a command to its latest payload. Removing the entry once read means a
        // later call for the same command waits for a new send instead of returning the old
        // payload, which the two "aa" checks below rely on.
        waitFor(() -> received.containsKey(command));
        return received.remove(command);
    }

    @Test
    public void deviceTabTogglesActionsUnitAndUnbind() {
        // Granted before the activity is built, so the app's startup already finds these phone
        // permissions held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE,
                Manifest.permission.ANSWER_PHONE_CALLS, Manifest.permission.READ_PHONE_STATE);
        // The test reads and writes the same WatchState the watch uses, through
        // StandinWatch.get().state.
        ActivityController<MainActivity> controller = AppFixture.pairedWatch("13800000113", "secret11", new WatchState());
        MainActivity main = controller.get();
        WatchState state = StandinWatch.get().state;
        // back on the main screen once the wizard stored the address; wait for the read that starts
        waitFor(() -> !TXShareFileUtil.getInstance().getString("BINDADDRESS", "").isEmpty());
        // The "cd" entry left by the first read is dropped, so the wait below only passes once
        // pause and resume has triggered another read that records "c3".
        state.received.remove("cd");
        controller.pause().resume();
        waitFor(() -> "c3".equals(state.received.get("cd")));
        // Cleared so that each sent() below sees only commands caused by the actions that follow.
        state.received.clear();
        View device = PairJobTest.fragment(main, MyDeviceFragment.class).getView();
        // Both texts are filled from the read just awaited, and only a substring of each is
        // checked.
        assertTrue(((TextView) device.findViewById(R.id.txtVersion)).getText().toString().contains("202."));
        assertTrue(((TextView) device.findViewById(R.id.txtEle)).getText().toString().contains("80"));

        device.findViewById(R.id.txtSwitchCall).performClick();
        // The two expected "aa" payloads differ, so the switches must be clicked in this order.
        assertEquals("01010000", sent(state.received, "aa"));
        device.findViewById(R.id.txtSwitchMessage).performClick();
        assertEquals("01010100", sent(state.received, "aa"));
        ((ToggleButton) device.findViewById(R.id.sbtnActivateOnWristRaise)).toggle();
        // toggle() flips the switch without a click, and only the last two characters of the "a6"
        // payload are checked.
        assertTrue(sent(state.received, "a6").endsWith("00"));
        // the watch's A6 answer starts a fresh read of today's data and the history
        waitFor(() -> "c3".equals(state.received.get("cd")));

        device.findViewById(R.id.lltRemoteControlPhotography).performClick();
        // "b3" is only sent after the dialog opened by this row is confirmed.
        confirm();
        assertEquals("01", sent(state.received, "b3"));

        // The unit switch sits on PersonalFragment, yet it also reaches the watch, as command
        // "b1".
        View personal = PairJobTest.fragment(main, PersonalFragment.class).getView();
        personal.findViewById(R.id.lltUnits).performClick();
        assertEquals("02", sent(state.received, "b1"));

        device.findViewById(R.id.lltDefaultSetting).performClick();
        confirm();
        // Only waits for "d6" to be sent; its payload is not checked.
        sent(state.received, "d6");

        // Giving the watch the stored bind code lets the assertNull below show that the unbind
        // command "a3" reached the watch and cleared it.
        state.boundCode = TXShareFileUtil.getInstance().getString("BIND_CODE", "");
        assertEquals(View.VISIBLE, device.findViewById(R.id.txtBluetoothClose).getVisibility());
        device.findViewById(R.id.txtBluetoothClose).performClick();
        confirm();
        sent(state.received, "a3");
        assertNull(state.boundCode);
        // The stored BINDADDRESS is cleared as well, which undoes what the start of the test
        // waited for.
        waitFor(() -> TXShareFileUtil.getInstance().getString("BINDADDRESS", "").isEmpty());
        // the closed link's disconnection reaches the tab: disconnected, no unbind button
        assertEquals(View.GONE, device.findViewById(R.id.txtBluetoothClose).getVisibility());
        // The connection text goes back to the string the tab shows when no watch is connected.
        assertEquals(main.getString(R.string.lanrenor_txt_209),
                ((TextView) device.findViewById(R.id.txtBluetoothConnect)).getText().toString());
    }
}
