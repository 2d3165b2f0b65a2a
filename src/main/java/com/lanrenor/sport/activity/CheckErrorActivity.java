/*
 * Runs a timed self-check screen of seven rows. In order, the checks cover the Bluetooth adapter,
 * a BLE status from the application object, notification-listener access, accessibility access, a
 * log broadcast and a test notification. A tap on the start button queues message 6008, and each
 * code handled in handleMessage updates one row and schedules the next code through mMainHandler
 * or a delayed Runnable, so the steps run one after another from 6008 through 6001 to 6007. A
 * failure at 6001 or 6002 ends the chain and re-enables the start button, while the later steps
 * carry on whatever they find. Separately, imageRunnable cycles a connection image about once a
 * second, from initView until onDestroy removes it.
 */
package com.lanrenor.sport.activity;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrenor.sport.LanrenorApplication;
import com.lanrenor.sport.R;
import com.lanrenor.sport.utils.NeNotificationService;
import com.tincent.android.event.TXNetworkEvent;
import com.vise.baseble.utils.BleUtil;

/**
 * Each row txtItem01 to txtItem07 shows its state by icon and colour. A reset row has mine_about
 * with red text, a row whose check is next has mine_password, a pass gives mine_totaldays with
 * blue text and a fail gives mine_red with red text. The red texts use the odd-numbered test_item
 * strings and the blue texts use the even-numbered ones.
 */
public class CheckErrorActivity extends BaseActivity {
    /**
     * Log tag used by the two permission checks below.
     */
    private String TAG = "CheckErrorActivity";
    private FrameLayout btnBack;

