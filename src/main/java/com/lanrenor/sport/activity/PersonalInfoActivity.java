/*
 * Lets the user edit a stored profile (name, height, weight, birthday, sex and avatar) and send
 * the changes to the server. initData parses the profile JSON kept under "USER_INFO" into
 * userInfoBean, fills the views and builds the birthday picker. The save button validates the
 * fields, copies them into that bean and posts it. The avatar flow is separate: the picked image
 * is previewed and uploaded at once. Both requests finish in onResponseSuccess, which tells them
 * apart by the tag string each request passed.
 */
package com.lanrenor.sport.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanrenor.sport.LanrenorApplication;
import com.lanrenor.sport.Constants;
import com.lanrenor.sport.R;
import com.lanrenor.sport.factory.UpdateUserInfoRequestFactory;
import com.lanrenor.sport.manager.LanrenorManager;
import com.lanrenor.sport.model.BaseBean;
import com.lanrenor.sport.model.UserInfoBean;
import com.lanrenor.sport.view.CustomDatePicker;
import com.lanrenor.sport.view.imagelibray.NewAlbumActivity;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXDateUtil;
import com.tincent.android.utils.TXShareFileUtil;
import com.tincent.android.utils.TXStringUtils;
import com.tincent.android.utils.TXToastUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class PersonalInfoActivity extends BaseActivity {
	private Button btnBack;
	private ImageView imgEdit;
	private TextView txtBirthday;
	/**
	 * Parsed from stored JSON in initData and shared by the sex listener, the save path and
	 * updateUserInfo; while it is null, both the listener and saving do nothing.
	 */
	private UserInfoBean userInfoBean;
	private CustomDatePicker customDatePicker;
	private EditText editName,editHeight,editWeight;
	/**
	 * Set in onActivityResult and read later by updateUserPic to build the upload file.
	 */
	private String imgPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected View inflateContentView() {
		return getLayoutInflater().inflate(R.layout.activity_personal_info, null);
	}

	@Override
	protected void initView() {
		btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		imgEdit = (ImageView)findViewById(R.id.imgEdit);
		txtBirthday = (TextView)findViewById(R.id.txtBirthday);
		findViewById(R.id.btnAdd).setOnClickListener(this);
		editName = (EditText)findViewById(R.id.editName);
		editHeight = (EditText)findViewById(R.id.editHeight);
		editWeight = (EditText)findViewById(R.id.editWeight);
		imgEdit.setOnClickListener(this);
		txtBirthday.setOnClickListener(this);

		
		RadioGroup rg = (RadioGroup) this.findViewById(R.id.rgSex);

		// Records the choice in the bean straight away; saving also derives sex again from
		// rbtnMan, so both paths write the same value.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(userInfoBean == null){
					return;
				}
				switch (checkedId) { 

				case R.id.rbtnMan:// 选中男性
					userInfoBean.data.sex = "男";
					break;
				case R.id.rbtnWoman:// 选中女性
					userInfoBean.data.sex = "女";
					break;
				}
			}
		});
	}

	@Override
	protected void initData() {
		String strUserInfo = TXShareFileUtil.getInstance().getString("USER_INFO", "");
		Gson gson = new Gson();
		userInfoBean = gson.fromJson(strUserInfo, UserInfoBean.class);
		// When nothing parsable is stored, the bean stays null and the views keep their layout
		// defaults.
		if(userInfoBean != null){
			ImageLoader.getInstance().displayImage(userInfoBean.data.head_img,imgEdit);
			if(!TextUtils.isEmpty(userInfoBean.data.user_name)){
				editName.setText(userInfoBean.data.user_name);
			}else{
				editName.setText(TXShareFileUtil.getInstance().getString("USER_CODE", ""));

			}
			editHeight.setText(userInfoBean.data.tall);
			editWeight.setText(userInfoBean.data.weight);
			txtBirthday.setText(userInfoBean.data.birthday);
			// A birthday stored as "yyyy年MM月dd日" is rewritten to the picker's format, so
			// 1990年05月03日 becomes 1990-05-03.
			if(txtBirthday.getText().toString().contains("月")){
				Date date = TXDateUtil.str2Date(txtBirthday.getText().toString(),"yyyy年MM月dd日");
				txtBirthday.setText(TXDateUtil.date2Str(date,"yyyy-MM-dd"));
			}
			// A null sex selects woman; any value containing "1", "男", "Man" or the resource text
			// selects man; anything else selects woman.
			if(userInfoBean.data.sex == null){
				((RadioButton) this.findViewById(R.id.rbtnWoman)).setChecked(true);
			}else if(userInfoBean.data.sex.trim().contains("1") ||
					userInfoBean.data.sex.trim().contains("男")
					|| userInfoBean.data.sex.trim().contains("Man")
					|| userInfoBean.data.sex.trim().contains("男性")
					|| userInfoBean.data.sex.trim().contains(getString(R.string.lanrenor_txt_120))){
				((RadioButton) this.findViewById(R.id.rbtnMan)).setChecked(true);
			}else {
				((RadioButton) this.findViewById(R.id.rbtnWoman)).setChecked(true);
			}
		}
		
		// Upper bound of the picker range is the current moment, in the same "yyyy-MM-dd HH:mm"
		// form as the 1949 lower bound.
		String tillDate = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
		.format(new Date());

		customDatePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
			@Override
			public void handle(String time) { // 回调接口，获得选中的时间
				// The picker returns date and time, so "1990-05-03 00:00" is cut to "1990-05-03".
				txtBirthday.setText(time.split(" ")[0]);
			}
		}, "1949-01-01 00:00", tillDate); // 初始化日期格式请用：yyyy-MM-dd HH:mm
	
		customDatePicker.showSpecificTime(false); // 不显示时和分
		customDatePicker.setIsLoop(true); // 允许循环滚动
		
	}

	@Override
	public void onResponseSuccess(String what, Object result) {
		hideLoading();
		JSONObject json = (JSONObject) result;
		// These tags are the third argument given to makePostRequest in updateUserInfo and
		// updateUserPic.
		if(what.equals("update_user_info")){
			Gson gson = new Gson();
			UserInfoBean bean = gson.fromJson(json.toString(), UserInfoBean.class);
			if (bean.code == 0) {
				// The server response replaces the stored profile, so the next initData reads the
				// server's version; a nonzero code leaves the screen open with no message.
				TXShareFileUtil.getInstance().putString("USER_INFO", json.toString());
				finish();
			}
		}else if(what.equals("updateUserPic")){
			Gson gson = new Gson();
			BaseBean bean = gson.fromJson(json.toString(), BaseBean.class);
			// A successful avatar upload only shows a toast; the stored profile JSON is not
			// changed here.
			if (bean.code == 0) {
				TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_96));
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

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.imgEdit:
			Intent mIntent = new Intent();
			/** 最大图片选择张数 */
			mIntent.putExtra("photo_num", 1);
			mIntent.setClass(PersonalInfoActivity.this,
					NewAlbumActivity.class);
			startActivityForResult(mIntent,1001);
			break;
		case R.id.btnAdd:
			// Checks run in this order: network, loaded bean, then field validation; each failure
			// stops the save before showLoading.
			if(!LanrenorApplication.getInstance().isNetworkAvailable(this)){
				String msg = getString(R.string.lanrenor_txt_990);
				TXToastUtil.getInstatnce().showMessage(msg);
				return;
			}
			if(userInfoBean == null){
				return;
			}
			RadioButton rbtnMan = (RadioButton)this.findViewById(R.id.rbtnMan);
			if(rbtnMan.isChecked()){
				userInfoBean.data.sex = "男";
			}else{
				userInfoBean.data.sex = "女";
			}
			// Fields are copied into the in-memory bean before validation, so a rejected attempt
			// still leaves the edited values there, though nothing is stored.
			userInfoBean.data.user_name = editName.getText().toString().trim();
			userInfoBean.data.tall = editHeight.getText().toString().trim();
			userInfoBean.data.weight = editWeight.getText().toString().trim();
			userInfoBean.data.birthday  = txtBirthday.getText().toString().trim();
			if(TextUtils.isEmpty(editName.getText().toString().trim())){
				String msg = getString(R.string.lanrenor_txt_34_1);
				TXToastUtil.getInstatnce().showMessage(msg);
				return;
			}
			// An empty birthday stops the save without any message.
			if(TextUtils.isEmpty(txtBirthday.getText().toString().trim())){
				return;
			}
			if(TextUtils.isEmpty(editHeight.getText().toString().trim())){
				String msg = getString(R.string.lanrenor_txt_39);
				TXToastUtil.getInstatnce().showMessage(msg);
				return;
			}
			// Height and weight must each be non-empty and pass TXStringUtils.isNumber; both
			// failures for a field show that field's message.
			if(!TXStringUtils.isNumber(editHeight.getText().toString().trim())){
				String msg = getString(R.string.lanrenor_txt_39);
				TXToastUtil.getInstatnce().showMessage(msg);
				return;
			}
			if(TextUtils.isEmpty(editWeight.getText().toString().trim())){
				String msg = getString(R.string.lanrenor_txt_41);
				TXToastUtil.getInstatnce().showMessage(msg);
				return;
			}
			if(!TXStringUtils.isNumber(editWeight.getText().toString().trim())){
				String msg = getString(R.string.lanrenor_txt_41);
				TXToastUtil.getInstatnce().showMessage(msg);
				return;
			}
			// Each response callback calls hideLoading, which closes this indicator.
			showLoading();
			updateUserInfo();
			break;
		case R.id.txtBirthday:
			// The current text is passed as the picker's starting selection.
			customDatePicker.show(txtBirthday.getText().toString());
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null) {
			// 1001 is the request code used when the album is opened from imgEdit.
			if (requestCode == 1001) {
				imgPath = data.getStringExtra("path");
				// If the view is not laid out yet, its size is 0, the sampling loop is skipped and
				// the image decodes at full size.
				Bitmap bitmap = decodeSampledBitmap(imgPath, imgEdit.getWidth(), imgEdit.getHeight());
				if(bitmap != null){
					imgEdit.setImageBitmap(bitmap);
					// The upload starts only after the preview decodes, so an unreadable file
					// shows an error and is not sent.
					updateUserPic();
				}else{
					String msg = getString(R.string.lanrenor_txt_122);
					TXToastUtil.getInstatnce().showMessage(msg);
				}
			}
		}
		
	}
	private Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image dimensions into options without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// Doubles the sample size while the next halving still covers the target in both
		// dimensions. For a 4000x3000 image and a 200x200 target, 2 and 4 pass, 8 passes
		// (500x375), and 16 fails because 187 < 200, so the decode uses 8.
		while (reqWidth > 0 && reqHeight > 0
				&& options.outWidth / (sampleSize * 2) >= reqWidth
				&& options.outHeight / (sampleSize * 2) >= reqHeight) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears NewAlbumActivity's static selection list so the next album session starts empty.
		NewAlbumActivity.mSelectedImage.clear();
	}

	@Override
	public void onLeScan(BluetoothDevice device, int arg1, byte[] arg2) {
	}

	private void updateUserInfo(){

		UpdateUserInfoRequestFactory request = new  UpdateUserInfoRequestFactory();
		request.setOptype(1);
		request.setUserCode(TXShareFileUtil.getInstance().getString("USER_CODE", ""));
		// The whole bean is sent, including fields this screen does not edit, together with the
		// user code from storage.
		request.setUserInfo(userInfoBean);
		String requestUrl = request.getUrlWithQueryString(Constants.URL_USER_INFO_EDIT);
		LanrenorManager.getInstance().makePostRequest(requestUrl, request.create(), "update_user_info");
	}
	private void updateUserPic(){

		UpdateUserInfoRequestFactory request = new  UpdateUserInfoRequestFactory();
		// The original file is uploaded, not the downsampled preview bitmap.
		request.setUserPic(new File(imgPath));
		request.setUserCode(TXShareFileUtil.getInstance().getString("USER_CODE", ""));
		String requestUrl = request.getUrlWithQueryString(Constants.URL_UPDATE_PIC);
		LanrenorManager.getInstance().makePostRequest(requestUrl, request.create(), "updateUserPic");
	}
}
