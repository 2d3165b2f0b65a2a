/*
 * Lets the user set a daily reminder window, stored as minutes since midnight, and turn it on or
 * off. initData fills four wheels with zero-padded hours and minutes and sets them from
 * "MODE_REMIND_TIME1" and "MODE_REMIND_TIME2". Each wheel change calls refreshTxt to redraw the
 * "HH:mm  -  HH:mm" label. The save button writes the toggle state as "MODE_REMIND_STATUS" along
 * with both times, then closes; leaving by the back button saves nothing.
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

public class DisturbanceTimeActivity extends BaseActivity {
    private Button btnBack;
    /**
     * 1 means on and 0 off. It starts at 1 and is changed only by the toggle listener, and the
     * save button stores true only when it is 1.
     */
    private int  active = 1;
    private LoopView lpStartHour;
    private LoopView lpEndHour;
    private LoopView lpStartMinute;
    private LoopView lpEndMinute;
    private ArrayList<String> hour_list;
    private ArrayList<String> minute_list;
    /**
     * Scratch text reused while building the hour and minute lists.
     */
    private String result = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_disturbance_time, null);
    }

    @Override
    protected void initView() {
        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        findViewById(R.id.imgHeadTop).setBackgroundResource(R.mipmap.icon_top_allow_larger);
        findViewById(R.id.btnAdd).setOnClickListener(this);

        lpStartHour = (LoopView) findViewById(R.id.lpStartHour);
        lpEndHour = (LoopView) findViewById(R.id.lpEndHour);
        lpStartMinute = (LoopView) findViewById(R.id.lpStartMinute);
        lpEndMinute = (LoopView) findViewById(R.id.lpEndMinute);
        ToggleButton sbtnNotify = (ToggleButton) findViewById(R.id.sbtnNotify);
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
        // The saved on/off state defaults to off when nothing was stored.
        boolean status_switch = TXShareFileUtil.getInstance().getBoolean("MODE_REMIND_STATUS",false);
        if(status_switch){
            ((ToggleButton) findViewById(R.id.sbtnNotify)).toggleOn();
        }else{
            ((ToggleButton) findViewById(R.id.sbtnNotify)).toggleOff();
        }
        // All four wheels share one action: any change rebuilds the label from the current
        // selections.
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

    /**
     * Uses the wheels found in initView, so initView must have run first.
     */
    @Override
    protected void initData() {
        hour_list = new ArrayList<>();
        // Hours become "00" to "23" and minutes "00" to "59", so a wheel index equals the number
        // it shows; this lets a stored hour or minute be used directly as an initial position.
        for (int i = 0 ; i < 24 ; i++){
            if(i<10){
                result = "0"+i;
            }else{
                result = ""+i;
            }
            hour_list.add(result);
        }
        lpStartHour.setItems(hour_list);
        lpEndHour.setItems(hour_list);

        minute_list = new ArrayList<>();
        for (int i = 0 ; i < 60 ; i++){
            if(i<10){
                result = "0"+i;
            }else{
                result = ""+i;
            }
            minute_list.add(result);
        }
        lpStartMinute.setItems(minute_list);
        lpEndMinute.setItems(minute_list);


        // stored times are minutes since midnight
        int time1 = Integer.parseInt(TXShareFileUtil.getInstance().getString("MODE_REMIND_TIME1", "1320"));
        // The defaults are 1320 and 480, and the stored strings must parse as integers.
        int time2 = Integer.parseInt(TXShareFileUtil.getInstance().getString("MODE_REMIND_TIME2", "480"));

        // Dividing by 60 gives the hour and the remainder gives the minute: 1320 gives 22:00 and
        // 480 gives 08:00. A start later than the end is kept as is, as in the defaults.
        int startTime1 =  time1/60;
        int endTime1 = time2/60;
        int startTime2 = time1%60;
        int endTime2 = time2%60;

        lpStartHour.setInitPosition(startTime1);
        lpEndHour.setInitPosition(endTime1);
        lpStartMinute.setInitPosition(startTime2);
        lpEndMinute.setInitPosition(endTime2);

        String itemTime ="" ;
        TextView txtTime = (TextView)  findViewById(R.id.txtTime);

        // Same "HH:mm  -  HH:mm" layout that refreshTxt produces from the wheels.
        itemTime = String.format("%02d", startTime1) +":" +String.format("%02d",startTime2)+"  -  "+String.format("%02d", endTime1) +":"+String.format("%02d",endTime2);

        txtTime.setText(itemTime);

    }


    /**
     * getSelectedItem gives wheel indexes, which are mapped back through the lists to their
     * zero-padded text.
     */
    private void refreshTxt() {
        String itemTime = "";
        TextView txtTime = (TextView) findViewById(R.id.txtTime);

        int startTime1 = lpStartHour.getSelectedItem();
        int endTime1 = lpEndHour.getSelectedItem();
        int startTime2 = lpStartMinute.getSelectedItem();
        int endTime2 = lpEndMinute.getSelectedItem();

        itemTime = hour_list.get(startTime1) + ":" + minute_list.get(startTime2) + "  -  " + hour_list.get(endTime1) + ":" + minute_list.get(endTime2);

        txtTime.setText(itemTime);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnAdd:
                // The toggle state is saved, together with the times, only here.
                if(active==1){
                    TXShareFileUtil.getInstance().putBoolean("MODE_REMIND_STATUS",true);
                }else{
                    TXShareFileUtil.getInstance().putBoolean("MODE_REMIND_STATUS",false);
                }

                int startTime1 = lpStartHour.getSelectedItem();
                int endTime1 = lpEndHour.getSelectedItem();
                int startTime2 = lpStartMinute.getSelectedItem();
                int endTime2 = lpEndMinute.getSelectedItem();

                // Each time is hour*60 + minute, so 23:30 gives 1410. Nothing checks that the
                // start comes before the end, so a window across midnight is stored unchanged.
                int time1 = Integer.parseInt(hour_list.get(startTime1))*60 + Integer.parseInt(minute_list.get(startTime2));
                int time2 = Integer.parseInt(hour_list.get(endTime1))*60 + Integer.parseInt(minute_list.get(endTime2));

                TXShareFileUtil.getInstance().putString("MODE_REMIND_TIME1",""+time1);
                TXShareFileUtil.getInstance().putString("MODE_REMIND_TIME2",""+time2);

                finish();
                break;
            default:
                break;
        }
    }


    @Override
    public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {

    }

    @Override
    public void onResponseSuccess(String tag, final Object obj) {

    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {

    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {

    }


}
