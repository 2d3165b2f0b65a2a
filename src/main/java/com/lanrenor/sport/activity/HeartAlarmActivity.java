/*
 * Heart rate alarm settings screen. A toggle sets the alarm flag on or off, and two wheel pickers
 * choose the upper and lower heart rate limits from the same list of values, each pick echoed into
 * a matching text label. initView wires the views and listeners; initData must run after it
 * because it fills the LoopView fields that initView assigns and sets their starting positions.
 */
package com.lanrenor.sport.activity;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrenor.sport.R;
import com.lanrenor.sport.view.loopview.LoopView;
import com.lanrenor.sport.view.loopview.OnItemSelectedListener;
import com.tincent.android.event.TXNetworkEvent;
import com.zcw.togglebutton.ToggleButton;

import java.util.ArrayList;

public class HeartAlarmActivity extends BaseActivity implements OnItemSelectedListener {


    private Button btnBack;

    private LoopView lpHeartHight;
    private ArrayList<String> interval_HeartHight_list;

    private LoopView lpHeartLow;
    private ArrayList<String> interval_HeartLow_list;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_heart_alarm, null);
    }

    /**
     * Starts at 1 to match the switch being turned on in initView.
     */
    private int active = 1;//心率预警 1:开启，0:关闭
    @Override
    protected void initView() {
        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        findViewById(R.id.imgHeadTop).setBackgroundResource(R.mipmap.icon_top_heart_larger);

        ((ToggleButton) findViewById(R.id.sbtnHeartAlarm)).setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                //心率预警

                if(on){
                    active = 1;
                }else{
                    active = 0;
                }
            }
        });


        ((ToggleButton) findViewById(R.id.sbtnHeartAlarm)).toggleOn();

        lpHeartHight = (LoopView) findViewById(R.id.lpHeartHight);
        lpHeartLow = (LoopView) findViewById(R.id.lpHeartLow);


        // The label is read from the wheel's current selection rather than the index argument, and
        // indexes the same list the wheel was filled with.
        lpHeartHight.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                ((TextView) findViewById(R.id.txtHeartHight)).setText(interval_HeartHight_list.get(lpHeartHight.getSelectedItem()));
            }
        });


        lpHeartLow.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                ((TextView) findViewById(R.id.txtHeartLow)).setText(interval_HeartLow_list.get(lpHeartLow.getSelectedItem()));
            }
        });
    }

    @Override
    protected void initData() {
        interval_HeartHight_list = new ArrayList<>();
        // Limits from 5 to 250 in steps of 5 give 50 entries, where index i holds 5 × (i + 1).
        for (int i = 5; i <= 250; i += 5) {
            interval_HeartHight_list.add("" + i);
        }
        lpHeartHight.setItems(interval_HeartHight_list);
        // Index 20 preselects an upper limit of 105.
        lpHeartHight.setInitPosition(20);

        interval_HeartLow_list = new ArrayList<>();
        for (int i = 5; i <= 250; i += 5) {
            interval_HeartLow_list.add("" + i);
        }
        lpHeartLow.setItems(interval_HeartLow_list);
        // Index 14 preselects a lower limit of 75.
        lpHeartLow.setInitPosition(14);
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * Required by the implemented interface; the wheels use their own anonymous listeners instead.
     */
    @Override
    public void onItemSelected(int position) {

    }

    @Override
    public void onResponseSuccess(String method, Object response) {

    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {

    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {

    }
}
