/*
 * Shows step data in one container that switches between day, week and month fragments through a
 * radio group, with back and share buttons. initView wires the controls, checks the day button so
 * its fragment is loaded first, and stores share type "1". onCheckedChanged creates each fragment
 * kind once and swaps it into flContainer. onClick builds the share intent from the current tab
 * and the stored distance-unit setting: it chooses the first label, the second label and the
 * second unit by which radio button is checked, and the distance unit by KEY_SETTING_UNIT.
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
import com.lanrenor.sport.fragment.StepsDayFragment;
import com.lanrenor.sport.fragment.StepsMonthFragment;
import com.lanrenor.sport.fragment.StepsWeekFragment;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXShareFileUtil;

public class DataStepsActivity extends BaseActivity implements
        RadioGroup.OnCheckedChangeListener {

    /**
     * Built lazily on the first selection of each tab and reused while this activity instance
     * lives.
     */
    private StepsDayFragment stepsDayFragment;
    private StepsMonthFragment stepsMonthFragment;
    private StepsWeekFragment stepsWeekFragment;

    private Button btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View inflateContentView() {
        // Inflated with a null root, so the layout root's layout_* attributes are not resolved
        // against a parent.
        return getLayoutInflater().inflate(R.layout.activity_data_steps, null);
    }

    @Override
    protected void initView() {
        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        findViewById(R.id.btnRight).setOnClickListener(this);
        findViewById(R.id.btnRight).setVisibility(View.VISIBLE);
        // Assumes the content view is already installed, because every lookup result is used
        // without a null check.
        findViewById(R.id.imgHeadTop).setBackgroundResource(
                R.mipmap.icon_top_steps_larger);
        // Below, the listener is set before the day button is checked, so the check fires
        // onCheckedChanged and places the day fragment in flContainer.
        findViewById(R.id.rlt_home_default_bg).setBackgroundResource(
                R.mipmap.index_home2_step_top);
        ((RadioGroup) findViewById(R.id.rgDate))
                .setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.rbtnDay)).setChecked(true);
        // Type "1" replaces any type that the heart or sleep screens stored under this key.
        TXShareFileUtil.getInstance().putString(Constants.KEY_SHARE_TYPE, "1");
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
                // The share contents depend on which radio button is checked at the moment of the
                // tap, not on which fragment was last committed.
                Intent intent = new Intent(this, ShareActivity.class);
                intent.putExtra("txt000", getString(R.string.lanrenor_txt_106));
                // Picks txt01 from the checked tab: day gives lanrenor_txt_107, week gives
                // lanrenor_txt_226, and anything else, month included, gives lanrenor_txt_229.
                if (((RadioButton) findViewById(R.id.rbtnDay)).isChecked()) {
                    intent.putExtra("txt01", getString(R.string.lanrenor_txt_107));
                } else if (((RadioButton) findViewById(R.id.rbtnWeek))
                        .isChecked()) {
                    intent.putExtra("txt01", getString(R.string.lanrenor_txt_226));
                } else {
                    intent.putExtra("txt01", getString(R.string.lanrenor_txt_229));
                }
                // Falls back to "0" steps when the first share item was never stored.
                intent.putExtra("txt02", TXShareFileUtil.getInstance()
                        .getString(Constants.KEY_SHARE_ITEM_01, "0"));
                intent.putExtra("txt022", getString(R.string.bu));
                // On the day tab the second triple is Completed with a "%" unit. On the other tabs
                // it is over_days with the day unit, and the value defaults to "0" in both cases.
                if (((RadioButton) findViewById(R.id.rbtnDay)).isChecked()) {
                    intent.putExtra("txt03", getString(R.string.Completed));
                } else {
                    intent.putExtra("txt03", getString(R.string.over_days));
                }
                intent.putExtra("txt04", TXShareFileUtil.getInstance()
                        .getString(Constants.KEY_SHARE_ITEM_02, "0"));
                if (((RadioButton) findViewById(R.id.rbtnDay)).isChecked()) {
                    intent.putExtra("txt044", "%");
                } else {
                    intent.putExtra("txt044", getString(R.string.day));
                }
                intent.putExtra("txt05", getString(R.string.licheng));
                intent.putExtra("txt06", TXShareFileUtil.getInstance()
                        .getString(Constants.KEY_SHARE_ITEM_03, "0"));
                // The unit setting defaults to "0". Only the exact string "1" selects
                // lanrenor_txt_64_mi, so an unset or any other value uses lanrenor_txt_64.
                // Example: week tab checked and no unit stored gives txt01 lanrenor_txt_226, txt03
                // over_days, txt044 day and txt066 lanrenor_txt_64.
                String unit = TXShareFileUtil.getInstance().getString(
                        Constants.KEY_SETTING_UNIT, "0");
                if (unit.equals("1")) {
                    intent.putExtra("txt066", getString(R.string.lanrenor_txt_64_mi));
                } else {
                    intent.putExtra("txt066", getString(R.string.lanrenor_txt_64));
                }
                startActivity(intent);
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
        // False leaves the message unhandled, so a Handler's own handleMessage still runs.
        return false;
    }

    @Override
    public void onCheckedChanged(RadioGroup arg0, int checkItem) {
        // If checkItem matches none of the cases, for example -1 from clearCheck, this transaction
        // is never committed and the current fragment stays.
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();

        switch (checkItem) {
            case R.id.rbtnDay:// 日
                if (stepsDayFragment == null) {
                    stepsDayFragment = new StepsDayFragment();
                }
                // replace removes the fragment currently in flContainer and adds this one. The
                // commit runs asynchronously.
                ft.replace(R.id.flContainer, stepsDayFragment).commit();
                break;
            case R.id.rbtnWeek:// 周
                if (stepsWeekFragment == null) {
                    stepsWeekFragment = new StepsWeekFragment();
                }
                ft.replace(R.id.flContainer, stepsWeekFragment).commit();
                break;
            case R.id.rbtnMonth:// 月
                if (stepsMonthFragment == null) {
                    stepsMonthFragment = new StepsMonthFragment();
                }
                ft.replace(R.id.flContainer, stepsMonthFragment).commit();
                break;
        }
    }

    /**
     * Bluetooth LE scan results are ignored on this screen.
     */
    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

    }
}
