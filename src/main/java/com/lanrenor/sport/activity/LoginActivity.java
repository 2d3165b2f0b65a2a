/*
 * Shows the sign-in screen, which offers phone number with country code or email, each with a
 * password, plus WeChat and Facebook sign-in and a skip button. mLoginType ("0" or "1") is stored
 * under KEY_LOGIN_TYPE and drives changeLoginType, and onClick checks the fields for that mode
 * before login() posts to Constants.URL_LOGIN under the tag "login". WeChat results arrive as the
 * native event "callbackloginWx" and Facebook results as activity result 222; both post with user
 * type 2 under "registerWx" or "registerFb". onResponseSuccess branches on the tag and, on code 0,
 * saves the user data, opens MainActivity, posts EVENT_LOGIN_SUCCESS and finishes.
 */
package com.lanrenor.sport.activity;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import com.lanrenor.sport.model.UserInfoBean;
import com.lanrenor.sport.utils.AnimationUtil;
import com.google.gson.Gson;
import com.sahooz.library.Country;
import com.sahooz.library.PickActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tincent.android.event.TXNativeEvent;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXShareFileUtil;
import com.tincent.android.utils.TXToastUtil;
import com.tincent.android.utils.TXVerifyUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    private Button btnBack;
    private EditText editPhone;
    private EditText editEmail;
    private EditText editPassword;
    private TextView txtCountryCode;
    private ProgressDialog dialog;
    private TextView lblCountryCode;
    private TextView lblCountryName;

    private int loginType = 1;
    private String mLoginType = "0"; // 0手机登陆，1邮箱登陆
    /**
     * Third-party user id from the latest WeChat or Facebook result; on third-party success it is
     * saved as USER_CODE in place of a value from the server.
     */
    private String openId = "";

    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_login, null);
    }

    @Override
    protected void initView() {
        isNeedCheck = false;

        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        // The back button is hidden, so this screen can only be left by signing in, skipping, or
        // opening another screen.
        btnBack.setVisibility(View.GONE);

        findViewById(R.id.txtFindPassword).setOnClickListener(this);
        findViewById(R.id.txtRegister).setOnClickListener(this);
        findViewById(R.id.btnLogin).setOnClickListener(this);
        findViewById(R.id.btnLoginType).setOnClickListener(this);
        findViewById(R.id.btnNext).setOnClickListener(this);
        findViewById(R.id.btnNext).setVisibility(View.VISIBLE);
        findViewById(R.id.txtWx).setOnClickListener(this);
        findViewById(R.id.txtFb).setOnClickListener(this);
        // Both third-party entries start hidden; further down, WeChat is always shown again and
        // Facebook only when its app package is installed.
        findViewById(R.id.txtWx).setVisibility(View.GONE);
        findViewById(R.id.txtFb).setVisibility(View.GONE);

        txtCountryCode = (TextView) findViewById(R.id.txtCountryCode);
        txtCountryCode.setOnClickListener(this);
        lblCountryCode = (TextView) findViewById(R.id.lblCountryCode);
        lblCountryName = (TextView) findViewById(R.id.lblCountryName);
        lblCountryName.setOnClickListener(this);
        editPhone = (EditText) findViewById(R.id.editPhone);
        editEmail = (EditText) findViewById(R.id.editEmail);
        editPassword = (EditText) findViewById(R.id.editPassword);
        // TYPE_TEXT_VARIATION_PASSWORD masks the typed characters.
        editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Editable etable = editPassword.getText();
        // Puts the cursor at the end of any existing text.
        Selection.setSelection(etable, etable.length());
        editPhone.requestFocus();

        //取上次存储值
        lblCountryCode.setText(TXShareFileUtil.getInstance().getString("COUNTRY_CODE", " + " + getString(R.string.lanrenor_txt_296)));
        // The resource strings are the fallbacks used when no country has been stored yet.
        lblCountryName.setText(TXShareFileUtil.getInstance().getString("COUNTRY_NAME", getString(R.string.lanrenor_txt_297)));

        dialog = new ProgressDialog(this.getApplicationContext());

        // The stored mode is restored here with a resource default, and onResume reads it again
        // with the default "0".
        mLoginType = TXShareFileUtil.getInstance().getString("KEY_LOGIN_TYPE", getString(R.string.lanrenor_txt_298));
        changeLoginType();

        //第三方登陆显示
        findViewById(R.id.txtWx).setVisibility(View.VISIBLE);
        if (isPackageExisted(this, "com.facebook.katana")) {
            findViewById(R.id.txtFb).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Swaps the input rows for the current mode: "0" hides email and shows country code, phone and
     * password, and anything else does the reverse. The password row is set GONE and then VISIBLE
     * in both branches, so it always ends up visible, carrying the last animation assigned to it.
     * Focus moves to the field for the chosen mode, and the toggle button gets a different label
     * in each mode.
     */
    private void changeLoginType(){
        AnimationUtil anim= new AnimationUtil();
        if (mLoginType.equals("0")) {
            findViewById(R.id.lltEmail).setAnimation(anim.moveToViewRightToSelf());
            findViewById(R.id.lltEmail).setVisibility(View.GONE);
            findViewById(R.id.lltPassword).setAnimation(anim.moveToViewRightToSelf());
            findViewById(R.id.lltPassword).setVisibility(View.GONE);

            findViewById(R.id.lltCountryCode).setAnimation(anim.moveToViewLeftToSelf());
            findViewById(R.id.lltCountryCode).setVisibility(View.VISIBLE);
            findViewById(R.id.lltPhone).setAnimation(anim.moveToViewLeftToSelf());
            findViewById(R.id.lltPhone).setVisibility(View.VISIBLE);

            findViewById(R.id.lltPassword).setAnimation(anim.moveToViewLeftToSelf());
            findViewById(R.id.lltPassword).setVisibility(View.VISIBLE);

            editPhone.requestFocus();

            TextView txtLoginTypeView = (TextView)findViewById(R.id.btnLoginType);
            txtLoginTypeView.setText(getString(R.string.lanrenor_txt_180));
        } else {
            findViewById(R.id.lltCountryCode).setAnimation(anim.moveToViewRightToSelf());
            findViewById(R.id.lltCountryCode).setVisibility(View.GONE);
            findViewById(R.id.lltPhone).setAnimation(anim.moveToViewRightToSelf());
            findViewById(R.id.lltPhone).setVisibility(View.GONE);

            findViewById(R.id.lltPassword).setAnimation(anim.moveToViewRightToSelf());
            findViewById(R.id.lltPassword).setVisibility(View.GONE);


            findViewById(R.id.lltEmail).setAnimation(anim.moveToViewLeftToSelf());
            findViewById(R.id.lltEmail).setVisibility(View.VISIBLE);
            findViewById(R.id.lltPassword).setAnimation(anim.moveToViewLeftToSelf());
            findViewById(R.id.lltPassword).setVisibility(View.VISIBLE);

            editEmail.requestFocus();

            TextView txtLoginTypeView = (TextView)findViewById(R.id.btnLoginType);
            txtLoginTypeView.setText(getString(R.string.lanrenor_txt_179));
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is not installed, and that
     * exception is turned into false.
     */
    public boolean isPackageExisted(Context context, String packageName){
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onResponseSuccess(String method, Object data) {
        hideLoading();
        JSONObject json = (JSONObject) data;
        if (method.equals("login")) {
            UserInfoBean userBean = new Gson().fromJson(json.toString(), UserInfoBean.class);
            // Code 0 means success: user code, bind code, the full reply JSON and the plan value
            // are stored before MainActivity starts. After that the login event is posted and this
            // screen finishes.
            if (userBean.code == 0) {
                TXShareFileUtil.getInstance().putString("USER_CODE", userBean.data.user_code);
                TXShareFileUtil.getInstance().putString("BIND_CODE", userBean.data.bind_code);
                TXShareFileUtil.getInstance().putString("USER_INFO", json.toString());
                TXShareFileUtil.getInstance().putString("BUSHU_TAG", userBean.data.plan);
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                EventBus.getDefault().post(new TXNativeEvent("EVENT_LOGIN_SUCCESS"));
                finish();
            } else {
                // Failure texts from the server are matched exactly for the first two cases and by
                // substring for the rest, and each is shown as a localized message; any text that
                // matches nothing is shown as it came.
                if (userBean.msg.equals("不存在")) {
                    TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_252));
                } else if (userBean.msg.equals("密码错误")) {
                    TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_251));
                } else if (userBean.msg.contains("系统异常")) {
                    TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_1113));
                } else if (userBean.msg.contains("手机号错误") || userBean.msg.contains("手机号码错误")) {
                    TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_1115));
                } else if (userBean.msg.contains("国家区号错误")){
                    TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_1116));
                } else {
                    TXToastUtil.getInstatnce().showMessage(userBean.msg);
                }
            }
        } else if (method.equals("registerFb")) {
            UserInfoBean userBean = new Gson().fromJson(json.toString(), UserInfoBean.class);
            if (userBean.code == 0) {
                // Unlike an account login, the stored user code here is the Facebook id held in
                // openId, not a field of the reply.
                TXShareFileUtil.getInstance().putString("USER_CODE", openId);
                TXShareFileUtil.getInstance().putString("BIND_CODE", userBean.data.bind_code);
                TXShareFileUtil.getInstance().putString("USER_INFO", json.toString());
                TXShareFileUtil.getInstance().putString("BUSHU_TAG", userBean.data.plan);
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                EventBus.getDefault().post(new TXNativeEvent("EVENT_LOGIN_SUCCESS"));
                finish();
            } else {
                TXToastUtil.getInstatnce().showMessage(userBean.msg);
            }
        } else if (method.equals("registerWx")) {
            UserInfoBean userBean = new Gson().fromJson(json.toString(), UserInfoBean.class);
            if (userBean.code == 0) {
                TXShareFileUtil.getInstance().putString("USER_CODE", openId);
                TXShareFileUtil.getInstance().putString("BIND_CODE", userBean.data.bind_code);
                TXShareFileUtil.getInstance().putString("USER_INFO", json.toString());
                TXShareFileUtil.getInstance().putString("BUSHU_TAG", userBean.data.plan);
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                EventBus.getDefault().post(new TXNativeEvent("EVENT_LOGIN_SUCCESS"));
                finish();
            } else {
                TXToastUtil.getInstatnce().showMessage(userBean.msg);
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnLogin: {

                loginType = 1;
                // The network check runs before any field is checked, so nothing else is checked
                // while offline.
                if (!LanrenorApplication.getInstance().isNetworkAvailable(this)){
                    TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_990));
                    return;
                }

                // Phone mode needs a non-empty country code label and phone number. The chosen
                // country code and name are saved at this point, before the password checks, so
                // they stay saved even when those checks reject the input.
                if (mLoginType.equals("0")) {
                    //验证电话
                    if (TextUtils.isEmpty(lblCountryCode.getText().toString().trim())) {
                        TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_1110));
                        return;
                    } else if (TextUtils.isEmpty(editPhone.getText().toString().trim())) {
                        TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_111));
                        return;
                    }

                    //记录最近选定区域
                    TXShareFileUtil.getInstance().putString("COUNTRY_CODE", "" + lblCountryCode.getText().toString().trim());
                    TXShareFileUtil.getInstance().putString("COUNTRY_NAME", "" + lblCountryName.getText().toString().trim());


                } else {
                    //验证邮箱
                    if (TextUtils.isEmpty(editEmail.getText().toString().trim()) || !TXVerifyUtil.isValidEmail(editEmail.getText().toString().trim())) {
                        // Email mode rejects an empty value and any value that
                        // TXVerifyUtil.isValidEmail does not accept, and shows a single message
                        // for both cases.
                        TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_184));
                        return;
                    }
                }

                //验证密码
                if (TextUtils.isEmpty(editPassword.getText().toString().trim())) {
                    // An empty password after trimming is rejected here.
                    TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_113));
                    return;
                }

                String password = editPassword.getText().toString().trim();
                // Length is measured after trimming and must be between 6 and 12: "abc12" (5) and
                // a 13-character value fail, and both show the same message as an empty password.
                if (password.length() < 6 || password.length() > 12) {
                    TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_113));
                    return;
                }

                // A password of valid length must also pass TXVerifyUtil.isPassword, and a failure
                // here shows a separate message.
                if (!TXVerifyUtil.isPassword(password)){
                    TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_113_1));
                    return;
                }

                // The loading indicator shown here is hidden by whichever response callback runs.
                showLoading();
                login();

            }

            break;
            case R.id.btnLoginType: {
                //修改登陆方式
                findViewById(R.id.btnLoginType).setEnabled(false);
                mLoginType = mLoginType.equals("0") ? "1" : "0";
                TXShareFileUtil.getInstance().putString("KEY_LOGIN_TYPE", mLoginType);
                changeLoginType();

                editPhone.setText("");
                editEmail.setText("");
                editPassword.setText("");

                findViewById(R.id.btnLoginType).setEnabled(true);
            }
            break;
            case R.id.btnNext: {
                //跳过
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                finish();

            }
            break;
            case R.id.txtFindPassword:
                startActivity(new Intent(LoginActivity.this, ForgetPasswordActivity.class));
                break;
            case R.id.txtRegister:
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));

                break;
            case R.id.txtCountryCode:
            case R.id.lblCountryName:
                // Request code 111 is matched in onActivityResult to read the chosen country.
                startActivityForResult(new Intent(this.getApplicationContext(), PickActivity.class), 111);
                break;
            case R.id.txtWx: {
                // The WeChat request asks for scope snsapi_userinfo with state "loginWx"; the
                // answer comes back through onRecvNativeMessage as "callbackloginWx".
                if (!LanrenorApplication.mWxApi.isWXAppInstalled()) {
                    TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_233));

                } else {
                    // 发送授权请求
                    final SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "loginWx";
                    LanrenorApplication.mWxApi.sendReq(req);
                }
            }
            break;
            case R.id.txtFb:{
                Intent _intent = new Intent(LoginActivity.this, LoginFaceBookActivity.class);
                // LoginFaceBookActivity reports success with result code 1, which onActivityResult
                // checks together with request code 222.
                startActivityForResult(_intent, 222);
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after initView, so the mode stored when this screen was last left is applied again
        // on every return to the foreground.
        mLoginType = TXShareFileUtil.getInstance().getString("KEY_LOGIN_TYPE", "0");
        changeLoginType();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 111 && resultCode == RESULT_OK) {
            //选择国家区号
            Country country = Country.fromJson(data.getStringExtra("country"));
            lblCountryCode.setText(" + " + country.code);
            lblCountryName.setText(country.name);

            //记录最近选定区域
            TXShareFileUtil.getInstance().putString("COUNTRY_CODE", "" + lblCountryCode.getText().toString().trim());
            TXShareFileUtil.getInstance().putString("COUNTRY_NAME", "" + lblCountryName.getText().toString().trim());
        } else if (requestCode == 222 && resultCode == 1) {
            //Facebook登陆成功
            showLoading();
            // Result code 1 comes with the extras userid, username and picture_url; the request is
            // sent only when the id has at least 3 characters.
            openId = data.getStringExtra("userid");
            String userName = data.getStringExtra("username").toString();
            String userHead = data.getStringExtra("picture_url").toString();
            if (openId.length() >= 3) {
                loginFb(openId, userName, userHead);
            }
        }
    }

    /**
     * 账号登陆
     */
    private void login() {

        // Trims the user code and password and removes CR and LF from them. In phone mode the area
        // code is taken from the label with "+" and spaces removed. User type 1 marks an account
        // login. The factory builds both the URL query and the POST body, and the tag "login"
        // routes the reply in onResponseSuccess.
        String url = "";
        LoginRequestFactory factory = new LoginRequestFactory();
        if (mLoginType.equals("0")) {
            factory.setUserCode(editPhone.getText().toString().trim().replace("\r", "").replace("\n", ""));
            factory.setAreaCode(lblCountryCode.getText().toString().replace("+", "").replace(" ", ""));
        } else {
            factory.setUserCode(editEmail.getText().toString().trim().replace("\r", "").replace("\n", ""));
        }

        factory.setUserType(1);
        String pw = editPassword.getText().toString().trim().replace("\r", "").replace("\n", "");
        factory.setUserPassword(pw);
        url = factory.getUrlWithQueryString(Constants.URL_LOGIN);
        LanrenorManager.getInstance().makePostRequest(url, factory.create(), "login");
    }

    /**
     * 第三方登陆
     */
    private void loginWx(String wxUserId, String wxUserName, String wxUserHead) {
        // Third-party sign-in uses user type 2 with id, avatar and name, and the tag "registerWx"
        // makes onResponseSuccess store openId as the user code.
        LoginRequestFactory factory = new LoginRequestFactory();
        factory.setUserType(2);
        factory.setUserCode(wxUserId);
        factory.setUserHead(wxUserHead);
        factory.setUserName(wxUserName);
        String url = factory.getUrlWithQueryString(Constants.URL_LOGIN);
        LanrenorManager.getInstance().makePostRequest(url, factory.create(), "registerWx");
    }

    /**
     * fb第三方登陆
     */
    private void loginFb(String wxUserId, String wxUserName, String wxUserHead) {
        // Same request as loginWx but tagged "registerFb", so the reply goes to the Facebook
        // branch of onResponseSuccess.
        LoginRequestFactory factory = new LoginRequestFactory();
        factory.setUserType(2);
        factory.setUserCode(wxUserId);
        factory.setUserHead(wxUserHead);
        factory.setUserName(wxUserName);
        String url = factory.getUrlWithQueryString(Constants.URL_LOGIN);
        LanrenorManager.getInstance().makePostRequest(url, factory.create(), "registerFb");
    }


    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

    }

    @Override
    public void onRecvNativeMessage(TXNativeEvent event) {
        super.onRecvNativeMessage(event);
        if (event.eventType.equals("callbackloginWx")) {
            Intent data = LanrenorApplication.getInstance().getWxIntentData();
            openId = data.getStringExtra("userid");
            String userName = data.getStringExtra("username").toString();
            String userHead = data.getStringExtra("picture_url").toString();
            if (openId.length() >= 3) {
                showLoading();
                loginWx(openId, userName, userHead);
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    protected void initData() {

    }
}
