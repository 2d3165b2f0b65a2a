/*
 * Lets the user pick a daily step goal from a scrolling picker, shows a distance derived from that
 * goal and the user's height, and saves the goal to the server and then to the watch. initView
 * loads the cached user profile, and initData must run after it because it reads that profile to
 * choose the starting item. Each change of goal updates the tag field and the BUSHU_TAG
 * preference. Tapping add sends the profile with the new plan. Only a success reply (code 0) leads
 * to synUserInfo, which builds a JavaScript command for the Bluetooth manager's WebView and writes
 * the script's result to the device.
 */
package com.lanrenor.sport.activity;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.TextView;

import com.lanrenor.sport.Constants;
import com.lanrenor.sport.R;
import com.lanrenor.sport.factory.UpdateUserInfoRequestFactory;
import com.lanrenor.sport.manager.LanrenorManager;
import com.lanrenor.sport.manager.BluetoothDeviceManager;
import com.lanrenor.sport.model.BaseBean;
import com.lanrenor.sport.model.UserInfoBean;
import com.lanrenor.sport.utils.StringUtils;
import com.lanrenor.sport.view.loopview.LoopView;
import com.lanrenor.sport.view.loopview.OnItemSelectedListener;
import com.google.gson.Gson;
import com.tincent.android.event.TXNativeEvent;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXShareFileUtil;
import com.tincent.android.utils.TXStringUtils;
import com.tincent.android.utils.TXToastUtil;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 页面说明：步数目标设置
 */
public class StepsTagSettingActivity extends BaseActivity implements OnItemSelectedListener {
    private Button btnBack;
    /**
     * Goal steps as a string taken from list; set by initData and the picker callback, then read
     * by updateUserInfo, synUserInfo and onResponseSuccess.
     */
    private String tag;

    private LoopView lvTag;
    private TextView txtM;
    private ArrayList<String> list;
    /**
     * Cached profile; never null after initView, though its data member may still be null.
     */
    private UserInfoBean userInfoBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View inflateContentView() {
        View currentView = getLayoutInflater().inflate(R.layout.activity_steps_tag_setting, null);
        return currentView;
    }

    @Override
    protected void initView() {
        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        findViewById(R.id.imgHeadTop).setBackgroundResource(R.mipmap.icon_top_steps_larger);

        findViewById(R.id.btnAdd).setOnClickListener(this);

        lvTag = findViewById(R.id.lvTag);
        txtM = findViewById(R.id.txtM);

        // initData later installs its own listener on lvTag, replacing this one, so the activity's
        // empty onItemSelected does not handle picker moves.
        lvTag.setListener(this);

        // With no saved profile the default is an empty string, for which Gson returns null, so
        // the empty bean below is used instead.
        String s = TXShareFileUtil.getInstance().getString("USER_INFO", "");
        userInfoBean = new Gson().fromJson(s, UserInfoBean.class);
        if (userInfoBean == null) {
            userInfoBean = new UserInfoBean();
        }
    }

