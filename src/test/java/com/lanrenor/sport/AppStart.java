package com.lanrenor.sport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.lanrenor.sport.activity.WelcomeActivity;
import com.facebook.soloader.SoLoader;
import com.lanrenor.sport.standin.facebook.FacebookStandin;
import com.lanrenor.sport.standin.media.MediaStoreStandin;
import com.lanrenor.sport.standin.server.StandinServer;
import com.lanrenor.sport.standin.wechat.WeChatStandin;
import com.lanrenor.sport.standin.watch.StandinWatch;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The program's start: runs the app under Robolectric (its host) from the launcher activity, follows
 * the activities each screen starts, and writes a PNG of every screen shown to target/screens/.
 * The stand-in server is up first; Robolectric creates the Application from the manifest, then the
 * stand-in watch and the sign-in stand-ins are installed. Run: mvn -B test -Dtest=AppStart
 * -Dstandin.account=PHONE:PASSWORD seeds an account on the server; -Dstandin.watch.state=FILE sets the
 * watch's state (see StandinWatch); -Dstart.steps=N bounds the screens followed (6).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @BeforeClass
    public static void startServer() throws Exception {
        StandinServer server = StandinServer.start();
        String account = System.getProperty("standin.account", "");
        if (account.contains(":")) {
            server.addUser(account.substring(0, account.indexOf(':')), "86", account.substring(account.indexOf(':') + 1));
        }
    }

    @Test
    public void start() throws Exception {
        StandinWatch.install();
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        SoLoader.setInTestMode(); // Fresco's native libraries are not there under Robolectric
        WeChatStandin.install(app);
        FacebookStandin.install(app);
        MediaStoreStandin.install();
        File dir = new File("target/screens");
        dir.mkdirs();
        Intent next = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), WelcomeActivity.class);
        int step = 0;
        while (next != null && step < Integer.getInteger("start.steps", 6)) {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, next).setup();
            Activity activity = controller.get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            screenshot(activity, new File(dir, (++step) + "-" + cls.getSimpleName() + ".png"));
            System.out.println("start: screen " + step + " " + cls.getName());
            next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null && WeChatStandin.PACKAGE.equals(next.getComponent().getPackageName())) {
                next = WeChatStandin.answer(app, next); // the WeChat app answers a sign-in request
            }
        }
    }

    private static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 320;
        int h = root.getHeight() > 0 ? root.getHeight() : 470;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
