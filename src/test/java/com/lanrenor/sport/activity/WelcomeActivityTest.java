/*
 * Checks where WelcomeActivity routes under Robolectric. With nothing stored, it starts
 * SplashPageActivity. With first start cleared, the agreement accepted and a user code stored, it
 * starts MainActivity. In both cases it must be finishing itself. Each test lets the main looper
 * run two seconds of posted work before reading the next started activity.
 */
package com.lanrenor.sport.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tincent.android.utils.TXShareFileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void firstStartRoutesToTheSplashScreen() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Advances the main looper's clock by 2 s, running any delayed routing posted during
        // setup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashPageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(true, activity.isFinishing());
    }

    @Test
    public void laterStartWithAStoredUserRoutesToTheMainScreen() {
        // These preferences are written before the activity is built, so they are in place when it
        // starts.
        TXShareFileUtil.getInstance().putBoolean("IS_FIRST_START", false);
        TXShareFileUtil.getInstance().putBoolean("KEY_AGREET_APP_USER", true);
        TXShareFileUtil.getInstance().putString("USER_CODE", "13900000001");
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(true, activity.isFinishing());
    }
}
