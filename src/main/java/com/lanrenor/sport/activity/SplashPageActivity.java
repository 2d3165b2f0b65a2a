/*
 * Entry screen: a ViewPager of intro pages with a radio-button indicator and a background image
 * that follows the page. It also has buttons for register, email login, WeChat and Facebook
 * sign-in, a skip straight to MainActivity, and the policy pages. onResume gates the screen: until
 * both licence flags are stored as true it opens TermsUseActivity, and after that it shows the
 * agreement dialog until KEY_AGREET_APP_USER is true. WeChat and Facebook sign-in both end in a
 * POST to Constants.URL_LOGIN. onResponseSuccess matches the request tag, stores the returned user
 * data, starts MainActivity, posts EVENT_LOGIN_SUCCESS and finishes.
 */
package com.lanrenor.sport.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lanrenor.sport.LanrenorApplication;
import com.lanrenor.sport.Constants;
import com.lanrenor.sport.R;
import com.lanrenor.sport.adapter.SplashPagerAdapter;
import com.lanrenor.sport.factory.LoginRequestFactory;
import com.lanrenor.sport.manager.LanrenorManager;
import com.lanrenor.sport.model.UserInfoBean;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tincent.android.event.TXNativeEvent;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXShareFileUtil;
import com.tincent.android.utils.TXToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class SplashPageActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private SplashPagerAdapter adapter;
    private RadioGroup rgSplash;

    private ImageView imgBackgroup;
    private int loginType = 1;
    private String mLoginType = "0";
    /**
     * Id of the user currently signing in through WeChat or Facebook. It is saved as USER_CODE
     * when the response succeeds, so it must be assigned before loginWx or loginFb runs.
     */
    private String openId = "";

    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_splash_page, null);
    }

    @Override
    protected void initView() {
        isNeedCheck =false;
        viewPager = findViewById(R.id.image_pager);
        rgSplash = findViewById(R.id.rgSplash);
        imgBackgroup = findViewById(R.id.imgBackgroup);
        adapter = new SplashPagerAdapter(SplashPageActivity.this);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);

        ((RadioButton) rgSplash.getChildAt(0)).setChecked(true);
        findViewById(R.id.btnRegister).setOnClickListener(this);
        findViewById(R.id.btnLogin).setOnClickListener(this);
        findViewById(R.id.txtWx).setOnClickListener(this);

        // The Facebook entry is shown only when the package com.facebook.katana is installed, as
        // checked by isPackageExisted; its click listener is set either way.
        if (isPackageExisted(this, "com.facebook.katana")) {
            findViewById(R.id.txtFb).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.txtFb).setVisibility(View.GONE);
        }

        findViewById(R.id.txtFb).setOnClickListener(this);
        findViewById(R.id.btnNext).setOnClickListener(this);
        findViewById(R.id.txtPra1).setOnClickListener(this);
        findViewById(R.id.txtPra2).setOnClickListener(this);
        findViewById(R.id.txtPra3).setOnClickListener(this);
        findViewById(R.id.btnCancel1).setOnClickListener(this);
        findViewById(R.id.btnSubmit1).setOnClickListener(this);


        imgBackgroup.setBackgroundResource(R.mipmap.splash_sleep);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onLeScan(BluetoothDevice bluetoothDevice, int i, byte[] bytes) {

    }

    @Override
    public boolean handleMessage(Message message) {
        return false;
    }

    @Override
    public void onResponseSuccess(String tag, Object response) {

        // Hidden first so the loading indicator clears for every tag and outcome, including tags
        // that match neither branch below.
        hideLoading();

        // The response is cast to JSONObject and serialised again for Gson, so both branches
        // depend on the network layer handing back a JSONObject.
        JSONObject jsonResult = (JSONObject) response;


        // 注册
        if (tag.equals("registerFb")) {
            UserInfoBean mUserInfoBean = new Gson().fromJson(jsonResult.toString(), UserInfoBean.class);
            // Code 0 means success: the user id, bind_code, the full JSON and data.plan are stored
            // for later screens before MainActivity starts. Any other code shows the server's msg
            // and leaves the user on this screen.
            if (mUserInfoBean.code == 0) {
                TXShareFileUtil.getInstance().putString("USER_CODE", openId);
                TXShareFileUtil.getInstance().putString("BIND_CODE", mUserInfoBean.data.bind_code);
                TXShareFileUtil.getInstance().putString("USER_INFO", jsonResult.toString());

                TXShareFileUtil.getInstance().putString("BUSHU_TAG", mUserInfoBean.data.plan);

                Intent intent = new Intent(SplashPageActivity.this, MainActivity.class);
                startActivity(intent);

                EventBus.getDefault().post(new TXNativeEvent("EVENT_LOGIN_SUCCESS"));
                finish();
            } else {
                TXToastUtil.getInstatnce().showMessage(mUserInfoBean.msg);
            }
        } else if (tag.equals("registerWx")) {
            UserInfoBean mUserInfoBean = new Gson().fromJson(jsonResult.toString(), UserInfoBean.class);
            if (mUserInfoBean.code == 0) {
                TXShareFileUtil.getInstance().putString("USER_CODE", openId);
                TXShareFileUtil.getInstance().putString("BIND_CODE", mUserInfoBean.data.bind_code);
                TXShareFileUtil.getInstance().putString("USER_INFO", jsonResult.toString());

                TXShareFileUtil.getInstance().putString("BUSHU_TAG", mUserInfoBean.data.plan);

                Intent intent = new Intent(SplashPageActivity.this, MainActivity.class);
                startActivity(intent);

                EventBus.getDefault().post(new TXNativeEvent("EVENT_LOGIN_SUCCESS"));
                finish();
            } else {
                TXToastUtil.getInstatnce().showMessage(mUserInfoBean.msg);
            }
        }
    }

    @Override
    public void onResponseFailed(TXNetworkEvent txNetworkEvent) {
        // Failures only clear the loading indicator; no message is shown.
        hideLoading();
    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent txNetworkEvent) {
        hideLoading();
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs every time this screen comes back to the front, so returning from TermsUseActivity
        // checks the flags again. If either licence flag is unset, the terms screen opens again
        // with openfrom "0"; otherwise the agreement dialog shows until KEY_AGREET_APP_USER is
        // true.
        if(TXShareFileUtil.getInstance().getBoolean("AGREET_PRIVATE_POLICY", false) != true
                ||TXShareFileUtil.getInstance().getBoolean("AGREET_SOFTWARE_LICENSE", false) != true){
            Intent intent = new Intent(SplashPageActivity.this, TermsUseActivity.class);
            intent.putExtra("openfrom", "0");
            startActivity(intent);
        }else{
            if (TXShareFileUtil.getInstance().getBoolean("KEY_AGREET_APP_USER", false) == false) {
                findViewById(R.id.dlgAgreement).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.dlgAgreement).setVisibility(View.GONE);
            }
        }


    }

    @Override
    public void onClick(View v) {
        // Every sign-in path clears IS_FIRST_START before leaving, while btnNext goes to
        // MainActivity without signing in.
        switch (v.getId()) {
            case R.id.btnRegister:
                TXShareFileUtil.getInstance().putBoolean("IS_FIRST_START", false);
                Intent intent = new Intent(SplashPageActivity.this, TermsUseActivity.class);
                intent.putExtra("openfrom", "1");
                startActivity(intent);
                break;
            case R.id.btnLogin:
                TXShareFileUtil.getInstance().putBoolean("IS_FIRST_START", false);
                Intent intent2 = new Intent(SplashPageActivity.this, LoginActivity.class);
                startActivity(intent2);
                break;
            case R.id.txtWx:
                // The WeChat request only starts the authorisation. The result is picked up in
                // onRecvNativeMessage, which checks for "callback" joined with the same "loginWx"
                // string used as state here.
                if (LanrenorApplication.mWxApi.isWXAppInstalled()) {
                    TXShareFileUtil.getInstance().putBoolean("IS_FIRST_START", false);
                    final SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "loginWx";
                    LanrenorApplication.mWxApi.sendReq(req);

                } else {
                    TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_233));
                }
                break;
            case R.id.txtFb:
                TXShareFileUtil.getInstance().putBoolean("IS_FIRST_START", false);
                Intent intent1 = new Intent(SplashPageActivity.this, LoginFaceBookActivity.class);
                // Request code 222 ties this launch to the matching branch in onActivityResult.
                startActivityForResult(intent1, 222);
                break;
            case R.id.btnNext:
                Intent i = new Intent(this, MainActivity.class);
                startActivity(i);
                finish();
                break;
            case R.id.txtPra1:
                startActivity(new Intent(this, PrivatePolicyActivity.class));
                break;
            case R.id.txtPra2:
                startActivity(new Intent(this, SoftwareLicenseActivity.class));
                break;
            case R.id.txtPra3:
                startActivity(new Intent(this, AppInfoListActivity.class));
                break;
            case R.id.btnSubmit1:
                // Accepting stores the flag so onResume no longer shows the dialog; declining
                // stores false and closes the screen.
                TXShareFileUtil.getInstance().putBoolean("KEY_AGREET_APP_USER", true);
                findViewById(R.id.dlgAgreement).setVisibility(View.GONE);
                LanrenorApplication.getInstance().checkUserAgree();
                break;
            case R.id.btnCancel1:
                TXShareFileUtil.getInstance().putBoolean("KEY_AGREET_APP_USER", false);
                finish();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 1 from the Facebook screen signs in. data is read without a null check,
        // so that screen must return an Intent carrying the userid, username and picture_url
        // extras.
        if (requestCode == 222) {
            if (resultCode == 1) {
                openId = data.getStringExtra("userid");
                loginFb(data.getStringExtra("userid"), data.getStringExtra("username"), data.getStringExtra("picture_url"));
            }
        }
    }

    @Override
    public void onPageSelected(int i) {

        ((RadioButton) rgSplash.getChildAt(i)).setChecked(true);

        // Pages 0, 1 and 2 map to the sleep, heart and steps backgrounds, and any other index
        // falls back to sleep. getChildAt(i) above assumes the radio group has a button for every
        // page.
        if (i == 0) {
            imgBackgroup.setBackgroundResource(R.mipmap.splash_sleep);
        } else if (i == 1) {
            imgBackgroup.setBackgroundResource(R.mipmap.splash_heart);
        } else if (i == 2) {
            imgBackgroup.setBackgroundResource(R.mipmap.splash_steps);
        } else {
            imgBackgroup.setBackgroundResource(R.mipmap.splash_sleep);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onRecvNativeMessage(TXNativeEvent nativeEvent) {
        super.onRecvNativeMessage(nativeEvent);
        // EVENT_CLOSE_ACTIVITY closes this screen; other events pass through to the base class
        // handling only.
        if (nativeEvent.eventType.equals("EVENT_CLOSE_ACTIVITY")) {
            finish();
        } else if (nativeEvent.eventType.equals("callback" + "loginWx")) {

            // Reads the stored WeChat result from the application object. openId is set before
            // loginWx so that the success handler can save it.
            Intent intentTmp = LanrenorApplication.getInstance().getWxIntentData();
            openId = intentTmp.getStringExtra("userid");
            loginWx(intentTmp.getStringExtra("userid"), intentTmp.getStringExtra("username"), intentTmp.getStringExtra("picture_url"));

        }
    }

    /**
     * The first argument, the userid extra, becomes the user code, and the second, the username
     * extra, becomes the user name. Loading stays visible until one of the response callbacks
     * hides it, and tag registerWx routes the reply in onResponseSuccess.
     */
    private void loginWx(String userName, String userEmail, String userHead) {

        showLoading();
        LoginRequestFactory mFactory = new LoginRequestFactory();
        mFactory.setUserType(2);
        mFactory.setUserCode(userName);
        mFactory.setUserHead(userHead);
        mFactory.setUserName(userEmail);

        String url = mFactory.getUrlWithQueryString(Constants.URL_LOGIN);

        LanrenorManager.getInstance().makePostRequest(url, mFactory.create(), "registerWx");
    }


    /**
     * Same request as loginWx, also with user type 2; only the tag registerFb differs, and it
     * selects the matching branch in onResponseSuccess.
     */
    private void loginFb(String userName, String userEmail, String userHead) {

        showLoading();
        LoginRequestFactory mFactory = new LoginRequestFactory();
        mFactory.setUserType(2);
        mFactory.setUserCode(userName);
        mFactory.setUserHead(userHead);
        mFactory.setUserName(userEmail);

        String url = mFactory.getUrlWithQueryString(Constants.URL_LOGIN);

        LanrenorManager.getInstance().makePostRequest(url, mFactory.create(), "registerFb");
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is not found, which becomes
     * false; any call that returns normally counts as installed.
     */
    public boolean isPackageExisted(Context context, String targetPackage) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }
}
