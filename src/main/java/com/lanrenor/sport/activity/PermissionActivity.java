/*
 * Shows one list row per permission group, each marked granted or denied, and lets the user ask
 * for every missing permission at once. The list and the request button are rebuilt on each resume
 * and after each permission result. That way the rows follow changes made in the system dialog or
 * in system settings. Subclasses such as the Bluetooth wizard step reuse the same screen and add
 * the Next button.
 */
package com.lanrenor.sport.activity;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanrenor.sport.R;
import com.lanrenor.sport.utils.PermissionUtils;
import com.tincent.android.event.TXNetworkEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Permission check: lists the runtime permissions the app's jobs need with their state, asks
 * for the missing ones.
 */
public class PermissionActivity extends BaseActivity {

    /**
     * This code differs from request code 0, which BaseActivity.onResume uses for its own one-time
     * request.
     */
    private static final int REQUEST_PERMISSIONS = 3001;

    /** Each row: a label and the permissions it stands for. */
    static final int[] LABELS = {R.string.permission_location, R.string.permission_contacts,
            R.string.permission_phone, R.string.permission_call, R.string.permission_sms,
            R.string.permission_storage};
    /**
     * PERMISSIONS[i] is the group behind LABELS[i]. refresh() indexes PERMISSIONS with the label
     * index, so both arrays must keep the same length and order.
     */
    static final String[][] PERMISSIONS = {
            {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
            {Manifest.permission.READ_CONTACTS},
            {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG},
            {Manifest.permission.CALL_PHONE},
            {Manifest.permission.SEND_SMS},
            {Manifest.permission.WRITE_EXTERNAL_STORAGE}};

    private ListView lvPermissions;

    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_permission_check, null);
    }

    @Override
    protected void initView() {
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnRequest).setOnClickListener(this);
        // The switch in onClick has no case for btnNextStep, so a tap on it does nothing here.
        // BluetoothPermissionActivity shows this button and handles the tap.
        findViewById(R.id.btnNextStep).setOnClickListener(this);
        lvPermissions = (ListView) findViewById(R.id.lvPermissions);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // super.onResume() runs first and may start BaseActivity's own location and storage
        // request. The refresh that follows then shows the state from before the user answers it.
        refresh();
    }

    /** The permissions of the list that are not granted yet. */
    List<String> missingPermissions() {
        List<String> missing = new ArrayList<>();
        // A permission that appeared in two groups would be added twice. The current groups share
        // none.
        for (String[] group : PERMISSIONS) {
            for (String permission : group) {
                if (!PermissionUtils.checkPermission(this, permission)) {
                    missing.add(permission);
                }
            }
        }
        return missing;
    }

    private void refresh() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < LABELS.length; i++) {
            // A row counts as granted only when every permission in its group is granted. For
            // example, fine location granted but coarse location denied shows the location row as
            // denied.
            boolean granted = true;
            for (String permission : PERMISSIONS[i]) {
                granted &= PermissionUtils.checkPermission(this, permission);
            }
            rows.add(getString(LABELS[i]) + ": "
                    + getString(granted ? R.string.permission_granted : R.string.permission_denied));
        }
        lvPermissions.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        // The button is disabled when nothing is missing, so a tap always has at least one
        // permission to ask for.
        findViewById(R.id.btnRequest).setEnabled(!missingPermissions().isEmpty());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnRequest:
                List<String> missing = missingPermissions();
                if (!missing.isEmpty()) {
                    ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The list is rebuilt whatever the request code. The result of BaseActivity's code 0
        // request therefore updates the rows as well.
        refresh();
    }

    @Override
    public void onResponseSuccess(String tag, Object result) {
    }

    @Override
    public void onResponseFailed(TXNetworkEvent networkEvent) {
    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent networkEvent) {
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
    }
}
