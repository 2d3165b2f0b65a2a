/*
 * Lets a user reset a forgotten password by phone number or by email. The chosen mode, held in
 * mLoginType and persisted in shared preferences, decides which input rows changeLoginType shows
 * and which fields onClick validates. The get-code button sends a "get_code" request; a successful
 * reply locks the target controls and starts a 60-second countdown that handleMessage drives
 * through mMainHandler. The confirm button validates every field and sends a "find_password"
 * request, and onResponseSuccess closes the screen once the server reports code 0. The selected
 * country code and name are stored in preferences so they carry over to later visits.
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
import com.lanrenor.sport.utils.AnimationUtil;
import com.google.gson.Gson;
import com.sahooz.library.Country;
import com.sahooz.library.PickActivity;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXShareFileUtil;
import com.tincent.android.utils.TXToastUtil;
import com.tincent.android.utils.TXVerifyUtil;

import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity {

    private Button btnBack;
    private TextView txtCountryCode;
    private TextView lblCountryCode;
    private TextView lblCountryName;
    private EditText editPhone;
    private EditText editCode;
    private EditText editPassword;

    private EditText editEmail;
    private int loginType = 1;
    // "0": phone, "1": email
    private String mLoginType = "0";


    /**
     * Seconds left before another code may be requested. onResponseSuccess resets it to 60 and
     * each handleMessage tick lowers it by one.
     */
    int itotalcount = 60;
    private ProgressDialog dialog;

    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_forget_password, null);
    }

    @Override
    protected void initView() {
        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        txtCountryCode = (TextView) findViewById(R.id.txtCountryCode);
        txtCountryCode.setOnClickListener(this);

        lblCountryCode = (TextView) findViewById(R.id.lblCountryCode);
        lblCountryName = (TextView) findViewById(R.id.lblCountryName);
        lblCountryName.setOnClickListener(this);
        editPhone = (EditText) findViewById(R.id.editPhone);
        editEmail = (EditText) findViewById(R.id.editEmail);
        editCode = (EditText) findViewById(R.id.editCode);
        editPassword = (EditText) findViewById(R.id.editPassword);

        editPassword.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_PASSWORD);

        findViewById(R.id.btnGetCode).setOnClickListener(this);
        findViewById(R.id.btnLoginType).setOnClickListener(this);
        findViewById(R.id.btnConfirm).setOnClickListener(this);

        Editable editable = editPassword.getText();
        Selection.setSelection(editable, editable.length());
        editPhone.requestFocus();

        // Restores the last saved country code and name, falling back to resource defaults when
        // nothing has been saved yet.
        lblCountryCode.setText(TXShareFileUtil.getInstance().getString("COUNTRY_CODE", " + " + getString(R.string.lanrenor_txt_296)));
        lblCountryName.setText(TXShareFileUtil.getInstance().getString("COUNTRY_NAME", "" + getString(R.string.lanrenor_txt_297)));
        dialog = new ProgressDialog(getApplicationContext());

        // The saved mode overrides the layout's initial visibility, so the screen reopens in
        // whichever mode the user last switched to.
        mLoginType = TXShareFileUtil.getInstance().getString("KEY_LOGIN_TYPE", getString(R.string.lanrenor_txt_298));
        changeLoginType();

    }

    /**
     * Applies mLoginType to the layout. "0" shows the country, phone, verification and password
     * rows, and any other value shows the email, verification and password rows. Each row gets a
     * slide animation as it appears or disappears, and the switch button's label is set to offer
     * the opposite mode.
     */
    private void changeLoginType() {

        AnimationUtil animationUtil = new AnimationUtil();

        if (mLoginType.equals("0")) {

            // The verification and password rows are hidden here and shown again below, so they
            // replay the slide-in animation together with the phone rows.
            findViewById(R.id.lltEmail).setAnimation(animationUtil.moveToViewRightToSelf());
            findViewById(R.id.lltEmail).setVisibility(View.GONE);
            findViewById(R.id.lltVerificationCode).setAnimation(animationUtil.moveToViewRightToSelf());
            findViewById(R.id.lltVerificationCode).setVisibility(View.GONE);
            findViewById(R.id.lltPassword).setAnimation(animationUtil.moveToViewRightToSelf());
            findViewById(R.id.lltPassword).setVisibility(View.GONE);


            //这里说明当前是切换到手机登录
            findViewById(R.id.lltCountryCode).setAnimation(animationUtil.moveToViewLeftToSelf());
            findViewById(R.id.lltCountryCode).setVisibility(View.VISIBLE);

            findViewById(R.id.lltPhone).setAnimation(animationUtil.moveToViewLeftToSelf());
            findViewById(R.id.lltPhone).setVisibility(View.VISIBLE);

            findViewById(R.id.lltVerificationCode).setAnimation(animationUtil.moveToViewLeftToSelf());
            findViewById(R.id.lltVerificationCode).setVisibility(View.VISIBLE);

            findViewById(R.id.lltPassword).setAnimation(animationUtil.moveToViewLeftToSelf());
            findViewById(R.id.lltPassword).setVisibility(View.VISIBLE);


            editPhone.requestFocus();
            TextView btnLoginType = (TextView) findViewById(R.id.btnLoginType);
            btnLoginType.setText(getString(R.string.lanrenor_txt_183));//切换邮箱登录

        } else {

            //这里说明当前是切换到邮箱登录
            findViewById(R.id.lltCountryCode).setAnimation(animationUtil.moveToViewRightToSelf());
            findViewById(R.id.lltCountryCode).setVisibility(View.GONE);

            findViewById(R.id.lltPhone).setAnimation(animationUtil.moveToViewRightToSelf());
            findViewById(R.id.lltPhone).setVisibility(View.GONE);

            findViewById(R.id.lltVerificationCode).setAnimation(animationUtil.moveToViewRightToSelf());
            findViewById(R.id.lltVerificationCode).setVisibility(View.GONE);

            findViewById(R.id.lltPassword).setAnimation(animationUtil.moveToViewRightToSelf());
            findViewById(R.id.lltPassword).setVisibility(View.GONE);


            findViewById(R.id.lltEmail).setAnimation(animationUtil.moveToViewLeftToSelf());
            findViewById(R.id.lltEmail).setVisibility(View.VISIBLE);

            findViewById(R.id.lltVerificationCode).setAnimation(animationUtil.moveToViewLeftToSelf());
            findViewById(R.id.lltVerificationCode).setVisibility(View.VISIBLE);

            findViewById(R.id.lltPassword).setAnimation(animationUtil.moveToViewLeftToSelf());
            findViewById(R.id.lltPassword).setVisibility(View.VISIBLE);

            editEmail.requestFocus();
            TextView btnLoginType = (TextView) findViewById(R.id.btnLoginType);
            btnLoginType.setText(getString(R.string.lanrenor_txt_182));//切换手机登录
        }

    }


    @Override
    public boolean handleMessage(Message msg) {
        // Countdown tick posted with what 1000. Starting from 60, the first tick shows "( 59 S )"
        // and reposts itself one second later. The tick that brings the count to 0 re-enables the
        // locked controls and restores the get-code label, and posts no further tick.
        if (msg.what == 1000) {

            itotalcount--;
            if (itotalcount <= 0) {
                findViewById(R.id.btnGetCode).setEnabled(true);

                txtCountryCode.setEnabled(true);
                lblCountryName.setEnabled(true);
                findViewById(R.id.btnLoginType).setEnabled(true);

                TextView getcode = (TextView) findViewById(R.id.btnGetCode);
                getcode.setText(getString(R.string.get_vcode));
            } else {
                TextView getcode = (TextView) findViewById(R.id.btnGetCode);
                getcode.setText(" ( " + itotalcount + " S ) ");
                mMainHandler.sendEmptyMessageDelayed(1000, 1000);
            }

        }
        // Returns false for every message, so this handler never reports a message as consumed.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnGetCode:

                if (!LanrenorApplication.getInstance().isNetworkAvailable(this)) {
                    TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_990));
                    return;
                }
                // The phone check applies only in mode "0" and the email check only in mode "1",
                // so a blank field belonging to the hidden mode never blocks the request.
                if (TextUtils.isEmpty(editPhone.getText().toString()) && mLoginType.equals("0")) {
                    TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_111));
                    return;
                }


                if ((TextUtils.isEmpty(editEmail.getText().toString()) || !TXVerifyUtil.isValidEmail(editEmail.getText().toString().trim())) && mLoginType.equals("1")) {
                    TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_184));
                    return;
                }

                // The loading indicator is dismissed in every response callback: success, failure
                // or empty data.
                showLoading();
                getCode();
                break;
            case R.id.btnLoginType:
                // The switch button stays disabled while the mode flips, is persisted and the
                // layout is rebuilt, then is enabled again.
                findViewById(R.id.btnLoginType).setEnabled(false);
                mLoginType = mLoginType.equals("0") ? "1" : "0";


                // Persisting here lets onResume and initView restore the same mode later.
                TXShareFileUtil.getInstance().putString("KEY_LOGIN_TYPE", mLoginType);

                changeLoginType();

                // All four fields are cleared, so a value typed for one mode is not carried into
                // the other.
                editPhone.setText("");
                editEmail.setText("");
                editCode.setText("");
                editPassword.setText("");

                findViewById(R.id.btnLoginType).setEnabled(true);
                break;

            case R.id.txtCountryCode:
            case R.id.lblCountryName:
                try {
                    Intent it = new Intent(getApplicationContext(), PickActivity.class);
                    // Request code 111 is matched in onActivityResult to read the picked country.
                    // Any exception while launching the picker is ignored, and the labels stay
                    // unchanged.
                    startActivityForResult(it, 111);
                } catch (Exception e) {
                }
                break;
            case R.id.btnConfirm:
                //重置密码
                if (!LanrenorApplication.getInstance().isNetworkAvailable(this)) {
                    TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_990));
                    return;
                }

                //首先获取文本框的值，然后做有效性验证。
                if (mLoginType.equals("0")) {
                    // Phone mode needs a country code label, because getCode turns it into the
                    // area code.
                    if (TextUtils.isEmpty(lblCountryCode.getText().toString().trim())) {
                        TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_1110));
                        return;
                    }

                    if (TextUtils.isEmpty(editPhone.getText().toString().trim())) {
                        TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_111));
                        return;
                    }

                    // Saving the country here keeps the choice for the next visit even when the
                    // picker was not used this time.
                    TXShareFileUtil.getInstance().putString("COUNTRY_CODE", "" + lblCountryCode.getText().toString().trim());
                    TXShareFileUtil.getInstance().putString("COUNTRY_NAME", "" + lblCountryName.getText().toString().trim());
                } else {
                    if (TextUtils.isEmpty(editEmail.getText().toString()) || !TXVerifyUtil.isValidEmail(editEmail.getText().toString().trim())) {
                        TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_184));
                        return;
                    }
                }

                if (TextUtils.isEmpty(editCode.getText().toString().trim())) {
                    TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_112));
                    return;
                }

                //然后找回密码
                if (TextUtils.isEmpty(editPassword.getText().toString().trim())) {
                    TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_113));
                    return;
                }

                // The password is trimmed before the checks, so surrounding spaces don't count
                // toward the 6 to 12 character range. For example, " abc123 " passes with length
                // 6, while "abc12" is rejected before TXVerifyUtil.isPassword is consulted.
                String password = editPassword.getText().toString().trim();
                if (password.length() < 6 || password.length() > 12) {//判断密码长度小于6大于12
                    TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_113));
                    return;
                }

                if (!TXVerifyUtil.isPassword(password)) {
                    TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_113_1));
                    return;
                }

                showLoading();
                findPassword();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The mode is reread on every resume so the layout matches the stored value, for example
        // after returning from the country picker.
        mLoginType = TXShareFileUtil.getInstance().getString("KEY_LOGIN_TYPE", getString(R.string.lanrenor_txt_298));
        changeLoginType();
    }

    @Override
    public void onResponseSuccess(String method, Object response) {

        // Runs for both request tags, before the reply is parsed.
        hideLoading();
        // The reply is cast to JSONObject, turned back into text and parsed by Gson into BaseBean,
        // where code 0 means success.
        JSONObject jsonObject = (JSONObject) response;
        if (method.equals("get_code")) {

            Gson gson = new Gson();
            BaseBean userBean = gson.fromJson(jsonObject.toString(), BaseBean.class);
            if (userBean.code == 0) {

                // Locks the code button, the country pickers and the mode switch until the
                // countdown ends, so the phone or email that received the code can't be changed
                // mid-countdown.
                findViewById(R.id.btnGetCode).setEnabled(false);
                txtCountryCode.setEnabled(false);
                lblCountryName.setEnabled(false);
                findViewById(R.id.btnLoginType).setEnabled(false);

                TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_110));

                itotalcount = 60;
                // The first tick is posted after 10 ms so the label switches to the countdown
                // almost at once; later ticks come one second apart.
                mMainHandler.sendEmptyMessageDelayed(1000, 10);
            } else {

                // On failure, the server's message text is matched by substring against known
                // phrases in this order: not found (prefixed with the phone or email label for the
                // current mode), system error, a request within one minute, and wrong phone
                // number. Anything else gets a generic failure toast.
                String msgStr = getString(mLoginType.equals("0")?R.string.phone:R.string.lanrenor_txt_181);
                if (userBean.msg.contains("不存在")) {
                    msgStr+=getString(R.string.lanrenor_txt_1112);
                    TXToastUtil.getInstatnce().showMessage(msgStr);
                } else if(userBean.msg.contains("系统异常")) {
                    TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_1113));
                }else if(userBean.msg.contains("不得小于1分钟")) {
                    TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_1114));
                }else if(userBean.msg.contains("手机号错误") || userBean.msg.contains("手机号码错误") ) {
                    TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_1115));
                }else{
                    TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_110_1));
                }

                // Controls are unlocked after any failure so the user can correct the input and
                // retry.
                findViewById(R.id.btnGetCode).setEnabled(true);
                txtCountryCode.setEnabled(true);
                lblCountryName.setEnabled(true);
                findViewById(R.id.btnLoginType).setEnabled(true);
            }
        } else if (method.equals("find_password")) {
            Gson gson = new Gson();
            BaseBean userBean = gson.fromJson(jsonObject.toString(), BaseBean.class);
            // On success the screen closes; on failure it stays open with the entered values
            // intact.
            if (userBean.code == 0) {
                TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_96));
                finish();
            } else {
                TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_97));
            }
        }
    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {
        // Only the loading indicator is cleared. The get-code controls are locked only after a
        // successful reply, so they remain usable for a retry.
        hideLoading();
    }


    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {
        hideLoading();
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles only the country picker started with request code 111, and ignores cancelled
        // picks.
        if (requestCode == 111 && resultCode == RESULT_OK) {

            // The picker returns the country as JSON text in the "country" extra. Its code is
            // shown with a " + " prefix, so code 44 becomes " + 44", and both labels are then
            // persisted trimmed.
            Country country = Country.fromJson(data.getStringExtra("country"));
            lblCountryCode.setText(" + " + country.code);
            lblCountryName.setText(country.name);
            TXShareFileUtil.getInstance().putString("COUNTRY_CODE", "" + lblCountryCode.getText().toString().trim());
            TXShareFileUtil.getInstance().putString("COUNTRY_NAME", "" + lblCountryName.getText().toString().trim());
        }

    }

    /**
     * 获取验证码
     */
    private void getCode() {
        // Phone mode sends the number plus an area code made from the label with "+" and spaces
        // removed, so " + 44" becomes "44", to URL_SEND_CODE_REG. Email mode sends the trimmed
        // address to URL_SEND_CODE_EMAIL_REG. Both modes use type "1".
        LoginRequestFactory factory = new LoginRequestFactory();
        String url = "";
        if (mLoginType.equals("0")) {
            factory.setUserCode(editPhone.getText().toString().trim());
            factory.setAreaCode(lblCountryCode.getText().toString().replace("+", "").replace(" ", ""));
            factory.setType("1");
            url = factory.getUrlWithQueryString(Constants.URL_SEND_CODE_REG);
        } else {
            factory.setEmail(editEmail.getText().toString().trim());
            factory.setType("1");
            url = factory.getUrlWithQueryString(Constants.URL_SEND_CODE_EMAIL_REG);
        }

        // The language flag is "0" when the locale language ends with "zh" and "1" otherwise.
        factory.setLanguage(getResources().getConfiguration().locale.getLanguage().endsWith("zh") ? "0" : "1");

        // The "get_code" tag routes the reply to the matching branch in onResponseSuccess.
        LanrenorManager.getInstance().makePostRequest(url, factory.create(), "get_code");
    }

    /**
     * Sends the phone number or the email, depending on mode, as the user code, together with the
     * verification code and the new password, to URL_CHANGE_PWD under the "find_password" tag.
     */
    private void findPassword() {
        LoginRequestFactory factory = new LoginRequestFactory();
        String url = "";
        if (mLoginType.equals("0")) {
            factory.setUserCode(editPhone.getText().toString().trim());
        } else {
            factory.setUserCode(editEmail.getText().toString().trim());
        }

        factory.setVerifCode(editCode.getText().toString());
        factory.setUserPassword(editPassword.getText().toString().trim());
        url = factory.getUrlWithQueryString(Constants.URL_CHANGE_PWD);
        LanrenorManager.getInstance().makePostRequest(url, factory.create(), "find_password");
    }

}
