/*
 * Runs WeChat sign-in end to end under Robolectric. A test server is started once for the class,
 * and WeChatStandin is installed to answer the WeChat request that the login screen sends. The
 * test hands that answer on, builds WXEntryActivity from the intent the app then starts, and
 * checks that MainActivity opens and that the openid and nickname were kept. next() polls the
 * queue of started activities, so each step waits for intents that the app fires asynchronously.
 */
package com.lanrenor.sport.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.facebook.soloader.SoLoader;
import com.lanrenor.sport.AppFixture;
import com.lanrenor.sport.LanrenorApplication;
import com.lanrenor.sport.R;
import com.lanrenor.sport.activity.LoginActivity;
import com.lanrenor.sport.activity.MainActivity;
import com.lanrenor.sport.standin.wechat.WeChatStandin;
import com.tincent.android.utils.TXShareFileUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** WeChat sign-in from the login screen: WeChat's answer reaches the app, which logs in to the server. */
@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {

    /** The next started activity whose package or class name starts with prefix, waiting for answers. */
    private static Intent next(String prefix) throws InterruptedException {
        // At most 500 polls with a 20 ms sleep each, about ten seconds in all, before null is
        // returned.
        for (int i = 0; i < 500; i++) {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null
                    && intent.getComponent().flattenToString().startsWith(prefix)) {
                return intent;
            } else if (intent == null) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        return null;
    }

    @BeforeClass
    public static void startServer() {
        AppFixture.server();
    }

    @Test
    public void weChatLoginStoresTheUserAndOpensTheMainScreen() throws Exception {
        SoLoader.setInTestMode(); // Fresco's native libraries are not there under Robolectric
        LanrenorApplication app = (LanrenorApplication) RuntimeEnvironment.getApplication();
        TXShareFileUtil.getInstance().putBoolean("KEY_AGREET_APP_USER", true);
        app.checkUserAgree();
        WeChatStandin.install(app);
        WeChatStandin.signIn("wx_openid_test", "Wei", "http://127.0.0.1/head_test.png");

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.txtWx).performClick();
        // Order matters: the click must already have started the WeChat intent that the first
        // next() finds. After WeChatStandin answers it, the app is expected to start
        // WXEntryActivity, which is then built with that intent.
        Intent answer = WeChatStandin.answer(app, next(WeChatStandin.PACKAGE + "/"));
        Robolectric.buildActivity(WXEntryActivity.class, next(app.getPackageName() + "/" + WXEntryActivity.class.getName())).setup();

        assertNotNull(answer);
        // MainActivity is only expected once the server login has finished, so next() waits for it
        // too.
        assertNotNull(next(app.getPackageName() + "/" + MainActivity.class.getName()));
        assertEquals("wx_openid_test", TXShareFileUtil.getInstance().getString("USER_CODE", ""));
        assertEquals("Wei", app.getWxIntentData().getStringExtra("username"));
    }
}
