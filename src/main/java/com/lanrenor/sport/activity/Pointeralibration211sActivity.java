/*
 * Lets the user pick a dial time on three wheel pickers and send it with the same cmd_A5 and
 * cmd_B2 bridge calls used by the stepping screen. On start it sends the current time, and one
 * second later modeChange disables OK and sends cmd_B2 type 1. initData fills the wheels and
 * preselects the current 12-hour time. OK sends the picked values with type 2, or 3 if tuning mode
 * is checked. Each 0xb2 reply re-enables OK and updates a status label, and a b202 or b203 match
 * closes the screen after one second. Back sends cmd_B2 type 0 and closes after one second.
 */
package com.lanrenor.sport.activity;

import android.bluetooth.BluetoothDevice;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lanrenor.sport.Constants;
import com.lanrenor.sport.R;
import com.lanrenor.sport.manager.BluetoothDeviceManager;
import com.lanrenor.sport.model.EventByte;
import com.lanrenor.sport.view.loopview.LoopView;
import com.tincent.android.event.TXNativeEvent;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXDateUtil;
import com.tincent.android.utils.TXFileUtils;
import com.vise.log.ViseLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

//指针校时
public class Pointeralibration211sActivity extends BaseActivity{

    /**
     * These lists hold the zero-padded labels the wheels display. OK maps each wheel's selected
     * index back through them to an integer.
     */
    private ArrayList<String> hourList,minuteList,secondList;
    private LoopView lpHour,lpMinute,lpSecond;
    private CheckBox chkTuningMode;

