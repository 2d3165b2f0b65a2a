/*
 * Runs a pointer-calibration screen that turns button presses into device commands by calling
 * JavaScript functions in the WebView held by BluetoothDeviceManager and writing each result back
 * through that manager. Each of the four pointer buttons has a touch listener that starts a worker
 * thread on press; if the press lasts 500 ms, the thread sends one message code (1001–1004), and
 * handleMessage turns it into a change call with second argument 1. Release, or a tap, sends
 * change with second argument 2. On creation the screen first sends the current time with synTime,
 * then a change(1, 0, 0, 0) after 300 ms. The back and next buttons send change(2, 2, 1, 0), post
 * a TXNativeEvent on EventBus, and switch activities one second later.
 */
package com.lanrenor.sport.activity.scancheck;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;

import com.lanrenor.sport.Constants;
import com.lanrenor.sport.R;
import com.lanrenor.sport.activity.BaseActivity;
import com.lanrenor.sport.manager.BluetoothDeviceManager;
import com.tincent.android.event.TXNativeEvent;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXDateUtil;
import com.tincent.android.utils.TXFileUtils;
import com.tincent.android.utils.TXShareFileUtil;
import com.vise.log.ViseLog;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class BluetoothPointeralibrationActivity extends BaseActivity {

    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_bluetooth_pointeralibration, null);
    }

    @Override
    protected void initData() {

    }

    /**
     * Shared by all four buttons and their worker threads: downTime is when the current press
     * started, onBtnTouch keeps the worker loop running, and isChange records that the long-press
     * message was already sent for this press. They are volatile so worker threads see the UI
     * thread's writes.
     */
    volatile long downTime = 0, thisTime = 0;
    volatile boolean onBtnTouch = false, isChange = false;

    @Override
    protected void initView() {

        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnBack).setVisibility(View.GONE);
        findViewById(R.id.btnNextStep).setOnClickListener(this);
        findViewById(R.id.btnNextStep).setEnabled(true);
        findViewById(R.id.rbtnHour).setOnClickListener(this);
        findViewById(R.id.rbtnMinute).setOnClickListener(this);

        // Stores the IS_POINT_OK flag as true as soon as the view is set up, before the user moves
        // any pointer.
        TXShareFileUtil.getInstance().putBoolean("IS_POINT_OK",true);
        findViewById(R.id.btnShizhenLeft).setOnClickListener(this);
        findViewById(R.id.btnShizhenRight).setOnClickListener(this);
        findViewById(R.id.btnFenzhenLeft).setOnClickListener(this);
        findViewById(R.id.btnFenzhenRight).setOnClickListener(this);

        // Press handling: ACTION_DOWN swaps in the focused background, resets isChange, stamps
        // downTime and starts a polling thread. Release or cancel clears onBtnTouch, which ends
        // that thread's loop, and sends change(0, 2, 2, 1).
        findViewById(R.id.btnShizhenLeft).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    findViewById(R.id.btnShizhenLeft).setBackgroundResource(R.mipmap.pointer_anticlockwise_focus);
                    isChange = false;
                    downTime = System.currentTimeMillis();
                    onBtnTouch = true;
                    // Polls until onBtnTouch goes false. Before 500 ms have passed it loops
                    // without sleeping; after that it sends message 1001 once, guarded by
                    // isChange, then sleeps 100 ms per pass until release.
                    new Thread() {
                        public void run() {
                            while (onBtnTouch) {
                                thisTime = System.currentTimeMillis();
                                if (thisTime - downTime >= 500) {
                                    if (!isChange) {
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
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    findViewById(R.id.btnShizhenLeft).setBackgroundResource(R.mipmap.pointer_anticlockwise);
                    onBtnTouch = false;
                    isChange = false;
                    // Every release or cancel sends this command, whether or not the long-press
                    // message 1001 already went out for this press.
                    change(0, 2, 2, 1);
                } else  if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    isChange = false;
                    onBtnTouch = false;
                    change(0, 2, 2, 1);
                }
                // Returning true consumes the whole gesture, so this listener alone decides what
                // the press sends.
                return true;
            }
        });

        // Same press logic as the left button above, but the thread sends code 1002 and release
        // sends direction 1 instead of 2.
        findViewById(R.id.btnShizhenRight).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    findViewById(R.id.btnShizhenRight).setBackgroundResource(R.mipmap.pointer_clockwise_focus);
                    isChange = false;
                    downTime = System.currentTimeMillis();
                    onBtnTouch = true;
                    new Thread() {
                        public void run() {
                            while (onBtnTouch) {
                                thisTime = System.currentTimeMillis();
                                if (thisTime - downTime >= 500) {
                                    if (!isChange) {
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
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                    findViewById(R.id.btnShizhenRight).setBackgroundResource(R.mipmap.pointer_clockwise);
                    change(0, 2, 1, 1);
                    onBtnTouch = false;
                    isChange = false;
                }
                return true;
            }
        });

        // Same press logic, with code 1003; release sends change(0, 2, 2, 0), so the last argument
        // is 0 for these buttons and 1 for the first pair.
        findViewById(R.id.btnFenzhenLeft).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    findViewById(R.id.btnFenzhenLeft).setBackgroundResource(R.mipmap.pointer_anticlockwise_focus);
                    isChange = false;
                    downTime = System.currentTimeMillis();
                    onBtnTouch = true;
                    new Thread() {
                        public void run() {
                            while (onBtnTouch) {
                                thisTime = System.currentTimeMillis();
                                if (thisTime - downTime >= 500) {
                                    if (!isChange) {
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
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    findViewById(R.id.btnFenzhenLeft).setBackgroundResource(R.mipmap.pointer_anticlockwise);
                    change(0, 2, 2, 0);
                    onBtnTouch = false;
                    isChange = false;
                }
                return true;
            }
        });

        // Same press logic, with code 1004; release sends change(0, 2, 1, 0).
        findViewById(R.id.btnFenzhenRight).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    findViewById(R.id.btnFenzhenRight).setBackgroundResource(R.mipmap.pointer_clockwise_focus);
                    isChange = false;
                    downTime = System.currentTimeMillis();
                    onBtnTouch = true;
                    new Thread() {
                        public void run() {
                            while (onBtnTouch) {
                                thisTime = System.currentTimeMillis();
                                if (thisTime - downTime >= 500) {
                                    if (!isChange) {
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
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    change(0, 2, 1, 0);
                    findViewById(R.id.btnFenzhenRight).setBackgroundResource(R.mipmap.pointer_clockwise);
                    onBtnTouch = false;
                    isChange = false;
                }
                return true;
            }
        });

        // The next-step button starts hidden and only appears after 5000 ms.
        findViewById(R.id.btnNextStep).setVisibility(View.GONE);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.btnNextStep).setVisibility(View.VISIBLE);
            }
        }, 5000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:

                // Sends change(2, 2, 1, 0) and posts the event right away; the move to
                // BluetoothConnectActivity waits 1000 ms, after both have gone out.
                change(2, 2, 1, 0);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(BluetoothPointeralibrationActivity.this, BluetoothConnectActivity.class));
                        finish();
                    }
                }, 1000);

                TXNativeEvent event = new TXNativeEvent("0xa4");
                EventBus.getDefault().post(event);

                break;

            case R.id.btnNextStep:
                // Disabled so repeated taps during the one-second delay do not queue more commands
                // and activity starts.
                findViewById(R.id.btnNextStep).setEnabled(false);

                change(2, 2, 1, 0);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(BluetoothPointeralibrationActivity.this, BluetoothPermissionActivity.class));
                        finish();
                        // Re-enables the button after finish() has been called on this activity.
                        findViewById(R.id.btnNextStep).setEnabled(true);
                    }
                }, 1000);

                TXNativeEvent event2 = new TXNativeEvent("0xa4");
                EventBus.getDefault().post(event2);

                break;

            case R.id.rbtnHour:
                findViewById(R.id.lltHour).setVisibility(View.VISIBLE);
                findViewById(R.id.lltMinute).setVisibility(View.GONE);
                break;

            case R.id.rbtnMinute:
                findViewById(R.id.lltHour).setVisibility(View.GONE);
                findViewById(R.id.lltMinute).setVisibility(View.VISIBLE);
                break;

            // Tap cases use the same arguments as the matching button's release in the touch
            // listeners.
            case R.id.btnShizhenLeft:
                change(0, 2, 2, 1);
                break;
            case R.id.btnShizhenRight:
                change(0, 2, 1, 1);
                break;
            case R.id.btnFenzhenLeft:
                change(0, 2, 2, 0);
                break;
            case R.id.btnFenzhenRight:
                change(0, 2, 1, 0);
                break;
        }
    }

    /**
     * Wraps each number in double quotes and builds a javascript: URL. For example, change(0, 2,
     * 2, 1) builds javascript:cmd_A4("0","2","2","1"). The script runs in the manager's WebView,
     * and the value it returns is passed unchanged to BluetoothDeviceManager.write.
     */
    private void change(int type, int zhizhen, int direction, int path) {
        String typeParameter = "\"" + type + "\",";
        String zhizhenParameter = "\"" + zhizhen + "\",";
        String directionParameter = "\"" + direction + "\",";
        String pathParameter = "\"" + path + "\"";

        String jsMethodName = "cmd_A4";
        String params = typeParameter + zhizhenParameter + directionParameter + pathParameter;
        String js = "javascript:" + jsMethodName + "(" + params + ")";
        // The callback runs after the script finishes, so the write happens later than this
        // method's return.
        BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(js, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                BluetoothDeviceManager.getInstance().write(value);
            }
        });
    }

    /**
     * Formats the current time as a 14-digit yyyyMMddHHmmss string and calls cmd_A5 with the fixed
     * first argument "2" and that time. The script's result is logged, appended with a timestamp
     * to cmd.txt under Constants.LOG_DIR, and then written to the device.
     */
    private void synTime(){
        String timeParameter = "\"" + TXDateUtil.date2Str(new Date(),
                "yyyyMMddHHmmss") + "\"";

        String jsMethodName = "cmd_A5";
        String params = "\"2\"," + timeParameter;
        String js = "javascript:" + jsMethodName + "(" + params + ")";
        ViseLog.i("-------------"+js);
        BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(js, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                ViseLog.i("cmd_A5 js response-------------"+value);
                TXFileUtils.writeFileSdcard(Constants.LOG_DIR+"cmd.txt",TXDateUtil.getSMillon2(new Date())+"----->发送同步时间"+value);
                BluetoothDeviceManager.getInstance().write(value);
            }
        });
    }



    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {

    }

    @Override
    public void onResponseSuccess(String url, Object response) {

    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {

    }

    /**
     * synTime is started first; the change(1, 0, 0, 0) command follows 300 ms later, so the time
     * command is issued before it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        synTime();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                change(1, 0, 0, 0);
            }
        }, 300);
    }

    /**
     * Maps the long-press codes sent by the touch threads to change calls with second argument 1.
     * Direction is 2 for the left buttons and 1 for the right ones, and the last argument is 1 for
     * the first pair and 0 for the second.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1001:
                change(0, 1, 2, 1);
                break;
            case 1002:
                change(0, 1, 1, 1);
                break;
            case 1003:
                change(0, 1, 2, 0);
                break;
            case 1004:
                change(0, 1, 1, 0);
                break;
        }
        return false;
    }

    /**
     * The back key returns false without calling super, so it never reaches the default handling
     * and does not close this screen.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.dispatchKeyEvent(event);
    }
}
