/*
 * Drives the about screen, which is opened from the main screen's about-and-help row, and the
 * screens it leads to, all through Robolectric. It covers the version shown and the app download,
 * language switching and its effect on the FAQ page and the bundled PDFs, a model manual download,
 * a firmware update sent to StandinWatch, the self-check, feedback, the permission list and the
 * Bluetooth wizard's settings step. All tests share one StandinServer taken once from AppFixture,
 * and each test logs in with its own account number. Robolectric only queues the services the app
 * starts, so runService runs the latest matching one. waitFor and waitLong hold a test until a
 * condition becomes true.
 */
package com.lanrenor.sport.jobs;

import static com.lanrenor.sport.AppFixture.follow;
import static com.lanrenor.sport.AppFixture.nextStarted;
import static com.lanrenor.sport.AppFixture.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrenor.sport.AppFixture;
import com.lanrenor.sport.Constants;
import com.lanrenor.sport.DfuService;
import com.lanrenor.sport.LanrenorApplication;
import com.lanrenor.sport.R;
import com.joanzapata.pdfview.PDFView;
import com.lanrenor.sport.activity.AboutActivity;
import com.lanrenor.sport.activity.CheckErrorActivity;
import com.lanrenor.sport.activity.FeedBackActivity;
import com.lanrenor.sport.activity.FrequentlyQuestionActivity;
import com.lanrenor.sport.activity.PrivatePolicyActivity;
import com.lanrenor.sport.activity.SoftwareLicenseActivity;
import com.lanrenor.sport.activity.MainActivity;
import com.lanrenor.sport.activity.PdfActivity;
import com.lanrenor.sport.activity.PermissionActivity;
import com.lanrenor.sport.activity.UpdateAppActivity;
import com.lanrenor.sport.activity.UpdateWatchActivity;
import com.lanrenor.sport.activity.WatchInstructionActivity;
import com.lanrenor.sport.activity.scancheck.BluetoothPermissionActivity;
import com.lanrenor.sport.activity.scancheck.BluetoothSettingActivity;
import com.lanrenor.sport.fragment.MyDeviceFragment;
import com.lanrenor.sport.standin.server.StandinServer;
import com.lanrenor.sport.standin.watch.StandinWatch;
import com.lanrenor.sport.standin.watch.WatchState;
import com.lanrenor.sport.utils.DownloadService;
import com.lanrenor.sport.utils.NeNotificationService;
import com.lanrenor.sport.utils.NotificationListener;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** The about screen (from the "me" page) and what it opens: versions, updates, language, documents, self-check. */
@RunWith(RobolectricTestRunner.class)
public class AboutJobTest {
    /**
     * Set once for the class; tests tell it which versions and packages to offer before opening
     * the screens that ask for them.
     */
    private static StandinServer server;

    @BeforeClass
    public static void startServer() {
        server = AppFixture.server();
    }

    /** The bus outlives a test's application: screens left open would answer the next test's events. */
    @After
    public void dropSubscribers() throws Exception {
        // JUnit runs this after every test, including failed ones, so a failing test's screens are
        // also dropped before the next test starts.
        AppFixture.dropSubscribers();
    }

    /** The about screen as the "me" page opens it. */
    private static AboutActivity about(Activity main) {
        // The click makes the main screen start the about screen, and follow hands back that
        // started screen as a running AboutActivity.
        main.findViewById(R.id.lltAboutAndHelp).performClick();
        return follow(main, AboutActivity.class);
    }

