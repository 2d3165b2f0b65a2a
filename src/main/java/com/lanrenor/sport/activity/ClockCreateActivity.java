/*
 * Lets the user pick an hour, minute and set of weekdays for one alarm and saves it on the server,
 * either as a new alarm or as an edit of the ClockListBean.Clock passed in the "clock" extra.
 * initView wires seven checkboxes to integer flags and the two LoopView wheels to the txtTime
 * label. initData fills the wheels and, for an edit, loads the stored time and cycle into them.
 * Pressing btnAdd packs the flags into a seven-character cycle string and calls add or edit, whose
 * tagged responses return through onResponseSuccess. On success it posts "refresh_clock", which
 * ClockSettingActivity handles by reloading its list, and then finishes.
 */
package com.lanrenor.sport.activity;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lanrenor.sport.LanrenorApplication;
import com.lanrenor.sport.Constants;
import com.lanrenor.sport.R;
import com.lanrenor.sport.factory.ClockRequestFactory;
import com.lanrenor.sport.manager.LanrenorManager;
import com.lanrenor.sport.model.BaseBean;
import com.lanrenor.sport.model.ClockListBean;
import com.lanrenor.sport.view.loopview.LoopView;
import com.lanrenor.sport.view.loopview.OnItemSelectedListener;
import com.google.gson.Gson;
import com.tincent.android.event.TXNativeEvent;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXShareFileUtil;
import com.tincent.android.utils.TXToastUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ClockCreateActivity extends BaseActivity {

    private Button btnBack;

    private LoopView lpHour;
    private LoopView lpMinute;

    private ArrayList<String> hourList;
    private ArrayList<String> minuteList;

    /**
     * Seven-character string of 0s and 1s sent as the alarm cycle; it is rebuilt from the week
     * flags only when btnAdd is clicked, so between clicks it can be stale.
     */
    private String weekStatus = "";

    /**
     * Each weekNStatus is 1 while its checkbox is ticked and 0 otherwise. They are joined in the
     * order week1 to week6 and then week0, so week0Status becomes the last character of the cycle,
     * not the first.
     */
    private int week1Status = 0;
    private int week2Status = 0;
    private int week3Status = 0;
    private int week4Status = 0;
    private int week5Status = 0;
    private int week6Status = 0;
    private int week0Status = 0;

    /**
     * Non-null only when the activity was started with a "clock" extra; its presence turns btnAdd
     * from add into edit and makes initData preload the wheels and checkboxes.
     */
    private ClockListBean.Clock clock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_clock_create, null);
    }

    @Override
    protected void initView() {
        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        findViewById(R.id.btnAdd).setOnClickListener(this);
        findViewById(R.id.imgHeadTop).setBackgroundResource(R.mipmap.icon_clock_larger);

        // ClockSettingActivity.onItemClick supplies this extra; a start without it is treated as
        // creating a new alarm.
        if (getIntent().hasExtra("clock")) {
            clock = (ClockListBean.Clock) getIntent().getSerializableExtra("clock");
        }
        findViewById(R.id.btnAdd).setOnClickListener(this);

        ((CheckBox) findViewById(R.id.cboxRi)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    week0Status = 1;
                } else {
                    week0Status = 0;
                }
            }
        });
        ((CheckBox) findViewById(R.id.cboxYi)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    week1Status = 1;
                } else {
                    week1Status = 0;
                }
            }
        });
        ((CheckBox) findViewById(R.id.cboxEr)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    week2Status = 1;
                } else {
                    week2Status = 0;
                }
            }
        });
        ((CheckBox) findViewById(R.id.cboxSan)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    week3Status = 1;
                } else {
                    week3Status = 0;
                }
            }
        });
        ((CheckBox) findViewById(R.id.cboxSi)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    week4Status = 1;
                } else {
                    week4Status = 0;
                }
            }
        });
        ((CheckBox) findViewById(R.id.cboxWu)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    week5Status = 1;
                } else {
                    week5Status = 0;
                }
            }
        });
        ((CheckBox) findViewById(R.id.cboxLiu)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    week6Status = 1;
                } else {
                    week6Status = 0;
                }
            }
        });

        lpHour = (LoopView) findViewById(R.id.lpHour);
        lpMinute = (LoopView) findViewById(R.id.lpMinute);

        // Both wheel listeners ignore the index argument and rebuild the label from both wheels'
        // current selections, so turning either wheel keeps txtTime as HH:mm; for example hour
        // index 7 and minute index 5 give 07:05.
        lpHour.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                ((TextView) findViewById(R.id.txtTime)).setText(hourList.get(lpHour.getSelectedItem()) + ":" + minuteList.get(lpMinute.getSelectedItem()));
            }
        });
        lpMinute.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                ((TextView) findViewById(R.id.txtTime)).setText(hourList.get(lpHour.getSelectedItem()) + ":" + minuteList.get(lpMinute.getSelectedItem()));
            }
        });
    }

    /**
     * Needs initView to have run first, because lpHour and lpMinute are assigned there.
     */
    @Override
    protected void initData() {

        hourList = new ArrayList<String>();
        // Hours 0 to 23 are zero-padded to two characters, so each list index equals its hour
        // value and the strings later sent to the server read 09 rather than 9.
        for (int i = 0; i < 24; i++) {
            String hour = "";
            if (i < 10) {
                hour = "0" + i;
            } else {
                hour = "" + i;
            }
            hourList.add(hour);
        }
        lpHour.setItems(hourList);
        // A new alarm starts at hour 12, minute 0; for an edit both positions are overwritten
        // below.
        lpHour.setInitPosition(12);
        minuteList = new ArrayList<String>();
        for (int i = 0; i < 60; i++) {
            String minute = "";
            if (i < 10) {
                minute = "0" + i;
            } else {
                minute = "" + i;
            }
            minuteList.add(minute);
        }
        lpMinute.setItems(minuteList);
        lpMinute.setInitPosition(0);

        if (clock != null) {
            // parseInt throws NumberFormatException if alam_hour or alam_minutes is not a plain
            // integer; the parsed number doubles as the wheel index because both lists start at
            // 00.
            lpHour.setInitPosition(Integer.parseInt(clock.alam_hour));
            lpMinute.setInitPosition(Integer.parseInt(clock.alam_minutes));
            // alam_cycle needs at least seven characters or charAt throws. Position 0 maps to
            // cboxYi and week1Status, through position 6 to cboxRi and week0Status, the same order
            // onClick uses to rebuild the string, so an unchanged edit sends back the same cycle;
            // for example "1000001" ticks cboxYi and cboxRi. setChecked also fires the listener
            // set in initView, which sets the same flag.
            if (("" + clock.alam_cycle.charAt(0)).equals("1")) {
                week1Status = 1;
                ((CheckBox) findViewById(R.id.cboxYi)).setChecked(true);
            }
            if (("" + clock.alam_cycle.charAt(1)).equals("1")) {
                ((CheckBox) findViewById(R.id.cboxEr)).setChecked(true);
                week2Status = 1;

            }
            if (("" + clock.alam_cycle.charAt(2)).equals("1")) {
                ((CheckBox) findViewById(R.id.cboxSan)).setChecked(true);
                week3Status = 1;
            }
            if (("" + clock.alam_cycle.charAt(3)).equals("1")) {
                ((CheckBox) findViewById(R.id.cboxSi)).setChecked(true);
                week4Status = 1;
            }
            if (("" + clock.alam_cycle.charAt(4)).equals("1")) {
                ((CheckBox) findViewById(R.id.cboxWu)).setChecked(true);
                week5Status = 1;
            }
            if (("" + clock.alam_cycle.charAt(5)).equals("1")) {
                ((CheckBox) findViewById(R.id.cboxLiu)).setChecked(true);
                week6Status = 1;
            }
            if (("" + clock.alam_cycle.charAt(6)).equals("1")) {
                ((CheckBox) findViewById(R.id.cboxRi)).setChecked(true);
                week0Status = 1;
            }
            ((TextView) findViewById(R.id.txtTime)).setText(String.format("%02d", Integer.parseInt(clock.alam_hour)) + ":" + String.format("%02d", Integer.parseInt(clock.alam_minutes)));
        }
    }

    /**
     * The response is cast to JSONObject and matched by the tag passed to makePostRequest. A code
     * of 0 shows the success toast, posts "refresh_clock" so the list screen reloads, and closes
     * this screen; any other code shows the failure toast and leaves the screen open so the user
     * can retry.
     */
    @Override
    public void onResponseSuccess(String url, Object response) {
        hideLoading();
        JSONObject jsonObjectResponse = (JSONObject) response;
        if (url.equals("addClock")) {
            BaseBean baseBean = new Gson().fromJson(jsonObjectResponse.toString(), BaseBean.class);
            if (baseBean.code == 0) {
                TXToastUtil.getInstatnce().showMessage(getResources().getString(R.string.lanrenor_txt_96));
                EventBus.getDefault().post(new TXNativeEvent("refresh_clock"));
                finish();
            } else {
                TXToastUtil.getInstatnce().showMessage(getResources().getString(R.string.lanrenor_txt_97));
            }
        } else if (url.equals("editClock")) {
            BaseBean baseBean = new Gson().fromJson(jsonObjectResponse.toString(), BaseBean.class);
            if (baseBean.code == 0) {
                TXToastUtil.getInstatnce().showMessage(getResources().getString(R.string.lanrenor_txt_96));
                EventBus.getDefault().post(new TXNativeEvent("refresh_clock"));
                finish();
            } else {
                TXToastUtil.getInstatnce().showMessage(getResources().getString(R.string.lanrenor_txt_97));
            }
        }
    }


    /**
     * Failure and empty responses only dismiss the loading indicator started in onClick; the
     * screen stays open with the user's selections intact.
     */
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
            case R.id.btnBack:
                finish();
                break;
            // The network check runs first, then the cycle is rebuilt; ticking only cboxYi and
            // cboxRi gives "1000001". A cycle of all zeros is refused with a toast, so every alarm
            // sent has at least one day set.
            case R.id.btnAdd:
                if (!LanrenorApplication.getInstance().isNetworkAvailable(this)) {
                    TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_990));
                    return;
                }
                weekStatus = week1Status + "" + week2Status + "" + week3Status + "" + week4Status + "" + week5Status + "" + week6Status + "" + week0Status;
                if (weekStatus.equals("0000000")) {
                    TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_160));
                    return;
                }
                // The loaded clock decides the request: an edit keeps its alam_id, otherwise a new
                // alarm is created.
                if (clock != null) {
                    showLoading();
                    edit();
                } else {
                    showLoading();
                    add();
                }
                break;
            default:
                break;
        }
    }

    //添加
    private void add() {

        // Hour and minute go out as the zero-padded strings from the lists, weekStatus must
        // already have been rebuilt by onClick, and the status is always 1. The user code comes
        // from shared preferences with an empty default.
        ClockRequestFactory clockRequestFactory = new ClockRequestFactory();
        clockRequestFactory.setAlamHour(hourList.get(lpHour.getSelectedItem()));
        clockRequestFactory.setAlamMinutes(minuteList.get(lpMinute.getSelectedItem()));
        clockRequestFactory.setAlamCycle(weekStatus);
        clockRequestFactory.setAlamStatus(1);
        clockRequestFactory.setUserCode(TXShareFileUtil.getInstance().getString("USER_CODE",""));

        String url = clockRequestFactory.getUrlWithQueryString(Constants.URL_ALAM_ADD);
        LanrenorManager.getInstance().makePostRequest(url, clockRequestFactory.create(), "addClock");
    }

    //编辑
    private void edit() {

        // Sends the same fields as add plus the loaded clock's alam_id; the status is set to 1
        // here too, so saving an edit always sends it as on.
        ClockRequestFactory clockRequestFactory = new ClockRequestFactory();
        clockRequestFactory.setAlamId(clock.alam_id);

        clockRequestFactory.setAlamHour(hourList.get(lpHour.getSelectedItem()));
        clockRequestFactory.setAlamMinutes(minuteList.get(lpMinute.getSelectedItem()));
        clockRequestFactory.setAlamCycle(weekStatus);

        clockRequestFactory.setAlamStatus(1);
        clockRequestFactory.setUserCode(TXShareFileUtil.getInstance().getString("USER_CODE",""));

        String url = clockRequestFactory.getUrlWithQueryString(Constants.URL_ALAM_EDIT);

        LanrenorManager.getInstance().makePostRequest(url, clockRequestFactory.create(), "editClock");
    }

    /**
     * Always reports the message as unhandled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * Bluetooth scan results are ignored on this screen.
     */
    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

    }
}