    private int iChangeType = 0;
    private boolean isOpenMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        synTime();
        // modeChange reads chkTuningMode and the title view, so initView must have assigned them
        // before this one-second delay ends.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                modeChange();
            }
        }, 1000);
    }

    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_pointeralibration211s, null);
    }

    @Override
    protected void initView() {
        findViewById(R.id.btnBack).setOnClickListener(this);

        lpHour = (LoopView) findViewById(R.id.lpHour);
        lpMinute = (LoopView) findViewById(R.id.lpMinute);
        lpSecond = (LoopView) findViewById(R.id.lpSecond);

        chkTuningMode = (CheckBox) findViewById(R.id.chkTuningMode);
        chkTuningMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                modeChange();
            }
        });

        findViewById(R.id.btnOk).setOnClickListener(this);

        // The tuning box is hidden and cleared, so OK sends mode 2 and the title shows
        // lanrenor_txt_42_1 unless the box gets checked some other way.
        chkTuningMode.setVisibility(View.GONE);
        chkTuningMode.setChecked(false);
    }

    @Override
    protected void initData() {
        // Hour labels run "01" to "12", so a label's index is its hour minus one. Minute and
        // second labels run "00" to "59", with index equal to value.
        hourList = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            if(i<10)
                hourList.add("0"+i);
            else
                hourList.add(i+"");
        }
        // This uses the LoopView fields, so initView must already have run.
        lpHour.setItems(hourList);
        // This first position is replaced further down by the current hour; the later
        // setInitPosition call wins. The same holds for the minute and second wheels.
        lpHour.setInitPosition(11);

        minuteList = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            if(i<10)
                minuteList.add("0"+i);
            else
                minuteList.add(i+"");
        }
        lpMinute.setItems(minuteList);
        lpMinute.setInitPosition(0);

        secondList = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            if(i<10)
                secondList.add("0"+i);
            else
                secondList.add(i+"");
        }
        lpSecond.setItems(secondList);
        lpSecond.setInitPosition(0);

        // 当前时间
        Calendar calendar = Calendar.getInstance();
        // Calendar.HOUR is the 12-hour field, 0–11. At 3 PM it gives 3, which selects index 2,
        // label "03".
        int hour = calendar.get(Calendar.HOUR);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        // HOUR 为 0 时对应列表中的 "12"
        lpHour.setInitPosition(hour == 0 ? 11 : hour-1);
        lpMinute.setInitPosition(minute);
        lpSecond.setInitPosition(second);
    }

    @Override
    public void onResponseSuccess(String apiName, Object response) {

    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {

    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {

    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        return false;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

    }

    @Override
    public void onRecvNativeMessage(TXNativeEvent event) {
        super.onRecvNativeMessage(event);

        if (event.eventType.equals("0xb2")) {
            findViewById(R.id.btnOk).setEnabled(true);
            EventByte eb = (EventByte) event;

            // The label starts hidden and blue for every reply. Each branch that sets a message
            // makes it visible; the unrecognised-code branch shows it in red.
            findViewById(R.id.lblMessageResponse).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.lblMessageResponse)).setTextColor(Color.BLUE);
            // contains matches a code anywhere in the string, and the branches are tested in
            // order, so the first match wins. b200 and b2f0 leave the label hidden.
            if (eb.hexDataStr.contains("b200") || eb.hexDataStr.contains("b2f0")) {
                // 无需提示
            } else if (eb.hexDataStr.contains("b201") || eb.hexDataStr.contains("b2f1")) {
                findViewById(R.id.lblMessageResponse).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.lblMessageResponse)).setText(getString(R.string.lanrenor_txt_290_2));
            } else if (eb.hexDataStr.contains("b202") || eb.hexDataStr.contains("b203")) {
                findViewById(R.id.lblMessageResponse).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.lblMessageResponse)).setText(getString(R.string.lanrenor_txt_290_3) + " " + getString(R.string.lanrenor_txt_96));

                // After the success text is shown, the screen finishes one second later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000);
            } else {
                findViewById(R.id.lblMessageResponse).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.lblMessageResponse)).setTextColor(Color.RED);
                ((TextView) findViewById(R.id.lblMessageResponse)).setText(getString(R.string.lanrenor_txt_290_3) + " " + getString(R.string.lanrenor_txt_97));
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                // Back sends cmd_B2 type 0 with zeros. Its result is written from an asynchronous
                // callback, and finish is held off for one second after the call is issued.
                setPoint(0,0,0,0);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                },1000);
                break;
            case R.id.btnOk:
                // getSelectedItem is used as an index into the same list the wheel shows. Index 6
                // gives "07", which parses to 7, and index 11 gives 12.
                int iPointerHour = Integer.parseInt(hourList.get(lpHour.getSelectedItem()));

                int iPointerMinute = Integer.parseInt(minuteList.get(lpMinute.getSelectedItem()));
                int iPointerSecond = Integer.parseInt(secondList.get(lpSecond.getSelectedItem()));

                int iMode = 2;
                if (chkTuningMode.isChecked()) {
                    iMode = 3;
                }
                setPoint(iMode, iPointerHour, iPointerMinute, iPointerSecond);
        }
    }


    /**
     * OK stays disabled until the next 0xb2 reply. The title follows the tuning box, and cmd_B2
     * type 1 with zeroed fields is sent in either case.
     */
    private void modeChange(){
        isOpenMode = false;
        findViewById(R.id.btnOk).setEnabled(false);
        if (chkTuningMode.isChecked()) {
            ((TextView)findViewById(R.id.lblMessageTitle)).setText(R.string.lanrenor_txt_42_2);
        } else {
            ((TextView)findViewById(R.id.lblMessageTitle)).setText(R.string.lanrenor_txt_42_1);
        }

        setPoint(1, 0, 0, 0);
    }

    /**
     * Sends the local time as a 14-digit yyyyMMddHHmmss string through cmd_A5 with first argument
     * "2". The JSON-encoded script result is logged, appended to cmd.txt and passed to
     * BluetoothDeviceManager.write.
     */
    private void synTime() {
        String schedule = TXDateUtil.date2Str(new Date(), "yyyyMMddHHmmss");
        String type = "\"2\"";
        String time = "\"" + schedule + "\"";
        final String js = "javascript:cmd_A5(" + type + "," + time + ")";
        ViseLog.i("-------------" + js);
        BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(js, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                ViseLog.i("cmd_A5 js response-------------" + value);
                TXFileUtils.writeFileSdcard(Constants.LOG_DIR + "cmd.txt", TXDateUtil.getSMillon2(new Date()) + "----->" + "发送同步时间" + value);
                BluetoothDeviceManager.getInstance().write(value);
            }
        });
    }

    /**
     * Numbers are sent unpadded, unlike the wheel labels: setPoint(2, 7, 5, 30) evaluates
     * javascript:cmd_B2("2","7","5","30").
     */
    private void setPoint(int type, int hour, int minute, int second) {
        String sType = "\"" + type + "\",";
        String sHour = "\"" + hour + "\",";
        String sMinute = "\"" + minute + "\",";
        String sSecond = "\"" + second + "\"";
        final String js = "javascript:cmd_B2(" + sType + sHour + sMinute + sSecond + ")";
        ViseLog.i("-------------" + js);

        BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(js, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                ViseLog.i("cmd_B2 js response-------------" + value);
                TXFileUtils.writeFileSdcard(Constants.LOG_DIR + "cmd.txt", TXDateUtil.getSMillon2(new Date()) + "----->" + "校正表针" + value);
                BluetoothDeviceManager.getInstance().write(value);
            }
        });
    }
}
