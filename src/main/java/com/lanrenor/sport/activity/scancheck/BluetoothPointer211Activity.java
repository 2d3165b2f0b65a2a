/*
 * Lets the user align a Bluetooth watch's physical hands with the app by stepping on-screen hour,
 * minute and second hands, then sends the result to the watch. Each watch command is built as a
 * JavaScript call (cmd_A5 for the time sync, cmd_B2 for hand setting) and run in the WebView held
 * by BluetoothDeviceManager. The string that script returns is logged and written to the device.
 * On open, the current time is sent first and, one second later, the B2 mode-entry command
 * follows. The hand positions are kept as 0–59 step counters that are saved to shared preferences
 * after every step, and the watch's 0xb2 replies decide whether to stay or go on to
 * BluetoothPermissionActivity.
 */
package com.lanrenor.sport.activity.scancheck;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanrenor.sport.Constants;
import com.lanrenor.sport.R;
import com.lanrenor.sport.activity.BaseActivity;
import com.lanrenor.sport.manager.BluetoothDeviceManager;
import com.lanrenor.sport.model.EventByte;
import com.tincent.android.event.TXNativeEvent;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXDateUtil;
import com.tincent.android.utils.TXFileUtils;
import com.tincent.android.utils.TXShareFileUtil;
import com.tincent.android.utils.TXToastUtil;
import com.vise.log.ViseLog;

import java.util.Date;

public class BluetoothPointer211Activity extends BaseActivity {

    /**
     * When checked, hour and minute selection are disabled and only the second hand is adjusted;
     * the Ok handler then sends mode 3 instead of 2.
     */
    private CheckBox chkTuningMode;
    private RadioButton rbtnHour, rbtnMinute, rbtnSecond;
    /**
     * Touch-down time and the latest poll time are shared between the UI thread and the long-press
     * worker thread.
     */
    private long downTime = 0;
    private long thisTime = 0;
    /**
     * Set on touch-down and cleared on up or cancel; the worker thread loops until it reads false,
     * so it must be volatile to be seen across threads.
     */
    private volatile boolean onBtnTouch = false;
    private volatile boolean isChange = false;
    /**
     * Hand positions in steps, each kept in 0–59 by change(); a step of 6 degrees makes 60 steps
     * one full turn.
     */
    private int iHourArrow = 0, iMinuteArrow = 0, iSecondArrow = 0;

    private int iArrow = 6;    // 每次改变的角度

