/*
 * Lets the user step three on-screen hand images and send their positions through
 * BluetoothDeviceManager's web view, whose script results are written with
 * BluetoothDeviceManager.write. On start it sends the current time through cmd_A5. One second
 * later modeChange disables OK and sends a cmd_B2 with type 1. Each step changes one of three
 * counters within 0–59, redraws every hand at 6 degrees per step, and saves the counters to shared
 * preferences, from which initView restores them. OK turns the hour counter into a dial hour and
 * sends cmd_B2 with type 2 or 3. An 0xb2 reply re-enables OK and may show a toast.
 */
package com.lanrenor.sport.activity;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanrenor.sport.Constants;
import com.lanrenor.sport.R;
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

//指针校时
public class Pointeralibration211Activity extends BaseActivity{

    /**
     * The press-and-hold thread and the UI thread both write downTime, thisTime and the two flags.
     * onBtnTouch ends that thread, and isChange limits it to one message per press. Being
     * volatile, each write is seen by the other thread.
     */
    private volatile long downTime=0,thisTime=0;
    private volatile boolean onBtnTouch = false, isChange=false;
    private RadioButton rbtnHour,rbtnMinute,rbtnSecond;
    private CheckBox chkTuningMode;
    /**
     * Hand positions are step counts kept in 0–59. iArrow is degrees per step, so 60 steps of 6
     * make a full 360-degree turn; a count of 15 draws the hand at 90 degrees.
     */
    private int iHourArrow = 0 , iMinuteArrow = 0 , iSecondArrow = 0 , iArrow = 6;
    private int iChangeType = 0;//0时针，1分针，2秒针
    private boolean isOpenMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The time sync goes out first, and the delayed modeChange below sends the type-1 cmd_B2 a
        // second later, so the bridge sees the two commands in that order.
        synTime();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // modeChange reads chkTuningMode and the radio buttons, so initView must have
                // assigned them before this one-second delay runs out.
                modeChange();
            }
        }, 1000);
    }

    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_pointeralibration211, null);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        findViewById(R.id.btnBack).setOnClickListener(this);
        ((TextView) findViewById(R.id.txtTitle)).setText("指针校时");

        rbtnHour = (RadioButton) findViewById(R.id.rbtnHour);
        rbtnMinute = (RadioButton) findViewById(R.id.rbtnMinute);
        rbtnSecond = (RadioButton) findViewById(R.id.rbtnSecond);

        // These listeners only record the chosen hand in iChangeType. Stepping in change decides
        // which counter to move by asking which radio button is checked.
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
        // Toggling tuning mode reruns modeChange, which disables OK again and sends another type-1
        // cmd_B2.
        chkTuningMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                modeChange();
            }
        });

        findViewById(R.id.btnShizhenLeft).setOnClickListener(this);
        findViewById(R.id.btnShizhenRight).setOnClickListener(this);
        findViewById(R.id.btnOk).setOnClickListener(this);

        // A press shorter than 500 ms gives one backward step on release. Holding at least 500 ms
        // makes the background thread post 1001 once, which handleMessage turns into one more
        // backward step. So an 800 ms hold moves the hand two steps: one at the 500 ms mark and
        // one on release.
        findViewById(R.id.btnShizhenLeft).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    findViewById(R.id.btnShizhenLeft).setBackgroundResource(R.mipmap.pointer_anticlockwise_focus);
                    downTime = System.currentTimeMillis();
                    isChange = false;
                    onBtnTouch = true;
                    // A new thread starts for each press and keeps polling until ACTION_UP or
                    // ACTION_CANCEL clears onBtnTouch. It sleeps 100 ms per pass only once the 500
                    // ms threshold is reached.
                    new Thread() {
                        @Override
                        public void run() {
                            while (onBtnTouch) {
                                thisTime = System.currentTimeMillis();
                                if (thisTime-downTime >= 500) {
                                    if(!isChange){
                                        // The step is not taken on this worker thread. Message
                                        // 1001 goes through mMainHandler, and handleMessage maps
                                        // it to a backward step.
                                        mMainHandler.sendEmptyMessage(1001);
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

                } else if(motionEvent.getAction()== MotionEvent.ACTION_UP){//放开
                    findViewById(R.id.btnShizhenLeft).setBackgroundResource(R.mipmap.pointer_anticlockwise);
                    onBtnTouch = false;
                    isChange = false;

                    // Release always takes one backward step (iChangeAction 2), whether or not the
                    // hold already posted its extra step.
                    change(0,2,2,1);
                }
                else if(motionEvent.getAction()== MotionEvent.ACTION_CANCEL){
                    isChange = false;
                    onBtnTouch = false;
                }
                // Returning true consumes every event of the gesture, so the view does not go on
                // to its own click handling, and a tap's step comes from the ACTION_UP branch.
                return true;
            }
        });

        // This mirrors the anticlockwise button: release steps forward (iChangeAction 1), and a
        // hold of 500 ms or more posts 1002 once for one extra forward step.
        findViewById(R.id.btnShizhenRight).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    findViewById(R.id.btnShizhenRight).setBackgroundResource(R.mipmap.pointer_clockwise_focus);
                    downTime = System.currentTimeMillis();
                    isChange = false;
                    onBtnTouch = true;
                    new Thread() {
                        @Override
                        public void run() {
                            while (onBtnTouch) {
                                thisTime = System.currentTimeMillis();
                                if (thisTime-downTime >= 500) {
                                    if(!isChange){
                                        mMainHandler.sendEmptyMessage(1002);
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

                } else if(motionEvent.getAction()== MotionEvent.ACTION_UP){//放开
                    findViewById(R.id.btnShizhenRight).setBackgroundResource(R.mipmap.pointer_clockwise);

                    // The forward step is taken here before the flags are cleared; the hold thread
                    // ends on its next pass once onBtnTouch is false.
                    change(0,2,1,1);

                    onBtnTouch = false;
                    isChange = false;
                }
                else if(motionEvent.getAction()== MotionEvent.ACTION_CANCEL){
                    findViewById(R.id.btnShizhenRight).setBackgroundResource(R.mipmap.pointer_clockwise);
                    isChange = false;
                    onBtnTouch = false;
                }
                return true;
            }
        });

        // The listener is already attached, but CompoundButton reports only real state changes. So
        // modeChange runs here only if the box was checked.
        chkTuningMode.setChecked(false);

        // This restores the counters that change saved. The default "0" draws a hand at 0 degrees,
        // and a stored value that is not an integer makes parseInt throw NumberFormatException.
        iHourArrow = Integer.parseInt(TXShareFileUtil.getInstance().getString("pointer_211_hour", "0"));
        iMinuteArrow = Integer.parseInt(TXShareFileUtil.getInstance().getString("pointer_211_minute", "0"));
        iSecondArrow = Integer.parseInt(TXShareFileUtil.getInstance().getString("pointer_211_second", "0"));

        findViewById(R.id.imgPointerHour).setRotation(iHourArrow * iArrow);
        findViewById(R.id.imgPointerMinute).setRotation(iMinuteArrow * iArrow);
        findViewById(R.id.imgPointerSecond).setRotation(iSecondArrow * iArrow);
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

    /**
     * Resets the controls for the current tuning state and sends cmd_B2 type 1 with zeroed fields.
     * OK stays disabled until onRecvNativeMessage sees an 0xb2 reply. With tuning on, hour and
     * minute are disabled and second is forced checked, so change can move only the second
     * counter. Otherwise all three are enabled and hour is selected.
     */
    private void modeChange(){
        isOpenMode = false;
        findViewById(R.id.btnOk).setEnabled(false);
        if (chkTuningMode.isChecked()) {
            rbtnHour.setEnabled(false);
            rbtnMinute.setEnabled(false);
            rbtnSecond.setChecked(true);
            ((TextView)findViewById(R.id.lblMessageTitle)).setText(R.string.lanrenor_txt_42_2);

            setPoint(1, 0, 0, 0);
        } else {
            rbtnHour.setEnabled(true);
            rbtnMinute.setEnabled(true);
            rbtnSecond.setEnabled(true);
            rbtnHour.setChecked(true);
            ((TextView)findViewById(R.id.lblMessageTitle)).setText(R.string.lanrenor_txt_42_1);

            setPoint(1, 0, 0, 0);
        }
    }

    /**
     * 选中的指针走一格
     * @param iChangeAction  1加一,其他减一
     */
    private void change(int iChange,int iStep,int iChangeAction,int iMode){
        // The direction comes from iChangeAction: 1 moves the checked hand's counter forward, any
        // other value moves it backward. Counters wrap within 0–59, so 59 forward becomes 0 and 0
        // backward becomes 59. If neither hour nor minute is checked, the second counter moves.
        if (iChangeAction == 1) {
            if (rbtnHour.isChecked()) {
                ++iHourArrow;
                if (iHourArrow >= 60)
                    iHourArrow = 0;
            } else if (rbtnMinute.isChecked()) {
                ++iMinuteArrow;
                if (iMinuteArrow >= 60)
                    iMinuteArrow = 0;
            } else {
                //秒针
                ++iSecondArrow;
                if (iSecondArrow >= 60)
                    iSecondArrow = 0;
            }
        } else {
            if (rbtnHour.isChecked()) {
                --iHourArrow;
                if (iHourArrow < 0)
                    iHourArrow = 59;
            } else if (rbtnMinute.isChecked()) {
                --iMinuteArrow;
                if (iMinuteArrow < 0)
                    iMinuteArrow = 59;
            } else {
                //秒针
                --iSecondArrow;
                if (iSecondArrow < 0)
                    iSecondArrow = 59;
            }
        }
        // All three hands are redrawn from their counters, not just the one that moved.
        findViewById(R.id.imgPointerHour).setRotation(iHourArrow * iArrow);
        findViewById(R.id.imgPointerMinute).setRotation(iMinuteArrow * iArrow);
        findViewById(R.id.imgPointerSecond).setRotation(iSecondArrow * iArrow);

        // 保存值在 本地
        TXShareFileUtil.getInstance().putString("pointer_211_hour",""+iHourArrow);
        // These are the keys initView parses back, so the counters persist as decimal strings
        // between visits to this screen.
        TXShareFileUtil.getInstance().putString("pointer_211_minute",""+iMinuteArrow);
        TXShareFileUtil.getInstance().putString("pointer_211_second",""+iSecondArrow);
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // 1001 and 1003 step backward, and 1002 and 1004 step forward. The hold threads post only
        // 1001 and 1002. False is returned for every message.
        switch (msg.what) {
            case 1001:
                change(0,1,2,1);
                break;
            case 1002:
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
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

    }

    @Override
    public void onRecvNativeMessage(TXNativeEvent event) {
        super.onRecvNativeMessage(event);

        // The OK button is re-enabled on any 0xb2 reply. The hex string is searched with contains,
        // so each code can match anywhere in it. "b201" is checked first and shows no toast,
        // "b202" and "b203" show lanrenor_txt_96, and anything else shows lanrenor_txt_97.
        if (event.eventType.equals("0xb2")) {
            findViewById(R.id.btnOk).setEnabled(true);
            // The cast requires each 0xb2 event to be an EventByte; any other type throws
            // ClassCastException.
            EventByte eb = (EventByte) event;
            if (!eb.hexDataStr.contains("b201")) {
                if (eb.hexDataStr.contains("b202")) {
                    TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_96));
                } else if (eb.hexDataStr.contains("b203")) {
                    TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_96));
                } else {
                    TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_97));
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnShizhenLeft:
                change(0,2,2,1);
                break;
            case R.id.btnShizhenRight:
                change(0,2,1,1);
                break;
            case R.id.btnOk:
                // The hour counter becomes a dial hour in blocks of five steps: 0–4 gives 12, 5–9
                // gives 1, and so on up to 55–59 giving 11. A counter of 23 falls in 20–24 and
                // sends 4. Minute and second counters are sent as raw 0–59 values.
                int iPointerHour = 1;

                if(iHourArrow<5)
                {
                    iPointerHour = 12;
                }
                else if(iHourArrow<10)
                {
                    iPointerHour = 1;
                }
                else if(iHourArrow<15)
                {
                    iPointerHour = 2;
                }
                else if(iHourArrow<20)
                {
                    iPointerHour = 3;
                }
                else if(iHourArrow<25)
                {
                    iPointerHour = 4;
                }
                else if(iHourArrow<30)
                {
                    iPointerHour = 5;
                }
                else if(iHourArrow<35)
                {
                    iPointerHour = 6;
                }
                else if(iHourArrow<40)
                {
                    iPointerHour = 7;
                }
                else if(iHourArrow<45)
                {
                    iPointerHour = 8;
                }
                else if(iHourArrow<50)
                {
                    iPointerHour = 9;
                }
                else if(iHourArrow<55)
                {
                    iPointerHour = 10;
                }
                else if(iHourArrow<60)
                {
                    iPointerHour = 11;
                }
                else
                {
                    iPointerHour = 12;
                }
                // Type 3 is sent when tuning mode is checked and 2 otherwise, through the same
                // cmd_B2 path that modeChange uses for type 1.
                int iMode= 2;
                if(chkTuningMode.isChecked())
                {
                    iMode = 3;
                }
                setPoint(iMode,iPointerHour,iMinuteArrow,iSecondArrow);
                break;
        }
    }

    /**
     * Sends the phone's local time as a 14-digit yyyyMMddHHmmss string through cmd_A5, with "2" as
     * the first argument.
     */
    private void synTime() {
        String schedule = TXDateUtil.date2Str(new Date(), "yyyyMMddHHmmss");
        String type = "\"2\"";
        String time = "\"" + schedule + "\"";
        final String js = "javascript:cmd_A5(" + type + "," + time + ")";
        ViseLog.i("-------------" + js);
        // evaluateJavascript runs asynchronously and delivers the script's result as a
        // JSON-encoded string on the main thread. That text is logged, appended to cmd.txt under
        // Constants.LOG_DIR, and passed unchanged to BluetoothDeviceManager.write.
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
     * Every argument is quoted as a string, so setPoint(2, 4, 23, 0) evaluates
     * javascript:cmd_B2("2","4","23","0"). The callback then logs, appends to cmd.txt and writes
     * the result, as synTime does.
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
