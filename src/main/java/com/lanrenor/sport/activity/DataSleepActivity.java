/*
 * Shows sleep data in one container that switches between day, week and month fragments through a
 * radio group, with back, share and sleep-setting buttons. initView wires all three buttons to
 * onClick, checks the day button so its fragment is loaded first, and stores share type "3".
 * onCheckedChanged creates each fragment kind once and swaps it into flContainer. onClick either
 * opens SleepTimesSettingActivity or sends ShareActivity two sleep values in hours, which default
 * to "0.0" rather than "0".
 */
package com.lanrenor.sport.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lanrenor.sport.Constants;
import com.lanrenor.sport.R;
import com.lanrenor.sport.fragment.SleepDayFragment;
import com.lanrenor.sport.fragment.SleepMonthFragment;
import com.lanrenor.sport.fragment.SleepWeekFragment;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXShareFileUtil;

public class DataSleepActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Each fragment is built on the first selection of its tab and reused on later selections
     * within this activity instance.
     */
    private SleepDayFragment sleepDayFragment;
    private SleepMonthFragment sleepMonthFragment;
    private SleepWeekFragment sleepWeekFragment;

    private Button btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_data_sleep, null);
    }

    @Override
    protected void initView() {
        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        findViewById(R.id.btnRight).setOnClickListener(this);
        findViewById(R.id.btnRight).setVisibility(View.VISIBLE);
        // The header lookups assume the content view from inflateContentView is already in place.
        // Otherwise findViewById returns null and these calls throw.
        findViewById(R.id.imgHeadTop).setBackgroundResource(R.mipmap.icon_sleep_larger);

        // The radio listener below is attached before the day button is checked, so that the check
        // triggers onCheckedChanged and loads the day fragment.
        findViewById(R.id.rlt_home_default_bg).setBackgroundResource(R.mipmap.index_home2_sleep_top);
        // Routed to the shared onClick, whose btnSleepSetting case opens the sleep time settings.
        findViewById(R.id.btnSleepSetting).setOnClickListener(this);
        ((RadioGroup) findViewById(R.id.rgDate)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.rbtnDay)).setChecked(true);
        // Type "3" overwrites whatever type another screen stored under the same key.
        TXShareFileUtil.getInstance().putString(Constants.KEY_SHARE_TYPE, "3");
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnRight:
                // Only two triples are filled. txt05, txt06 and txt066 are sent as empty strings,
                // so the third slot has no label, value or unit. Both values default to "0.0" and
                // both units are the hour string.
                Intent intent = new Intent(this, ShareActivity.class);
                intent.putExtra("txt000", getString(R.string.lanrenor_txt_136));
                intent.putExtra("txt01", getString(R.string.lanrenor_txt_78));
                intent.putExtra("txt02", TXShareFileUtil.getInstance().getString(Constants.KEY_SHARE_ITEM_01, "0.0"));
                intent.putExtra("txt022", getString(R.string.hour));
                intent.putExtra("txt03", getString(R.string.lanrenor_txt_84));
                intent.putExtra("txt04", TXShareFileUtil.getInstance().getString(Constants.KEY_SHARE_ITEM_02, "0.0"));
                intent.putExtra("txt044", getString(R.string.hour));
                intent.putExtra("txt05", "");
                intent.putExtra("txt06", "");
                intent.putExtra("txt066", "");
                startActivity(intent);
                break;
            case R.id.btnSleepSetting:
                // Opens the settings screen on top of this one, and nothing is read back from it
                // here.
                startActivity(new Intent(this, SleepTimesSettingActivity.class));
                break;
        }
    }

    @Override
    public void onResponseSuccess(String requestCode, Object result) {

    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent networkEvent) {

    }

    @Override
    public void onResponseFailed(TXNetworkEvent networkEvent) {

    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onCheckedChanged(RadioGroup arg0, int checkItem) {
        // An id outside the three cases, such as -1 after clearCheck, leaves this transaction
        // uncommitted and the shown fragment unchanged.
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();

        switch (checkItem) {
            case R.id.rbtnDay://天
                if (sleepDayFragment == null) {
                    sleepDayFragment = new SleepDayFragment();
                }
                // replace swaps out the current fragment in flContainer, and commit applies the
                // change asynchronously.
                ft.replace(R.id.flContainer, sleepDayFragment).commit();
                break;
            case R.id.rbtnWeek://周
                if (sleepWeekFragment == null) {
                    sleepWeekFragment = new SleepWeekFragment();
                }
                ft.replace(R.id.flContainer, sleepWeekFragment).commit();
                break;
            case R.id.rbtnMonth://月
                if (sleepMonthFragment == null) {
                    sleepMonthFragment = new SleepMonthFragment();
                }
                ft.replace(R.id.flContainer, sleepMonthFragment).commit();
                break;
        }
    }

    /**
     * Bluetooth LE scan results are not used on this screen.
     */
    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

    }
}
