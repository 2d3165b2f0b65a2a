/*
 * Shows sleep data in a single SleepDaysFragment under the sleep header, with back, share and
 * sleep-setting buttons. initView wires the buttons, stores share type "3" and installs the
 * fragment. onResume installs a brand-new fragment on every resume, so coming back from
 * SleepTimesSettingActivity rebuilds the content. onClick sends ShareActivity three sleep values
 * in hours, each defaulting to "0.0".
 */
package com.lanrenor.sport.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.lanrenor.sport.Constants;
import com.lanrenor.sport.R;
import com.lanrenor.sport.fragment.SleepDaysFragment;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXShareFileUtil;

public class DataSleepDaysActivity extends BaseActivity {

    /**
     * Replaced with a new instance in onResume, so unlike the tabbed screens this instance is not
     * reused across resumes.
     */
    private SleepDaysFragment sleepDaysFragment;

    private Button btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_data_sleep_days,
                null);
    }

    @Override
    protected void initView() {
        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        findViewById(R.id.btnRight).setOnClickListener(this);
        findViewById(R.id.btnRight).setVisibility(View.VISIBLE);
        findViewById(R.id.imgHeadTop).setBackgroundResource(
                R.mipmap.icon_sleep_larger);
        // Handled in onClick by opening SleepTimesSettingActivity.
        findViewById(R.id.btnSleepSetting).setOnClickListener(this);
        findViewById(R.id.rlt_home_default_bg).setBackgroundResource(
                R.mipmap.index_home2_sleep_top);
        // Shares the key with the other data screens, and the last write wins.
        TXShareFileUtil.getInstance().putString(Constants.KEY_SHARE_TYPE, "3");

        // On a new activity instance the field is null here, so a fragment is created and
        // committed. onResume also installs a fresh one each time it runs.
        if (sleepDaysFragment == null) {
            sleepDaysFragment = new SleepDaysFragment();
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.flContainer, sleepDaysFragment).commit();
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
                // Unlike the tabbed sleep screen, all three triples are filled here. The labels
                // are lanrenor_txt_78, _80 and _82, each value defaults to "0.0" and each unit is
                // the hour string.
                Intent intent = new Intent(this, ShareActivity.class);
                intent.putExtra("txt000", getString(R.string.lanrenor_txt_136));
                intent.putExtra("txt01", getString(R.string.lanrenor_txt_78));
                intent.putExtra("txt02", TXShareFileUtil.getInstance()
                        .getString(Constants.KEY_SHARE_ITEM_01, "0.0"));
                intent.putExtra("txt022", getString(R.string.hour));
                intent.putExtra("txt03", getString(R.string.lanrenor_txt_80));
                intent.putExtra("txt04", TXShareFileUtil.getInstance()
                        .getString(Constants.KEY_SHARE_ITEM_02, "0.0"));
                intent.putExtra("txt044", getString(R.string.hour));
                intent.putExtra("txt05", getString(R.string.lanrenor_txt_82));
                intent.putExtra("txt06", TXShareFileUtil.getInstance()
                        .getString(Constants.KEY_SHARE_ITEM_03, "0.0"));
                intent.putExtra("txt066", getString(R.string.hour));
                startActivity(intent);
                break;
            case R.id.btnSleepSetting:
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
        // False lets a Handler's own handleMessage process the message.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the field first makes the null check below always create a new fragment.
        // replace then drops the old one from flContainer, so the content is rebuilt on every
        // resume.
        sleepDaysFragment = null;
        if (sleepDaysFragment == null) {
            sleepDaysFragment = new SleepDaysFragment();
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.flContainer, sleepDaysFragment).commit();
    }

    /**
     * Bluetooth LE scan callbacks are ignored here.
     */
    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

    }
}