    @Override
    protected void initData() {

        list = new ArrayList<String>();
        // Builds 91 entries: 5000, 5500, … 50000.
        for (int i = 5000; i <= 50000; i += 500) {
            list.add(i + "");
        }

        lvTag.setItems(list);
        // Index 20 is 5000 + 20 × 500 = 15000, the goal shown when no saved plan matches.
        lvTag.setInitPosition(20);
        tag = list.get(20);

        if (userInfoBean.data != null && userInfoBean.data.tall != null) {
            // Stride in cm is 35 + height × 0.15, and steps × stride / 100 gives the distance; for
            // 15000 steps at 170 cm: 15000 × 60.5 / 100 = 9075.0.
            double cm = Integer.parseInt(tag) * (35.0 + Integer.parseInt(userInfoBean.data.tall) * 0.15) / 100.0;
            txtM.setText(StringUtils.stringToUnits(this, cm));
        } else {
            double cm = Integer.parseInt(tag) * (35.0 + Integer.parseInt("170") * 0.15) / 100.0;
            txtM.setText(StringUtils.stringToUnits(this, cm));
        }

        // Stores the default before the saved plan is looked up. The loop below stores a matched
        // plan in its place.
        TXShareFileUtil.getInstance().putString("BUSHU_TAG", tag);

        // Selects the saved plan only when it matches a list entry exactly, for example "12000";
        // any other value keeps index 20.
        for (int i = 0; i < list.size(); i++) {
            if (userInfoBean.data != null && list.get(i).equals(userInfoBean.data.plan)) {
                lvTag.setInitPosition(i);
                tag = list.get(i);
                TXShareFileUtil.getInstance().putString("BUSHU_TAG", tag);
                // Unlike the default path above, this result goes through numberFormat(cm, 2)
                // before it is shown.
                double cm = Integer.parseInt(tag) * (35.0 + Integer.parseInt(userInfoBean.data.tall != null ? userInfoBean.data.tall : "170") * 0.15) / 100.0;
                cm = TXStringUtils.numberFormat(cm, 2);
                txtM.setText(StringUtils.stringToUnits(StepsTagSettingActivity.this, cm));
            }
        }

        // Every move of the picker recalculates the distance and stores the goal locally at once,
        // before the user has tapped add.
        lvTag.setListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(int index) {
                tag = list.get(index);
                double cm = Integer.parseInt(tag) * (35.0 + Integer.parseInt(userInfoBean.data.tall != null ? userInfoBean.data.tall : "170") * 0.15) / 100.0;
                cm = TXStringUtils.numberFormat(cm, 2);
                txtM.setText(StringUtils.stringToUnits(StepsTagSettingActivity.this, cm));

                TXShareFileUtil.getInstance().putString("BUSHU_TAG", tag);
            }

        });

    }

    @Override
    public void onResponseSuccess(String tag, Object data) {
        hideLoading();
        JSONObject json = (JSONObject) data;

        if (tag.equals("update_user_info")) {
            BaseBean baseBean = new Gson().fromJson(json.toString(), BaseBean.class);
            // The device is synced only after the server accepts the update; on failure or an
            // empty reply only the loading view is hidden.
            if (baseBean.code == 0) {
                synUserInfo();
                TXShareFileUtil.getInstance().putString("BUSHU_TAG", this.tag);
            }
        }
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {
        hideLoading();
    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {
        hideLoading();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack: {
                finish();
                break;
            }

            case R.id.btnAdd: {
                showLoading();
                updateUserInfo();
                break;
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onRecvNativeMessage(TXNativeEvent data) {
        super.onRecvNativeMessage(data);
        hideLoading();
        // Receiving this event shows a confirmation toast and closes the screen.
        if (data.eventType.equals("0xa6")) {// 设置步数目标完成
            TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_96));
            finish();
        }
    }

    @Override
    public void onItemSelected(int index) {

    }

    /**
     * Builds a cmd_A6 call whose arguments are quoted strings, each followed by a comma except the
     * last, and runs it in the shared WebView.
     */
    private void synUserInfo() {
        Locale local = getResources().getConfiguration().locale;
        String model = TXShareFileUtil.getInstance().getString("LIGHT_STATUS", "1");

        // The script gets "1" for a Chinese locale and "0" for any other.
        boolean zh = local.getLanguage().endsWith("zh");

        String b1 = "\"";
        String b2 = "\",";
        // The sex value is matched against a fixed string and becomes "01" or "02".
        String sex = b1 + ((userInfoBean.data.sex.equals("男")) ? "01" : "02") + b2;
        String age = b1 + userInfoBean.data.age + b2;
        String tall = b1 + userInfoBean.data.tall + b2;
        String weight = b1 + userInfoBean.data.weight + b2;
        String mode = b1 + "3" + b2;
        String langue = b1 + (zh ? "1" : "0") + b2;
        // The last argument ends with a bare quote and no comma, so the call closes cleanly.
        String light = b1 + model + b1;

        // 参数依次为：性别、年龄、身高、体重、步长、模式、步数目标、语言、灯光模式
        String method_syn_info = "javascript:cmd_A6(" + sex + age + tall + weight + b1 + (int) (35.0 + Integer.parseInt(userInfoBean.data.tall != null ? userInfoBean.data.tall : "170") * 0.15) + b2 + mode + b1 + tag + b2 + langue + light + ")";
        // The stride argument is cast to int, so a height of 170 gives 60.5 and is sent as 60.
        System.out.println("method_syn_info-------------" + method_syn_info);
        // The value returned by the script is handed to the Bluetooth manager's write method.
        BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(method_syn_info, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                System.out.println("cmd_A6 js response-------------" + value);
                BluetoothDeviceManager.getInstance().write(value);
            }
        });
    }

    private void updateUserInfo() {
        // The chosen goal is copied into the profile before it is sent, so the request carries the
        // new plan.
        userInfoBean.data.plan = tag;

        UpdateUserInfoRequestFactory param = new UpdateUserInfoRequestFactory();
        param.setOptype(1);
        param.setUserCode(TXShareFileUtil.getInstance().getString("USER_CODE", ""));
        param.setUserInfo(userInfoBean);
        String url = param.getUrlWithQueryString(Constants.URL_USER_INFO_EDIT);
        LanrenorManager.getInstance().makePostRequest(url, param.create(), "update_user_info");
    }

}
