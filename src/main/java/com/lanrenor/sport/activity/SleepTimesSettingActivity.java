/*
 * Lets the user pick a sleep window (start and end hour and minute) on four LoopView wheels and
 * turn it on or off with a switch, then saves all of it with TXShareFileUtil. initView wires the
 * wheels and the switch. initData fills the wheels with zero-padded labels, 00–23 and 00–59, and
 * positions them from the stored minute counts. Every wheel selection calls refreshTxt to redraw
 * the summary text. The Add button turns the selections back into minutes since midnight, writes
 * the switch and both times, and closes; Back closes without saving.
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
import com.tincent.android.utils.TXShareFileUtil;
import com.zcw.togglebutton.ToggleButton;

import java.util.ArrayList;

public class SleepTimesSettingActivity extends BaseActivity {
    private Button btnBack;
    private LoopView lpStartHour, lpEndHour,lpStartMinute,lpEndMinute;
    private ArrayList<String> hour_list;
    private ArrayList<String> minute_list;
    private String   result;
    /**
     * Switch state to be saved, 1 for on and 0 for off. The toggle listener keeps it in step, and
     * it is written out only when Add is pressed.
     */
    private int active = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_sleep_times_setting, null);
    }

    @Override
    protected void initView() {
        btnBack =  findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        findViewById(R.id.imgHeadTop).setBackgroundResource(R.mipmap.icon_sleep_larger);
        findViewById(R.id.rlt_home_default_bg).setBackgroundResource(R.mipmap.index_home2_sleep_top);
        findViewById(R.id.btnAdd).setOnClickListener(this);

        lpStartHour = (LoopView) findViewById(R.id.lpStartHour);
        lpEndHour = (LoopView) findViewById(R.id.lpEndHour);
        lpStartMinute = (LoopView) findViewById(R.id.lpStartMinute);
        lpEndMinute = (LoopView) findViewById(R.id.lpEndMinute);

        ToggleButton  sbtnNotify  = (ToggleButton)findViewById(R.id.sbtnNotify);
        sbtnNotify.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if(on){
                    active = 1;
                }else{
                    active = 0;
                }
            }
        });

        // Restores the switch from the stored flag, which defaults to "1"; any other value turns
        // it off. The listener is attached just above, so whether toggleOn or toggleOff also
        // updates active depends on ToggleButton. Otherwise active keeps its initial 1.
        String mLeixing =  TXShareFileUtil.getInstance().getString("KEY_SLEEP_FILTER_SWITCH", "1");
        if(mLeixing.equals("1")){
            ((ToggleButton)findViewById(R.id.sbtnNotify)).toggleOn();
        }else{
            ((ToggleButton)findViewById(R.id.sbtnNotify)).toggleOff();
        }

        // All four wheels use the same listener body, so moving any wheel rebuilds the whole
        // summary from the four current selections.
        lpStartHour.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                refreshTxt();
            }
        });

        lpEndHour.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                refreshTxt();
            }
        });

        lpStartMinute.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                refreshTxt();
            }
        });

        lpEndMinute.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                refreshTxt();
            }
        });
    }

    @Override
    protected void initData() {
        // Index i in each list holds i as a two-digit label, so a wheel's selected index equals
        // its hour or minute value. onClick relies on this when it parses the labels back to
        // numbers.
        hour_list = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            String  data = "";
            if(i < 10){
                data = "0" + i;
            }else{
                data = "" + i;
            }
            hour_list.add(data);
        }

        // Uses the wheel fields assigned in initView, so initView must have run first.
        this.lpStartHour.setItems(hour_list);
        this.lpEndHour.setItems(hour_list);

        minute_list = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            String data = "";
            if(i < 10){
                data = "0" + i;
            }else{
                data = "" + i;
            }
            minute_list.add(data);
        }
        lpStartMinute.setItems(minute_list);
        lpEndMinute.setItems(minute_list);

        // stored values are minutes since midnight
        String mLeixing =  TXShareFileUtil.getInstance().getString("KEY_SLEEP_FILTER_TIME1", "1200");
        String mLeixing2 =  TXShareFileUtil.getInstance().getString("KEY_SLEEP_FILTER_TIME2", "600");

        // mHour1 holds the start and mMinute1 the end, both in minutes. A stored value that is not
        // a decimal integer makes parseInt throw NumberFormatException.
        int mHour1 = Integer.parseInt(mLeixing);
        int mMinute1 = Integer.parseInt(mLeixing2);
        // Division gives the hour and the remainder gives the minute. The default 1200 gives index
        // 20 and 0, and 600 gives 10 and 0, so a fresh install shows 20:00 - 10:00, a window that
        // crosses midnight.
        lpStartHour.setInitPosition(mHour1/60);
        lpEndHour.setInitPosition(mMinute1/60);

        lpStartMinute.setInitPosition(mHour1%60);
        lpEndMinute.setInitPosition(mMinute1%60);

        ((TextView)findViewById(R.id.txtTime)).setText( String.format("%02d", mHour1/60)+":"+ String.format("%02d", mHour1%60)
                + "  -  " + String.format("%02d", mMinute1/60)+":"+String.format("%02d", mMinute1%60)
                );
    }

    /**
     * Redraws the summary as start - end in HH:mm from the label lists, so it must not run before
     * initData has built hour_list and minute_list.
     */
    private void refreshTxt(){
        ((TextView)findViewById(R.id.txtTime)).setText(hour_list.get(lpStartHour.getSelectedItem()) + ":"
                + minute_list.get(lpStartMinute.getSelectedItem())
                + "  -  " + hour_list.get(lpEndHour.getSelectedItem()) + ":"
                + minute_list.get(lpEndMinute.getSelectedItem())
                );
    }


    @Override
    public void onLeScan(BluetoothDevice bluetoothDevice, int i, byte[] bytes) {

    }

    @Override
    public boolean handleMessage(Message message) {
        return false;
    }

    @Override
    public void onResponseSuccess(String s, Object o) {

    }

    @Override
    public void onResponseFailed(TXNetworkEvent txNetworkEvent) {

    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent txNetworkEvent) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnBack:
                finish();
                break;
            // Only Add persists anything; Back finishes and leaves the stored values as they were.
            case R.id.btnAdd:
                if(active == 1){
                    TXShareFileUtil.getInstance().putString("KEY_SLEEP_FILTER_SWITCH","1");
                }else{
                    TXShareFileUtil.getInstance().putString("KEY_SLEEP_FILTER_SWITCH","0");
                }
                // Rebuilds minutes since midnight from the selected labels, the same encoding
                // initData decodes; for example 22 and 30 give 22*60+30 = 1350. Start and end are
                // not ordered, so an end earlier than the start is stored as it is.
                int int1  = Integer.parseInt(hour_list.get(lpStartHour.getSelectedItem()))*60+
                        Integer.parseInt(minute_list.get(lpStartMinute.getSelectedItem()));

                int int2  = Integer.parseInt(hour_list.get(lpEndHour.getSelectedItem()))*60+
                        Integer.parseInt(minute_list.get(lpEndMinute.getSelectedItem()));

                // Times are stored as decimal strings to match the getString reads in initData.
                TXShareFileUtil.getInstance().putString("KEY_SLEEP_FILTER_TIME1", ""+int1);
                TXShareFileUtil.getInstance().putString("KEY_SLEEP_FILTER_TIME2", ""+int2);

                finish();
                break;
        }
    }
}
