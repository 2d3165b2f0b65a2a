/*
 * Sets an analog watch's hands over Bluetooth from three wheel pickers (12-hour hour, minute,
 * second). Each device command is a JavaScript call (cmd_A5 or cmd_B2) run in the WebView held by
 * BluetoothDeviceManager; the script's return value is written to the device and appended to a log
 * file. On creation the current time is synced, and a second later a mode command disables OK
 * until the device replies. Replies of event type "0xb2" re-enable OK and set a status label, and
 * some reply codes move on to BluetoothPermissionActivity.
 */
package com.lanrenor.sport.activity.scancheck;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lanrenor.sport.Constants;
import com.lanrenor.sport.R;
import com.lanrenor.sport.activity.BaseActivity;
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

public class BluetoothPointer211sActivity extends BaseActivity {
    /**
     * Picker indices map into the matching string lists below, and onClick parses the chosen
     * string back to an int.
     */
    private LoopView lpHour, lpMinute, lpSecond;
    private CheckBox chkTuningMode;

    private ArrayList<String> hourList, minuteList, secondList;

    private int iChangeType = 0;

    private boolean isOpenMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The time sync runs at once and modeChange is posted one second later, so the two scripts
        // are evaluated about a second apart.
        synTime();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                modeChange();
            }
        }, 1000);
    }

    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_bluetooth_pointer211s, null);
    }

    @Override
    protected void initView() {
        findViewById(R.id.btnBack).setOnClickListener(this);
        // Back is hidden and the hardware back key is swallowed in dispatchKeyEvent, so this
        // screen is left only through Skip or a reply that navigates away.
        findViewById(R.id.btnBack).setVisibility(View.GONE);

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

        // The listener is already attached, so if the box were checked, unchecking it here would
        // also call modeChange.
        chkTuningMode.setChecked(false);
        chkTuningMode.setVisibility(View.GONE);
        findViewById(R.id.btnOk).setOnClickListener(this);
        findViewById(R.id.btnSkipStep).setOnClickListener(this);
        // OK and Skip start hidden and are shown by the runnable posted 10 ms later.
        findViewById(R.id.btnOk).setVisibility(View.GONE);
        findViewById(R.id.btnSkipStep).setVisibility(View.GONE);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.btnOk).setVisibility(View.VISIBLE);
                findViewById(R.id.btnSkipStep).setVisibility(View.VISIBLE);
            }
        }, 10);
    }

    @Override
    protected void initData() {
        hourList = new ArrayList<String>();
        // Hours run 1 to 12, so index = hour - 1 and "12" sits at index 11.
        for (int i = 1; i <= 12; i++) {
            String strItem = "";
            if (i < 10) {
                strItem = "0" + i;
            } else {
                strItem = "" + i;
            }
            hourList.add(strItem);
        }
        lpHour.setItems(hourList);
        // These starting positions are replaced further down by the current time.
        lpHour.setInitPosition(11);

        minuteList = new ArrayList<String>();
        // Minutes and seconds run 0 to 59, so each index equals its value.
        for (int i = 0; i < 60; i++) {
            String strItem = "";
            if (i < 10) {
                strItem = "0" + i;
            } else {
                strItem = "" + i;
            }
            minuteList.add(strItem);
        }
        lpMinute.setItems(minuteList);
        lpMinute.setInitPosition(0);

        secondList = new ArrayList<String>();
        for (int i = 0; i < 60; i++) {
            String strItem = "";
            if (i < 10) {
                strItem = "0" + i;
            } else {
                strItem = "" + i;
            }
            secondList.add(strItem);
        }
        lpSecond.setItems(secondList);
        lpSecond.setInitPosition(0);

        // Example: at 15:07:42, Calendar.HOUR is 3, so the pickers start at indices 2 ("03"), 7
        // and 42.
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);

        // Calendar.HOUR is 0..11 where 0 means 12, which sits at the last index
        lpHour.setInitPosition(hour == 0 ? 11 : hour - 1);
        lpMinute.setInitPosition(minute);
        lpSecond.setInitPosition(second);
    }

    /**
     * Disables OK until the next 0xb2 reply, picks the title from the checkbox, then sends mode 1
     * with a zero time, i.e. cmd_B2("1","0","0","0").
     */
    private void modeChange() {
        isOpenMode = false;
        findViewById(R.id.btnOk).setEnabled(false);
        if (chkTuningMode.isChecked()) {
            ((TextView) findViewById(R.id.lblMessageTitle)).setText(R.string.lanrenor_txt_42_2);
        } else {
            ((TextView) findViewById(R.id.lblMessageTitle)).setText(R.string.lanrenor_txt_42_1);
        }
        setPoint(1, 0, 0, 0);
    }

    @Override
    public void onRecvNativeMessage(TXNativeEvent nativeEvent) {
        super.onRecvNativeMessage(nativeEvent);


        // The event is then cast to EventByte, so any event with this type must be an EventByte or
        // the cast throws.
        if (nativeEvent.eventType.equals("0xb2")) {
            // OK is re-enabled for every 0xb2 reply, including the error branches below.
            findViewById(R.id.btnOk).setEnabled(true);

            EventByte eventByte = (EventByte) nativeEvent;

            ((TextView) findViewById(R.id.lblMessageResponse)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.lblMessageResponse)).setTextColor(Color.BLUE);

            // Checks use substring matching anywhere in hexDataStr, and the first matching branch
            // wins. The first pair leaves the label hidden, the second shows a blue message, the
            // third shows a message and moves on, and any other payload shows a red error.
            if ((eventByte.hexDataStr.contains("b200")) ||
                    (eventByte.hexDataStr.contains("b2f0"))) {

            } else if ((eventByte.hexDataStr.contains("b201")) ||
                    (eventByte.hexDataStr.contains("b2f1"))) {

                findViewById(R.id.lblMessageResponse).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.lblMessageResponse)).setText(getString(R.string.lanrenor_txt_290_2));
            } else if ((eventByte.hexDataStr.contains("b202")) ||
                    (eventByte.hexDataStr.contains("b203"))) {

                findViewById(R.id.lblMessageResponse).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.lblMessageResponse)).setText(getString(R.string.lanrenor_txt_290_3) + " " + getString(R.string.lanrenor_txt_96));

                // One second later it opens BluetoothPermissionActivity and finishes this screen.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(BluetoothPointer211sActivity.this, BluetoothPermissionActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }, 1000);
            } else {

                ((TextView) findViewById(R.id.lblMessageResponse)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.lblMessageResponse)).setTextColor(Color.RED);

                ((TextView) findViewById(R.id.lblMessageResponse)).setText(getString(R.string.lanrenor_txt_290_3) + " " + getString(R.string.lanrenor_txt_97));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:

                // Sends mode 0 with a zero time, then finishes after one second.
                setPoint(0, 0, 0, 0);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000);

                break;
            case R.id.btnOk:

                // Mode is 0x03 when tuning is checked, otherwise 0x02. Example: picker 03:07:42
                // unchecked sends cmd_B2("2","3","7","42"), since parsing drops the leading zeros.
                int mode = chkTuningMode.isChecked() ? 0x03 : 0x02;
                // getSelectedItem is used as an index into the list, so it must stay within 0..11
                // for hours and 0..59 otherwise.
                int hour = Integer.parseInt(hourList.get(lpHour.getSelectedItem()));
                int minute = Integer.parseInt(minuteList.get(lpMinute.getSelectedItem()));
                int second = Integer.parseInt(secondList.get(lpSecond.getSelectedItem()));

                setPoint(mode, hour, minute, second);

                break;
            case R.id.btnSkipStep:

                // Skip sends the same zero command as Back, then leaves the same way as the third
                // reply branch.
                setPoint(0, 0, 0, 0);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(BluetoothPointer211sActivity.this, BluetoothPermissionActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }, 1000);

                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning without calling super keeps the default back handling from running, so the key
        // does nothing here.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onResponseSuccess(String apiName, Object result) {

    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent nativeEvent) {

    }

    @Override
    public void onResponseFailed(TXNetworkEvent nativeEvent) {

    }

    @Override
    public boolean handleMessage(@NonNull Message message) {
        return false;
    }

    @Override
    public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
    }

    /**
     * Builds javascript:cmd_A5("2","<timestamp>"), where the timestamp is the local time as 14
     * digits in yyyyMMddHHmmss order.
     */
    private void synTime() {
        String time = TXDateUtil.date2Str(new Date(), "yyyyMMddHHmmss");
        String queryM = "cmd_A5";
        time = "\"" + time + "\"";
        String js = "javascript:" + queryM + "(\"" + "2" + "\"" + "," + time + ")";

        ViseLog.i("-------------" + js);

        // evaluateJavascript runs asynchronously and hands the script's result back as a
        // JSON-encoded string. That string is logged, appended to cmd.txt and written to the
        // device unchanged.
        BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(js, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                ViseLog.i("cmd_A5 js response-------------" + value);
                TXFileUtils.writeFileSdcard(Constants.LOG_DIR + "cmd.txt", TXDateUtil.getSMillon2(new Date()) + "----->发送同步时间" + value);
                BluetoothDeviceManager.getInstance().write(value);
            }
        });
    }

    /**
     * Each argument is quoted as a string and joined with commas, for example setPoint(2, 12, 0,
     * 5) gives javascript:cmd_B2("2","12","0","5"). Values are not zero-padded.
     */
    private void setPoint(int star, int h, int minute, int second) {
        String queryM = "cmd_B2";
        String mode = "\"" + star + "\",";
        String hour = "\"" + h + "\",";
        String min = "\"" + minute + "\",";
        String sec = "\"" + second + "\"";

        String js = "javascript:" + queryM + "(" + mode + hour + min + sec + ")";

        ViseLog.i("-------------" + js);

        // As in synTime, the script's returned string is logged, appended to cmd.txt and written
        // to the device as is.
        BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(js, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                ViseLog.i("cmd_B2 js response-------------" + value);
                TXFileUtils.writeFileSdcard(Constants.LOG_DIR + "cmd.txt", TXDateUtil.getSMillon2(new Date()) + "----->校正表针" + value);
                BluetoothDeviceManager.getInstance().write(value);
            }
        });
    }

}
