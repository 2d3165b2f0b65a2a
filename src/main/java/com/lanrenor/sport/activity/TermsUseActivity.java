/*
 * Runs the agreement screen that must be accepted before the app is used. onResume shows the
 * dlgAgreement overlay while KEY_AGREET_APP_USER is false, and its two buttons either store
 * acceptance and call the application's checkUserAgree, or store refusal and exit the app. The
 * "agree all" checkbox shows or hides the next-step button. Next step records both policy flags,
 * and when the screen was opened with openfrom "1" it also starts registration. The links open the
 * privacy, licence and app-info screens.
 */
package com.lanrenor.sport.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;

import com.lanrenor.sport.LanrenorApplication;
import com.lanrenor.sport.R;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXShareFileUtil;

/**
 * 页面说明：隐私政策
 */
public class TermsUseActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected View inflateContentView() {
		View currentView= getLayoutInflater().inflate(R.layout.activity_terms_use, null);
		return currentView;
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	/**
	 * Launch source from the "openfrom" extra; only "1" leads to the registration screen after
	 * next step.
	 */
	String openfrom="0";
	@Override
	protected void initView() {
		isNeedCheck=false;
		if(getIntent().hasExtra("openfrom"))
		{
			openfrom=getIntent().getStringExtra("openfrom");
		}

		findViewById(R.id.btnCancel).setOnClickListener(this);
		findViewById(R.id.btnNextStep).setOnClickListener(this);
		findViewById(R.id.chkAgreenAll).setOnClickListener(this);

		findViewById(R.id.txtPra1).setOnClickListener(this);
		findViewById(R.id.txtPra2).setOnClickListener(this);
		findViewById(R.id.txtPra3).setOnClickListener(this);

		findViewById(R.id.btnCancel1).setOnClickListener(this);
		findViewById(R.id.btnSubmit1).setOnClickListener(this);
		findViewById(R.id.lltPrivacyStatement).setOnClickListener(this);
		findViewById(R.id.lltUserLicenseAgreement).setOnClickListener(this);

		findViewById(R.id.btnCancel).setVisibility(View.GONE);

		// Both policy flags are reset to false each time the view is built, so acceptance must be
		// given again on this screen.
		TXShareFileUtil.getInstance().putBoolean("AGREET_PRIVATE_POLICY",false);
		TXShareFileUtil.getInstance().putBoolean("AGREET_SOFTWARE_LICENSE",false);
	}

	@Override
	protected void initData() {


	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){

			case R.id.txtPra1:
			case R.id.lltPrivacyStatement:
				startActivity(new Intent(this, PrivatePolicyActivity.class));
				break;
			case R.id.txtPra2:
			case R.id.lltUserLicenseAgreement:{
				startActivity(new Intent(this, SoftwareLicenseActivity.class));
			}
				break;
			case R.id.txtPra3:
				startActivity(new Intent(this, AppInfoListActivity.class));
				break;


			// Hides the overlay at once rather than waiting for the next onResume, then lets the
			// application continue its own agreement check.
			case R.id.btnSubmit1:
				TXShareFileUtil.getInstance().putBoolean("KEY_AGREET_APP_USER", true);
				findViewById(R.id.dlgAgreement).setVisibility(View.GONE);
				LanrenorApplication.getInstance().checkUserAgree();
				break;
			case R.id.btnCancel1:
				// 不同意就退出
				TXShareFileUtil.getInstance().putBoolean("KEY_AGREET_APP_USER", false);
				LanrenorApplication.getInstance().exitApp();
				break;

			case R.id.btnNextStep:
				// Each flag is written only when it is not already true, so after this step both
				// flags read true.
				if (!TXShareFileUtil.getInstance().getBoolean("AGREET_PRIVATE_POLICY", false)) {
					TXShareFileUtil.getInstance().putBoolean("AGREET_PRIVATE_POLICY", true);
				}

				if (!TXShareFileUtil.getInstance().getBoolean("AGREET_SOFTWARE_LICENSE", false)) {
					TXShareFileUtil.getInstance().putBoolean("AGREET_SOFTWARE_LICENSE", true);
				}

				if (openfrom.equals("1")) {
					startActivity(new Intent(this, RegisterActivity.class));
				}
				finish();
				break;
			case R.id.btnCancel:
				//返回
				if (openfrom.equals("0")) {
				}else {
					this.finish();
				}
				break;

			// The checkbox is the only control that shows next step before both flags are set.
			case R.id.chkAgreenAll:
				if (((CheckBox) findViewById(R.id.chkAgreenAll)).isChecked()) {
					findViewById(R.id.btnNextStep).setVisibility(View.VISIBLE);
				}else{
					findViewById(R.id.btnNextStep).setVisibility(View.GONE);
				}


				break;


			default:
				break;

		}

	}

	/**
	 * This runs after every return from a linked policy screen, so the overlay and buttons are
	 * refreshed from the stored flags each time.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		//是否同意APP隐私政策
		if (!TXShareFileUtil.getInstance().getBoolean("KEY_AGREET_APP_USER", false)) {
			//弹出
			findViewById(R.id.dlgAgreement).setVisibility(View.VISIBLE);


		}else{
			findViewById(R.id.dlgAgreement).setVisibility(View.GONE);


		}


		// With both flags set the checkbox is ticked and next step shown; otherwise next step
		// follows the checkbox's current state.
		if (TXShareFileUtil.getInstance().getBoolean("AGREET_PRIVATE_POLICY", false) && TXShareFileUtil.getInstance().getBoolean("AGREET_SOFTWARE_LICENSE", false)) {
			if (openfrom.equals("0")) {
				findViewById(R.id.btnCancel).setVisibility(View.GONE);
			}else {
				findViewById(R.id.btnCancel).setVisibility(View.GONE);
			}

			((CheckBox) findViewById(R.id.chkAgreenAll)).setChecked(true);
			findViewById(R.id.btnNextStep).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.btnCancel).setVisibility(View.GONE);
			findViewById(R.id.btnNextStep).setVisibility(((CheckBox) findViewById(R.id.chkAgreenAll)).isChecked() ? View.VISIBLE : View.GONE);
		}
	}


	@Override
	public void onResponseSuccess(String tag, Object data) {

	}

	@Override
	public void onResponseFailed(TXNetworkEvent event) {

	}

	@Override
	public void onResponseDataEmpty(TXNetworkEvent event) {

	}


	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

	}
}
