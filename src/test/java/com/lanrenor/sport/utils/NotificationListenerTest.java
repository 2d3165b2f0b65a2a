package com.lanrenor.sport.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.google.gson.Gson;
import com.lanrenor.sport.Constants;
import com.lanrenor.sport.model.NotifyBean;
import com.tincent.android.utils.TXShareFileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationListenerTest {

    @Test
    public void onlyAppsSwitchedOnInTheMessageListReachTheWatch() {
        Application app = RuntimeEnvironment.getApplication();
        TXShareFileUtil.getInstance().putString(Constants.KEY_SETTING_BLANK_MESSAGE,
                "{\"data\":[{\"blank_active\":\"0\",\"blank_type\":\"1\",\"blank_name\":\"WeChat\",\"blank_phone\":\"com.tencent.mm\"},"
                        + "{\"blank_active\":\"1\",\"blank_type\":\"1\",\"blank_name\":\"WhatsApp\",\"blank_phone\":\"com.whatsapp\"}]}");

        assertFalse(NotificationListener.relay(app, "com.tencent.mm", "Ann", "hello"));
        assertFalse(NotificationListener.relay(app, "com.other", "Ann", "hello"));
        assertTrue(NotificationListener.relay(app, "com.whatsapp", "Bob", "see you"));

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals(NotificationListener.ACTION_MESSAGE, sent.get(0).getAction());
        NotifyBean bean = new Gson().fromJson(sent.get(0).getStringExtra("extdata"), NotifyBean.class);
        assertEquals("2", bean.notify.hite_type);
        assertEquals("WhatsApp", bean.notify.from);
        assertEquals("Bob", bean.notify.user);
        assertEquals("see you", bean.notify.content);
    }
}
