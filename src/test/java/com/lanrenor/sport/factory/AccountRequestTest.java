package com.lanrenor.sport.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.lanrenor.sport.Constants;
import com.lanrenor.sport.model.BaseBean;
import com.lanrenor.sport.model.UserInfoBean;
import com.lanrenor.sport.standin.server.StandinServer;
import com.loopj.android.http.RequestParams;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXHttpUtil;
import com.tincent.android.utils.TXSignUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** Account requests built as the login, register and forgot-password screens build them. */
@RunWith(RobolectricTestRunner.class)
public class AccountRequestTest {
    private static StandinServer server;
    private final Map<String, TXNetworkEvent> answers = new HashMap<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandinServer.start();
    }

    @Before
    public void setUp() {
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onAnswer(TXNetworkEvent event) {
        answers.put(event.requestTag, event);
    }

    /** What LanrenorManager.makePostRequest does, then waits for the answer under the tag. */
    private <T> T post(String url, RequestParams params, String tag, Class<T> type) throws InterruptedException {
        TXSignUtil.getInstance().makeSign(url, "POST", params, "YOUR_APP_SECRET", Constants.DBG_ENV);
        TXHttpUtil.getInstance().setHttpClientHeadInfo(RuntimeEnvironment.getApplication());
        TXHttpUtil.getInstance().post(url, params, tag);
        for (int i = 0; i < 500 && !answers.containsKey(tag); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        TXNetworkEvent event = answers.remove(tag);
        assertNotNull("no answer to " + tag, event);
        return new Gson().fromJson(((JSONObject) event.response).toString(), type);
    }

    private BaseBean sendCode(String phone, String type) throws InterruptedException {
        LoginRequestFactory factory = new LoginRequestFactory();
        factory.setUserCode(phone);
        factory.setAreaCode("86");
        factory.setLanguage("0");
        factory.setType(type);
        return post(factory.getUrlWithQueryString(Constants.URL_SEND_CODE_REG), factory.create(), "get_code", BaseBean.class);
    }

    private UserInfoBean login(String phone, String password) throws InterruptedException {
        LoginRequestFactory factory = new LoginRequestFactory();
        factory.setUserCode(phone);
        factory.setAreaCode("86");
        factory.setUserType(1);
        factory.setUserPassword(password);
        return post(factory.getUrlWithQueryString(Constants.URL_LOGIN), factory.create(), "login", UserInfoBean.class);
    }

    @Test
    public void registerThenLogIn() throws Exception {
        assertEquals(0, sendCode("13900000001", "0").code);
        LoginRequestFactory factory = new LoginRequestFactory();
        factory.setUserCode("13900000001");
        factory.setUserName("13900000001");
        factory.setType("0");
        factory.setAreaCode("86");
        factory.setVerifCode(server.codeFor("13900000001"));
        factory.setUserPassword("secret1");
        UserInfoBean registered = post(factory.getUrlWithQueryString(Constants.URL_REGISTER), factory.create(),
                "register", UserInfoBean.class);
        assertEquals(0, registered.code);

        UserInfoBean user = login("13900000001", "secret1");
        assertEquals(0, user.code);
        assertEquals("13900000001", user.data.user_code);
        assertEquals(registered.data.bind_code, user.data.bind_code);
        // A second registration code for the same phone is refused as the register screen expects.
        assertEquals(true, sendCode("13900000001", "0").msg.contains("已存在"));
    }

    @Test
    public void wrongPasswordAndUnknownUserGiveTheLoginScreensMessages() throws Exception {
        server.addUser("13900000002", "86", "secret2");
        assertEquals("密码错误", login("13900000002", "wrong").msg);
        assertEquals("不存在", login("13900000009", "secret2").msg);
    }

    @Test
    public void wrongResetCodeIsRefused() throws Exception {
        server.addUser("13900000003", "86", "secret3");
        assertEquals(0, sendCode("13900000003", "1").code);
        String code = server.codeFor("13900000003");
        LoginRequestFactory factory = new LoginRequestFactory();
        factory.setUserCode("13900000003");
        factory.setVerifCode(code.equals("000000") ? "111111" : "000000");
        factory.setUserPassword("newpass");
        BaseBean reset = post(factory.getUrlWithQueryString(Constants.URL_CHANGE_PWD), factory.create(),
                "find_password", BaseBean.class);
        assertEquals(1, reset.code);
        assertEquals(0, login("13900000003", "secret3").code);
    }
}
