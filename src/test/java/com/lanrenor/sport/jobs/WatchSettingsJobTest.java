/*
 * Drives the device page's settings screens against a paired StandinWatch and the StandinServer.
 * Each test taps a row, turns the screen's wheels, switches and buttons, and then checks three
 * things: what the server stores (read through its own API), the hex payload the watch received
 * under each command key, and what was kept in TXShareFileUtil preferences. pair() sets main and
 * watch, which open() and the assertions rely on, so it comes first in every test that uses them.
 * The @After step destroys the main screen and drops bus subscribers so a later test gets no stray
 * answers. A shadow gives SmsManager a SIM subscription for the SOS test.
 */
package com.lanrenor.sport.jobs;

import static com.lanrenor.sport.AppFixture.follow;
import static com.lanrenor.sport.AppFixture.nextStarted;
import static com.lanrenor.sport.AppFixture.postNotification;
import static com.lanrenor.sport.AppFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.joanzapata.pdfview.PDFView;
import com.lanrenor.sport.AppFixture;
import com.lanrenor.sport.Constants;
import com.lanrenor.sport.R;
import com.lanrenor.sport.activity.AppInfoListActivity;
import com.lanrenor.sport.activity.BlankSettingsActivity;
import com.lanrenor.sport.activity.ClockCreateActivity;
import com.lanrenor.sport.activity.ClockSettingActivity;
import com.lanrenor.sport.activity.DataHeartDaysActivity;
import com.lanrenor.sport.activity.DataSleepDaysActivity;
import com.lanrenor.sport.activity.DisturbanceTimeActivity;
import com.lanrenor.sport.activity.HeartAlarmActivity;
import com.lanrenor.sport.activity.HeartTestActivity;
import com.lanrenor.sport.activity.HeartRemindActivity;
import com.lanrenor.sport.activity.MainActivity;
import com.lanrenor.sport.activity.PointeralibrationActivity;
import com.lanrenor.sport.activity.Pointeralibration211Activity;
import com.lanrenor.sport.activity.Pointeralibration211sActivity;
import com.lanrenor.sport.activity.SOSSettingsActivity;
import com.lanrenor.sport.activity.SedentarySettingActivity;
import com.lanrenor.sport.activity.SleepTimesSettingActivity;
import com.lanrenor.sport.activity.SplashPageActivity;
import com.lanrenor.sport.activity.StepsTagSettingActivity;
import com.lanrenor.sport.activity.sport.SportTargetActivity;
import com.lanrenor.sport.standin.server.StandinServer;
import com.lanrenor.sport.standin.watch.StandinWatch;
import com.lanrenor.sport.standin.watch.WatchState;
import com.lanrenor.sport.utils.StringUtils;
import com.lanrenor.sport.view.loopview.LoopView;
import com.tincent.android.utils.TXShareFileUtil;
import com.zcw.togglebutton.ToggleButton;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Calendar;
import java.util.Scanner;

