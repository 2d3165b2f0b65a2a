package com.lanrenor.sport.codec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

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
        shadowOf(Looper.getMainLooper()).idle();
        return value[0];
    }

    /** What the screens do with a paras_cmd result before Gson reads it. */
    private JsonObject parse(String hex) {
        String value = eval("javascript:paras_cmd('" + hex + "')");
        return JsonParser.parseString(value.substring(2, value.length() - 2).replace("\\", "")).getAsJsonObject();
    }

    @Test
    public void commandsGiveWholeFrames() {
        String[][] table = {
                {"cmd_A1(\"ab@c\",\"1\")", "6606A1016162406374"},
                {"cmd_A2(\"9999\")", "6605A239393939F1"},
                {"cmd_A3(\"\")", "6601A30A"},
                {"cmd_A4(\"0\",\"2\",\"1\",\"0\")", "6605A40002010012"},
                {"cmd_A5(\"2\",\"20240506070809\")", "6608A50218050607080950"},
                {"cmd_A6(\"01\",\"30\",\"170\",\"65.6\",\"60\",\"3\",\"10000\",\"1\",\"1\")",
                        "660CA6011EAA423C0300271001019B"},
                {"cmd_A7(\"1\",\"115\")", "6603A7017384"},
                {"cmd_A8(\"1\",\"7\",\"30\",\"1111100\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\","
                        + "\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\")",
                        "6615A801071E1F0000000000000000000000000000000068"},
                {"cmd_A9(\"1\",\"08\",\"00\",\"18\",\"30\",\"90\")", "6607A9010800121E5AA9"},
                {"cmd_AA(\"1\",\"1\",\"0\",\"0\")", "6605AA0101000017"},
                {"cmd_AB(\"0\",\"0\",\"1\",\"来电\",\"0\",\"1\")", "660CAB0000010001E69DA5E794B577"},
                {"cmd_AB(\"0\",\"1\",\"0\",\"\",\"0\",\"255\")", "6606AB01000000FF17"},
                {"cmd_AC()", "6601AC13"},
                {"cmd_AE(2,1,3,\"QQ\")", "6606AE0201035151C2"},
                {"cmd_B1(\"2\")", "6602B1021B"},
                {"cmd_B2(\"2\",\"7\",\"30\",\"15\")", "6605B202071E0F53"},
                {"cmd_B3(1)", "6602B3011C"},
                {"cmd_C1()", "6601C128"},
                {"cmd_C2()", "6601C229"},
                {"cmd_C3()", "6601C32A"},
                {"cmd_D3(\"1\",\"30\")", "6603D3011E5B"},
                {"cmd_D4(\"1\")", "6602D4013D"},
                {"cmd_D6()", "6601D63D"},
        };
        for (String[] row : table) {
            assertEquals(row[0], "\"" + row[1] + "\"", eval("javascript:" + row[0]));
        }
    }

    @Test
    public void repliesGiveTheFieldsTheScreensRead() {
        JsonObject verify = parse("668aa2010211040612345678c4");
        assertEquals(1, verify.get("status").getAsInt());
        assertEquals("0211.04.06", verify.get("hard_version").getAsString());
        assertEquals("12345678", verify.get("watch_id").getAsString());

        assertEquals(0, parse("6682a3008b").get("status").getAsInt());

        JsonObject display = parse("6691c100198f0011d70004d218050607080950a9");
        assertEquals("6543", display.get("bushu").getAsString());
        assertEquals("4567", display.get("distance").getAsString());
        assertEquals("1234", display.get("cal").getAsString());
        assertEquals("2024-05-06 07:08:09", display.get("watchtime").getAsString());
        assertEquals("80", display.get("elec_rate").getAsString());

        JsonObject steps = parse("668ac200180506070a00780a68");
        assertEquals(0, steps.get("datatype").getAsInt());
        assertEquals("2024-05-06 07:10:00", steps.get("rec_time").getAsString());
        assertEquals(120, steps.get("bushu").getAsInt());
        assertEquals("10", steps.get("active_minutes").getAsString());
        assertEquals(2, parse("668ac201180506170a020000f9").get("sleepStatus").getAsInt());

        JsonObject heart = parse("668ac302180506070a485f3ccc");
        assertEquals(2, heart.get("datatype").getAsInt());
        assertEquals(72, heart.get("Heart_rate_avg").getAsInt());
        assertEquals(95, heart.get("Heart_rate_max").getAsInt());
        assertEquals(60, heart.get("Heart_rate_min").getAsInt());
        assertEquals("结束包", parse("6682c3f49f").get("msg").getAsString());
        assertEquals("结束包", parse("6684C3F6000CAF").get("msg").getAsString());

        JsonObject ask = parse("6684ab00020097");
        assertEquals("0", ask.get("hite_type").getAsString());
        assertEquals(2, ask.get("item_type").getAsInt());
        assertEquals(0xCD, parse("6684ab0000cd62").get("op_type").getAsInt());

        JsonObject live = parse("6683d4014806");
        assertEquals(1, live.get("status").getAsInt());
        assertEquals(72, live.get("Heart_rate").getAsInt());
    }
}
