package com.lanrenor.sport.activity.scancheck;

import android.content.Intent;
import android.view.View;

import com.lanrenor.sport.R;
import com.lanrenor.sport.activity.PermissionActivity;

/**
 * Step of the connect-a-watch wizard after the hands are set: the permission check, then Next
 * leads to the notification settings step (BluetoothSettingActivity).
 */
public class BluetoothPermissionActivity extends PermissionActivity {

    @Override
    protected void initView() {
        super.initView();
        findViewById(R.id.btnNextStep).setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnNextStep) {
            startActivity(new Intent(this, BluetoothSettingActivity.class));
            finish();
        } else {
            super.onClick(v);
        }
    }
}
