/*
 * Walks the app's first start: the splash screen, TermsUseActivity with its agreement dialog, and
 * MainActivity entered with no account. The sandbox keeps static state between tests. The tests
 * therefore clear LanrenorApplication.mWxApi and shut Fresco down before checking that the SDKs
 * start only once the user agrees. A second test declines the privacy dialog and then accepts it
 * on the next start. A third opens the policy and licence screens in three languages and checks
 * that each PDF has pages.
 */
package com.lanrenor.sport.jobs;

import static com.lanrenor.sport.AppFixture.nextStarted;
import static com.lanrenor.sport.AppFixture.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Process;
import android.view.View;

import com.facebook.FacebookSdk;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.soloader.SoLoader;
import com.joanzapata.pdfview.PDFView;
import com.lanrenor.sport.AppFixture;
import com.lanrenor.sport.LanrenorApplication;
import com.lanrenor.sport.R;
import com.lanrenor.sport.activity.MainActivity;
import com.lanrenor.sport.activity.PrivatePolicyActivity;
import com.lanrenor.sport.activity.SoftwareLicenseActivity;
import com.lanrenor.sport.activity.SplashPageActivity;
import com.lanrenor.sport.activity.TermsUseActivity;
import com.lanrenor.sport.standin.wechat.WeChatStandin;
import com.tincent.android.utils.TXShareFileUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

/** The first start: the intro and the agreements, then the app without an account. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartJobTest {

    @BeforeClass
    public static void startServer() {
        AppFixture.server();
    }

    @Test
    public void agreeingToTheTermsThenEnteringWithoutAnAccountReachesMain() {
        SoLoader.setInTestMode(); // Fresco's native libraries are not there under Robolectric
        // The crash report, Facebook, Fresco and WeChat SDKs start only once the user has agreed.
        LanrenorApplication.mWxApi = null; // what an earlier test in this sandbox started
        Fresco.shutDown();
        LanrenorApplication.getInstance().checkUserAgree(); // as at the start, before the user has agreed
        // Both must still be off before the agree click; otherwise the checks after it would prove
        // nothing.
        assertNull(LanrenorApplication.mWxApi);
        assertFalse(ImagePipelineFactory.hasBeenInitialized());
        // Welcome opens the splash screen on the first start (WelcomeActivityTest).
        ActivityController<SplashPageActivity> splash = Robolectric.buildActivity(SplashPageActivity.class).setup();

        // The splash screen sends the user to the terms until both agreements are stored.
        TermsUseActivity terms = open(TermsUseActivity.class, nextStarted(splash.get()));
        assertEquals(View.VISIBLE, terms.findViewById(R.id.dlgAgreement).getVisibility());
        // The dialog's agree button starts the WeChat API, the Fresco pipeline and the Facebook
        // SDK at once.
        terms.findViewById(R.id.btnSubmit1).performClick();
        assertEquals(View.GONE, terms.findViewById(R.id.dlgAgreement).getVisibility());
        assertNotNull(LanrenorApplication.mWxApi);
        assertTrue(ImagePipelineFactory.hasBeenInitialized());
        assertTrue(FacebookSdk.isInitialized());
        // btnNextStep stays hidden until chkAgreenAll is ticked.
        assertEquals(View.GONE, terms.findViewById(R.id.btnNextStep).getVisibility());
        terms.findViewById(R.id.chkAgreenAll).performClick();
        terms.findViewById(R.id.btnNextStep).performClick();
        assertTrue(terms.isFinishing());
        // Finishing the terms opens nothing new; the user returns to the splash screen underneath.
        assertNull(shadowOf(terms).getNextStartedActivity());

        // Back on the splash screen: no terms again, no dialog, and Next enters the app.
        splash.pause().resume();
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        assertEquals(View.GONE, splash.get().findViewById(R.id.dlgAgreement).getVisibility());
        splash.get().findViewById(R.id.btnNext).performClick();
        MainActivity main = open(MainActivity.class, nextStarted(splash.get()));
        assertTrue(splash.get().isFinishing());
        assertTrue(!main.isFinishing());
        // No account was used, so USER_CODE stays empty.
        assertEquals("", TXShareFileUtil.getInstance().getString("USER_CODE", ""));
    }

    @Test
    public void decliningThePrivacyDialogLeavesAndAgreeingThereStartsTheSdks() {
        SoLoader.setInTestMode(); // Fresco's native libraries are not there under Robolectric
        LanrenorApplication.mWxApi = null; // what an earlier test in this sandbox started
        // With both agreements already stored, the splash screen shows its privacy dialog itself
        // instead of sending the user to the terms.
        TXShareFileUtil.getInstance().putBoolean("AGREET_PRIVATE_POLICY", true);
        TXShareFileUtil.getInstance().putBoolean("AGREET_SOFTWARE_LICENSE", true);
        SplashPageActivity splash = Robolectric.buildActivity(SplashPageActivity.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.dlgAgreement).getVisibility());
        // Declining finishes the splash screen.
        splash.findViewById(R.id.btnCancel1).performClick();
        assertTrue(splash.isFinishing());

        // The next start asks again; agreeing there starts the SDKs, so WeChat login goes to WeChat.
        WeChatStandin.install(RuntimeEnvironment.getApplication());
        SplashPageActivity again = Robolectric.buildActivity(SplashPageActivity.class).setup().get();
        again.findViewById(R.id.btnSubmit1).performClick();
        assertEquals(View.GONE, again.findViewById(R.id.dlgAgreement).getVisibility());
        // With the SDKs started, txtWx sends an intent to the package that WeChatStandin
        // registered.
        again.findViewById(R.id.txtWx).performClick();
        assertEquals(WeChatStandin.PACKAGE, nextStarted(again).getComponent().getPackageName());

        TermsUseActivity terms = Robolectric.buildActivity(TermsUseActivity.class).setup().get();
        // Cancel on the terms screen finishes it and also kills the process, as ShadowProcess
        // records.
        terms.findViewById(R.id.btnCancel1).performClick();
        assertTrue(terms.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void thePolicyAndLicenceOpenTheirDocumentInEachLanguage() {
        TermsUseActivity terms = Robolectric.buildActivity(TermsUseActivity.class).setup().get();
        terms.findViewById(R.id.txtPra1).performClick();
        assertEquals(PrivatePolicyActivity.class.getName(), nextStarted(terms).getComponent().getClassName());
        terms.findViewById(R.id.txtPra2).performClick();
        assertEquals(SoftwareLicenseActivity.class.getName(), nextStarted(terms).getComponent().getClassName());

        for (String language : new String[]{"zh", "ja", "en"}) {
            // Switches the locale, so each screen built below loads its document for that
            // language.
            RuntimeEnvironment.setQualifiers(language);
            for (Class<? extends Activity> screen : new Class[]{PrivatePolicyActivity.class, SoftwareLicenseActivity.class}) {
                Activity activity = Robolectric.buildActivity(screen).setup().get();
                // Idles the main looper so the PDF loads before its pages are counted.
                shadowOf(Looper.getMainLooper()).idle();
                assertTrue(language + " " + screen.getSimpleName(), pageCount(activity) > 0);
            }
        }
    }

    private static int pageCount(Activity activity) {
        // The two screens keep their PDFView under different view ids.
        View view = activity.findViewById(activity instanceof PrivatePolicyActivity
                ? R.id.pdfView_private_polivy : R.id.pdfView_software_license);
        return ((PDFView) view).getPageCount();
    }
}
