/*
 * Shows whether this app has notification-listener access and whether its accessibility service is
 * switched on, and opens the matching system settings pages. Both states are read from
 * Settings.Secure and shown as one of two button backgrounds. initStatus re-reads them on resume
 * and on activity result, so the buttons match the settings when the user comes back from the
 * system pages. Back returns to BluetoothPermissionActivity; the next-step button, shown after one
 * second, only finishes this screen.
 */
package com.lanrenor.sport.activity.scancheck;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.lanrenor.sport.R;
import com.lanrenor.sport.activity.BaseActivity;
import com.lanrenor.sport.utils.NeNotificationService;
import com.tincent.android.event.TXNetworkEvent;

public class BluetoothSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_bluetooth_setting, null);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnNextStep).setOnClickListener(this);
        findViewById(R.id.btnNextStep).setEnabled(true);
        // Hidden at first and shown after 1000 ms by the delayed runnable below.
        findViewById(R.id.btnNextStep).setVisibility(View.GONE);

        findViewById(R.id.btnItem03).setOnClickListener(this);
        findViewById(R.id.btnItem04).setOnClickListener(this);
        initStatus();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.btnNextStep).setVisibility(View.VISIBLE);
            }
        }, 1000);
    }

    /**
     * Chooses each button's background from the current setting: the ..._heart selector when the
     * permission is off, the ..._sleep selector when it is on.
     */
    private void initStatus() {
        if (!notificationListenerEnable()) {
            findViewById(R.id.btnItem03).setBackgroundResource(R.drawable.bg_pink_round_btn_selector_heart);
        } else {
            findViewById(R.id.btnItem03).setBackgroundResource(R.drawable.bg_pink_round_btn_selector_sleep);
        }

        if (!isAccessibilitySettingsOn(this)) {
            findViewById(R.id.btnItem04).setBackgroundResource(R.drawable.bg_pink_round_btn_selector_heart);
        } else {
            findViewById(R.id.btnItem04).setBackgroundResource(R.drawable.bg_pink_round_btn_selector_sleep);
        }
    }

    /**
     * Re-reads both settings when a launched activity returns a result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        initStatus();
    }

    /**
     * Re-reads on every resume, which covers coming back from settings pages opened with
     * startActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initStatus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                startActivity(new Intent(this, BluetoothPermissionActivity.class));
                finish();
                break;
            // Only finishes this screen; nothing new is started here.
            case R.id.btnNextStep:
                finish();
                break;

            case R.id.btnItem03:
                findViewById(R.id.btnItem03).setEnabled(false);
                // This action string is the value of
                // Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, the system page for granting
                // notification access.
                Intent intent2 = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent2);
                findViewById(R.id.btnItem03).setEnabled(true);
                break;

            case R.id.btnItem04:
                findViewById(R.id.btnItem04).setEnabled(false);
                Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                findViewById(R.id.btnItem04).setEnabled(true);
                break;
        }
    }

    private String TAG = "BluetoothSettingActivity";
    /**
     * 判断通知权限是否打开
     */
    private boolean notificationListenerEnable() {
        Log.i(TAG, "notificationListenerEnable in");
        String packageName = getPackageName();
        // The setting holds the enabled listener components. A plain substring check on the
        // package name counts any of this app's listeners, and a null value (no setting) counts as
        // off.
        String flat = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
        return flat != null && flat.contains(packageName);
    }

    /**
     * 检测辅助功能服务是否开启
     */
    private boolean isAccessibilitySettingsOn(Context mContext) {
        int accessibilityEnabled = 0;
        // Builds the component form "package/fully.qualified.ClassName" for NeNotificationService,
        // which each entry of the enabled-services list is compared against.
        final String service = mContext.getPackageName() + "/" + NeNotificationService.class.getCanonicalName();
        try {
            // If the accessibility_enabled setting does not exist, getInt throws and
            // accessibilityEnabled stays 0, so the method returns false.
            accessibilityEnabled = Settings.Secure.getInt(
                    mContext.getApplicationContext().getContentResolver(),
                    "accessibility_enabled");
            Log.v(TAG, "accessibilityEnabled = " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, "Error finding setting, default accessibility to not found: "
                    + e.getMessage());
        }
        // ENABLED_ACCESSIBILITY_SERVICES lists components separated by ':'. For example,
        // "com.a/com.a.S1:com.b/com.b.S2" yields two entries, each checked in turn.
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            Log.v(TAG, "***ACCESSIBILITY IS ENABLED*** -----------------");
            String settingValue = Settings.Secure.getString(
                    mContext.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();

                    Log.v(TAG, "-------------- > accessibilityService :: " + accessibilityService + " " + service);
                    // The match ignores case. The first equal entry returns true; if none match,
                    // the loop ends and the method returns false.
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
     * The back key returns false without calling super, so the system back gesture does nothing
     * here; only btnBack leaves the screen.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.dispatchKeyEvent(event);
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
     * No messages are handled; returning false leaves any message unhandled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