    /** The system runs the service the app started last. */
    private static <T extends Service> void runService(Class<T> service) {
        // Reads the whole queue of started services, not just its head, so later calls find it
        // empty. Among the matches the last one wins: if DownloadService was started twice, the
        // second intent is the one run.
        Intent last = null;
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (service.getName().equals(started.getComponent().getClassName())) {
                last = started;
            }
        }
        // Fails the test outright when the app never started the service, rather than building it
        // with no intent.
        assertTrue(last != null);
        // create() then startCommand(0, 1) delivers the intent once, with no flags and start id 1,
        // as the system would when it runs the service.
        Robolectric.buildService(service, last).create().startCommand(0, 1);
    }

    /** Waits for steps that take the watch or the DFU library several seconds (30 s at most). */
    private static void waitLong(Callable<Boolean> condition) throws Exception {
        // Runs up to two rounds of waitFor and swallows the AssertionError it throws on timeout,
        // then makes one last call whose failure does fail the test. That gives three waitFor
        // periods in all, and the loop stops early once the condition holds.
        for (int i = 0; i < 2 && !condition.call(); i++) {
            try {
                waitFor(condition);
            } catch (AssertionError stillRunning) {
                // keep the looper going
            }
        }
        // Returns at once when the loop ended because the condition held; otherwise this third
        // wait decides the outcome.
        waitFor(condition);
    }

    @Test
    public void showsTheVersionAndDownloadsANewerApp() throws Exception {
        // Only the first byte is set, so the byte comparison below would catch a file of zeros of
        // the same length.
        byte[] apk = new byte[50000];
        apk[0] = 'P';
        // The server offers 1.0.1, which is newer than the V1.0.0 the screen shows, together with
        // the package bytes to serve.
        server.setVersion(1, "LanrenorC+", "1.0.1", true, apk);
        MainActivity main = AppFixture.loggedInMain("13800000151", "abc123");
        AboutActivity about = about(main);
        assertEquals("V1.0.0", ((TextView) about.findViewById(R.id.txtVersion)).getText().toString());
        View update = about.findViewById(R.id.txtUpdate);
        // The update link appears only after the version check has answered, so the test waits for
        // it instead of clicking at once.
        waitFor(update::isShown);

        update.performClick();
        UpdateAppActivity download = follow(about, UpdateAppActivity.class);
        // The download screen starts DownloadService, and the bytes are fetched only when that
        // service is run here.
        runService(DownloadService.class);
        TextView title = download.findViewById(R.id.txtTitle_);
        // The title text changes to this string once the download has finished, and the assertions
        // after it depend on that.
        waitFor(() -> download.getString(R.string.lanrenor_txt_98).contentEquals(title.getText()));
        assertEquals(100, ((ProgressBar) download.findViewById(R.id.progressData)).getProgress());
        // The saved file under Constants.UPATE_DIR must match the served package byte for byte,
        // all 50000 bytes.
        assertArrayEquals(apk, Files.readAllBytes(new File(Constants.UPATE_DIR, "lanrenor.apk").toPath()));
        // the system installer gets the downloaded package
        Intent install = nextStarted(download);
        // The next started activity is the installer request, typed with the Android package MIME
        // type.
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent's data is a content URI; querying it through the resolver gives the
        // OpenableColumns name and size, which must be lanrenor.apk and 50000.
        try (Cursor file = download.getContentResolver().query(install.getData(), null, null, null, null)) {
            file.moveToFirst();
            assertEquals("lanrenor.apk", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(apk.length, file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    /** The about screen's language menu: the item's choice. */
    private static void pickLanguage(AboutActivity about, int item) {
        // The click opens a popup menu. Robolectric keeps the latest one, and its item listener is
        // called directly instead of through a touch. The toast afterwards confirms the language
        // change.
        about.findViewById(R.id.txtLanguage).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        assertEquals(about.getString(R.string.lanrenor_txt_259), ShadowToast.getTextOfLatestToast());
    }

    private static String faqPage(AboutActivity about) {
        // Returns the URL the FAQ screen's WebView loaded last; its suffix shows which language
        // was used.
        about.findViewById(R.id.txtFrequentlyQuestion).performClick();
        FrequentlyQuestionActivity faq = follow(about, FrequentlyQuestionActivity.class);
        return shadowOf((WebView) faq.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void theLanguagePickedIsFollowedByTheFaqAndTheDocuments() {
        AboutActivity about = about(AppFixture.loggedInMain("13800000152", "abc123"));
        // With no language picked, the page loaded is the _en one; after Chinese is picked it
        // becomes the _zh one.
        assertEquals("http://app.faqhost.example:99/frequentlyquestion_en.html", faqPage(about));

        pickLanguage(about, R.id.language_chinese);
        assertEquals("http://app.faqhost.example:99/frequentlyquestion_zh.html", faqPage(about));

        // Japanese: the bundled licence and privacy policy of that language open, one page each
        pickLanguage(about, R.id.language_japenese);
        // Both document screens are opened from the about screen before either is checked, so both
        // PDFs load at the same time.
        about.findViewById(R.id.txtSoftwareLicense).performClick();
        SoftwareLicenseActivity licence = follow(about, SoftwareLicenseActivity.class);
        about.findViewById(R.id.txtPrivatePolicy).performClick();
        PrivatePolicyActivity policy = follow(about, PrivatePolicyActivity.class);
        // The licence screen's configuration carries the picked locale, so it reads the Japanese
        // resources.
        assertEquals("ja", licence.getResources().getConfiguration().locale.getLanguage());
        assertEquals("ソフトウェア使用許諾", ((TextView) licence.findViewById(R.id.txtTitle)).getText().toString());
        PDFView licenceView = licence.findViewById(R.id.pdfView_software_license);
        PDFView policyView = policy.findViewById(R.id.pdfView_private_polivy);
        // The PDFs render asynchronously, so the test waits until each bundled document reports
        // exactly one page.
        waitFor(() -> licenceView.getPageCount() == 1 && policyView.getPageCount() == 1);
    }

    @Test
    public void theChosenModelsManualIsDownloadedAndShown() throws Exception {
        AboutActivity about = about(AppFixture.loggedInMain("13800000153", "abc123"));
        about.findViewById(R.id.txtAbout).performClick();
        WatchInstructionActivity models = follow(about, WatchInstructionActivity.class);
        // Picks the BSW206 model row; the manual downloaded and shown must then be that model's.
        models.findViewById(R.id.txtBSW206).performClick();
        PdfActivity manual = follow(models, PdfActivity.class);
        // The PDF screen gets its file through DownloadService, which has to be run by hand.
        runService(DownloadService.class);
        // This screen uses a different PDFView library from the licence screens, hence the fully
        // qualified name.
        com.github.barteksc.pdfviewer.PDFView view = manual.findViewById(R.id.pdfView);
        waitFor(() -> view.getPageCount() == 1);
        // ISO-8859-1 maps every byte to one character, so the binary PDF becomes a string without
        // loss and can be searched for text.
        String file = new String(Files.readAllBytes(new File(Constants.UPATE_DIR, "watchfile_about.pdf").toPath()), "ISO-8859-1");
        // The file must start with the %PDF header and contain the model's file name as a
        // parenthesised PDF string.
        assertTrue(file.startsWith("%PDF") && file.contains("(BSW206-EN.pdf)"));
    }

    @Test
    public void newerFirmwareIsDownloadedAndSentToTheWatch() throws Exception {
        // pack is trimmed to exactly the bytes one read returned; for example, a 512-byte read
        // gives a 512-byte array.
        byte[] pack = new byte[700];
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("update_p.zip")) {
            pack = Arrays.copyOf(pack, in.read(pack));
        }
        // The server offers firmware 0202.04.07 for model BSW202.02, with the asset's bytes as the
        // package.
        server.setVersion(2, "BSW202.02", "0202.04.07", true, pack);
        // The controller is kept so the main screen can be paused and resumed after the update;
        // StandinWatch.get() returns the watch it paired with.
        ActivityController<MainActivity> controller = AppFixture.pairedWatch("13800000154", "abc123", new WatchState());
        MainActivity main = controller.get();
        StandinWatch watch = StandinWatch.get();
        AboutActivity about = about(main);
        View offer = about.findViewById(R.id.rltOfflineUpdate);
        // The offline-update row appears only once the newer firmware is known, so the test waits
        // before clicking its link.
        waitFor(offer::isShown);
        about.findViewById(R.id.txtOfflineUpdate).performClick();
        UpdateWatchActivity update = follow(about, UpdateWatchActivity.class);
        TextView button = update.findViewById(R.id.btnStartUpdate);
        // The first click starts the download; the same button, once it shows lanrenor_txt_1621,
        // starts the transfer on the second click.
        button.performClick();
        runService(DownloadService.class);
        waitFor(() -> update.getString(R.string.lanrenor_txt_1621).contentEquals(button.getText()));
        // The firmware saved under Constants.UPATE_DIR must equal the asset bytes that were
        // served.
        assertArrayEquals(pack, Files.readAllBytes(new File(Constants.UPATE_DIR, "update_p.zip").toPath()));

        // the watch takes the trigger, the app finds its bootloader and the library sends the package
        button.performClick();
        // The watch has to restart into its bootloader and the app has to record its address
        // before the DFU service can run, so the slower waitLong is used here.
        waitLong(() -> watch.getBootloader() != null && !LanrenorApplication.updateMacAddress.isEmpty());
        // The app has queued DfuService by now; running it sends the package to the watch's
        // bootloader.
        runService(DfuService.class);
        TextView title = update.findViewById(R.id.txtTitle_);
        // The title changes to lanrenor_txt_126 when the transfer ends; only then is the watch's
        // new version checked.
        waitLong(() -> update.getString(R.string.lanrenor_txt_126).contentEquals(title.getText()));
        assertEquals("0202.04.07", watch.state.version);

        // the watch, booted on it, is back and the app connects to it; on the main screen again it reads
        // the watch's version and the device tab shows it
        waitLong(watch::isConnected);
        // Pausing and resuming the main screen is what makes it read the reconnected watch's
        // version again.
        controller.pause().resume();
        // Reuses PairJobTest's fragment lookup to reach the device tab's version label.
        TextView version = PairJobTest.fragment(main, MyDeviceFragment.class).getView().findViewById(R.id.txtVersion);
        waitFor(() -> version.getText().toString().endsWith("0202.04.07"));
        // The app reconnects to the same address it paired with, not to the bootloader's.
        assertEquals(watch.state.address, LanrenorApplication.mDevice.getAddress());
    }

    @Test
    public void theSelfCheckRunsItsSevenStepsAndItsShortcutsOpenTheSettings() {
        MainActivity main = AppFixture.pairedWatch("13800000155", "abc123", new WatchState()).get();
        StandinWatch watch = StandinWatch.get();
        // the check's test call comes after the app's post-connect push (D3, A9, A8)
        waitFor(() -> watch.state.received.containsKey("a8"));
        ContentResolver resolver = main.getContentResolver();
        String pkg = main.getPackageName();
        // These secure settings mark the app's NotificationListener and NeNotificationService as
        // enabled, so the check's notification and accessibility steps can pass.
        Settings.Secure.putString(resolver, "enabled_notification_listeners", pkg + "/" + NotificationListener.class.getName());
        Settings.Secure.putInt(resolver, Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, pkg + "/" + NeNotificationService.class.getName());
        // Message reminders are turned on from the main screen before the check, since one of the
        // seven steps depends on them.
        main.findViewById(R.id.txtSwitchMessage).performClick(); // message reminders on
        AboutActivity about = about(main);
        about.findViewById(R.id.txtCheckError).performClick();
        CheckErrorActivity check = follow(about, CheckErrorActivity.class);

        // Each shortcut starts one system screen, and getNextStartedActivity removes it from the
        // queue, so each assertion sees only its own button's intent.
        check.findViewById(R.id.btnItem01).performClick();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(check).getNextStartedActivity().getAction());
        check.findViewById(R.id.btnItem03).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(check).getNextStartedActivity().getAction());
        check.findViewById(R.id.btnItem04).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(check).getNextStartedActivity().getAction());

        // The alert count before the run lets the test detect the new alert the check sends,
        // whatever alerts came before it.
        int alerts = watch.state.alerts.size();
        check.findViewById(R.id.btnStart).performClick();
        // Runs 45 seconds of main-looper time so every timed step of the check has its turn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        // rows and passed are paired by index: the row at index i must show the pass text
        // passed[i] in blue.
        int[] rows = {R.id.txtItem01, R.id.txtItem02, R.id.txtItem03, R.id.txtItem04, R.id.txtItem05, R.id.txtItem06, R.id.txtItem07};
        int[] passed = {R.string.test_item_02, R.string.test_item_04, R.string.test_item_06, R.string.test_item_08,
                R.string.test_item_10, R.string.test_item_12, R.string.test_item_13};
        for (int i = 0; i < rows.length; i++) {
            TextView row = check.findViewById(rows[i]);
            assertEquals(check.getString(passed[i]), row.getText().toString());
            assertEquals(Color.BLUE, row.getCurrentTextColor());
        }
        // The start button is enabled again once the run has finished.
        assertTrue(check.findViewById(R.id.btnStart).isEnabled());
        // the test call reached the watch, the test notification is shown
        waitFor(() -> watch.state.alerts.size() > alerts);
        NotificationManager notifications = (NotificationManager) check.getSystemService(Context.NOTIFICATION_SERVICE);
        // The check posts its test notification with id 1.
        assertTrue(shadowOf(notifications).getNotification(1) != null);
    }

    @Test
    public void feedbackGoesToAnAppTheUserPicksAndMissingPermissionsAreAskedFor() {
        AboutActivity about = about(AppFixture.loggedInMain("13800000156", "abc123"));
        about.findViewById(R.id.txtFeedback).performClick();
        FeedBackActivity feedback = follow(about, FeedBackActivity.class);
        // Sending empty feedback only shows the feedback_empty toast and starts nothing.
        feedback.findViewById(R.id.btnSend).performClick();
        assertEquals(feedback.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.editFeedback)).setText("The steps stop at midnight");
        feedback.findViewById(R.id.btnSend).performClick();
        // The started activity is a chooser, and the send intent the user picks an app for is
        // inside its EXTRA_INTENT.
        Intent send = shadowOf(feedback).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The app appends a blank line and the version shown on the about screen to the typed
        // text.
        assertEquals("The steps stop at midnight\n\nV1.0.0", send.getStringExtra(Intent.EXTRA_TEXT));

        about.findViewById(R.id.txtCheckPermission).performClick();
        PermissionActivity permissions = follow(about, PermissionActivity.class);
        ListView rows = permissions.findViewById(R.id.lvPermissions);
        // The list row at index 1 is the contacts permission, and it starts out denied.
        assertEquals(permissions.getString(R.string.permission_contacts) + ": " + permissions.getString(R.string.permission_denied),
                rows.getAdapter().getItem(1));
        permissions.findViewById(R.id.btnRequest).performClick();
        // The request must include READ_CONTACTS among the permissions it asks for.
        String[] asked = shadowOf(permissions).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.READ_CONTACTS));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // Grants the permissions in the shadow, then delivers the result by hand: new int[n] is
        // all zeros, and zero is PERMISSION_GRANTED. 3001 is the request code passed back.
        permissions.onRequestPermissionsResult(3001, asked, new int[asked.length]);
        assertEquals(permissions.getString(R.string.permission_contacts) + ": " + permissions.getString(R.string.permission_granted),
                rows.getAdapter().getItem(1));
        // Once everything is granted, the request button is disabled.
        assertFalse(permissions.findViewById(R.id.btnRequest).isEnabled());
    }

    @Test
    public void theWizardsSettingsStepShowsAndOpensNotificationAndAccessibilitySettings() {
        // The wizard is built on its own, the same way the scan flow would open it.
        BluetoothPermissionActivity wizard = Robolectric.buildActivity(BluetoothPermissionActivity.class).setup().get();
        wizard.findViewById(R.id.btnNextStep).performClick();
        Intent step = nextStarted(wizard);
        assertEquals(BluetoothSettingActivity.class.getName(), step.getComponent().getClassName());
        ActivityController<BluetoothSettingActivity> screen = Robolectric.buildActivity(BluetoothSettingActivity.class, step).setup();
        BluetoothSettingActivity settings = screen.get();
        // background() compares drawable resource ids: before the settings are switched on, button
        // 03 uses the heart selector.
        assertEquals(R.drawable.bg_pink_round_btn_selector_heart, background(settings, R.id.btnItem03));
        settings.findViewById(R.id.btnItem03).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
        settings.findViewById(R.id.btnItem04).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());

        // back from the system settings with both switched on
        String pkg = settings.getPackageName();
        Settings.Secure.putString(settings.getContentResolver(), "enabled_notification_listeners", pkg + "/" + NotificationListener.class.getName());
        Settings.Secure.putInt(settings.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(settings.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, pkg + "/" + NeNotificationService.class.getName());
        // Pausing and resuming makes the screen read the secure settings again, which changes both
        // buttons to the sleep selector.
        screen.pause().resume();
        assertEquals(R.drawable.bg_pink_round_btn_selector_sleep, background(settings, R.id.btnItem03));
        assertEquals(R.drawable.bg_pink_round_btn_selector_sleep, background(settings, R.id.btnItem04));
        View next = settings.findViewById(R.id.btnNextStep);
        // The next-step button appears only after both settings are on, and clicking it finishes
        // the screen.
        waitFor(next::isShown);
        next.performClick();
        assertTrue(settings.isFinishing());
    }

    private static int background(Activity screen, int id) {
        // Robolectric's shadow records which resource id the background drawable was created from,
        // which is what the asserts compare.
        return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
    }
}
