/*
 * Shows heart-rate data in one container that switches between day, week and month fragments
 * through a radio group, with a back button and a share button in the header. initView wires these
 * controls, checks the day button so the day fragment is loaded first, and stores share type "2".
 * onCheckedChanged swaps the matching fragment into flContainer, creating each kind on first use
 * and reusing it afterwards. onClick packs three label, value and unit triples into an intent for
 * ShareActivity, reading the values back from stored share items.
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
import com.lanrenor.sport.fragment.HeartDayFragment;
import com.lanrenor.sport.fragment.HeartMonthFragment;
import com.lanrenor.sport.fragment.HeartWeekFragment;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXShareFileUtil;

public class DataHeartActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Each fragment is created lazily in onCheckedChanged and kept for the life of this activity
     * instance, so switching back to a tab re-adds the same fragment object.
     */
    private HeartDayFragment heartDayFragment;
    private HeartMonthFragment heartMonthFragment;
    private HeartWeekFragment heartWeekFragment;

    private Button btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View inflateContentView() {
        // Inflated without a parent view, so the layout's root layout_* attributes are not
        // resolved against any container here.
        return getLayoutInflater().inflate(R.layout.activity_data_heart, null);
    }

    @Override
    protected void initView() {
        // Needs the inflated content view already in place, since every lookup below is
        // dereferenced straight away.
        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        findViewById(R.id.btnRight).setOnClickListener(this);
        findViewById(R.id.btnRight).setVisibility(View.VISIBLE);
        findViewById(R.id.imgHeadTop).setBackgroundResource(R.mipmap.icon_top_heart_larger);


        // The radio listener below is attached before the day button is checked, so that the check
        // fires onCheckedChanged and the day fragment fills flContainer on first display.
        findViewById(R.id.rlt_home_default_bg).setBackgroundResource(R.mipmap.index_home2_heart_top);
        ((RadioGroup) findViewById(R.id.rgDate)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.rbtnDay)).setChecked(true);

        // Writes type code "2" on every initView. The sleep and steps screens write "3" and "1"
        // under the same key, so the value left in storage comes from whichever initView ran last.
        TXShareFileUtil.getInstance().putString(Constants.KEY_SHARE_TYPE, "2");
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


                // The intent carries the txt000 string plus three triples: txt01/txt02/txt022,
                // txt03/txt04/txt044 and txt05/txt06/txt066. Each value is "0" when its share item
                // was never stored, and every unit is the bpm string.
                Intent intent = new Intent(this, ShareActivity.class);
                intent.putExtra("txt000", getString(R.string.lanrenor_txt_142));
                intent.putExtra("txt01", getString(R.string.lanrenor_txt_87));
                intent.putExtra("txt02", TXShareFileUtil.getInstance().getString(Constants.KEY_SHARE_ITEM_01, "0"));
                intent.putExtra("txt022", getString(R.string.bpm));
                intent.putExtra("txt03", getString(R.string.lanrenor_txt_86));
                intent.putExtra("txt04", TXShareFileUtil.getInstance().getString(Constants.KEY_SHARE_ITEM_02, "0"));
                intent.putExtra("txt044", getString(R.string.bpm));
                intent.putExtra("txt05", getString(R.string.lanrenor_txt_88));
                intent.putExtra("txt06", TXShareFileUtil.getInstance().getString(Constants.KEY_SHARE_ITEM_03, "0"));
                intent.putExtra("txt066", getString(R.string.bpm));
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
        // Returning false reports the message as unhandled, so a Handler using this callback still
        // runs its own handleMessage.
        return false;
    }

    @Override
    public void onCheckedChanged(RadioGroup arg0, int checkItem) {
        // One transaction is begun per change. An id that matches no case, such as -1 from a
        // RadioGroup clearCheck, leaves it uncommitted and keeps the current fragment.
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();

        switch (checkItem) {
            case R.id.rbtnDay://天
                if (heartDayFragment == null) {
                    heartDayFragment = new HeartDayFragment();
                }
                // replace removes whatever fragment is in flContainer and adds this one. commit
                // schedules the change rather than applying it at once.
                ft.replace(R.id.flContainer, heartDayFragment).commit();
                break;
            case R.id.rbtnWeek://周
                if (heartWeekFragment == null) {
                    heartWeekFragment = new HeartWeekFragment();
                }
                ft.replace(R.id.flContainer, heartWeekFragment).commit();
                break;
            case R.id.rbtnMonth://月
                if (heartMonthFragment == null) {
                    heartMonthFragment = new HeartMonthFragment();
                }
                ft.replace(R.id.flContainer, heartMonthFragment).commit();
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
