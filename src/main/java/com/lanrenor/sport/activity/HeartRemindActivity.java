/*
 * Edits a timed reminder setting: a start time, an end time, an interval in minutes and an on/off
 * flag. It loads the setting from the server and sends it over Bluetooth. initData fills the five
 * wheel pickers and then calls getData, whose "getHeartSet" reply positions the wheels, the
 * summary labels and the toggle. The add button posts the current wheel values under the tag
 * "addHeartSet", and only a zero result code leads to synWatch, which has the shared WebView build
 * a cmd_D3 command and writes its result through BluetoothDeviceManager. The active field is
 * shared state: the toggle and the server reply write it, and both outgoing paths read it.
 */
package com.lanrenor.sport.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrenor.sport.Constants;
import com.lanrenor.sport.R;
import com.lanrenor.sport.factory.GeneralRequestFactory;
import com.lanrenor.sport.factory.SedentaryFactory;
import com.lanrenor.sport.manager.LanrenorManager;
import com.lanrenor.sport.manager.BluetoothDeviceManager;
import com.lanrenor.sport.model.BaseBean;
import com.lanrenor.sport.model.HeartSetBean;
import com.lanrenor.sport.view.loopview.LoopView;
import com.lanrenor.sport.view.loopview.OnItemSelectedListener;
import com.google.gson.Gson;
import com.tincent.android.event.TXNativeEvent;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXShareFileUtil;
import com.tincent.android.utils.TXToastUtil;
import com.zcw.togglebutton.ToggleButton;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The activity itself is the click listener for the back button, the alarm row and the add button,
 * while each wheel gets its own anonymous selection listener.
 */
@SuppressLint("SetTextI18n")
public class HeartRemindActivity extends BaseActivity implements OnItemSelectedListener {

