/*
 * Checks that the watch can make the phone vibrate, and that a dropped Bluetooth link is noticed
 * and then restored. Events posted to the default EventBus are collected into a list that the
 * waits poll. The test registers for these events only after the find-phone step. It advances the
 * main looper so that delayed reconnect work runs, then waits for both a new connection and a new
 * verification.
 */
package com.lanrenor.sport.jobs;

import static com.lanrenor.sport.AppFixture.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;

import com.lanrenor.sport.AppFixture;
import com.lanrenor.sport.LanrenorApplication;
import com.lanrenor.sport.standin.watch.StandinWatch;
import com.lanrenor.sport.standin.watch.WatchState;
import com.tincent.android.event.TXNativeEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The watch finding the phone, and a link lost and found again. */
@RunWith(RobolectricTestRunner.class)
public class LinkJobTest {
    /**
     * Filled by on() only while this instance is registered with EventBus. The lambdas passed to
     * waitFor read it, so it must be a field rather than a local variable.
     */
    private final List<String> events = new ArrayList<>();

    @BeforeClass
    public static void server() {
        AppFixture.server();
    }

    /**
     * EventBus calls this for each TXNativeEvent posted while the instance is registered. Only the
     * event type string is kept, which is all the assertions compare.
     */
    @Subscribe
    public void on(TXNativeEvent event) {
        events.add(event.eventType);
    }

    @Test
    public void findPhoneThenLinkLostAndFoundAgain() {
        // Starts from a watch already paired, with a fresh WatchState. StandinWatch.get() then
        // returns the watch this test drives.
        AppFixture.pairedWatch("13800000114", "secret11", new WatchState());
        StandinWatch watch = StandinWatch.get();
        assertTrue(LanrenorApplication.getInstance().checkBLEStatus());

        // findPhone comes from the watch side. The wait passes only once Robolectric's shadow
        // vibrator reports that it is vibrating.
        watch.findPhone();
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        waitFor(() -> shadowOf(vibrator).isVibrating());

        // Registering here, after the find-phone step, means the list only collects events from
        // the drop and reconnect that follow.
        EventBus.getDefault().register(this);
        watch.dropLink();
        waitFor(() -> events.contains("EVENT_DISCONNECTED"));
        assertFalse(LanrenorApplication.getInstance().checkBLEStatus());
        // MainActivity's keeper finds the bound watch again and connects and verifies it
        LanrenorApplication.isVeritySuccess = false;
        // isVeritySuccess is reset just before this line, so the wait below needs a fresh
        // verification rather than the one left over from pairing. Idling 40 s of looper time lets
        // the delayed reconnect attempts fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        waitFor(() -> watch.isConnected() && LanrenorApplication.isVeritySuccess);
        assertTrue(events.contains("EVENT_CONNECTED"));
        // Unregisters so that events from later tests are not delivered to this instance.
        EventBus.getDefault().unregister(this);
    }
}
