package com.lanrenor.sport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.lanrenor.sport.activity.LoginActivity;
import com.lanrenor.sport.standin.server.StandinServer;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.concurrent.Callable;

/** What the job tests share: the stand-in server, waiting for answers, and a user logged in through LoginActivity. */
public final class AppFixture {

    private AppFixture() {
    }

    /** Starts the stand-in server once; call it from @BeforeClass, before Constants is loaded. */
    public static StandinServer server() {
        try {
            return StandinServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper (and so the answers that come back to it) until the condition holds, 10 s at most. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                assertTrue("timed out waiting", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next activity the given one started, waiting for it. */
    public static Intent nextStarted(Activity activity) {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Seeds an account with this phone number (area 86) and logs in with it through LoginActivity. */
    public static LoginActivity logIn(String phone, String password) {
        server().addUser(phone, "86", password);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editPhone)).setText(phone);
        ((EditText) login.findViewById(R.id.editPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        Intent next = nextStarted(login);
        assertTrue(next.getComponent().getClassName().endsWith("MainActivity"));
        return login;
    }
}