    /**
     * Updated by the radio buttons, but change() decides which hand to move by reading the
     * buttons' checked state directly.
     */
    private int iChangeType = 0;  // 0小时  1分钟   2秒
    private boolean isOpenMode=false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //进入页面先同步时间
        synTime();
        // The one-second delay puts the B2 mode-entry command after the A5 time sync sent just
        // above.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                modeChange();
            }
        }, 1000);
    }

    @Override
    public void onRecvNativeMessage(TXNativeEvent event) {
        super.onRecvNativeMessage(event);
        // Any 0xb2 reply re-enables Ok, which modeChange() disabled while waiting for the watch to
        // answer.
        if (event.eventType.equals("0xb2")) {
            findViewById(R.id.btnOk).setEnabled(true);
            EventByte eventByte = (EventByte) event;
            // The reply's hex text picks the outcome: b201 stays silent, b202 shows a message and
            // moves on to the permission screen after one second, b203 shows the same message and
            // stays, and any other reply shows a different message.
            if(eventByte.hexDataStr.contains("b201")) {
                // 校时成功，不做处理
            }else if(eventByte.hexDataStr.contains("b202")){
                TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_96));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(BluetoothPointer211Activity.this,BluetoothPermissionActivity.class));
                        finish();
                    }
                },1000);
            }else if(eventByte.hexDataStr.contains("b203")){
                TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_96));
            }else{
                TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_97));
            }
        }
    }

    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_bluetooth_pointer211, null);
    }

    @Override
    protected void initView() {
        findViewById(R.id.btnBack).setOnClickListener(this);

        ((TextView) findViewById(R.id.txtTitle)).setText("指针校时");


        rbtnHour = (RadioButton) findViewById(R.id.rbtnHour);
        rbtnMinute = (RadioButton) findViewById(R.id.rbtnMinute);
        rbtnSecond = (RadioButton) findViewById(R.id.rbtnSecond);

        // Each listener fires on both check and uncheck, so iChangeType ends up set by whichever
        // button changed last.
        rbtnHour.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                iChangeType = 0;

            }
        });
        rbtnMinute.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                iChangeType = 1;

            }
        });
        rbtnSecond.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                iChangeType = 2;

            }
        });

        chkTuningMode = (CheckBox) findViewById(R.id.chkTuningMode);
        // Toggling the mode resends the mode-entry command and resets which hands can be selected.
        chkTuningMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                modeChange();
            }
        });


        findViewById(R.id.btnShizhenLeft).setOnClickListener(this);
        findViewById(R.id.btnShizhenRight).setOnClickListener(this);
        findViewById(R.id.btnOk).setOnClickListener(this);
        findViewById(R.id.btnSkipStep).setOnClickListener(this);
        findViewById(R.id.btnShizhenLeft).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Press-and-hold detection: a worker thread polls the clock and, once 500 ms have
                // passed since touch-down, posts 1001 once, because isChange is then set to true.
                // For example, holding for 700 ms gives one step from 1001 plus one more on
                // release, two in total.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    findViewById(R.id.btnShizhenLeft).setBackgroundResource(R.mipmap.pointer_anticlockwise_focus);
                    downTime = System.currentTimeMillis();
                    isChange = false;
                    onBtnTouch = true;
                    new Thread() {
                        @Override
                        public void run() {
                            while (onBtnTouch) {
                                thisTime = System.currentTimeMillis();
                                if (thisTime - downTime >= 500) {
                                    if (isChange == false) {
                                        mMainHandler.sendEmptyMessage(1001);      // 开始逆时针转动
                                        isChange = true;
                                    }
                                    try {
                                        Thread.sleep(100);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }.start();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    findViewById(R.id.btnShizhenLeft).setBackgroundResource(R.mipmap.pointer_anticlockwise);
                    onBtnTouch = false;
                    isChange = false;

                    // This listener returns true and so consumes the touch, which means this
                    // ACTION_UP call is what makes a plain tap move the hand one step.
                    change(0, 2, 2,1);

                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    isChange = false;
                    onBtnTouch = false;
                }

                return true;
            }
        });
        findViewById(R.id.btnShizhenRight).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Mirrors the anticlockwise button: after 500 ms of holding, code 1002 is posted
                // once, and release adds one clockwise step.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    findViewById(R.id.btnShizhenRight).setBackgroundResource(R.mipmap.pointer_clockwise_focus);
                    downTime = System.currentTimeMillis();
                    isChange = false;
                    onBtnTouch = true;
                    new Thread() {
                        @Override
                        public void run() {
                            while (onBtnTouch) {
                                thisTime = System.currentTimeMillis();
                                if (thisTime - downTime >= 500) {
                                    if (isChange == false) {
                                        mMainHandler.sendEmptyMessage(1002);      // 开始顺时针转动
                                        isChange = true;
                                    }
                                    try {
                                        Thread.sleep(100);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }.start();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    findViewById(R.id.btnShizhenRight).setBackgroundResource(R.mipmap.pointer_clockwise);

                    change(0, 2, 1,1);


                    onBtnTouch = false;
                    isChange = false;
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    findViewById(R.id.btnShizhenRight).setBackgroundResource(R.mipmap.pointer_clockwise);
                    onBtnTouch = false;
                    isChange = false;
                }

                return true;
            }
        });


        // Restores the previous adjustment so the on-screen hands start where the user last left
        // them. parseInt relies on the stored values being the decimal integers written by
        // change(), with "0" when nothing has been saved yet.
        chkTuningMode.setChecked(false);

        // 将上一次的校时值给显示出来

        iHourArrow = Integer.parseInt(TXShareFileUtil.getInstance().getString("pointer_211_hour", "0"));
        iMinuteArrow = Integer.parseInt(TXShareFileUtil.getInstance().getString("pointer_211_minute", "0"));
        iSecondArrow = Integer.parseInt(TXShareFileUtil.getInstance().getString("pointer_211_second", "0"));

        // Rotation is steps times 6 degrees; for example, a minute value of 15 draws the hand at
        // 90 degrees.
        findViewById(R.id.imgPointerHour).setRotation(iHourArrow * iArrow);
        findViewById(R.id.imgPointerMinute).setRotation(iMinuteArrow * iArrow);
        findViewById(R.id.imgPointerSecond).setRotation(iSecondArrow * iArrow);

        // Ok and Skip stay hidden for the first three seconds, which covers the one-second delayed
        // mode command sent from onCreate.
        findViewById(R.id.btnOk).setVisibility(View.GONE);
        findViewById(R.id.btnSkipStep).setVisibility(View.GONE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.btnOk).setVisibility(View.VISIBLE);
                findViewById(R.id.btnSkipStep).setVisibility(View.VISIBLE);
            }
        }, 3000);
    }

    /**
     * Sends mode 1 with zeroed hands and disables Ok until the 0xb2 reply arrives. In second-only
     * mode it forces the second radio button on; otherwise it re-enables all three and selects the
     * hour.
     */
    private void modeChange() {

        isOpenMode=false;
        findViewById(R.id.btnOk).setEnabled(false);

        if (chkTuningMode.isChecked()) {

            rbtnHour.setEnabled(false);
            rbtnMinute.setEnabled(false);
            rbtnSecond.setChecked(true);
            ((TextView) findViewById(R.id.lblMessageTitle)).setText(R.string.lanrenor_txt_42_2);
            setPoint(1, 0, 0, 0);
        } else {

            rbtnHour.setEnabled(true);
            rbtnMinute.setEnabled(true);
            rbtnSecond.setEnabled(true);
            rbtnHour.setChecked(true);
            ((TextView) findViewById(R.id.lblMessageTitle)).setText(R.string.lanrenor_txt_42_1);
            setPoint(1, 0, 0, 0);
        }
    }


    /**
     * Only dir affects the result: 1 moves the selected hand one step clockwise, and any other
     * value moves it anticlockwise. The selected hand is the hour if its button is checked, else
     * the minute if its button is checked, else the second. Values wrap, so going clockwise from
     * 59 gives 0 and going anticlockwise from 0 gives 59. All three hands are then redrawn and
     * saved, so the stored values always match the screen.
     */
    private void change(int iHour, int iMinute, int dir, int iSecond)
    {

        if (dir == 1)                                // 顺时针
        {
            if (rbtnHour.isChecked())
            {
                iHourArrow++;
                if (iHourArrow >= 60) iHourArrow = 0;         // 到一圈了
            }
            else if (rbtnMinute.isChecked())
            {
                iMinuteArrow++;
                if (iMinuteArrow >= 60) iMinuteArrow = 0;         // 到一圈了
            }
            else
            {
                iSecondArrow++;
                if (iSecondArrow >= 60) iSecondArrow = 0;         // 到一圈了
            }
        }
        else
        {
            if (rbtnHour.isChecked())
            {
                iHourArrow--;
                if (iHourArrow < 0) iHourArrow = 59;         // 到一圈了
            }
            else if (rbtnMinute.isChecked())
            {
                iMinuteArrow--;
                if (iMinuteArrow < 0) iMinuteArrow = 59;         // 到一圈了
            }
            else
            {
                iSecondArrow--;
                if (iSecondArrow < 0) iSecondArrow = 59;         // 到一圈了
            }
        }

        findViewById(R.id.imgPointerHour).setRotation(iHourArrow * iArrow);
        findViewById(R.id.imgPointerMinute).setRotation(iMinuteArrow * iArrow);
        findViewById(R.id.imgPointerSecond).setRotation(iSecondArrow * iArrow);

        TXShareFileUtil.getInstance().putString("pointer_211_hour", "" + iHourArrow);
        TXShareFileUtil.getInstance().putString("pointer_211_minute", "" + iMinuteArrow);
        TXShareFileUtil.getInstance().putString("pointer_211_second", "" + iSecondArrow);

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {

        // Codes 1001 and 1002 are the ones posted by the long-press threads; for change(), 2 means
        // anticlockwise and 1 means clockwise.
        switch (msg.what) {

            case 1001:       // 长按逆时针
                change(0,1,2,1);
                break;

            case 1002:       // 长按顺时针
                change(0,1,1,1);
                break;
            case 1003:
                change(0,1,2,0);
                break;
            case 1004:
                change(0,1,1,0);
                break;

        }
        return false;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;

            // The mode always ends up as 3 in second-only mode and 2 otherwise, because the
            // not-checked branch below overwrites the initial 1.
            case R.id.btnOk:         // 设置手表时间
                int tuningMode = 1;
                if (chkTuningMode.isChecked()) {
                    tuningMode = 3;
                }

                // Maps the 0–59 hour-hand steps to a dial hour in groups of five steps: 0–4 gives
                // 12, 5–9 gives 1, and so on up to 55–59, which gives 11. For example, 17 steps
                // gives 3. The minute and second values are sent as raw step counts.
                int inHour = 1;
                if (iHourArrow < 5) {
                    inHour = 12;
                } else if (iHourArrow < 10) {
                    inHour = 1;
                } else if (iHourArrow < 15) {
                    inHour = 2;
                } else if (iHourArrow < 20) {
                    inHour = 3;
                } else if (iHourArrow < 25) {
                    inHour = 4;
                } else if (iHourArrow < 30) {
                    inHour = 5;
                } else if (iHourArrow < 35) {
                    inHour = 6;
                } else if (iHourArrow < 40) {
                    inHour = 7;
                } else if (iHourArrow < 45) {
                    inHour = 8;
                } else if (iHourArrow < 50) {
                    inHour = 9;
                } else if (iHourArrow < 55) {
                    inHour = 10;
                } else if (iHourArrow < 60) {
                    inHour = 11;
                } else {
                    inHour = 12;
                }

                if (!chkTuningMode.isChecked()) {
                    tuningMode = 2;
                }

                setPoint(tuningMode, inHour, iMinuteArrow, iSecondArrow);

                break;

            case R.id.btnShizhenLeft:
                change(0,2,2,1);
                break;

            case R.id.btnShizhenRight:
                change(0,2,1,1);
                break;

            case R.id.btnSkipStep:
                // Skipping waits one second before opening the permission screen, the same delay
                // used for the b202 reply.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(BluetoothPointer211Activity.this,BluetoothPermissionActivity.class));
                        finish();
                    }
                },1000);

                break;

        }
    }


    @Override
    public void onResponseSuccess(String method, Object result) {

    }

    @Override
    public void onResponseFailed(TXNetworkEvent result) {

    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent result) {

    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Returning false without calling super keeps the hardware back key from closing this
        // screen, so the user has to leave through the on-screen buttons or a watch reply.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.dispatchKeyEvent(event);
    }


    /**
     * 将时间发送给ble给小表同步小表时间
     */
    private void synTime() {
        // The current local time is formatted as yyyyMMddHHmmss and wrapped in quotes so it
        // reaches the script as a string argument, alongside the fixed first argument "2".
        String time = "\"" + TXDateUtil.date2Str(new Date(), "yyyyMMddHHmmss") + "\"";
        final String js = "javascript:cmd_A5(\"" + 2 + "\"," + time + ")";
        ViseLog.i("-------------" + js);
        // The JavaScript result is the command to send; it is appended with a timestamp to cmd.txt
        // under the log directory and then written to the Bluetooth device inside the callback, so
        // sending waits for the script to finish.
        BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(js, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                ViseLog.i("cmd_A5 js response-------------" + value);
                TXFileUtils.writeFileSdcard(Constants.LOG_DIR + "cmd.txt", TXDateUtil.getSMillon2(new Date()) + "----->发送同步时间" + value);
                //向小表发送A5JS返回的命令
                BluetoothDeviceManager.getInstance().write(value);
            }
        });
    }

    /**
     * 发送设置校时
     *
     * @param mode   校正模式
     * @param hour   校正后的小时
     * @param minute 校正后的分针
     * @param second 校正后的秒针
     */
    private void setPoint(int mode, int hour, int minute, int second) {
        // Every argument is quoted as a string; for example, mode 2, hour 3, minute 15 and second
        // 0 give javascript:cmd_B2("2","3","15","0").
        final String js = "javascript:cmd_B2(" +
                "\"" + mode + "\"," +
                "\"" + hour + "\"," +
                "\"" + minute + "\"," +
                "\"" + second + "\"" + ")";
        ViseLog.i("-------------" + js);
        // As in synTime, the device write happens only in the callback, after the script has
        // returned the command string.
        BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(js, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                ViseLog.i("cmd_B2 js response-------------" + value);
                TXFileUtils.writeFileSdcard(Constants.LOG_DIR + "cmd.txt", TXDateUtil.getSMillon2(new Date()) + "----->校正表针" + value);
                //向小表发送B2JS返回的命令
                BluetoothDeviceManager.getInstance().write(value);
            }
        });
    }
}
