package com.lanrenor.sport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.lanrenor.sport.fragment.BaseFragment;
import com.loopj.android.http.RequestParams;
import com.sun.net.httpserver.HttpServer;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXHttpUtil;
import com.tincent.android.utils.TXSignUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** A request sent through the framework comes back to the live screen under its tag. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BaseActivityTest {
    private HttpServer server;
    private String base;
    private volatile String receivedBody;

    public static class ScreenActivity extends BaseActivity {
        String tag;
        Object data;
        TXNetworkEvent failed;

        @Override
        protected View inflateContentView() {
            return new View(this);
        }

        @Override
        protected void initView() {
        }

        @Override
        protected void initData() {
        }

        @Override
        public void onResponseSuccess(String tag, Object data) {
            this.tag = tag;
            this.data = data;
        }

        @Override
        public void onResponseFailed(TXNetworkEvent event) {
            failed = event;
        }

        @Override
        public void onResponseDataEmpty(TXNetworkEvent event) {
        }

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        }

        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }

        @Override
        public void onClick(View v) {
        }
    }

    public static class PageFragment extends BaseFragment {
        String tag;

        @Override
        public View createView(LayoutInflater inflater) {
            return new View(getActivity());
        }

        @Override
        public void initView(View view) {
        }

        @Override
        public void initData() {
        }

        @Override
        public void onResponseSuccess(String tag, Object data) {
            this.tag = tag;
        }

        @Override
        public void onResponseFailed(TXNetworkEvent event) {
        }

        @Override
        public void onResponseDataEmpty(TXNetworkEvent event) {
        }

        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }

        @Override
        public void onClick(View v) {
        }
    }

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/login", exchange -> {
            receivedBody = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
            byte[] answer = "{\"code\":0,\"msg\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.createContext("/broken", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void signedPostReachesOnResponseSuccessWithItsTag() throws Exception {
        ScreenActivity screen = Robolectric.buildActivity(ScreenActivity.class).setup().get();
        RequestParams params = new RequestParams();
        params.put("user_code", "13800000000");
        TXSignUtil.getInstance().makeSign(base + "/login", "POST", params, "secret", false);
        TXHttpUtil.getInstance().post(base + "/login", params, "login");

        waitFor(() -> screen.tag != null);

        assertEquals("login", screen.tag);
        assertEquals(0, ((JSONObject) screen.data).getInt("code"));
        assertTrue(receivedBody, receivedBody.contains("user_code=13800000000"));
        assertTrue(receivedBody, receivedBody.contains("timestamp="));
        assertTrue(receivedBody, receivedBody.matches(".*sign=[0-9a-f]{32}.*"));
        assertNull(screen.failed);
    }

    @Test
    public void errorAnswerReachesOnResponseFailed() throws Exception {
        ScreenActivity screen = Robolectric.buildActivity(ScreenActivity.class).setup().get();
        TXHttpUtil.getInstance().get(base + "/broken", new RequestParams(), "user_info");

        waitFor(() -> screen.failed != null);

        assertNotNull(screen.failed);
        assertEquals("user_info", screen.failed.requestTag);
        assertTrue(screen.failed.message, screen.failed.message.contains("500"));
        assertNull(screen.tag);
    }

    @Test
    public void answerReachesEveryLivePageAndScreen() {
        ScreenActivity screen = Robolectric.buildActivity(ScreenActivity.class).setup().get();
        PageFragment page = new PageFragment();
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        EventBus.getDefault().post(new TXNetworkEvent("user_info", TXNetworkEvent.RESPONSE_SUCCESS,
                new JSONObject(), null));

        assertEquals("user_info", page.tag);
        assertEquals("user_info", screen.tag);
    }
}
