package com.lanrenor.sport.jobs;

import static com.lanrenor.sport.AppFixture.nextStarted;
import static com.lanrenor.sport.AppFixture.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrenor.sport.AppFixture;
import com.lanrenor.sport.Constants;
import com.lanrenor.sport.R;
import com.joanzapata.pdfview.PDFView;
import com.lanrenor.sport.activity.AboutActivity;
import com.lanrenor.sport.activity.FrequentlyQuestionActivity;
import com.lanrenor.sport.activity.PrivatePolicyActivity;
import com.lanrenor.sport.activity.SoftwareLicenseActivity;
import com.lanrenor.sport.activity.MainActivity;
import com.lanrenor.sport.activity.PdfActivity;
import com.lanrenor.sport.activity.UpdateAppActivity;
import com.lanrenor.sport.activity.WatchInstructionActivity;
import com.lanrenor.sport.standin.server.StandinServer;
import com.lanrenor.sport.utils.DownloadService;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** The about screen (from the "me" page) and what it opens: versions, updates, language, documents, self-check. */
@RunWith(RobolectricTestRunner.class)
public class AboutJobTest {
    private static StandinServer server;

    @BeforeClass
    public static void startServer() {
        server = AppFixture.server();
    }

    /** The bus outlives a test's application: screens left open would answer the next test's events. */
    @After
    public void dropSubscribers() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** The about screen as the "me" page opens it. */
    private static AboutActivity about(Activity main) {
        main.findViewById(R.id.lltAboutAndHelp).performClick();
        return follow(main, AboutActivity.class);
    }

    private static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = nextStarted(from);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** The system runs the service the app started last. */
    private static <T extends Service> void runService(Class<T> service) {
        Intent last = null;
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (service.getName().equals(started.getComponent().getClassName())) {
                last = started;
            }
        }
        assertTrue(last != null);
        Robolectric.buildService(service, last).create().startCommand(0, 1);
    }

    @Test
    public void showsTheVersionAndDownloadsANewerApp() throws Exception {
        byte[] apk = new byte[50000];
        apk[0] = 'P';
        server.setVersion(1, "LanrenorC+", "1.0.1", true, apk);
        AppFixture.logIn("13800000151", "abc123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AboutActivity about = about(main);
        assertEquals("V1.0.0", ((TextView) about.findViewById(R.id.txtVersion)).getText().toString());
        View update = about.findViewById(R.id.txtUpdate);
        waitFor(update::isShown);

        update.performClick();
        UpdateAppActivity download = follow(about, UpdateAppActivity.class);
        runService(DownloadService.class);
        TextView title = download.findViewById(R.id.txtTitle_);
        waitFor(() -> download.getString(R.string.lanrenor_txt_98).contentEquals(title.getText()));
        assertEquals(100, ((ProgressBar) download.findViewById(R.id.progressData)).getProgress());
        assertArrayEquals(apk, Files.readAllBytes(new File(Constants.UPATE_DIR, "lanrenor.apk").toPath()));
    }

    /** The about screen's language menu: the item's choice. */
    private static void pickLanguage(AboutActivity about, int item) {
        about.findViewById(R.id.txtLanguage).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        assertEquals(about.getString(R.string.lanrenor_txt_259), ShadowToast.getTextOfLatestToast());
    }

    private static String faqPage(AboutActivity about) {
        about.findViewById(R.id.txtFrequentlyQuestion).performClick();
        FrequentlyQuestionActivity faq = follow(about, FrequentlyQuestionActivity.class);
        return shadowOf((WebView) faq.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void theLanguagePickedIsFollowedByTheFaqAndTheDocuments() {
        AppFixture.logIn("13800000152", "abc123");
        AboutActivity about = about(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals("http://app.faqhost.example:99/frequentlyquestion_en.html", faqPage(about));

        pickLanguage(about, R.id.language_chinese);
        assertEquals("http://app.faqhost.example:99/frequentlyquestion_zh.html", faqPage(about));

        // Japanese: the bundled licence and privacy policy of that language open, one page each
        pickLanguage(about, R.id.language_japenese);
        about.findViewById(R.id.txtSoftwareLicense).performClick();
        SoftwareLicenseActivity licence = follow(about, SoftwareLicenseActivity.class);
        about.findViewById(R.id.txtPrivatePolicy).performClick();
        PrivatePolicyActivity policy = follow(about, PrivatePolicyActivity.class);
        assertEquals("ja", licence.getResources().getConfiguration().locale.getLanguage());
        PDFView licenceView = licence.findViewById(R.id.pdfView_software_license);
        PDFView policyView = policy.findViewById(R.id.pdfView_private_polivy);
        waitFor(() -> licenceView.getPageCount() == 1 && policyView.getPageCount() == 1);
    }

    @Test
    public void theChosenModelsManualIsDownloadedAndShown() throws Exception {
        AppFixture.logIn("13800000153", "abc123");
        AboutActivity about = about(Robolectric.buildActivity(MainActivity.class).setup().get());
        about.findViewById(R.id.txtAbout).performClick();
        WatchInstructionActivity models = follow(about, WatchInstructionActivity.class);
        models.findViewById(R.id.txtBSW206).performClick();
        PdfActivity manual = follow(models, PdfActivity.class);
        runService(DownloadService.class);
        com.github.barteksc.pdfviewer.PDFView view = manual.findViewById(R.id.pdfView);
        waitFor(() -> view.getPageCount() == 1);
        String file = new String(Files.readAllBytes(new File(Constants.UPATE_DIR, "watchfile_about.pdf").toPath()), "ISO-8859-1");
        assertTrue(file.startsWith("%PDF") && file.contains("(BSW206-EN.pdf)"));
    }
}
