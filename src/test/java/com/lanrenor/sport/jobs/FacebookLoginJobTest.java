/*
 * Follows the Facebook sign-in path from LoginActivity through LoginFaceBookActivity, with
 * FacebookStandin answering the outgoing request with a fixed profile. Each screen is built by
 * hand from the intent that AppFixture.nextStarted returns. The result is passed back with
 * receiveResult as the system would deliver it. The test ends by checking that MainActivity is
 * started and that the profile's id and name are stored.
 */
package com.lanrenor.sport.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.facebook.soloader.SoLoader;
import com.lanrenor.sport.AppFixture;
import com.lanrenor.sport.LanrenorApplication;
import com.lanrenor.sport.R;
import com.lanrenor.sport.activity.LoginActivity;
import com.lanrenor.sport.activity.LoginFaceBookActivity;
import com.lanrenor.sport.activity.MainActivity;
import com.lanrenor.sport.standin.facebook.FacebookStandin;
import com.tincent.android.utils.TXShareFileUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Facebook sign-in from the login screen: the profile comes back to the caller, which logs in to the server. */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginJobTest {

    @BeforeClass
    public static void startServer() {
        AppFixture.server();
    }

    @Test
    public void facebookLoginStoresTheUserAndOpensTheMainScreen() throws Exception {
        SoLoader.setInTestMode(); // Fresco's native libraries are not there under Robolectric
        LanrenorApplication app = (LanrenorApplication) RuntimeEnvironment.getApplication();
        // The stored agreement plus checkUserAgree() lets the app start the SDKs that wait for the
        // user's consent; FacebookStandin is installed only after that.
        TXShareFileUtil.getInstance().putBoolean("KEY_AGREET_APP_USER", true);
        app.checkUserAgree();
        FacebookStandin.install(app);
        // The profile set up here is what the login screen receives, so its id is the USER_CODE
        // checked at the end.
        FacebookStandin.signIn("1000000000000042", "Fay Book", "fay@example.com", "http://127.0.0.1/fay.jpg");

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.txtFb).performClick();
        Intent toFacebookScreen = AppFixture.nextStarted(login);
        ActivityController<LoginFaceBookActivity> screen =
                Robolectric.buildActivity(LoginFaceBookActivity.class, toFacebookScreen).setup();
        screen.get().findViewById(R.id.login_button).performClick();
        Intent toFacebook = AppFixture.nextStarted(screen.get());
        // Pausing before answer() and resuming after it puts the screen in the background while
        // the request is answered, as it would be while Facebook is open.
        screen.pause();
        assertTrue(FacebookStandin.answer(screen.get(), toFacebook));
        screen.resume();
        View btnLogin = screen.get().findViewById(R.id.btnLogin);
        // btnLogin appears only once the profile has been handled, which may need looper time,
        // hence the wait.
        AppFixture.waitFor(() -> btnLogin.getVisibility() == View.VISIBLE);
        btnLogin.performClick();
        // Hands LoginActivity the result code and intent that LoginFaceBookActivity set when
        // btnLogin was clicked.
        shadowOf(login).receiveResult(toFacebookScreen, shadowOf(screen.get()).getResultCode(),
                shadowOf(screen.get()).getResultIntent());

        assertEquals(MainActivity.class.getName(), AppFixture.nextStarted(login).getComponent().getClassName());
        assertEquals("1000000000000042", TXShareFileUtil.getInstance().getString("USER_CODE", ""));
        assertTrue(TXShareFileUtil.getInstance().getString("USER_INFO", "").contains("Fay Book"));
    }
}
