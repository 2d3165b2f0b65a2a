package com.lanrenor.sport.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.lanrenor.sport.AppFixture;
import com.lanrenor.sport.DfuService;
import com.lanrenor.sport.LanrenorApplication;
import com.lanrenor.sport.R;
import com.lanrenor.sport.activity.UpdateWatch2Activity;
import com.lanrenor.sport.standin.watch.StandinWatch;
import com.lanrenor.sport.standin.watch.WatchState;
import com.tincent.android.utils.TXShareFileUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Firmware update: the Nordic DFU library sends the package to the stand-in watch's bootloader. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateJobTest {

    @BeforeClass
    public static void server() {
        AppFixture.server();
    }

    /** MainActivity found the bound watch waiting in its bootloader and opened UpdateWatch2Activity. */
    private static UpdateWatch2Activity resumeScreen(StandinWatch watch) {
        watch.enterBootloader();
        AppFixture.waitFor(() -> watch.getBootloader() != null);
        LanrenorApplication.bindMacAddress = watch.state.address;
        LanrenorApplication.updateMacAddress = watch.getBootloader().getAddress();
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
        assertEquals("100", TXShareFileUtil.getInstance().getString("UPDATE_PROGRESS", ""));
        assertTrue(screen.isFinishing());
        assertEquals("0202.04.06", watch.state.version);
    }

    @Test
    public void resumesFromTheBundledPackageAndTheWatchRunsTheNewVersion() {
        StandinWatch watch = StandinWatch.install(new WatchState());
        UpdateWatch2Activity screen = resumeScreen(watch);
        AppFixture.waitFor(() -> screen.findViewById(R.id.btnStartUpdate).isShown());
        screen.findViewById(R.id.btnStartUpdate).performClick();

        // the system starts the service the library asked for
        Intent dfu = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (dfu != null && !DfuService.class.getName().equals(dfu.getComponent().getClassName())) {
            dfu = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertTrue(dfu != null);
        Robolectric.buildService(DfuService.class, dfu).create().startCommand(0, 1);

        TextView title = screen.findViewById(R.id.txtTitle_);
        String done = screen.getString(R.string.lanrenor_txt_126);
        for (int i = 0; i < 3 && !done.contentEquals(title.getText()); i++) {
            try {
                AppFixture.waitFor(() -> done.contentEquals(title.getText()));
            } catch (AssertionError stillRunning) {
                // the library waits between its steps; keep the looper going
            }
        }
        assertEquals(done, title.getText().toString());
        assertEquals("100", TXShareFileUtil.getInstance().getString("UPDATE_PROGRESS", ""));
        assertEquals("0202.04.07", watch.state.version);
        assertTrue(watch.state.inRange);
    }
}