    private Button btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_heart_remind, null);
    }

    @Override
    protected void initView() {
        btnBack = (Button) findViewById(R.id.btnBack);
        lltHeartAlarm = (LinearLayout) findViewById(R.id.lltHeartAlarm);

        btnBack.setOnClickListener(this);
        lltHeartAlarm.setOnClickListener(this);
        findViewById(R.id.btnAdd).setOnClickListener(this);

        findViewById(R.id.imgHeadTop).setBackgroundResource(R.mipmap.icon_top_heart_larger);

        lpStartHour = (LoopView) findViewById(R.id.lpStartHour);
        lpEndHour = (LoopView) findViewById(R.id.lpEndHour);
        lpStartMinute = (LoopView) findViewById(R.id.lpStartMinute);
        lpEndMinute = (LoopView) findViewById(R.id.lpEndMinute);
        lpIntervalMinute = (LoopView) findViewById(R.id.lpIntervalMinute);

        ((ToggleButton) findViewById(R.id.sbtnHeartRemind)).setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                // The toggle maps to the active flag that addData and synWatch send: on gives 1
                // and off gives 0.
                if(on){
                    active = 1;
                }else{
                    active = 0;
                }
            }
        });


        ((ToggleButton) findViewById(R.id.sbtnHeartRemind)).toggleOn();

        // Each of the four time wheels rebuilds txtTime from all four current selections, so
        // moving any one keeps the whole range in view; for example 08, 30, 22 and 00 show "08:30
        // -  22:00".
        lpStartHour.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                ((TextView) findViewById(R.id.txtTime)).setText(hour_list.get(lpStartHour.getSelectedItem()) + ":"
                        + minute_list.get(lpStartMinute.getSelectedItem()) + "  -  " +
                        hour_list.get(lpEndHour.getSelectedItem()) + ":"
                        + minute_list.get(lpEndMinute.getSelectedItem()));
            }
        });

        lpEndHour.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                ((TextView) findViewById(R.id.txtTime)).setText(hour_list.get(lpStartHour.getSelectedItem()) + ":"
                        + minute_list.get(lpStartMinute.getSelectedItem()) + "  -  " +
                        hour_list.get(lpEndHour.getSelectedItem()) + ":"
                        + minute_list.get(lpEndMinute.getSelectedItem()));
            }
        });

        lpStartMinute.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                ((TextView) findViewById(R.id.txtTime)).setText(hour_list.get(lpStartHour.getSelectedItem()) + ":"
                        + minute_list.get(lpStartMinute.getSelectedItem()) + "  -  " +
                        hour_list.get(lpEndHour.getSelectedItem()) + ":"
                        + minute_list.get(lpEndMinute.getSelectedItem()));
            }
        });

        lpEndMinute.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                ((TextView) findViewById(R.id.txtTime)).setText(hour_list.get(lpStartHour.getSelectedItem()) + ":"
                        + minute_list.get(lpStartMinute.getSelectedItem()) + "  -  " +
                        hour_list.get(lpEndHour.getSelectedItem()) + ":"
                        + minute_list.get(lpEndMinute.getSelectedItem()));
            }
        });

        // The interval wheel only mirrors its selected text into txtInterval.
        lpIntervalMinute.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                ((TextView) findViewById(R.id.txtInterval)).setText(interval_minute_list.get(lpIntervalMinute.getSelectedItem()));
            }
        });
    }

    @Override
    protected void initData() {

        // Item i is the zero-padded hour i ("00" to "23"), so index equals value;
        // onResponseSuccess relies on this when it uses a parsed hour directly as a wheel
        // position.
        hour_list = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            String hour_data = "";
            if (i < 10) {
                hour_data = "0" + i;
            } else {
                hour_data = i + "";
            }
            hour_list.add(hour_data);
        }
        lpStartHour.setItems(hour_list);
        lpEndHour.setItems(hour_list);

        // The same index-equals-value layout is used for minutes, "00" to "59".
        minute_list = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            String minute_data = "";
            if (i < 10) {
                minute_data = "0" + i;
            } else {
                minute_data = i + "";
            }
            minute_list.add(minute_data);
        }
        lpStartMinute.setItems(minute_list);
        lpEndMinute.setItems(minute_list);

        interval_minute_list = new ArrayList<>();
        // The loop steps from 10 to 60 but keeps only 10, 20, 30 and 60, so the list has four
        // entries and 40 and 50 are never offered.
        for (int i = 10; i <= 60; i += 10) {
            if (i == 10 || i == 20 || i == 30 || i == 60)
                interval_minute_list.add(i + "");
        }
        lpIntervalMinute.setItems(interval_minute_list);

        // getData runs only after every list exists, because the reply handler reads items from
        // all three lists.
        getData();
    }

    @Override
    public void onResponseSuccess(String requestCode, Object data) {
        // Loading is hidden for every successful reply, whatever its tag.
        hideLoading();
        JSONObject res = (JSONObject) data;
        if (requestCode.equals("getHeartSet")) {
            HeartSetBean dataBean = new Gson().fromJson(res.toString(), HeartSetBean.class);
            if (null != dataBean && dataBean.code == 0) {
                // A successful reply without data gets an empty HeartSet so the reads below have
                // an object to use; its field values come from that class.
                if (null == dataBean.data) {
                    dataBean.data = new HeartSetBean.HeartSet();
                }
                lpStartHour.setItems(hour_list);
                lpEndHour.setItems(hour_list);
                lpStartMinute.setItems(minute_list);
                lpEndMinute.setItems(minute_list);
                lpIntervalMinute.setItems(interval_minute_list);

                // Because the hour and minute lists are index-equals-value, the parsed number is
                // the wheel position: "08" parses to 8 and selects "08". A non-numeric string
                // makes parseInt throw NumberFormatException.
                lpStartHour.setInitPosition(Integer.parseInt(dataBean.data.start_hour));
                lpEndHour.setInitPosition(Integer.parseInt(dataBean.data.end_hour));
                lpStartMinute.setInitPosition(Integer.parseInt(dataBean.data.start_minutes));
                lpEndMinute.setInitPosition(Integer.parseInt(dataBean.data.end_minutes));
                // The interval is looked up by its text instead: "30" is index 2, while a value
                // outside the four entries, such as "40", gives -1.
                lpIntervalMinute.setInitPosition(interval_minute_list.indexOf(dataBean.data.interval));

                ((TextView) findViewById(R.id.txtTime)).setText(dataBean.data.start_hour + ":"
                        + dataBean.data.start_minutes + "  -  " +
                        dataBean.data.end_hour + ":"
                        + dataBean.data.end_minutes);
                ((TextView) findViewById(R.id.txtInterval)).setText(dataBean.data.interval);
                // The server flag replaces whatever the toggle set; 1 turns the toggle on and any
                // other number turns it off.
                active = Integer.parseInt(dataBean.data.sign);
                if (active == 1) {
                    ((ToggleButton) findViewById(R.id.sbtnHeartRemind)).setToggleOn();
                } else {
                    ((ToggleButton) findViewById(R.id.sbtnHeartRemind)).setToggleOff();
                }
            }

        } else if (requestCode.equals("addHeartSet")) {
            BaseBean dataBean = new Gson().fromJson(res.toString(), BaseBean.class);
            // Only code 0 goes on to the Bluetooth sync; any other code shows noDataView, and
            // loading stays hidden.
            if (dataBean.code == 0) {
                synWatch();
            }else{
                noDataView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A failed request only hides the loading indicator; nothing is retried.
     */
    @Override
    public void onResponseFailed(TXNetworkEvent event) {
        hideLoading();
    }

    /**
     * An empty response is handled like a failure: only the loading indicator is hidden.
     */
    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {
        hideLoading();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                finish();
                break;
            // The alarm row opens HeartAlarmActivity on top of this screen.
            case R.id.lltHeartAlarm:
                startActivity(new Intent(HeartRemindActivity.this, HeartAlarmActivity.class));
                break;
            // The loading indicator shown here stays up until a network callback or a native event
            // calls hideLoading.
            case R.id.btnAdd:
                showLoading();
                addData();
                break;
        }
    }

    /**
     * This is required by the interface but does nothing, since the wheels use their own
     * listeners.
     */
    @Override
    public void onItemSelected(int index) {

    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void onRecvNativeMessage(TXNativeEvent event) {
        super.onRecvNativeMessage(event);
        // Every native event hides loading, but only type "0xd3" shows lanrenor_txt_96 and closes
        // the screen, ending the flow started by the add button.
        hideLoading();
        if (event.eventType.equals("0xd3")) {
            TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_96));
            finish();
        }
    }

    /**
     * Returning false leaves every message unhandled here.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    private LinearLayout lltHeartAlarm;
    private LoopView lpStartHour;

    private LoopView lpEndHour;

    private LoopView lpStartMinute;

    private LoopView lpEndMinute;
    private LoopView lpIntervalMinute;

    /**
     * These lists are built once in initData and shared by the wheel listeners, the reply handler,
     * addData and synWatch.
     */
    private ArrayList<String> hour_list;
    private ArrayList<String> minute_list;
    private ArrayList<String> interval_minute_list;

    /**
     * Fetches the stored setting with a GET whose query carries the saved USER_CODE, or an empty
     * string if none is saved; "getHeartSet" is the tag that onResponseSuccess matches.
     */
    private void getData() {
        GeneralRequestFactory factory = new GeneralRequestFactory();
        factory.setUserCode(TXShareFileUtil.getInstance().getString("USER_CODE", ""));
        String url = factory.getUrlWithQueryString(Constants.URL_GET_HEARTSET_SETTING);

        LanrenorManager.getInstance().makeGetRequest(url, factory.create(), "getHeartSet");
    }

    /**
     * Sends the current wheel selections, not the last server values, together with active and
     * USER_CODE, as a POST tagged "addHeartSet".
     */
    private void addData() {
        SedentaryFactory factory = new SedentaryFactory();
        factory.setStartHour(hour_list.get(lpStartHour.getSelectedItem()));
        factory.setStartMinutes(minute_list.get(lpStartMinute.getSelectedItem()));
        factory.setEndHour(hour_list.get(lpEndHour.getSelectedItem()));
        factory.setEndMinutes(minute_list.get(lpEndMinute.getSelectedItem()));
        factory.setInterval(interval_minute_list.get(lpIntervalMinute.getSelectedItem()));
        factory.setSign(active);
        factory.setUserCode(TXShareFileUtil.getInstance().getString("USER_CODE", ""));
        String url = factory.getUrlWithQueryString(Constants.URL_HEARTSET_SETTING);
        LanrenorManager.getInstance().makePostRequest(url, factory.create(), "addHeartSet");

    }

    /**
     * The on/off flag, 1 or 0, starts at 1, so a setting saved before any reply or toggle change
     * is sent as on.
     */
    private int active = 1;

    /**
     * Passes both arguments as quoted strings; for example, active 1 and interval "30" give
     * javascript:cmd_D3("1","30"). evaluateJavascript runs this in the WebView held by
     * BluetoothDeviceManager and passes the script's return value to the callback.
     */
    private void synWatch() {
        String sign = "\"" + active + "\",";
        String interval = "\"" + interval_minute_list.get(lpIntervalMinute.getSelectedItem()) + "\"";
        String mCmd = "javascript:cmd_D3(" + sign + interval + ")";
        System.out.println("-------------" + mCmd);

        BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(mCmd, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                System.out.println("cmd_D3 js response-------------" + value);
                // The last value returned by the script is kept in result and written to the
                // Bluetooth manager unchanged.
                result = value;
                BluetoothDeviceManager.getInstance().write(result);

            }
        });

    }

    private String result;
}