    /**
     * Carries only the image animation, apart from mMainHandler, which carries the check messages,
     * so removing imageRunnable in onDestroy leaves the check chain untouched.
     */
    Handler mHandler = new Handler();
    /**
     * Animation step counter; starting at 2 means the first tick moves it to 3 and shows
     * bluetooth_image03.
     */
    int iindex = 2;
    /**
     * Advances iindex once per tick. From the start value 2 the ticks give 3 (image03), 4
     * (image04) and then 5, which takes the else branch, resets to 2 and leaves image04 on screen.
     * Over each 3 s cycle, image03 therefore shows for 1 s and image04 for 2 s.
     */
    Runnable imageRunnable = new Runnable() {
        @Override
        public void run() {
            iindex = iindex + 1;
            if (iindex == 3) {
                ImageView imgvConnect = (ImageView) findViewById(R.id.imgConnectResult);
                imgvConnect.setImageResource(R.mipmap.bluetooth_image03);
            } else if (iindex == 4) {
                ImageView imgvConnect = (ImageView) findViewById(R.id.imgConnectResult);
                imgvConnect.setImageResource(R.mipmap.bluetooth_image04);
            } else {
                // Resets without changing the image; the next tick increments to 3 and restarts
                // the cycle.
                iindex = 2;
            }
            // Reposts on every tick, so the loop ends only when the callback is removed in
            // onDestroy.
            mHandler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Needed because imageRunnable reposts itself indefinitely and, as an anonymous inner
        // class, holds this activity; without the removal it would keep calling findViewById after
        // the activity is destroyed.
        mHandler.removeCallbacks(imageRunnable);
        super.onDestroy();
    }

    @Override
    protected View inflateContentView() {
        // All views looked up in initView, handleMessage and onClick come from this layout.
        return getLayoutInflater().inflate(R.layout.activity_check_error, null);
    }

    /**
     * Nothing to load up front; every value shown on this screen is read from system settings
     * while the check runs.
     */
    @Override
    protected void initData() {

    }

    /**
     * Puts all seven rows into the reset style, the same block that case 6008 repeats, so a change
     * to the initial look must be made in both places. Only btnBack, btnStart, btnItem01,
     * btnItem03 and btnItem04 get this activity as their click listener, matching the ids handled
     * in onClick.
     */
    @Override
    protected void initView() {
        btnBack = (FrameLayout) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        ((TextView) findViewById(R.id.txtItem01)).setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(R.mipmap.mine_about), null, null, null);
        ((TextView) findViewById(R.id.txtItem02)).setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(R.mipmap.mine_about), null, null, null);
        ((TextView) findViewById(R.id.txtItem03)).setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(R.mipmap.mine_about), null, null, null);
        ((TextView) findViewById(R.id.txtItem04)).setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(R.mipmap.mine_about), null, null, null);
        ((TextView) findViewById(R.id.txtItem05)).setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(R.mipmap.mine_about), null, null, null);
        ((TextView) findViewById(R.id.txtItem06)).setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(R.mipmap.mine_about), null, null, null);
        ((TextView) findViewById(R.id.txtItem07)).setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(R.mipmap.mine_about), null, null, null);
        ((TextView) findViewById(R.id.txtItem01)).setText(R.string.test_item_01);
        ((TextView) findViewById(R.id.txtItem01)).setTextColor(Color.RED);
        ((TextView) findViewById(R.id.txtItem02)).setText(R.string.test_item_03);
        ((TextView) findViewById(R.id.txtItem02)).setTextColor(Color.RED);
        ((TextView) findViewById(R.id.txtItem03)).setText(R.string.test_item_05);
        ((TextView) findViewById(R.id.txtItem03)).setTextColor(Color.RED);
        ((TextView) findViewById(R.id.txtItem04)).setText(R.string.test_item_07);
        ((TextView) findViewById(R.id.txtItem04)).setTextColor(Color.RED);
        ((TextView) findViewById(R.id.txtItem05)).setText(R.string.test_item_09);
        ((TextView) findViewById(R.id.txtItem05)).setTextColor(Color.RED);
        ((TextView) findViewById(R.id.txtItem06)).setText(R.string.test_item_11);
        ((TextView) findViewById(R.id.txtItem06)).setTextColor(Color.RED);
        ((TextView) findViewById(R.id.txtItem07)).setText(R.string.test_item_13);
        ((TextView) findViewById(R.id.txtItem07)).setTextColor(Color.RED);
        findViewById(R.id.btnStart).setOnClickListener(this);
        findViewById(R.id.btnItem01).setOnClickListener(this);
        findViewById(R.id.btnItem03).setOnClickListener(this);
        findViewById(R.id.btnItem04).setOnClickListener(this);
        // Starts the animation 100 ms after setup; the first tick shows bluetooth_image03.
        mHandler.postDelayed(imageRunnable, 100);
    }

    /**
     * This screen makes no network requests of its own, so the network callbacks have empty
     * bodies.
     */
    @Override
    public void onResponseSuccess(String url, Object object) {

    }

    @Override
    public void onResponseFailed(TXNetworkEvent taskEvent) {

    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent taskEvent) {

    }

    /**
     * Scan results play no part in the checks; Bluetooth state is read from mBluetoothAdapter and
     * the application object instead.
     */
    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

    }

    /**
     * Each case reads one condition, restyles its row and schedules the next code, so a step
     * starts only after the previous one has finished. Codes other than 6001 to 6008 fall through
     * the switch untouched, and every path returns false.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 6001: {
                // Step 1 requires the Bluetooth adapter to be on. On a pass, row 2 is marked as
                // next and 6002 follows 1 s later. On a fail the chain stops here, so rows 2 to 7
                // stay in the reset style left by 6008.
                if (mBluetoothAdapter.isEnabled()) {
                    ((TextView) findViewById(R.id.txtItem01)).setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(R.mipmap.mine_totaldays), null, null, null);
                    ((TextView) findViewById(R.id.txtItem01)).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.txtItem02)).setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(R.mipmap.mine_password), null, null, null);
                    mMainHandler.sendEmptyMessageDelayed(6002, 1000);
                    ((TextView) findViewById(R.id.txtItem01)).setText(R.string.test_item_02);
                    ((TextView) findViewById(R.id.txtItem01)).setTextColor(Color.BLUE);
                } else {
                    ((TextView) findViewById(R.id.txtItem01)).setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(R.mipmap.mine_red), null, null, null);
                    // Only the two steps that can stop the chain re-enable btnStart on failure;
                    // without this the button would stay disabled from the tap and the check could
                    // not be rerun. For example, with Bluetooth off the run ends at about 3 s
                    // after the tap.
                    findViewById(R.id.btnStart).setEnabled(true);
                    ((TextView) findViewById(R.id.txtItem01)).setText(R.string.test_item_01);
                    ((TextView) findViewById(R.id.txtItem01)).setTextColor(Color.RED);
                }
                break;
            }
            case 6002: {
                // Step 2 asks LanrenorApplication.checkBLEStatus. As in step 1, only a pass moves
                // on; a fail re-enables btnStart and leaves rows 3 to 7 reset.
                if (LanrenorApplication.getInstance().checkBLEStatus()) {
                    ((TextView) findViewById(R.id.txtItem02)).setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(R.mipmap.mine_totaldays), null, null, null);
                    ((TextView) findViewById(R.id.txtItem02)).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.txtItem02)).setText(R.string.test_item_04);
                    ((TextView) findViewById(R.id.txtItem02)).setTextColor(Color.BLUE);
                    ((TextView) findViewById(R.id.txtItem03)).setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(R.mipmap.mine_password), null, null, null);
                    mMainHandler.sendEmptyMessageDelayed(6003, 1000);
                } else {
                    findViewById(R.id.btnStart).setEnabled(true);
                    ((TextView) findViewById(R.id.txtItem02)).setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(R.mipmap.mine_red), null, null, null);
                    ((TextView) findViewById(R.id.txtItem02)).setText(R.string.test_item_03);
                    ((TextView) findViewById(R.id.txtItem02)).setTextColor(Color.RED);
                }
                break;
            }
            case 6003: {
                // Step 3 checks notification-listener access. Unlike steps 1 and 2, both outcomes
                // go on to mark row 4 as next and queue 6004, so a fail here does not end the run.
                if (notificationListenerEnable()) {
                    ((TextView) findViewById(R.id.txtItem03)).setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(R.mipmap.mine_totaldays), null, null, null);
                    ((TextView) findViewById(R.id.txtItem03)).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.txtItem03)).setText(R.string.test_item_06);
                    ((TextView) findViewById(R.id.txtItem03)).setTextColor(Color.BLUE);
                } else {
                    ((TextView) findViewById(R.id.txtItem03)).setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(R.mipmap.mine_red), null, null, null);
                    ((TextView) findViewById(R.id.txtItem03)).setText(R.string.test_item_05);
                    ((TextView) findViewById(R.id.txtItem03)).setTextColor(Color.RED);
                }
                ((TextView) findViewById(R.id.txtItem04)).setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(R.mipmap.mine_password), null, null, null);
                mMainHandler.sendEmptyMessageDelayed(6004, 1000);
                break;
            }
            case 6004: {
                // Step 4 checks accessibility access in the same way as step 3; either result
                // continues to 6005 after 1 s.
                if (isAccessibilitySettingsOn(CheckErrorActivity.this)) {
                    ((TextView) findViewById(R.id.txtItem04)).setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(R.mipmap.mine_totaldays), null, null, null);
                    ((TextView) findViewById(R.id.txtItem04)).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.txtItem04)).setText(R.string.test_item_08);
                    ((TextView) findViewById(R.id.txtItem04)).setTextColor(Color.BLUE);
                } else {
                    ((TextView) findViewById(R.id.txtItem04)).setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(R.mipmap.mine_red), null, null, null);
                    ((TextView) findViewById(R.id.txtItem04)).setText(R.string.test_item_07);
                    ((TextView) findViewById(R.id.txtItem04)).setTextColor(Color.RED);
                }
                ((TextView) findViewById(R.id.txtItem05)).setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(R.mipmap.mine_password), null, null, null);
                mMainHandler.sendEmptyMessageDelayed(6005, 1000);
                break;
            }
            case 6005: {
                // Step 5 sends a broadcast with the action android.call.test.action.log; nothing
                // in this class receives it or waits for a reply. Row 5 is shown in red while the
                // step is in progress.
                sendBroadcast(new Intent("android.call.test.action.log"));
                ((TextView) findViewById(R.id.txtItem05)).setText(R.string.test_item_09);
                ((TextView) findViewById(R.id.txtItem05)).setTextColor(Color.RED);
                // new Handler() binds to the calling thread's looper, so the Runnable later runs
                // on the same thread as handleMessage. When it fires it sets row 5 to the passed
                // style without reading any result, then queues 6006.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((TextView) findViewById(R.id.txtItem05)).setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.mine_totaldays), null, null, null);
                        ((TextView) findViewById(R.id.txtItem05)).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.txtItem05)).setText(R.string.test_item_10);
                        ((TextView) findViewById(R.id.txtItem05)).setTextColor(Color.BLUE);
                        ((TextView) findViewById(R.id.txtItem06)).setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.mine_password), null, null, null);
                        mMainHandler.sendEmptyMessageDelayed(6006, 3000);

                    }
                }, 20000);
                break;
            }
            case 6006: {
                // Step 6 posts a test notification. showNotification catches its own exceptions,
                // so the 10 s Runnable below is scheduled even if posting fails, and it marks row
                // 6 passed without checking whether the notification appeared.
                showNotification();
                ((TextView) findViewById(R.id.txtItem06)).setText(R.string.test_item_11);
                ((TextView) findViewById(R.id.txtItem06)).setTextColor(Color.RED);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((TextView) findViewById(R.id.txtItem06)).setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.mine_totaldays), null, null, null);
                        ((TextView) findViewById(R.id.txtItem06)).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.txtItem06)).setText(R.string.test_item_12);
                        ((TextView) findViewById(R.id.txtItem06)).setTextColor(Color.BLUE);
                        ((TextView) findViewById(R.id.txtItem07)).setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.mine_password), null, null, null);
                        mMainHandler.sendEmptyMessageDelayed(6007, 3000);
                    }
                }, 10000);
                break;
            }
            // Final step: marks row 7 passed and re-enables btnStart, the only point where a fully
            // completed run gives the button back.
            case 6007: {
                ((TextView) findViewById(R.id.txtItem07)).setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(R.mipmap.mine_totaldays), null, null, null);
                ((TextView) findViewById(R.id.txtItem07)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.txtItem07)).setText(R.string.test_item_13);
                ((TextView) findViewById(R.id.txtItem07)).setTextColor(Color.BLUE);
                findViewById(R.id.btnStart).setEnabled(true);
                break;
            }
            // Reset step, reached only from the btnStart tap. It restores every row to the initial
            // style from initView, keeps btnStart disabled and starts step 1 two seconds later.
            case 6008: {
                ((TextView) findViewById(R.id.txtItem01)).setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(R.mipmap.mine_about), null, null, null);
                ((TextView) findViewById(R.id.txtItem02)).setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(R.mipmap.mine_about), null, null, null);
                ((TextView) findViewById(R.id.txtItem03)).setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(R.mipmap.mine_about), null, null, null);
                ((TextView) findViewById(R.id.txtItem04)).setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(R.mipmap.mine_about), null, null, null);
                ((TextView) findViewById(R.id.txtItem05)).setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(R.mipmap.mine_about), null, null, null);
                ((TextView) findViewById(R.id.txtItem06)).setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(R.mipmap.mine_about), null, null, null);
                ((TextView) findViewById(R.id.txtItem07)).setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(R.mipmap.mine_about), null, null, null);
                ((TextView) findViewById(R.id.txtItem01)).setText(R.string.test_item_01);
                ((TextView) findViewById(R.id.txtItem01)).setTextColor(Color.RED);
                ((TextView) findViewById(R.id.txtItem02)).setText(R.string.test_item_03);
                ((TextView) findViewById(R.id.txtItem02)).setTextColor(Color.RED);
                ((TextView) findViewById(R.id.txtItem03)).setText(R.string.test_item_05);
                ((TextView) findViewById(R.id.txtItem03)).setTextColor(Color.RED);
                ((TextView) findViewById(R.id.txtItem04)).setText(R.string.test_item_07);
                ((TextView) findViewById(R.id.txtItem04)).setTextColor(Color.RED);
                ((TextView) findViewById(R.id.txtItem05)).setText(R.string.test_item_09);
                ((TextView) findViewById(R.id.txtItem05)).setTextColor(Color.RED);
                ((TextView) findViewById(R.id.txtItem06)).setText(R.string.test_item_11);
                ((TextView) findViewById(R.id.txtItem06)).setTextColor(Color.RED);
                ((TextView) findViewById(R.id.txtItem07)).setText(R.string.test_item_13);
                ((TextView) findViewById(R.id.txtItem07)).setTextColor(Color.RED);
                findViewById(R.id.btnStart).setEnabled(false);
                mMainHandler.sendEmptyMessageDelayed(6001, 2000);
                break;
            }
        }
        return false;
    }

    /**
     * Handles the five ids registered in initView; any other id is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack: {
                finish();
                break;
            }
            // Starts the whole check chain. When every step passes, the timeline from the tap is:
            // 6008 at 1 s, 6001 at 3 s, 6002 at 4 s, 6003 at 5 s, 6004 at 6 s and 6005 at 7 s. Row
            // 5 is marked done at 27 s, 6006 runs at 30 s, row 6 is marked done at 40 s and 6007
            // runs at 43 s. btnStart is disabled on the tap itself, so only one chain is queued.
            case R.id.btnStart: {
                findViewById(R.id.btnStart).setEnabled(false);
                mMainHandler.sendEmptyMessageDelayed(6008, 1000);
                break;
            }
            case R.id.btnItem01: {
                // Nothing in this class handles a result from this call; once Bluetooth is on, the
                // user reruns the check with btnStart.
                BleUtil.enableBluetooth(this, 1);
                break;
            }
            case R.id.btnItem03: {
                // Opens the system notification-listener settings page, where the user can grant
                // the access that step 3 reads through notificationListenerEnable.
                findViewById(R.id.btnItem03).setEnabled(false);
                Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                // Starts the settings page in a task of its own rather than on this activity's
                // stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.startActivity(intent);
                findViewById(R.id.btnItem03).setEnabled(true);
                break;
            }
            case R.id.btnItem04: {
                // Opens accessibility settings for the access that step 4 reads through
                // isAccessibilitySettingsOn.
                findViewById(R.id.btnItem04).setEnabled(false);
                Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.startActivity(intent);
                findViewById(R.id.btnItem04).setEnabled(true);
                break;
            }
        }
    }

    /**
     * Reads the secure setting enabled_notification_listeners, a colon-separated list of component
     * names, and returns true when the package name appears anywhere in it. Because it is a
     * substring test on the whole string, any listed component from this package counts.
     */
    private boolean notificationListenerEnable() {
        Log.i(TAG, "notificationListenerEnable in");
        boolean enable = false;
        String packageName = getPackageName();
        String flat = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
        // A null setting value leaves enable false, so a missing entry reads as access not
        // granted.
        if (flat != null) {
            enable = flat.contains(packageName);
        }
        return enable;
    }

    /**
     * Returns true only when ACCESSIBILITY_ENABLED reads 1 and one entry of
     * ENABLED_ACCESSIBILITY_SERVICES matches the service name, ignoring case. The first match
     * returns immediately, and every other path ends in false.
     */
    private boolean isAccessibilitySettingsOn(Context mContext) {
        int accessibilityEnabled = 0;
        // This full component name is compared entry by entry. With package name com.lanrenor.sport
        // it reads com.lanrenor.sport/com.lanrenor.sport.utils.NeNotificationService, and an entry
        // written in the short pkg/.Class form does not equal it.
        final String service = mContext.getPackageName() + "/" + NeNotificationService.class.getCanonicalName();
        try {
            accessibilityEnabled = Settings.Secure.getInt(mContext.getApplicationContext().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
            Log.v(TAG, "accessibilityEnabled = " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, "Error finding setting, default accessibility to not found: " + e.getMessage());
        }
        // Splits on ':' because the enabled-services setting joins component names with colons; a
        // value listing two services yields two entries, each compared in turn.
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            Log.v(TAG, "***ACCESSIBILITY IS ENABLED*** -----------------");
            String settingValue = Settings.Secure.getString(
                    mContext.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            // A null list, which can occur even while accessibility is enabled, skips the loop and
            // gives false.
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();

                    Log.v(TAG, "-------------- > accessibilityService :: " + accessibilityService + " " + service);
                    if (accessibilityService.equalsIgnoreCase(service)) {
                        Log.v(TAG, "We've found the correct setting - accessibility is switched on!");
                        return true;
                    }
                }
            }
        } else {
            Log.v(TAG, "***ACCESSIBILITY IS DISABLED***");
        }

        return false;
    }

    /**
     * Fetched lazily and shared with showNotification; whichever method runs first fills it, and
     * showNotification always does so before calling buildNotification.
     */
    private NotificationManager notificationManager = null;
    /**
     * Set once the channel exists, so later notifications from this activity instance skip
     * createNotificationChannel. A new activity instance starts at false and registers the channel
     * again under the same id.
     */
    boolean isCreateChannel = false;
    /**
     * Display name for the channel; the channel id itself is the package name.
     */
    private static final String NOTIFICATION_CHANNEL_NAME = "test_message_push_lanrenor";

    /**
     * On Android O and later a Builder needs a channel id, so the package name serves as the id
     * and a default-importance channel with blue lights and a badge is created on first use. Older
     * versions use the constructor without a channel, and the final build call branches the same
     * way, using getNotification below O.
     */
    @SuppressLint("WrongConstant")
    private Notification buildNotification() {
        Notification.Builder builder = null;
        Notification notification = null;
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                if (null == notificationManager) {
                    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                }
                String channelId = getPackageName();
                if (!isCreateChannel) {
                    NotificationChannel notificationChannel = new NotificationChannel(channelId,
                            NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                    notificationChannel.enableLights(true);
                    notificationChannel.setLightColor(Color.BLUE);
                    notificationChannel.setShowBadge(true);
                    notificationManager.createNotificationChannel(notificationChannel);
                    isCreateChannel = true;
                }
                builder = new Notification.Builder(getApplicationContext(), channelId);
            } else {
                builder = new Notification.Builder(getApplicationContext());
            }
            // Priority and DEFAULT_ALL govern sound, vibration, lights and ranking only below O;
            // from O on, the channel settings take their place. setAutoCancel removes the
            // notification when the user taps it.
            builder.setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(getString(R.string.msg_notes))
                    .setContentText(getString(R.string.lanrenor_txt_50))
                    .setPriority(Notification.PRIORITY_MAX)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis());
        } catch (Exception ex) {
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            notification = builder.build();
        } else {
            notification = builder.getNotification();
        }
        return notification;
    }

    private void showNotification() {
        try {
            if (null == notificationManager) {
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            }
            // Uses the fixed id 1, so each run replaces the previous test notification instead of
            // adding a new one. Any exception is caught and dropped here, which keeps case 6006
            // moving on to its delayed Runnable.
            notificationManager.notify(1, buildNotification());
        } catch (Exception ex) {
        }
    }

}
