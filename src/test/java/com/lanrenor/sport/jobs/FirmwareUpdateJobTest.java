/*
 * Tests resuming a firmware update in which the DFU library's DfuService sends the package to a
 * StandinWatch's bootloader. One test opens UpdateWatch2Activity by setting LanrenorApplication's
 * static update fields and then cancels. The other starts an update, breaks the link at about a
 * third of the transfer, starts the app anew and resumes until the watch reports the new version.
 * runDfu builds DfuService from its start request, since started services are not run on their own
 * here, and waitLong gives the slow steps extra rounds of waiting.
 */
package com.lanrenor.sport.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lanrenor.sport.AppFixture;
import com.lanrenor.sport.DfuService;
import com.lanrenor.sport.LanrenorApplication;
import com.lanrenor.sport.R;
import com.lanrenor.sport.activity.MainActivity;
import com.lanrenor.sport.activity.UpdateWatch2Activity;
import com.lanrenor.sport.activity.UpdateWatchActivity;
import com.lanrenor.sport.standin.watch.StandinWatch;
import com.lanrenor.sport.standin.watch.WatchState;
import com.tincent.android.utils.TXShareFileUtil;

import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/** Firmware update: the Nordic DFU library sends the package to the stand-in watch's bootloader. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateJobTest {

    @BeforeClass
    public static void server() {
        AppFixture.server();
    }

    /** MainActivity found the bound watch waiting in its bootloader and opened UpdateWatch2Activity. */
    private static UpdateWatch2Activity resumeScreen(StandinWatch watch) {
        // The watch reboots into its bootloader, which shows up as a separate device with its own
        // address under getBootloader().
        watch.enterBootloader();
        AppFixture.waitFor(() -> watch.getBootloader() != null);
        LanrenorApplication.bindMacAddress = watch.state.address;
        LanrenorApplication.updateMacAddress = watch.getBootloader().getAddress();
        // These statics are set before the activity is built, so it finds them already in place
        // when it is created.
        LanrenorApplication.mDfuing = true;
        LanrenorApplication.isUpdateStart = true;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateWatch2Activity.class)
                .putExtra("url", "").putExtra("is_offline_update", true).putExtra("int_offline_steps", 0);
        return Robolectric.buildActivity(UpdateWatch2Activity.class, intent).setup().get();
    }

    @Test
    public void cancellingTheResumeMarksTheUpdateOver() {
        StandinWatch watch = StandinWatch.install(new WatchState());
        UpdateWatch2Activity screen = resumeScreen(watch);
        screen.findViewById(R.id.btnCancelUpdate).performClick();
        // Cancelling stores progress "100", and since no package was sent the watch stays at
        // "0202.04.06", one step below the "0202.04.07" the full update in the other test reaches.
        assertEquals("100", TXShareFileUtil.getInstance().getString("UPDATE_PROGRESS", ""));
        assertTrue(screen.isFinishing());
        assertEquals("0202.04.06", watch.state.version);
    }

    /** The system runs the DFU service the app started last. */
    private static void runDfu() {
        Intent dfu = null;
        // Drains every start request and keeps the last one aimed at DfuService, so earlier
        // requests for it are ignored.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (DfuService.class.getName().equals(started.getComponent().getClassName())) {
                dfu = started;
            }
        }
        assertTrue(dfu != null);
        // Runs the service's start command with flags 0 and start id 1, using the intent the app
        // itself built.
        Robolectric.buildService(DfuService.class, dfu).create().startCommand(0, 1);
    }

    /** Waits for steps that take the watch or the DFU library several seconds. */
    private static void waitLong(Callable<Boolean> condition) throws Exception {
        // Up to two rounds may fail with AssertionError while the condition stays false. Only the
        // waitFor after the loop may fail the test, so the wait can last up to three waitFor
        // periods in all, and it ends early once the condition holds.
        for (int i = 0; i < 2 && !condition.call(); i++) {
            try {
                AppFixture.waitFor(condition);
            } catch (AssertionError stillRunning) {
                // the library waits between its steps; keep the looper going
            }
        }
        AppFixture.waitFor(condition);
    }

    /** An update broken off at about a third: on the next start MainActivity finds the bootloader and offers the resume. */
    @Test
    public void resumesFromTheBundledPackageAndTheWatchRunsTheNewVersion() throws Exception {
        ActivityController<MainActivity> first = AppFixture.pairedWatch("13800000160", "abc123", new WatchState());
        StandinWatch watch = StandinWatch.get();
        Intent bundled = new Intent(RuntimeEnvironment.getApplication(), UpdateWatchActivity.class)
                .putExtra("url", "").putExtra("is_offline_update", true).putExtra("int_offline_steps", -1);
        ActivityController<UpdateWatchActivity> update = Robolectric.buildActivity(UpdateWatchActivity.class, bundled).setup();
        View button = update.get().findViewById(R.id.btnStartUpdate);
        button.performClick();
        button.performClick();
        // Waits until the app has set updateMacAddress, the address the progress listener below is
        // registered for.
        waitLong(() -> !LanrenorApplication.updateMacAddress.isEmpty());
        DfuServiceListenerHelper.registerProgressListener(RuntimeEnvironment.getApplication(), new DfuProgressListenerAdapter() {
            @Override
            public void onProgressChanged(String address, int percent, float speed, float avgSpeed, int part, int parts) {
                // At 34 percent or more the listener unregisters itself before cutting the link,
                // so dropLink() runs only once, mid-transfer.
                if (percent >= 34) {
                    DfuServiceListenerHelper.unregisterProgressListener(RuntimeEnvironment.getApplication(), this);
                    watch.dropLink();
                }
            }
        }, LanrenorApplication.updateMacAddress);
        runDfu();
        // Waits until the start button is shown again after the broken transfer.
        waitLong(button::isShown);

        // the app is closed and started anew (its statics and scans gone); the watch waits in its bootloader
        update.pause().stop().destroy();
        first.pause().stop().destroy();
        AppFixture.freshApp();
        // Scans left by the closed app are stopped so that only the fresh MainActivity's scan
        // runs. The callback list is copied because stopScan changes the list the loop reads.
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        for (ScanCallback scan : new ArrayList<>(shadowOf(scanner).getScanCallbacks())) {
            scanner.stopScan(scan);
        }
        // The static is filled from the stored BINDADDRESS before MainActivity is built, so its
        // start sees the bound watch.
        LanrenorApplication.bindMacAddress = TXShareFileUtil.getInstance().getString("BINDADDRESS", "");
        // The first activity the new MainActivity starts must be UpdateWatch2Activity, opened
        // because the watch is waiting in its bootloader.
        Intent resume = AppFixture.nextStarted(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(UpdateWatch2Activity.class.getName(), resume.getComponent().getClassName());
        UpdateWatch2Activity screen = Robolectric.buildActivity(UpdateWatch2Activity.class, resume).setup().get();
        screen.findViewById(R.id.btnStartUpdate).performClick();
        runDfu();
        TextView title = screen.findViewById(R.id.txtTitle_);
        // Waits until the title changes to lanrenor_txt_126 after the second transfer.
        waitLong(() -> screen.getString(R.string.lanrenor_txt_126).contentEquals(title.getText()));

        // the watch boots the new firmware; the app connects to it again and reads its version
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        waitLong(() -> "0202.04.07".equals(TXShareFileUtil.getInstance().getString("WATCH_VERSION", "")));
        // The device the app connected to again must carry the watch's own address, not the
        // bootloader's.
        assertEquals(watch.state.address, LanrenorApplication.mDevice.getAddress());
    }
}
