/*
 * Loads the codec page from assets into a WebView and evaluates its command functions. Each
 * returned frame string is compared with an expected hex string. eval turns evaluateJavascript's
 * asynchronous callback into a plain return value by idling the main looper before reading the
 * result.
 */
package com.lanrenor.sport.codec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The watch codec in assets/index.html, called as the app calls it through the hidden WebView. */
@RunWith(RobolectricTestRunner.class)
public class WatchCodecTest {

    private WebView webView;

    @Before
    public void setUp() {
        // A new WebView for each test, so page state from one test does not reach the next.
        webView = new WebView(RuntimeEnvironment.getApplication());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("file:///android_asset/index.html");
    }

    private String eval(String script) {
        final String[] value = new String[1];
        webView.evaluateJavascript(script, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String v) {
                value[0] = v;
            }
        });
        // Runs pending main-looper work so the callback can fire; if it has not, the result stays
        // null and the assertion shows null.
        shadowOf(Looper.getMainLooper()).idle();
        return value[0];
    }

    /** One command of each frame layout: text, digits, a date, 16-bit numbers, weekday bits, UTF-8, the control frame, none. */
    @Test
    public void commandsGiveWholeFrames() {
        // Each row pairs a JavaScript call expression with the hex frame it must return.
        String[][] table = {
                {"cmd_A1(\"ab@c\",\"1\")", "6606A1016162406374"},
                {"cmd_A4(\"0\",\"2\",\"1\",\"0\")", "6605A40002010012"},
                {"cmd_A5(\"2\",\"20240506070809\")", "6608A50218050607080950"},
                {"cmd_A6(\"01\",\"30\",\"170\",\"65.6\",\"60\",\"3\",\"10000\",\"1\",\"1\")",
                        "660CA6011EAA423C0300271001019B"},
                {"cmd_A8(\"1\",\"7\",\"30\",\"1111100\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\","
                        + "\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\")",
                        "6615A801071E1F0000000000000000000000000000000068"},
                {"cmd_AB(\"0\",\"0\",\"1\",\"来电\",\"0\",\"1\")", "660CAB0000010001E69DA5E794B577"},
                {"cmd_AB(\"0\",\"1\",\"0\",\"\",\"0\",\"255\")", "6606AB01000000FF17"},
                {"cmd_AC()", "6601AC13"},
        };
        for (String[] row : table) {
            // The call expression is the assertion message, so a failure names the row that broke.
            assertEquals(row[0], "\"" + row[1] + "\"", eval("javascript:" + row[0]));
        }
    }
}
