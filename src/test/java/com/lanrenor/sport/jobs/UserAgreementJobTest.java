package com.lanrenor.sport.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.facebook.FacebookSdk;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.soloader.SoLoader;
import com.lanrenor.sport.LanrenorApplication;
import com.lanrenor.sport.R;
import com.lanrenor.sport.activity.TermsUseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The crash report, Facebook, Fresco and WeChat SDKs start only once the user has agreed. */
@RunWith(RobolectricTestRunner.class)
public class UserAgreementJobTest {

    @Test
    public void theSdksStartOnlyAfterTheUserAgrees() {
        SoLoader.setInTestMode(); // Fresco's native libraries are not there under Robolectric
        LanrenorApplication app = (LanrenorApplication) RuntimeEnvironment.getApplication();
        LanrenorApplication.mWxApi = null; // what an earlier test in this sandbox started
        Fresco.shutDown();
        app.checkUserAgree(); // as at the start, before the user has agreed
        assertNull(LanrenorApplication.mWxApi);
        assertFalse(ImagePipelineFactory.hasBeenInitialized());

        TermsUseActivity terms = Robolectric.buildActivity(TermsUseActivity.class).setup().get();
        terms.findViewById(R.id.btnSubmit1).performClick();
        assertNotNull(LanrenorApplication.mWxApi);
        assertTrue(ImagePipelineFactory.hasBeenInitialized());
        assertTrue(FacebookSdk.isInitialized());
    }
}
