/*
 * Turns button presses and holds into cmd_A4 JavaScript calls, evaluated in the WebView held by
 * BluetoothDeviceManager, and writes each result to the Bluetooth device. On open it sends a
 * cmd_A5 time sync, then a type 1 command 300 ms later. Four direction buttons share one set of
 * touch fields. A press starts a polling thread that, after 500 ms, posts a message code that
 * handleMessage turns into a hold command, and release sends the matching release command. Next
 * and back send a type 2 command, post a 0xa4 TXNativeEvent and close the screen after 200 ms.
 */
package com.lanrenor.sport.activity;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanrenor.sport.Constants;
import com.lanrenor.sport.R;
import com.lanrenor.sport.manager.BluetoothDeviceManager;
import com.tincent.android.event.TXNativeEvent;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXDateUtil;
import com.tincent.android.utils.TXFileUtils;
import com.tincent.android.utils.TXShareFileUtil;
import com.vise.log.ViseLog;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class PointeralibrationActivity extends BaseActivity {
    private FrameLayout btnBack;
    /**
     * Press start time and latest poll time in milliseconds, shared by all four buttons. The
     * polling thread compares their difference with 500 to decide when a press has become a hold.
     */
    long downTime = 0,thisTime = 0;
    /**
     * onBtnTouch keeps the polling thread looping while a finger is down. It is volatile so the
     * worker thread sees the UI thread's write that ends the loop.
     */
    volatile boolean onBtnTouch = false;
    /**
     * Makes the hold message go out only once per press. It is reset on press and on release so
     * the next press can post again.
     */
    volatile boolean isChange = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The time sync is issued first, and cmd_A4("1","0","0","0") follows 300 ms later through
        // a Handler bound to the main looper.
        synTime();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                change(1,0,0,0);
            }
        },300);

    }

    @Override
    protected View inflateContentView() {
        return this.getLayoutInflater().inflate(R.layout.activity_pointeralibration, null);
    }

    @Override
    protected void initView() {
        btnBack = this.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        // Stores IS_POINT_OK as true as soon as the views are set up, before any button is
        // pressed.
        TXShareFileUtil.getInstance().putBoolean("IS_POINT_OK",true);

        findViewById(R.id.btnNext).setVisibility(View.VISIBLE);
        findViewById(R.id.btnShizhenLeft).setOnClickListener(this);
        findViewById(R.id.btnShizhenRight).setOnClickListener(this);
        findViewById(R.id.btnFenzhenLeft).setOnClickListener(this);
        findViewById(R.id.btnFenzhenRight).setOnClickListener(this);
        findViewById(R.id.btnNext).setOnClickListener(this);


        ((TextView) findViewById(R.id.txtRight)).setText(getString(R.string.ok));


        // A tap sends only cmd_A4("0","2","2","1") on release. A hold of 500 ms or more first
        // sends cmd_A4("0","1","2","1") through message 1001 and then the release command.
        findViewById(R.id.btnShizhenLeft).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    findViewById(R.id.btnShizhenLeft).setBackgroundResource(R.mipmap.pointer_anticlockwise_focus);
                    downTime = System.currentTimeMillis();
                    isChange = false;

                    onBtnTouch = true;
                    // The worker posts a message code instead of calling change itself, so the
                    // WebView call is made on the main thread, as WebView requires.
                    new Thread(){
                        @Override
                        public void run() {
                            while (onBtnTouch) {
                                thisTime = System.currentTimeMillis();
                                // Example: downTime 0 and a poll at 520 gives 520 >= 500, so 1001
                                // is posted and isChange is set. Later polls only sleep 100 ms
                                // until onBtnTouch turns false.
                                if (thisTime-downTime>=500) {
                                    if (isChange == false) {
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
                }else if(event.getAction() == MotionEvent.ACTION_UP){
                    findViewById(R.id.btnShizhenLeft).setBackgroundResource(R.mipmap.pointer_anticlockwise);
                    // Clearing onBtnTouch ends the worker loop within one 100 ms sleep.
                    onBtnTouch = false;
                    isChange = false;

                    change(0,2,2,1);
                }else if(event.getAction() == MotionEvent.ACTION_CANCEL){
                    isChange = false;
                    onBtnTouch = false;
                    change(0,2,2,1);
                }
                // Returning true consumes the down event, so this listener keeps receiving the
                // rest of the gesture, including ACTION_UP.
                return true;
            }
        });


        // Same hold scheme with direction 1: message 1002 during a hold, and
        // cmd_A4("0","2","1","1") on release or cancel.
        findViewById(R.id.btnShizhenRight).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                   findViewById(R.id.btnShizhenRight).setBackgroundResource(R.mipmap.pointer_clockwise_focus);
                    downTime = System.currentTimeMillis();
                    isChange = false;

                    onBtnTouch = true;
                    new Thread(){
                        @Override
                        public void run() {
                            while (onBtnTouch) {
                                thisTime = System.currentTimeMillis();
                                if (thisTime-downTime>=500) {
                                    if (isChange == false) {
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

                }else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                   findViewById(R.id.btnShizhenRight).setBackgroundResource(R.mipmap.pointer_clockwise);

                    change(0,2,1,1);

                    onBtnTouch = false;
                    isChange = false;

                }
                return true;
            }
        });

        // Same scheme with last argument 0: message 1003 for a hold, and cmd_A4("0","2","2","0")
        // on release or cancel.
        findViewById(R.id.btnFenzhenLeft).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    findViewById(R.id.btnFenzhenLeft).setBackgroundResource(R.mipmap.pointer_anticlockwise_focus);
                    downTime = System.currentTimeMillis();
                    isChange = false;

                    onBtnTouch = true;
                    new Thread(){
                        @Override
                        public void run() {
                            while (onBtnTouch) {
                                thisTime = System.currentTimeMillis();
                                if (thisTime-downTime>=500) {
                                    if (isChange == false) {
                                        mMainHandler.sendEmptyMessage(1003);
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

                }else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                    findViewById(R.id.btnFenzhenLeft).setBackgroundResource(R.mipmap.pointer_anticlockwise);
                    change(0,2,2,0);
                    onBtnTouch = false;
                    isChange = false;
                }
                return true;
            }
        });

        // Message 1004 for a hold, and cmd_A4("0","2","1","0") on release or cancel.
        findViewById(R.id.btnFenzhenRight).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    findViewById(R.id.btnFenzhenRight).setBackgroundResource(R.mipmap.pointer_clockwise_focus);
                    downTime = System.currentTimeMillis();
                    isChange = false;

                    onBtnTouch = true;
                    new Thread(){
                        @Override
                        public void run() {
                            while (onBtnTouch) {
                                thisTime = System.currentTimeMillis();
                                if (thisTime-downTime>=500) {
                                    if (isChange == false) {
                                        mMainHandler.sendEmptyMessage(1004);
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
                }else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                    change(0,2,1,0);
                    findViewById(R.id.btnFenzhenRight).setBackgroundResource(R.mipmap.pointer_clockwise);
                    onBtnTouch = false;
                    isChange = false;
                }
                return true;
            }
        });
    }


    @Override
    public boolean handleMessage(Message msg) {
        // Maps the worker threads' codes to hold commands. The second argument is 1 here and 2 in
        // the release paths, while direction and last argument match the button that posted the
        // code.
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
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // The tap cases send the same commands as the touch listeners' release branches.
        switch (view.getId()) {
            case R.id.btnShizhenLeft:
                change(0,2,2,1);
                break;
            case R.id.btnShizhenRight:
                change(0,2,1,1);
                break;
            case R.id.btnFenzhenLeft:
                change(0,2,2,0);
                break;
            case R.id.btnFenzhenRight:
                change(0,2,1,0);
                break;

            // Order: the type 2 cmd_A4 is evaluated, then the 0xa4 event is posted, then the
            // screen closes 200 ms later.
            case R.id.btnNext:
                // showLoading pairs with hideLoading in the delayed runnable, just before finish.
                showLoading();
                change(2,2,1,0);
                TXNativeEvent event = new TXNativeEvent("0xa4");
                EventBus.getDefault().post(event);
                // evaluateJavascript returns before its callback runs, so the Bluetooth write of
                // the cmd_A4 result is not awaited; the activity simply stays open 200 ms more.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        finish();
                    }
                },200);
                break;
            // Back does the same as Next, without the loading indicator.
            case R.id.btnBack:
                change(2,2,1,0);
                TXNativeEvent eventBack = new TXNativeEvent("0xa4");
                EventBus.getDefault().post(eventBack);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                },200);
                break;
        }
    }

    /**
     * Empty override; this screen loads no data, and the scan and network callbacks below likewise
     * do nothing.
     */
    @Override
    protected void initData() {

    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

    }

    @Override
    public void onResponseSuccess(String type, Object data) {

    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {

    }


    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {

    }
    /**
     * Evaluates cmd_A5 with the quoted literal 2 and the current local time as a quoted 14-digit
     * yyyyMMddHHmmss string. The callback logs the returned value, appends it with a TXDateUtil
     * timestamp to cmd.txt under Constants.LOG_DIR, and writes the same text to the Bluetooth
     * connection.
     */
    private void synTime() {
        String curDate = TXDateUtil.date2Str(new Date(),"yyyyMMddHHmmss");
        curDate = "\"" + curDate + "\"";
        String js = "javascript:cmd_A5(";
        js += "\"" + 2 + "\",";
        js += curDate;
        js += ")";
        ViseLog.i("-------------" + js);
        // The callback receives the script's result encoded as JSON: a string result arrives
        // quoted, and no result arrives as null. That text is what gets logged and written.
        BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(js, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                ViseLog.i("cmd_A5 js response-------------" + s);
                TXFileUtils.writeFileSdcard(Constants.LOG_DIR+"cmd.txt",TXDateUtil.getSMillon2(new Date())+"----->发送同步时间"+s);
                BluetoothDeviceManager.getInstance().write(s);
            }
        });
    }

    /**
     * Every argument is sent as a quoted string, so change(0,2,2,1) evaluates
     * javascript:cmd_A4("0","2","2","1"). Values used here: type 0 for buttons, 1 on open and 2 on
     * leaving. The second argument is 1 while held, 2 on release and 0 on open. Direction is 2 for
     * the Left buttons and 1 for the Right ones. zhizhen is 1 for the Shizhen buttons and 0 for
     * the Fenzhen ones.
     */
    private void change(int type,int sleep,int direction, int zhizhen){
        String tt = "\"" + type +"\",";
        String ss =  "\"" + sleep +"\",";
        String dd = "\"" + direction +"\",";
        String zz = "\"" + zhizhen + "\"";
        // zz carries no trailing comma, so the four pieces join into a four-argument call.
        String js = "javascript:cmd_A4("+tt+ss+dd+zz+")";

        BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(js, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                BluetoothDeviceManager.getInstance().write(s);
            }
        });
    }
}
