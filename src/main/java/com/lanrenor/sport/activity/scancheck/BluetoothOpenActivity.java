/*
 * Screen that makes the user switch Bluetooth on before moving to the connect step. Every resume
 * reads the adapter inherited from BaseActivity, sets the icon, and reveals the next-step button
 * one second after finding Bluetooth enabled. Tapping the icon opens the system Bluetooth
 * settings, and returning from there runs the check again. The hardware back key is swallowed, so
 * the on-screen back button is the way out.
 */
package com.lanrenor.sport.activity.scancheck;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import com.lanrenor.sport.R;
import com.lanrenor.sport.activity.BaseActivity;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXToastUtil;

public class BluetoothOpenActivity extends BaseActivity {

	@Override
	protected void initData() {

	}

	@Override
	protected void initView() {
		findViewById(R.id.imgOpen).setOnClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnNextStep).setOnClickListener(this);
		findViewById(R.id.btnNextStep).setEnabled(true);
		// Starts hidden; onResume alone decides when it becomes visible.
		findViewById(R.id.btnNextStep).setVisibility(View.GONE);
	}

	@Override
	protected View inflateContentView() {
		return getLayoutInflater().inflate(R.layout.activity_bluetooth_open, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mBluetoothAdapter.isEnabled()) {
			findViewById(R.id.imgOpen).setBackgroundResource(R.mipmap.icon_bluetooth_enable);
			findViewById(R.id.btnNextStep).setVisibility(View.GONE);
			// Delays showing the button by 1000 ms, and the button is hidden just above so it
			// never shows before then.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					findViewById(R.id.btnNextStep).setVisibility(View.VISIBLE);
				}
			}, 1000);
		} else {
			findViewById(R.id.imgOpen).setBackgroundResource(R.mipmap.icon_bluetooth_disable);
			// Hidden again in case Bluetooth was turned off in settings while the button was
			// showing.
			findViewById(R.id.btnNextStep).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.imgOpen:
				startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
				break;
			case R.id.btnBack:
				startActivity(new Intent(this, BluetoothWelcomeActivity.class));
				finish();
				break;
			case R.id.btnNextStep:
				// Disabled while handling to ignore repeat taps, and re-enabled below so a failed
				// check leaves it usable.
				findViewById(R.id.btnNextStep).setEnabled(false);
				// Checked again because Bluetooth may have been switched off after the button
				// appeared.
				if (mBluetoothAdapter.isEnabled()) {
					startActivity(new Intent(this, BluetoothConnectActivity.class));
					finish();
				} else {
					TXToastUtil.getInstatnce().showMessage(R.string.lanrenor_txt_32);
				}
				findViewById(R.id.btnNextStep).setEnabled(true);
				break;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Skipping super stops the back key here, so the activity never reaches the default
			// back handling.
			return false;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onLeScan(BluetoothDevice bluetoothDevice, int i, byte[] bytes) {

	}

	@Override
	public void onResponseSuccess(String tag, Object object) {

	}

	@Override
	public void onResponseFailed(TXNetworkEvent txNetworkEvent) {

	}

	@Override
	public void onResponseDataEmpty(TXNetworkEvent txNetworkEvent) {

	}

	@Override
	public boolean handleMessage(Message message) {
		return false;
	}
}