/** The watch's settings screens, opened from the device page with the stand-in watch paired and connected. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WatchSettingsJobTest.ShadowSimSmsManager.class)
public class WatchSettingsJobTest {
    /**
     * The login phone, also used as user_code when reading the server back.
     */
    private static final String PHONE = "13800000012";
    /**
     * One server for the whole class, started before any test.
     */
    private static StandinServer server;
    private ActivityController<MainActivity> mainController;
    private MainActivity main;
    private StandinWatch watch;

    @BeforeClass
    public static void startServer() {
        server = AppFixture.server();
    }

    /** A logged-in user with the stand-in watch paired, connected and synced, on the main screen. */
    private void pair(WatchState state) {
        mainController = AppFixture.pairedWatch(PHONE, "abc123", state);
        main = mainController.get();
        watch = StandinWatch.get();
        // These models get the server's heart, sit-too-long and alarm settings (D3, A9, A8) within
        // 6 s of connecting, so a setting a test sends before the last of them can be overwritten:
        // the tests start after it.
        if (state.version.matches(".*(202|203|206|211)\\..*")) {
            // The version pattern picks the models that get these pushes; waiting for "a8", the
            // last of them, keeps a test's own setting from being overwritten.
            waitFor(() -> watch.state.received.containsKey("a8"));
        }
    }

    /** The bus outlives a test's application: screens left open would answer the next test's events. */
    @After
    public void dropSubscribers() throws Exception {
        if (mainController != null) {
            // Destroying the screen first stops it answering bus events before the subscribers are
            // dropped.
            mainController.pause().stop().destroy();
        }
        AppFixture.dropSubscribers();
    }

    /** Taps a row of the device page and builds the screen it starts. */
    private <T extends Activity> T open(int row, Class<T> screen) {
        main.findViewById(row).performClick();
        // The intent the click started; the assertion catches a row that opens the wrong screen.
        Intent next = nextStarted(main);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // setup() takes the new screen through create, start and resume, so its views and loading
        // are live when it is returned.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** What the server holds, read through its own API. */
    private static String serverGet(String path) throws Exception {
        // The path is joined with the test user's code, for example "alarm/list" reads that user's
        // alarms.
        URL url = new URL("http://127.0.0.1:" + server.getPort() + "/api/" + path + "?user_code=" + PHONE);
        try (InputStream in = url.openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }

    private static String toast() {
        // Only the latest toast is visible, so each check must follow the action that showed it.
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(Activity a, int id) {
        return a.getString(id);
    }

    @Test
    public void alarmsAreCreatedEditedSyncedAndDeleted() throws Exception {
        pair(new WatchState());
        ClockSettingActivity list = open(R.id.lltClockAlarm, ClockSettingActivity.class);
        ListView lv = list.findViewById(R.id.lvClock);
        list.findViewById(R.id.btnRight).performClick();
        ClockCreateActivity create = follow(list, ClockCreateActivity.class);
        // no weekday ticked: refused before any request
        create.findViewById(R.id.btnAdd).performClick();
        // With no day ticked, the screen shows the txt_160 toast and stays open, having sent
        // nothing.
        assertEquals(text(create, R.string.lanrenor_txt_160), toast());
        assertFalse(create.isFinishing());
        ((LoopView) create.findViewById(R.id.lpHour)).scrollBy(-5);
        ((LoopView) create.findViewById(R.id.lpMinute)).scrollBy(30);
        ((CheckBox) create.findViewById(R.id.cboxYi)).setChecked(true);
        ((CheckBox) create.findViewById(R.id.cboxWu)).setChecked(true);
        // After the hour wheel moves 5 back and the minute wheel 30 on, the server holds 07:30
        // with the cycle "1000100" for the two ticked boxes.
        create.findViewById(R.id.btnAdd).performClick();
        // Both conditions matter: the editor closing, and the list having reloaded its one row
        // from the server.
        waitFor(() -> create.isFinishing() && lv.getAdapter().getCount() == 1);
        assertTrue(serverGet("alarm/list").contains("\"alam_hour\":\"07\",\"alam_minutes\":\"30\",\"alam_cycle\":\"1000100\""));
        // Idling the looper lets the list lay out its rows before getChildAt reads them.
        shadowOf(list.getMainLooper()).idle();
        TextView time = lv.getChildAt(0).findViewById(R.id.txtTime);
        assertEquals("07 : 30", time.getText().toString());

        // edit: the row opens the editor with the alarm, one hour later is saved
        shadowOf(lv).performItemClick(0);
        ClockCreateActivity edit = follow(list, ClockCreateActivity.class);
        // The editor opens with the saved alarm's days already ticked.
        assertTrue(((CheckBox) edit.findViewById(R.id.cboxWu)).isChecked());
        ((LoopView) edit.findViewById(R.id.lpHour)).scrollBy(1);
        // One step up on the hour wheel turns 07 into 08; the minutes stay at 30.
        edit.findViewById(R.id.btnAdd).performClick();
        waitFor(() -> edit.isFinishing() && serverGet("alarm/list").contains("\"alam_hour\":\"08\""));
        waitFor(() -> "08 : 30".equals(((TextView) lv.getChildAt(0).findViewById(R.id.txtTime)).getText().toString()));

        // the row's switch lies within the row on the 320-px screen; a tap turns the alarm off
        ToggleButton on = lv.getChildAt(0).findViewById(R.id.sbtnNotify);
        assertTrue(on.isToggleOn());
        // A positive width whose right edge falls inside the parent shows that the switch is laid
        // out within the row, not pushed off it.
        assertTrue(on.getWidth() > 0 && on.getRight() <= ((View) on.getParent()).getWidth());
        // A real touch through the view's event handling, not performClick.
        tap(on);
        waitFor(() -> serverGet("alarm/list").contains("\"alam_active\":\"0\""));

        // sync: five slots to the watch, the first one this alarm (off, 08:30, Mon+Fri)
        waitFor(() -> !((ToggleButton) lv.getChildAt(0).findViewById(R.id.sbtnNotify)).isToggleOn());
        // On the list screen, btnAdd sends the alarms to the watch and then closes the screen.
        list.findViewById(R.id.btnAdd).performClick();
        waitFor(list::isFinishing);
        assertEquals(text(list, R.string.lanrenor_txt_96), toast());
        // The a8 payload is five slots of eight hex digits. The first is 00 for off, 08 for the
        // hour, 1e = 30 for the minutes and 11 for its days; the four unused slots are all zeros.
        assertEquals("00081e11" + "00000000000000000000000000000000", watch.state.received.get("a8"));

        // swipe delete: the row's menu button removes it on the server and from the list
        ViewGroup row = (ViewGroup) lv.getChildAt(0);
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
        // The menu button sits in the row's second child and removes the alarm from both the
        // server and the list.
        waitFor(() -> lv.getAdapter().getCount() == 0);
        assertFalse(serverGet("alarm/list").contains("alam_id"));
    }

    @Test
    public void sitTooLongReminderGoesToTheServerThenTheWatch() throws Exception {
        pair(new WatchState());
        SedentarySettingActivity screen = open(R.id.lltSedentaryReminder, SedentarySettingActivity.class);
        // Waits for the server's settings to load, which shows the default 09:00 to 18:00 window.
        waitFor(() -> "09:00  -  18:00".equals(textOf(screen, R.id.txtTime)));
        screen.findViewById(R.id.sbtnNotify).performClick();
        ((LoopView) screen.findViewById(R.id.lpEndHour)).scrollBy(2);
        ((LoopView) screen.findViewById(R.id.lpIntervalMinute)).scrollBy(1);
        // Two steps on the end-hour wheel move 18 to 20.
        assertEquals("09:00  -  20:00", textOf(screen, R.id.txtTime));
        screen.findViewById(R.id.btnAdd).performClick();
        waitFor(screen::isFinishing);
        assertEquals(text(screen, R.string.lanrenor_txt_96), toast());
        // One interval step gives 90 minutes. In the a9 payload below, 01 is on, then 09 00, 0x14
        // = 20 00, and 0x005a = 90.
        assertTrue(serverGet("setting/sedentary").contains(
                "\"sign\":\"1\",\"interval\":\"90\",\"start_hour\":\"09\",\"start_minutes\":\"00\",\"end_hour\":\"20\""));
        // on, 09:00 to 20:00, every 90 minutes
        assertEquals("01090014005a", watch.state.received.get("a9"));
    }

    @Test
    public void heartMonitoringGoesToTheServerThenTheWatch() throws Exception {
        pair(new WatchState());
        HeartRemindActivity screen = open(R.id.lltHeartsSetting, HeartRemindActivity.class);
        // Waits for the loaded settings, the whole day from 00:00 to 23:59.
        waitFor(() -> "00:00  -  23:59".equals(textOf(screen, R.id.txtTime)));
        screen.findViewById(R.id.sbtnHeartRemind).performClick();
        ((LoopView) screen.findViewById(R.id.lpIntervalMinute)).scrollBy(2);
        // Two steps on the interval wheel give 30 minutes.
        assertEquals("30", textOf(screen, R.id.txtInterval));

        // the alarm limits screen: wheels and a switch, kept on the screen only
        screen.findViewById(R.id.lltHeartAlarm).performClick();
        HeartAlarmActivity limits = follow(screen, HeartAlarmActivity.class);
        ((LoopView) limits.findViewById(R.id.lpHeartHight)).scrollBy(1);
        // One step on the high-limit wheel gives 110.
        assertEquals("110", textOf(limits, R.id.txtHeartHight));
        limits.findViewById(R.id.btnBack).performClick();
        // Going back only closes the limits screen; the payloads checked below carry just the
        // switch and the interval.
        assertTrue(limits.isFinishing());

        screen.findViewById(R.id.btnAdd).performClick();
        waitFor(screen::isFinishing);
        assertEquals(text(screen, R.string.lanrenor_txt_96), toast());
        assertTrue(serverGet("setting/heart").contains("\"sign\":\"1\",\"interval\":\"30\""));
        // In the d3 payload, 01 is on and 1e = 30 minutes.
        assertEquals("011e", watch.state.received.get("d3"));
    }

    @Test
    public void liveHeartRateStartsShowsAndStops() {
        // the monitor button shows for the 205 model only
        WatchState state = new WatchState();
        state.version = "0205.04.06";
        state.liveHeartRate = 88;
        pair(state);
        ListView home = null;
        ViewGroup ptr = main.findViewById(R.id.pullToRefreshListView);
        // The ListView is found by type among the pull-to-refresh wrapper's children; if there
        // were several, the last one would win.
        for (int i = 0; i < ptr.getChildCount(); i++) {
            if (ptr.getChildAt(i) instanceof ListView) {
                home = (ListView) ptr.getChildAt(i);
            }
        }
        // The third home row opens the heart-rate days screen.
        shadowOf(home).performItemClick(2);
        Activity days = follow(main, DataHeartDaysActivity.class);
        days.findViewById(R.id.btnMonitorHeart).performClick();
        HeartTestActivity test = follow(days, HeartTestActivity.class);
        // Before monitoring starts, the value shows the txt_131 placeholder.
        assertEquals(text(test, R.string.lanrenor_txt_131), textOf(test, R.id.txtHeartValue));
        test.findViewById(R.id.btnStart).performClick();
        waitFor(() -> "88".equals(textOf(test, R.id.txtHeartValue)));
        // Starting turns the watch's live heart-rate stream on; stopping turns it off and restores
        // the placeholder.
        assertTrue(watch.state.liveHeartOn);
        test.findViewById(R.id.btnStop).performClick();
        waitFor(() -> text(test, R.string.lanrenor_txt_131).equals(textOf(test, R.id.txtHeartValue)));
        assertFalse(watch.state.liveHeartOn);
    }

    @Test
    public void stepGoalGoesToTheServerThenTheWatch() throws Exception {
        pair(new WatchState());
        StepsTagSettingActivity screen = open(R.id.lltStepsTag, StepsTagSettingActivity.class);
        // the server's plan (10000) is on the wheel; two steps of 500 up
        ((LoopView) screen.findViewById(R.id.lvTag)).scrollBy(2);
        screen.findViewById(R.id.btnAdd).performClick();
        waitFor(screen::isFinishing);
        assertEquals(text(screen, R.string.lanrenor_txt_96), toast());
        // The wheel starts at 10000 and moves two steps of 500: 10000 + 2 × 500 = 11000.
        assertTrue(serverGet("user/info").contains("\"plan\":\"11000\""));
        // sex, age, height, weight, stride, mode, then the goal in three bytes: 0x002af8 = 11000
        // then the language and the wrist-raise light, on as the device tab shows it
        assertTrue(watch.state.received.get("a6").endsWith("03002af80001"));
        // The goal is also kept on the phone under BUSHU_TAG.
        assertEquals("11000", TXShareFileUtil.getInstance().getString("BUSHU_TAG", ""));
    }

    @Test
    public void stepGoalStaysWhenTheScreenIsLeftUnchanged() {
        pair(new WatchState());
        StepsTagSettingActivity screen = open(R.id.lltStepsTag, StepsTagSettingActivity.class);
        screen.findViewById(R.id.btnBack).performClick();
        // Leaving by back with no change keeps the server's 10000 in BUSHU_TAG.
        assertEquals("10000", TXShareFileUtil.getInstance().getString("BUSHU_TAG", ""));
    }

    @Test
    public void aProfileWithoutHeightGetsTheDefaultStride() {
        pair(new WatchState());
        // A profile with a null height and plan makes the screen fall back to its defaults.
        TXShareFileUtil.getInstance().putString("USER_INFO", "{\"data\":{\"tall\":null,\"plan\":null}}");
        StepsTagSettingActivity screen = open(R.id.lltStepsTag, StepsTagSettingActivity.class);
        // a 170 cm height's stride, 60.5 cm: 15000 steps, then 16000
        assertEquals(StringUtils.stringToUnits(screen, 15000 * 60.5 / 100).toString(), textOf(screen, R.id.txtM));
        ((LoopView) screen.findViewById(R.id.lvTag)).scrollBy(2);
        // With no plan, the wheel starts at 15000, and two steps add 1000. The distance label
        // moves from 15000 × 0.605 = 9075 m to 16000 × 0.605 = 9680 m, shown in the user's units.
        assertEquals(StringUtils.stringToUnits(screen, 16000 * 60.5 / 100).toString(), textOf(screen, R.id.txtM));
    }

    @Test
    public void sportGoalIsKeptForTheSportType() {
        // as the sport page's walking tab starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SportTargetActivity.class);
        // The txt_309 sport type is the one the walking tab passes, which decides the key the goal
        // is kept under.
        intent.putExtra("mSportType", RuntimeEnvironment.getApplication().getString(R.string.lanrenor_txt_309));
        SportTargetActivity screen = Robolectric.buildActivity(SportTargetActivity.class, intent).setup().get();
        assertEquals("5.0", textOf(screen, R.id.txtValue));
        ((LoopView) screen.findViewById(R.id.lvTarget)).scrollBy(3);
        // Each wheel step adds 1.0, so three steps turn 5.0 into 8.0.
        assertEquals("8.0", textOf(screen, R.id.txtValue));
        screen.findViewById(R.id.btnConfirm).performClick();
        assertTrue(screen.isFinishing());
        assertEquals("8.0", TXShareFileUtil.getInstance().getString("KEY_SPORT_WALK_DISTANCE", ""));
        // Only the walking key changes; the running key stays unset.
        assertEquals("", TXShareFileUtil.getInstance().getString("KEY_SPORT_RUN_DISTANCE", ""));
    }

    @Test
    public void doNotDisturbHoldsBackTheRelayedMessages() throws Exception {
        pair(new WatchState());
        // The message relay must be on, or nothing would be sent whether the window holds it back
        // or not.
        TXShareFileUtil.getInstance().putBoolean("MSG_REMIND_STATUS", true);
        // a window from an hour ago to an hour ahead, switched on
        DisturbanceTimeActivity screen = open(R.id.lltDisturbanceTime, DisturbanceTimeActivity.class);
        // The screen opens on the default 22:00 to 08:00 window.
        assertEquals("22:00  -  08:00", textOf(screen, R.id.txtTime));
        Calendar now = Calendar.getInstance();
        LoopView startHour = screen.findViewById(R.id.lpStartHour);
        // Scrolling by the difference lands the wheel on the hour before now, since the wheel's
        // selected index is compared directly with the hour.
        startHour.scrollBy(now.get(Calendar.HOUR_OF_DAY) - 1 - startHour.getSelectedItem());
        LoopView endHour = screen.findViewById(R.id.lpEndHour);
        endHour.scrollBy(now.get(Calendar.HOUR_OF_DAY) + 1 - endHour.getSelectedItem());
        screen.findViewById(R.id.sbtnNotify).performClick();
        screen.findViewById(R.id.btnAdd).performClick();
        assertTrue(screen.isFinishing());
        postNotification("com.whatsapp", "Bob", "quiet");
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // After 5 s of looper time, the message posted inside the window has not reached the
        // watch.
        assertTrue(watch.state.alerts.isEmpty());

        // the window moved to start in an hour: the next message reaches the watch
        DisturbanceTimeActivity again = open(R.id.lltDisturbanceTime, DisturbanceTimeActivity.class);
        ((LoopView) again.findViewById(R.id.lpEndHour)).scrollBy(1);
        ((LoopView) again.findViewById(R.id.lpStartHour)).scrollBy(2);
        // The end moves to two hours ahead and the start to one hour ahead, so now falls outside
        // the window and the next message goes through.
        again.findViewById(R.id.btnAdd).performClick();
        postNotification("com.whatsapp", "Bob", "loud");
        waitFor(() -> !watch.state.alerts.isEmpty());
        // The alert carries the sender's name between pipes.
        assertTrue(watch.state.alerts.get(0).contains("|Bob|"));
    }

    /** A phone with a SIM: Robolectric's SmsManager has no subscription to split a text for. */
    @Implements(SmsManager.class)
    public static class ShadowSimSmsManager extends ShadowSmsManager {
        @Implementation
        protected int getSubscriptionId() {
            // Any non-default subscription id lets the shadow split and send the text.
            return 1;
        }
    }

    @Test
    public void sosSendsTheMessageToTheContactSetHere() {
        // SEND_SMS is granted before pairing, so the SOS path has the permission when the watch
        // raises the alarm.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        pair(new WatchState());
        SOSSettingsActivity screen = open(R.id.lltSOSSetting, SOSSettingsActivity.class);
        screen.findViewById(R.id.sbtnSOS).performClick();
        ((EditText) screen.findViewById(R.id.edtSOSContact)).setText(" 13900000001 ");
        screen.findViewById(R.id.btnAdd).performClick();
        assertTrue(screen.isFinishing());
        // The watch raises SOS on its side, and the app answers by sending the text.
        watch.sos();
        ShadowSmsManager shadowSms = shadowOf(SmsManager.getDefault());
        waitFor(() -> shadowSms.getLastSentTextMessageParams() != null);
        ShadowSmsManager.TextSmsParams sms = shadowSms.getLastSentTextMessageParams();
        // The contact was typed with spaces around it; it is sent trimmed.
        assertEquals("13900000001", sms.getDestinationAddress());
        assertTrue(sms.getText().startsWith(text(main, R.string.msg_alarm_sos)));
    }

    @Test
    public void sleepFilterWindowIsKeptOnThePhone() {
        pair(new WatchState());
        ListView home = null;
        ViewGroup ptr = main.findViewById(R.id.pullToRefreshListView);
        for (int i = 0; i < ptr.getChildCount(); i++) {
            if (ptr.getChildAt(i) instanceof ListView) {
                home = (ListView) ptr.getChildAt(i);
            }
        }
        // The fourth home row opens the sleep days screen.
        shadowOf(home).performItemClick(3);
        Activity days = follow(main, DataSleepDaysActivity.class);
        days.findViewById(R.id.btnSleepSetting).performClick();
        SleepTimesSettingActivity screen = follow(days, SleepTimesSettingActivity.class);
        assertEquals("20:00  -  10:00", textOf(screen, R.id.txtTime));
        ((LoopView) screen.findViewById(R.id.lpStartHour)).scrollBy(2);
        ((LoopView) screen.findViewById(R.id.lpEndMinute)).scrollBy(30);
        // This switch starts on; the click turns the filter off, so "0" is kept.
        screen.findViewById(R.id.sbtnNotify).performClick();
        screen.findViewById(R.id.btnAdd).performClick();
        assertEquals("0", TXShareFileUtil.getInstance().getString("KEY_SLEEP_FILTER_SWITCH", ""));
        // Times are kept as minutes since midnight: the start hour moves 20 to 22, giving 22 × 60
        // = 1320, and the end 10:00 plus 30 minutes gives 630.
        assertEquals("1320", TXShareFileUtil.getInstance().getString("KEY_SLEEP_FILTER_TIME1", ""));
        assertEquals("630", TXShareFileUtil.getInstance().getString("KEY_SLEEP_FILTER_TIME2", ""));
    }

    @Test
    public void appInfoListShowsItsDocument() {
        SplashPageActivity splash = Robolectric.buildActivity(SplashPageActivity.class).setup().get();
        // The splash screen's txtPra3 link opens the document list.
        splash.findViewById(R.id.txtPra3).performClick();
        AppInfoListActivity list = follow(splash, AppInfoListActivity.class);
        assertEquals(text(list, R.string.lanrenor_txt_247_1), textOf(list, R.id.txtTitle));
        PDFView pdf = list.findViewById(R.id.pdfView_private_polivy);
        // The page count becomes positive once the document has loaded.
        waitFor(() -> pdf.getPageCount() > 0);
    }

    @Test
    public void whitelistGoesToTheWatchSlotBySlot() {
        // The app is installed before the screen is built, so the messages tab can list it.
        WhatsApp.install();
        pair(new WatchState());
        BlankSettingsActivity screen = open(R.id.lltWhitelistSetting, BlankSettingsActivity.class);
        ListView lv = screen.findViewById(R.id.lvWhitelist);
        // The contacts provider answers with one row: a number with spaces and a dash, and a
        // display name.
        AppFixture.oneRowProvider(ContactsContract.AUTHORITY, new String[]{"data1", "display_name"}, "138-0000 0099", "Alice Wong");
        // a contact picked, then the same number picked again: listed once
        for (int i = 0; i < 2; i++) {
            screen.findViewById(R.id.btnAdd).performClick();
            Intent pick = nextStarted(screen);
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            // Each pick returns the same contact URI, so the second pick repeats the first.
            shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                    new Intent().setData(Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "1")));
        }
        // The repeated pick is dropped, so the list keeps one row.
        assertEquals(1, lv.getAdapter().getCount());
        screen.findViewById(R.id.btnSave).performClick();
        // six call slots, each sent once the watch has answered the one before
        waitFor(() -> watch.state.whitelist.containsKey("1/6"));
        assertEquals("Alice Wong", watch.state.whitelist.get("1/1"));
        // Unused call slots are sent as "(off) ".
        assertEquals("(off) ", watch.state.whitelist.get("1/2"));

        // the messages tab lists the installed app, switched off; switched on and saved: eleven slots
        ((RadioButton) screen.findViewById(R.id.rbtnMessage)).setChecked(true);
        assertEquals(1, lv.getAdapter().getCount());
        // Building the row views lets getChildAt reach the row's switch.
        shadowOf(lv).populateItems();
        ToggleButton on = lv.getChildAt(0).findViewById(R.id.sbtnNotify);
        assertFalse(on.isToggleOn());
        on.performClick();
        screen.findViewById(R.id.btnSave).performClick();
        // The messages tab goes out as eleven slots, keyed "2/1" to "2/11".
        waitFor(() -> watch.state.whitelist.containsKey("2/11"));
        assertEquals("WhatsApp", watch.state.whitelist.get("2/1"));
        // The saved message list marks the app as active.
        assertTrue(TXShareFileUtil.getInstance().getString(Constants.KEY_SETTING_BLANK_MESSAGE, "")
                .contains("\"blank_active\":\"1\""));
    }

    /** A messaging app installed on the phone. */
    private static class WhatsApp {
        static void install() {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.whatsapp";
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            // nonLocalizedLabel gives the name shown in the list and sent to the watch.
            info.applicationInfo.nonLocalizedLabel = "WhatsApp";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    /** A finger put on a button and lifted again. */
    private static void tap(View button) {
        // A down at time 0 and an up 10 ms later at (1, 1), inside the view, make one short press.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void handsAreCalibratedStepByStep() {
        pair(new WatchState());
        PointeralibrationActivity screen = open(R.id.lltCalibrateWatchhands, PointeralibrationActivity.class);
        // Opening the screen puts the watch into calibration with "01000000".
        waitFor(() -> "01000000".equals(watch.state.received.get("a4")));
        // the hour hand one step clockwise, then done
        tap(screen.findViewById(R.id.btnShizhenRight));
        // One clockwise step on the hour hand sends "00020101".
        waitFor(() -> "00020101".equals(watch.state.received.get("a4")));
        screen.findViewById(R.id.btnNext).performClick();
        waitFor(screen::isFinishing);
        // Next sends "02020100" and closes the screen.
        waitFor(() -> "02020100".equals(watch.state.received.get("a4")));
    }

    /** The model 211 paired: its version holds "211.". */
    private void pair211() {
        WatchState state = new WatchState();
        // This version matches pair()'s "211." pattern, so pairing also waits for the settings
        // pushes.
        state.version = "0211.04.06";
        pair(state);
    }

    @Test
    public void handsOfThe211AreSetOnTheWheels() {
        pair211();
        Pointeralibration211sActivity screen = open(R.id.lltCalibrateWatchhands, Pointeralibration211sActivity.class);
        // the watch enters hand setting about a second after the screen opens; OK waits for its answer
        View ok = screen.findViewById(R.id.btnOk);
        // OK is enabled only once the watch has answered the "01000000" that starts hand setting.
        waitFor(() -> "01000000".equals(watch.state.received.get("b2")) && ok.isEnabled());
        LoopView hour = screen.findViewById(R.id.lpHour);
        // Hour item 9 is sent as 0x0a = 10, so the hour wheel's index runs one below the hour it
        // shows.
        hour.scrollBy(9 - hour.getSelectedItem());
        LoopView minute = screen.findViewById(R.id.lpMinute);
        minute.scrollBy(20 - minute.getSelectedItem());
        LoopView second = screen.findViewById(R.id.lpSecond);
        second.scrollBy(30 - second.getSelectedItem());
        ok.performClick();
        // set to 10:20:30; the watch's answer closes the screen
        waitFor(screen::isFinishing);
        // 02, then 0x0a = 10, 0x14 = 20 and 0x1e = 30 for the hands.
        assertEquals("020a141e", watch.state.received.get("b2"));
    }

    @Test
    public void handsOfThe211AreSetStepByStep() {
        pair211();
        // nothing in the app starts this screen: opened as the settings row would
        Pointeralibration211Activity screen = Robolectric.buildActivity(Pointeralibration211Activity.class).setup().get();
        // As on the wheel screen, OK waits for the watch's answer to "01000000".
        View ok = screen.findViewById(R.id.btnOk);
        waitFor(() -> "01000000".equals(watch.state.received.get("b2")) && ok.isEnabled());
        // the hour hand one step back from 12 (wraps to step 59: 11 o'clock), the minute hand
        // three forward, the second hand two back
        tap(screen.findViewById(R.id.btnShizhenLeft));
        ((RadioButton) screen.findViewById(R.id.rbtnMinute)).setChecked(true);
        // With the minute radio checked, the taps move the minute hand: three forward from 0 gives
        // 3.
        for (int i = 0; i < 3; i++) {
            tap(screen.findViewById(R.id.btnShizhenRight));
        }
        ((RadioButton) screen.findViewById(R.id.rbtnSecond)).setChecked(true);
        tap(screen.findViewById(R.id.btnShizhenLeft));
        tap(screen.findViewById(R.id.btnShizhenLeft));
        ok.performClick();
        waitFor(() -> text(screen, R.string.lanrenor_txt_96).equals(toast()));
        // 0x0b = 11 for the hour, 03 minutes, and 0x3a = 58 seconds, two back from 0.
        assertEquals("020b033a", watch.state.received.get("b2"));
        // The hour hand's position is kept in steps: one back from 0 wraps to 59.
        assertEquals("59", TXShareFileUtil.getInstance().getString("pointer_211_hour", ""));
    }

    private static String textOf(Activity a, int id) {
        // Reads a TextView's current text by id from the given screen.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
