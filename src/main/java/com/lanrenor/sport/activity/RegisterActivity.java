/*
 * Drives the sign-up screen, where a user registers with a phone number or an email address, a
 * verification code and a password. mLoginType ("0" for phone, "1" for email) is read from shared
 * storage, decides which input rows changeLoginType shows, and picks which fields getCode and
 * register send. Clicks on btnGetCode and btnRegister validate the input, call showLoading and
 * post a request tagged "get_code" or "register". onResponseSuccess tells the replies apart by
 * that tag. A good code reply starts a countdown that handleMessage runs; a good registration
 * reply stores the account data and opens MainActivity.
 */
package com.lanrenor.sport.activity;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrenor.sport.LanrenorApplication;
import com.lanrenor.sport.Constants;
import com.lanrenor.sport.R;
import com.lanrenor.sport.factory.LoginRequestFactory;
import com.lanrenor.sport.manager.LanrenorManager;
import com.lanrenor.sport.model.BaseBean;
import com.lanrenor.sport.model.UserInfoBean;
import com.lanrenor.sport.utils.AnimationUtil;
import com.google.gson.Gson;
import com.sahooz.library.Country;
import com.sahooz.library.PickActivity;
import com.tincent.android.event.TXNativeEvent;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXShareFileUtil;
import com.tincent.android.utils.TXToastUtil;
import com.tincent.android.utils.TXVerifyUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
	private Button btnBack;
	private TextView txtCountryCode;
	private TextView lblCountryCode;
	private TextView lblCountryName;
	private EditText editPhone;
	private EditText editEmail;
	private EditText editCode;
	private EditText editPassword;
	private int loginType = 1;
	//0 电话注册  1邮箱注册
	private String mLoginType = "0";

	private ProgressDialog dialog;

	@Override
	protected View inflateContentView() {
		return getLayoutInflater().inflate(R.layout.activity_register, null);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		txtCountryCode = (TextView) findViewById(R.id.txtCountryCode);
		txtCountryCode.setOnClickListener(this);
		findViewById(R.id.btnLoginType).setOnClickListener(this);
		findViewById(R.id.btnRegister).setOnClickListener(this);
		lblCountryCode = (TextView) findViewById(R.id.lblCountryCode);
		lblCountryName = (TextView) findViewById(R.id.lblCountryName);
		lblCountryName.setOnClickListener(this);

		editPhone = (EditText) findViewById(R.id.editPhone);
		editEmail = (EditText) findViewById(R.id.editEmail);
		editCode = (EditText) findViewById(R.id.editCode);
		editPassword = (EditText) findViewById(R.id.editPassword);
		editPassword.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		Editable etable = editPassword.getText();
		Selection.setSelection(etable, etable.length());
		editPhone.requestFocus();
		findViewById(R.id.btnGetCode).setOnClickListener(this);
		// Country labels come back from shared storage, with string-resource defaults;
		// onActivityResult rewrites these keys, and so does a valid phone registration.
		lblCountryCode.setText(TXShareFileUtil.getInstance().getString("COUNTRY_CODE", " + " + getString(R.string.lanrenor_txt_296)));
		lblCountryName.setText(TXShareFileUtil.getInstance().getString("COUNTRY_NAME", "" + getString(R.string.lanrenor_txt_297)));

		dialog = new ProgressDialog(getApplicationContext());

		// The same key is re-read in onResume, so the mode chosen here is replaced on every
		// resume.
		mLoginType = TXShareFileUtil.getInstance().getString("KEY_LOGIN_TYPE", getString(R.string.lanrenor_txt_298));
		changeLoginType();
	}

	/**
	 * Shows the rows for the current mode with slide animations. lltPassword is hidden and then
	 * shown again in both branches, so it always ends up visible, while the phone-only rows
	 * (country code, phone) and the email row swap places.
	 */
	private void changeLoginType(){
		AnimationUtil util = new AnimationUtil();
		if(mLoginType.equals("0")) {
			findViewById(R.id.lltEmail).setAnimation(util.moveToViewRightToSelf());
			findViewById(R.id.lltEmail).setVisibility(View.GONE);
			findViewById(R.id.lltPassword).setAnimation(util.moveToViewRightToSelf());
			findViewById(R.id.lltPassword).setVisibility(View.GONE);

			findViewById(R.id.lltCountryCode).setAnimation(util.moveToViewLeftToSelf());
			findViewById(R.id.lltCountryCode).setVisibility(View.VISIBLE);
			findViewById(R.id.lltPhone).setAnimation(util.moveToViewLeftToSelf());
			findViewById(R.id.lltPhone).setVisibility(View.VISIBLE);
			findViewById(R.id.lltPassword).setAnimation(util.moveToViewLeftToSelf());
			findViewById(R.id.lltPassword).setVisibility(View.VISIBLE);

			editPhone.requestFocus();
			((TextView) findViewById(R.id.btnLoginType)).setText(getString(R.string.lanrenor_txt_183));
		}
		else{
			findViewById(R.id.lltCountryCode).setAnimation(util.moveToViewRightToSelf());
			findViewById(R.id.lltCountryCode).setVisibility(View.GONE);
			findViewById(R.id.lltPhone).setAnimation(util.moveToViewRightToSelf());
			findViewById(R.id.lltPhone).setVisibility(View.GONE);
			findViewById(R.id.lltPassword).setAnimation(util.moveToViewRightToSelf());
			findViewById(R.id.lltPassword).setVisibility(View.GONE);

			findViewById(R.id.lltEmail).setAnimation(util.moveToViewLeftToSelf());
			findViewById(R.id.lltEmail).setVisibility(View.VISIBLE);
			findViewById(R.id.lltPassword).setAnimation(util.moveToViewLeftToSelf());
			findViewById(R.id.lltPassword).setVisibility(View.VISIBLE);

			editEmail.requestFocus();
			((TextView) findViewById(R.id.btnLoginType)).setText(getString(R.string.lanrenor_txt_182));
		}
	}
	/**
	 * Seconds left on the code countdown; onResponseSuccess resets it to 60 and handleMessage
	 * counts it down.
	 */
	int itotalcount = 60;

	/**
	 * The url argument carries the tag passed to makePostRequest ("get_code" or "register"), not
	 * the real address. The loading indicator is hidden before either branch runs.
	 */
	@Override
	public void onResponseSuccess(String url, Object response) {
		hideLoading();

		JSONObject json = (JSONObject) response;
		if(url.equals("get_code")){
			Gson gson = new Gson();
			BaseBean bean = gson.fromJson(json.toString(), BaseBean.class);
			// While the countdown runs, the code button, the country pickers and the mode toggle
			// are disabled, so the target number or email can't change until the code expires. The
			// first tick is posted after 10 ms.
			if(bean.code == 0){
				// 设置倒数计时
				findViewById(R.id.btnGetCode).setEnabled(false);
				txtCountryCode.setEnabled(false);
				lblCountryName.setEnabled(false);
				findViewById(R.id.btnLoginType).setEnabled(false);
				TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_110));
				itotalcount = 60;//用于倒数计时
				mMainHandler.sendEmptyMessageDelayed(1000, 10);//用于倒数计时

			}
			else{
				// The server's msg text is searched for fixed substrings to pick a localized
				// toast. Any text that matches none of them falls back to a generic failure
				// message.
				if(bean.msg.contains("已存在")){
					String str = getString(mLoginType.equals("0") ? R.string.phone : R.string.lanrenor_txt_181)  + getString(R.string.lanrenor_txt_1111);
					TXToastUtil.getInstatnce().showMessage(str);
				}
				else if(bean.msg.contains("系统异常")){
					TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_1113));
				}
				else if(bean.msg.contains("不得小于1分钟")){
					TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_1114));
				}
				else if(bean.msg.contains("手机号错误") || bean.msg.contains("手机号码错误")){
					TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_1115));
				}else{
					TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_110_1));
				}
				// Every failure re-enables the controls at once, so the user can retry without
				// waiting for a countdown.
				findViewById(R.id.btnGetCode).setEnabled(true);
				txtCountryCode.setEnabled(true);
				lblCountryName.setEnabled(true);
				findViewById(R.id.btnLoginType).setEnabled(true);
			}
		}
		else if(url.equals("register")){
			Gson gson = new Gson();
			UserInfoBean bean = gson.fromJson(json.toString(), UserInfoBean.class);
			// Stores the raw reply JSON, the bind code, the identifier the user typed (phone or
			// email, by mode) and the plan value. Then it opens MainActivity and posts
			// EVENT_LOGIN_SUCCESS before this screen closes.
			if(bean.code == 0){
				TXShareFileUtil.getInstance().putString("USER_INFO", json.toString());
				TXShareFileUtil.getInstance().putString("BIND_CODE", bean.data.bind_code);
				if(mLoginType.equals("0")){
					TXShareFileUtil.getInstance().putString("USER_CODE", editPhone.getText().toString());
				}
				else{
					TXShareFileUtil.getInstance().putString("USER_CODE", editEmail.getText().toString());
				}

				TXShareFileUtil.getInstance().putString("BUSHU_TAG", bean.data.plan);
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				EventBus.getDefault().post(new TXNativeEvent("EVENT_LOGIN_SUCCESS"));
				finish();
			}
			else{
				TXToastUtil.getInstatnce().showMessage(bean.msg);
			}
		}
	}

	@Override
	public void onResponseFailed(TXNetworkEvent event) {
		hideLoading();
	}

	@Override
	public void onResponseDataEmpty(TXNetworkEvent event) {
		hideLoading();
	}

	/**
	 * Each 1000 message takes one off itotalcount. After a reset to 60, the first tick shows "( 59
	 * S )", a new tick is queued every 1000 ms, and the tick that reaches 0 restores the button
	 * label and re-enables the controls instead of queuing another.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 1000){
			itotalcount--;
			if (itotalcount <= 0) {
				findViewById(R.id.btnGetCode).setEnabled(true);
				txtCountryCode.setEnabled(true);
				lblCountryName.setEnabled(true);
				findViewById(R.id.btnLoginType).setEnabled(true);
				((TextView)findViewById(R.id.btnGetCode)).setText(getString(R.string.get_vcode));
			}else{
				((TextView)findViewById(R.id.btnGetCode)).setText(" ( " + itotalcount + " S ) ");
				mMainHandler.sendEmptyMessageDelayed(1000,1000);
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnGetCode:
				if(!LanrenorApplication.getInstance().isNetworkAvailable(this)){
					TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_990));
					break;
				}
				// In phone mode only emptiness is checked before requesting a code; the stricter
				// checkCellphone test runs only at registration.
				if(TextUtils.isEmpty(editPhone.getText().toString()) && mLoginType.equals("0")){
					TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_111));
					break;
				}
				// In email mode the trimmed text must also pass isValidEmail.
				if((TextUtils.isEmpty(editEmail.getText().toString()) || !TXVerifyUtil.isValidEmail(editEmail.getText().toString().trim())) && mLoginType.equals("1")){
					TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_184));
					break;
				}
				showLoading();
				getCode();
				break;
			case R.id.btnLoginType:
				// Flips the mode and saves it, so onResume and later visits keep the new mode. All
				// four inputs are cleared so text typed in one mode is never sent in the other.
				findViewById(R.id.btnLoginType).setEnabled(false);
				mLoginType = (mLoginType.equals("0") ? "1" : "0");
				TXShareFileUtil.getInstance().putString("KEY_LOGIN_TYPE", mLoginType);
				changeLoginType();
				editPhone.setText("");
				editEmail.setText("");
				editCode.setText("");
				editPassword.setText("");
				findViewById(R.id.btnLoginType).setEnabled(true);
				break;
			case R.id.btnRegister:
				if(!LanrenorApplication.getInstance().isNetworkAvailable(this)){
					TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_990));
					break;
				}
				if(mLoginType.equals("0")){
					// Phone mode needs a non-empty country code label and a phone number that
					// passes checkCellphone. The country choice is saved only once both pass.
					if(TextUtils.isEmpty(lblCountryCode.getText().toString().trim())){
						TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_1110));
						return;
					}
					if(TextUtils.isEmpty(editPhone.getText().toString().trim()) || !TXVerifyUtil.checkCellphone(editPhone)){
						TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_111));
						return;
					}
					TXShareFileUtil.getInstance().putString("COUNTRY_CODE", "" + lblCountryCode.getText().toString().trim());
					TXShareFileUtil.getInstance().putString("COUNTRY_NAME", "" + lblCountryName.getText().toString().trim());
				}
				else{
					if(TextUtils.isEmpty(editEmail.getText().toString()) || !TXVerifyUtil.isValidEmail(editEmail.getText().toString().trim())){
						TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_184));
						break;
					}
				}
				if(TextUtils.isEmpty(editCode.getText().toString().trim())){
					TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_112));
					return;
				}
				// The password is trimmed before the checks and again in register. It must hold 6
				// to 12 characters inclusive (5 fails, 12 passes) and then pass isPassword.
				String password = editPassword.getText().toString().trim();
				if(TextUtils.isEmpty(password)){
					TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_113));
					return;
				}
				if(password.length() < 6 || password.length() > 12){
					TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_113));
					return;
				}
				if(!TXVerifyUtil.isPassword(password)){
					TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_113_1));
					return;
				}
				showLoading();
				register();
				break;
			case R.id.txtCountryCode:
			case R.id.lblCountryName:
				// Request code 111 is the one onActivityResult checks to accept the picked
				// country.
				startActivityForResult(new Intent(getApplicationContext(), PickActivity.class), 111);
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		mLoginType = TXShareFileUtil.getInstance().getString("KEY_LOGIN_TYPE", getString(R.string.lanrenor_txt_298));
		changeLoginType();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The PickActivity result carries the country as JSON in the "country" extra. The code is
		// shown with a " + " prefix, so getCode and register must strip it.
		if (requestCode == 111 && resultCode == RESULT_OK) {
			Country country = Country.fromJson(data.getStringExtra("country"));
			lblCountryCode.setText(" + " + country.code);
			lblCountryName.setText(country.name);
			TXShareFileUtil.getInstance().putString("COUNTRY_CODE", "" + lblCountryCode.getText().toString().trim());
			TXShareFileUtil.getInstance().putString("COUNTRY_NAME", "" + lblCountryName.getText().toString().trim());
		}
	}

	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

	}
	/**
	 * Builds the code request for the current mode. Phone mode sends the number, the area code and
	 * the language; email mode sends the address and the language. Both send type "0" and use
	 * different endpoints.
	 */
	private void getCode(){     // 向对方发送验证码
		LoginRequestFactory factory = new LoginRequestFactory();
		String url = null;
		if(mLoginType.equals("0")) {
			factory.setUserCode(editPhone.getText().toString().trim());
			// Removing "+" and spaces turns a label such as " + 44" into "44".
			factory.setAreaCode(lblCountryCode.getText().toString().replace("+", "").replace(" ", ""));
			// The language parameter is "0" when the locale's language code ends in "zh", and "1"
			// for any other language.
			factory.setLanguage(getResources().getConfiguration().locale.getLanguage().endsWith("zh") ? "0" : "1");
			factory.setType("0");
			url = factory.getUrlWithQueryString(Constants.URL_SEND_CODE_REG);
		}
		else{
			factory.setEmail(editEmail.getText().toString().trim());
			factory.setLanguage(getResources().getConfiguration().locale.getLanguage().endsWith("zh") ? "0" : "1");
			factory.setType("0");
			url = factory.getUrlWithQueryString(Constants.URL_SEND_CODE_EMAIL_REG);
		}

		LanrenorManager.getInstance().makePostRequest(url, factory.create(), "get_code");

	}

	/**
	 * Sends the trimmed identifier as both user code and user name. The type is "0" with an area
	 * code for phone and "1" for email, along with the code and password; the reply comes back
	 * tagged "register".
	 */
	private void register(){
		LoginRequestFactory factory = new LoginRequestFactory();
		if(mLoginType.equals("0")) {
			factory.setUserCode(editPhone.getText().toString().trim());
			factory.setUserName(editPhone.getText().toString().trim());
			factory.setType("0");
			factory.setAreaCode(lblCountryCode.getText().toString().trim().replace("+", "").replace(" ", ""));
		}
		else{
			factory.setUserCode(editEmail.getText().toString().trim());
			factory.setUserName(editEmail.getText().toString().trim());
			factory.setType("1");
		}
		factory.setVerifCode(editCode.getText().toString().trim());
		factory.setUserPassword(editPassword.getText().toString().trim());
		String url = factory.getUrlWithQueryString(Constants.URL_REGISTER);
		LanrenorManager.getInstance().makePostRequest(url, factory.create(), "register");
	}

}
