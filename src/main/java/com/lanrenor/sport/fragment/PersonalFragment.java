/*
 * Shows the signed-in user's profile screen: name, head image, cached step, distance and day
 * totals, a location and temperature line, the weekday and an AM/PM label. Totals come from JSON
 * cached in TXShareFileUtil under "USER_INFO", read in initView, onResume and the unit toggle, and
 * replaced when a "user_info" response arrives. Logout and cancel-account both send cmd_A3 through
 * the shared web view, then 1000 ms later clear stored binding and watch data, reset static flags
 * on LanrenorApplication and post EVENT_LOGIN_OUT, which onRecvNativeMessage uses to reset the
 * views. The unit row flips the stored setting, relabels it, sends cmd_B1 and reformats the
 * distance.
 */
package com.lanrenor.sport.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrenor.sport.LanrenorApplication;
import com.lanrenor.sport.Constants;
import com.lanrenor.sport.R;
import com.lanrenor.sport.activity.AboutActivity;
import com.lanrenor.sport.activity.ChangePasswordActivity;
import com.lanrenor.sport.activity.LoginActivity;
import com.lanrenor.sport.activity.PersonalInfoActivity;
import com.lanrenor.sport.manager.LanrenorManager;
import com.lanrenor.sport.manager.BluetoothDeviceManager;
import com.lanrenor.sport.model.BaseBean;
import com.lanrenor.sport.model.EventByte;
import com.lanrenor.sport.model.UserInfoBean;
import com.lanrenor.sport.model.Weather;
import com.lanrenor.sport.utils.StringUtils;
import com.lanrenor.sport.view.CommomDialog;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tincent.android.event.TXNativeEvent;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXDateUtil;
import com.tincent.android.utils.TXFileUtils;
import com.tincent.android.utils.TXShareFileUtil;
import com.tincent.android.utils.TXToastUtil;
import com.vise.log.ViseLog;

import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Click handling and network and event callbacks all come through the BaseFragment overrides
 * below. Login state is never kept in a field; every check rereads "USER_CODE" from
 * TXShareFileUtil.
 */
public class PersonalFragment extends BaseFragment {

    /**
     * Hidden in initView and on logout. onResume shows it only when the cached user_type equals
     * "1".
     */
    private LinearLayout lltRetrievePassword;
    private TextView txtPersonalInfo;
    private TextView txtNickname, txtLocation, txtAm, txtWeekDay, txtTotalBushu,
            txtTotalMile, txtTotalDays, txtUnits;
    private Button btnLogin;
    /**
     * Serves as both logout and login entry: onResume sets its text to exit or login, and a click
     * with an empty USER_CODE opens LoginActivity instead of the logout dialog.
     */
    private TextView btnExit;
    private ImageView imgHead;
    /**
     * Hidden at creation. onResume and a login-success event show it only when USER_CODE is
     * non-empty.
     */
    private TextView btnCancelAccount;
    Handler mHandler = new Handler();

    @Override
    public View createView(LayoutInflater inflater) {
        // Inflated without a parent, so the root's layout params are not taken from the fragment
        // container.
        return inflater.inflate(R.layout.fragment_personal, null);
    }

    @Override
    public void initView(View view) {
        // Every clickable row and button registers this fragment, and onClick tells them apart by
        // view id.
        view.findViewById(R.id.lltPersonalInfo).setOnClickListener(this);
        view.findViewById(R.id.lltMyfriends).setOnClickListener(this);
        view.findViewById(R.id.lltRetrievePassword).setOnClickListener(this);
        view.findViewById(R.id.lltAboutAndHelp).setOnClickListener(this);
        view.findViewById(R.id.lltUnits).setOnClickListener(this);

        btnCancelAccount = (TextView) view.findViewById(R.id.btnCancelAccount);
        btnCancelAccount.setVisibility(View.GONE);
        btnCancelAccount.setOnClickListener(this);

        txtPersonalInfo = (TextView) view.findViewById(R.id.txtPersonalInfo);
        txtNickname = (TextView) view.findViewById(R.id.txtNickname);
        txtLocation = (TextView) view.findViewById(R.id.txtLocation);
        txtAm = (TextView) view.findViewById(R.id.txtAm);
        txtWeekDay = (TextView) view.findViewById(R.id.txtWeekDay);
        txtTotalBushu = (TextView) view.findViewById(R.id.txtTotalBushu);
        txtTotalMile = (TextView) view.findViewById(R.id.txtTotalMile);
        txtTotalDays = (TextView) view.findViewById(R.id.txtTotalDays);

        txtUnits = (TextView) view.findViewById(R.id.txtUnits);

        btnLogin = (Button) view.findViewById(R.id.btnLogin);
        btnExit = (TextView) view.findViewById(R.id.btnExit);
        imgHead = (ImageView) view.findViewById(R.id.imgHead);
        btnExit.setVisibility(View.VISIBLE);
        lltRetrievePassword = (LinearLayout) view.findViewById(R.id.lltRetrievePassword);
        lltRetrievePassword.setVisibility(View.GONE);

        // Prints the full weekday name ("EEEE"), passing the base class's language value as a
        // string. onResume refreshes it again.
        txtWeekDay.setText(TXDateUtil.date2Str2(new Date(), "EEEE", icurrnt_laguage + ""));

        Calendar calendar = Calendar.getInstance();
        // Calendar.AM_PM is 1 (Calendar.PM) from noon on, so lanrenor_txt_138 is the afternoon
        // label and lanrenor_txt_139 the morning one.
        if (calendar.get(Calendar.AM_PM) == 1) {
            txtAm.setText(getString(R.string.lanrenor_txt_138));
        } else {
            txtAm.setText(getString(R.string.lanrenor_txt_139));
        }
        btnExit.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        btnLogin.setVisibility(View.GONE);

        // Shows the stored LOCATION, or lanrenor_txt_161 when it is unset, then two spaces and the
        // stored temperature. The weather response rewrites WENDU and this same line.
        txtLocation.setText(TXShareFileUtil.getInstance().getString("LOCATION", getString(R.string.lanrenor_txt_161)) + "  " + TXShareFileUtil.getInstance().getString("WENDU", ""));

        //load
        String userInfo = TXShareFileUtil.getInstance().getString("USER_INFO", "");
        Gson gson = new Gson();
        // Gson returns null for an empty string, so with nothing cached the else branch shows zero
        // totals.
        UserInfoBean userInfoBean = gson.fromJson(userInfo, UserInfoBean.class);
        if (userInfoBean != null) {
            // Blank fields become "0" so parseDouble gets a number and the labels never show an
            // empty count. For example, distance "" becomes "0", which parses to 0.0.
            if (TextUtils.isEmpty(userInfoBean.data.bushu)) {
                userInfoBean.data.bushu = "0";
            }
            if (TextUtils.isEmpty(userInfoBean.data.distance)) {
                userInfoBean.data.distance = "0";
            }
            if (TextUtils.isEmpty(userInfoBean.data.days)) {
                userInfoBean.data.days = "0";
            }
            txtTotalBushu.setText(userInfoBean.data.bushu + " " + getString(R.string.bu));
            if (!TextUtils.isEmpty(userInfoBean.data.distance)) {
                double distance = Double.parseDouble(userInfoBean.data.distance);
                // The unit text comes from StringUtils.stringToUnits with this context, and the
                // unit toggle re-runs the same call.
                txtTotalMile.setText(StringUtils.stringToUnits(getContext(), distance));
            } else {
                txtTotalMile.setText(StringUtils.stringToUnits(getContext(), 0.0));
            }
            txtTotalDays.setText(userInfoBean.data.days + " " + getString(R.string.day));
        } else {
            txtTotalBushu.setText("0" + " " + getString(R.string.bu));
            txtTotalMile.setText(StringUtils.stringToUnits(getContext(), 0.0));
            txtTotalDays.setText("0" + " " + getString(R.string.day));
        }
        reloadUnits();

    }

    /**
     * Called from initView, onResume and the unit toggle, so the label always follows the value
     * stored at that moment.
     */
    private void reloadUnits() {
        // Only "1" selects the _mi label. An unset value or any other value falls back to
        // lanrenor_txt_64.
        if (TXShareFileUtil.getInstance().getString(Constants.KEY_SETTING_UNIT, "0").equals("1")) {
            txtUnits.setText(getString(R.string.lanrenor_txt_64_mi));
        } else {
            txtUnits.setText(getString(R.string.lanrenor_txt_64));
        }
    }

    @Override
    public void initData() {

    }

    /**
     * Dispatches on the clicked view's id. The login-gated branches return early when USER_CODE is
     * empty.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancelAccount:
                // Canceling the account needs a stored user code. Without one the click does
                // nothing, with no message.
                final String userId = TXShareFileUtil.getInstance().getString("USER_CODE", "");
                if (TextUtils.isEmpty(userId)) {
                    return;
                }
                // The reset runs only when the dialog closes with confirm set to true. Declining
                // leaves every stored value untouched.
                new CommomDialog(getActivity(), R.style.dialog, getString(R.string.lanrenor_txt_235_1), new CommomDialog.OnCloseListener() {
                    @Override
                    public void onClick(final Dialog dialog, boolean confirm) {
                        if (confirm) {
                            // unbind() starts the cmd_A3 evaluation while BIND_CODE and the device
                            // settings are still stored. Those settings and the GATT connection
                            // are cleared only when the delayed Runnable runs.
                            unbind();
                            // The Handler is created on the click thread, so the Runnable runs on
                            // that same looper 1000 ms later, and the dialog stays open until
                            // then.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Clearing the stored device and bind address, and the update
                                    // keys below, detaches the watch. UPDATE_PROGRESS is set to
                                    // "100" rather than left blank.
                                    TXShareFileUtil.getInstance().putString("BLUETOOTH_DEVICE", "");
                                    TXShareFileUtil.getInstance().putString("BINDADDRESS", "");

                                    LanrenorApplication.getInstance().clearBluetoothGatt();
                                    TXShareFileUtil.getInstance().putString("UPDATE_BINDADDRESS", "");
                                    TXShareFileUtil.getInstance().putString("UPDATE_UPDATEADDRESS", "");
                                    TXShareFileUtil.getInstance().putString("UPDATE_PROGRESS", "100");

                                    // Appends a timestamped line to cmdMac.txt under
                                    // Constants.LOG_DIR, recording that the MAC addresses were
                                    // cleared.
                                    TXFileUtils.writeFileSdcard(Constants.LOG_DIR + "cmdMac.txt", TXDateUtil.getSMillon2(new Date()) + "----->（退出登录）清空MAC地址--");
                                    // These static fields are shared with the rest of the app.
                                    // isUserBrekenConnect is set to true here and again in the
                                    // EVENT_LOGIN_OUT handler.
                                    LanrenorApplication.bindMacAddress = "";
                                    LanrenorApplication.updateMacAddress = "";
                                    LanrenorApplication.isUpdateStart = false;
                                    LanrenorApplication.isUserBrekenConnect = true;
                                    LanrenorApplication.isVeritySuccess = false;
                                    LanrenorManager.getInstance().cleanData();
                                    // Seeds the stored sport record with the current epoch seconds
                                    // followed by fixed fields. Integer division drops the
                                    // milliseconds: 1234567 ms gives "1234,0,0,0,1,0".
                                    TXShareFileUtil.getInstance().putString(Constants.KEY_STORE_WATCH_SPORT, System.currentTimeMillis() / 1000 + ",0,0,0,1,0");
                                    TXShareFileUtil.getInstance().putString(Constants.KEY_STORE_WATCH_HEART_NEW, "0");
                                    TXShareFileUtil.getInstance().putString(Constants.KEY_STORE_WATCH_HEART, "0,0,0,0");
                                    TXShareFileUtil.getInstance().putString(Constants.KEY_STORE_WATCH_SLEEP, "0,0,0,0");

                                    // The handler in onRecvNativeMessage resets the buttons and
                                    // totals. The dialog is dismissed only after this post.
                                    EventBus.getDefault().post(new TXNativeEvent("EVENT_LOGIN_OUT"));
                                    dialog.dismiss();
                                }
                            }, 1000);
                            // The toast appears right away, before the delayed reset. Only the
                            // cancel-account path shows it.
                            TXToastUtil.getInstatnce().showMessage(R.string.lanrenor_txt_235_2);
                        }
                    }
                }).setTitle(getString(R.string.notes)).show();
                break;
            case R.id.btnExit:
                String userCode = TXShareFileUtil.getInstance().getString("USER_CODE", "");
                // Signed out: the button works as a login entry and opens LoginActivity without
                // any dialog.
                if (TextUtils.isEmpty(userCode)) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                // Same unbind-then-delayed-reset sequence as cancel-account, but with the
                // lanrenor_txt_235 prompt and no toast.
                new CommomDialog(getActivity(), R.style.dialog, getString(R.string.lanrenor_txt_235), new CommomDialog.OnCloseListener() {
                    @Override
                    public void onClick(final Dialog dialog, boolean confirm) {
                        if (confirm) {
                            unbind();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    TXShareFileUtil.getInstance().putString("BLUETOOTH_DEVICE", "");
                                    TXShareFileUtil.getInstance().putString("BINDADDRESS", "");

                                    LanrenorApplication.getInstance().clearBluetoothGatt();
                                    TXShareFileUtil.getInstance().putString("UPDATE_BINDADDRESS", "");
                                    TXShareFileUtil.getInstance().putString("UPDATE_UPDATEADDRESS", "");
                                    TXShareFileUtil.getInstance().putString("UPDATE_PROGRESS", "100");

                                    TXFileUtils.writeFileSdcard(Constants.LOG_DIR + "cmdMac.txt", TXDateUtil.getSMillon2(new Date()) + "----->（退出登录）清空MAC地址--");
                                    LanrenorApplication.bindMacAddress = "";
                                    LanrenorApplication.updateMacAddress = "";
                                    LanrenorApplication.isUpdateStart = false;
                                    LanrenorApplication.isUserBrekenConnect = true;
                                    LanrenorApplication.isVeritySuccess = false;
                                    LanrenorManager.getInstance().cleanData();
                                    TXShareFileUtil.getInstance().putString(Constants.KEY_STORE_WATCH_SPORT, System.currentTimeMillis() / 1000 + ",0,0,0,1,0");
                                    TXShareFileUtil.getInstance().putString(Constants.KEY_STORE_WATCH_HEART_NEW, "0");
                                    TXShareFileUtil.getInstance().putString(Constants.KEY_STORE_WATCH_HEART, "0,0,0,0");
                                    TXShareFileUtil.getInstance().putString(Constants.KEY_STORE_WATCH_SLEEP, "0,0,0,0");
                                    EventBus.getDefault().post(new TXNativeEvent("EVENT_LOGIN_OUT"));
                                    dialog.dismiss();
                                }
                            }, 1000);
                        }
                    }
                }).setTitle(getString(R.string.notes)).show();


                break;
            case R.id.btnLogin:
                startActivity(new Intent(getActivity(), LoginActivity.class));
                break;
            case R.id.lltMyfriends:

                break;
            case R.id.lltRetrievePassword:
                startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
                break;
            case R.id.lltPersonalInfo:
                // Personal info requires a user code. Without one a lanrenor_txt_129 toast is
                // shown and nothing opens.
                String userIdu = TXShareFileUtil.getInstance().getString("USER_CODE", "");
                if (TextUtils.isEmpty(userIdu)) {
                    TXToastUtil.getInstatnce().showMessage(R.string.lanrenor_txt_129);
                    return;
                }
                startActivity(new Intent(getActivity(), PersonalInfoActivity.class));
                break;
            case R.id.lltAboutAndHelp:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            // Toggles the stored unit: "1" becomes "0", and anything else, including unset,
            // becomes "1". After the store, the label, the watch command, the distance text and
            // the event all use the new value.
            case R.id.lltUnits:
                if (TXShareFileUtil.getInstance().getString(Constants.KEY_SETTING_UNIT, "0").equals("1")) {
                    TXShareFileUtil.getInstance().putString(Constants.KEY_SETTING_UNIT, "0");
                } else {
                    TXShareFileUtil.getInstance().putString(Constants.KEY_SETTING_UNIT, "1");
                }
                reloadUnits();
                // synUnits reads the setting again, so it must run after the putString above to
                // send the new unit.
                synUnits();
                //load
                String userInfo = TXShareFileUtil.getInstance().getString("USER_INFO", "");
                Gson gson = new Gson();
                // Only the distance depends on the unit, so the step and day labels are left as
                // they are. A missing cache (null bean) leaves the distance text unchanged.
                UserInfoBean userInfoBean = gson.fromJson(userInfo, UserInfoBean.class);
                if (userInfoBean != null) {
                    if (TextUtils.isEmpty(userInfoBean.data.distance)) {
                        userInfoBean.data.distance = "0";
                    }
                    double distance = Double.parseDouble(userInfoBean.data.distance);
                    txtTotalMile.setText(StringUtils.stringToUnits(getContext(), distance));
                }
                // Lets other subscribers reformat their own distance values after the unit change.
                EventBus.getDefault().post(new TXNativeEvent("EVENT_APP_UNIT"));
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        String userCodeString = TXShareFileUtil.getInstance().getString("USER_CODE", "");
        if (!TextUtils.isEmpty(userCodeString)) {
            btnLogin.setVisibility(View.GONE);
            imgHead.setVisibility(View.VISIBLE);
            String userInfo = TXShareFileUtil.getInstance().getString("USER_INFO", "");
            Gson gson = new Gson();
            UserInfoBean userInfoBean = gson.fromJson(userInfo, UserInfoBean.class);
            if (userInfoBean != null) {
                // The cached user name fills both the nickname and the personal-info text.
                txtNickname.setText(userInfoBean.data.user_name);
                txtPersonalInfo.setText(userInfoBean.data.user_name);
                //加载运动统计信息
                if (TextUtils.isEmpty(userInfoBean.data.bushu)) {
                    userInfoBean.data.bushu = "0";
                }
                if (TextUtils.isEmpty(userInfoBean.data.distance)) {
                    userInfoBean.data.distance = "0";
                }
                if (TextUtils.isEmpty(userInfoBean.data.days)) {
                    userInfoBean.data.days = "0";
                }
                txtTotalBushu.setText(userInfoBean.data.bushu + " " + getString(R.string.bu));
                // Defaulted to "0" above, so parseDouble always receives a non-empty string here.
                double distance = Double.parseDouble(userInfoBean.data.distance);
                txtTotalMile.setText(StringUtils.stringToUnits(getContext(), distance));
                txtTotalDays.setText(userInfoBean.data.days + " " + getString(R.string.day));
                ImageLoader.getInstance().displayImage(userInfoBean.data.head_img, imgHead);
                //user_type=1 显示修改密码按钮，其他用户隐藏
                if (userInfoBean.data.user_type != null) {
                    if (userInfoBean.data.user_type.equals("1")) {
                        lltRetrievePassword.setVisibility(View.VISIBLE);
                    } else {
                        lltRetrievePassword.setVisibility(View.GONE);
                    }
                }
            }
            btnExit.setText(R.string.exit);
            btnCancelAccount.setVisibility(View.VISIBLE);
        } else {
            btnLogin.setVisibility(View.VISIBLE);
            imgHead.setVisibility(View.GONE);
            btnExit.setText(R.string.login);
            btnCancelAccount.setVisibility(View.GONE);
        }
        // Reapplied here so a unit change made elsewhere shows when the fragment comes back.
        reloadUnits();
        txtWeekDay.setText(TXDateUtil.date2Str2(new Date(), "EEEE", icurrnt_laguage + ""));
    }

    @Override
    public void onResponseSuccess(String path, Object response) {
        hideLoading();
        JSONObject content = (JSONObject) response;
        if (path.equals("user_info")) {
            Gson gson = new Gson();
            UserInfoBean userInfoBean = gson.fromJson(content.toString(), UserInfoBean.class);
            // Only code 0 is applied. Anything else leaves both the cache and the labels
            // unchanged.
            if (userInfoBean.code == 0) {
                if (TextUtils.isEmpty(userInfoBean.data.bushu)) {
                    userInfoBean.data.bushu = "0";
                }
                if (TextUtils.isEmpty(userInfoBean.data.distance)) {
                    userInfoBean.data.distance = "0";
                }
                if (TextUtils.isEmpty(userInfoBean.data.days)) {
                    userInfoBean.data.days = "0";
                }
                // The raw response is cached, not the defaulted bean, so every later load applies
                // the "0" defaults again.
                TXShareFileUtil.getInstance().putString("USER_INFO", content.toString());
                txtTotalBushu.setText(userInfoBean.data.bushu + " " + getString(R.string.bu));
                if (TextUtils.isEmpty(userInfoBean.data.distance)) {
                    userInfoBean.data.distance = "0";
                }
                double distance = Double.parseDouble(userInfoBean.data.distance);
                txtTotalMile.setText(StringUtils.stringToUnits(getContext(), distance));
                txtTotalDays.setText(userInfoBean.data.days + " " + getString(R.string.day));
                ImageLoader.getInstance().displayImage(userInfoBean.data.head_img, imgHead);
            }
        } else if (path.equals("weather")) {
            Weather weather = new Gson().fromJson(content.toString(), Weather.class);
            // Requires error 0 and at least one result with one weather_data entry before indexing
            // element 0 of each list, and a date text that contains the full-width colon.
            if (weather != null && weather.error == 0 && weather.results.size() > 0 && weather.results.get(0).weather_data.size() > 0
                    && weather.results.get(0).weather_data.get(0).date.split("：").length > 1) {
                TXShareFileUtil.getInstance().putString("WENDU", weather.results.get(0).weather_data.get(0).date.split("：")[1].replace(")", ""));
                // Redraws the location line with the new temperature, using the same format as
                // initView.
                txtLocation.setText(TXShareFileUtil.getInstance().getString("LOCATION", getString(R.string.lanrenor_txt_161)) + "  " + TXShareFileUtil.getInstance().getString("WENDU", ""));

            }
        }
    }

    @Override
    public void onResponseFailed(TXNetworkEvent data) {
    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent data) {
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }


    @Override
    public void onRecvNativeMessage(TXNativeEvent event) {
        super.onRecvNativeMessage(event);
        if (event.eventType.equals("EVENT_LOGIN_SUCCESS")) {

            // Login success clears the disconnect flag that logout sets. The nickname, head image
            // and totals are refreshed by the next onResume.
            LanrenorApplication.isUserBrekenConnect = false;
            btnLogin.setVisibility(View.GONE);
            imgHead.setVisibility(View.GONE);
            btnExit.setVisibility(View.VISIBLE);
            btnExit.setText(R.string.exit);
            btnCancelAccount.setVisibility(View.VISIBLE);

        } else if (event.eventType.equals("EVENT_LOGIN_OUT")) {
            LanrenorApplication.isUserBrekenConnect = true;
            btnLogin.setVisibility(View.VISIBLE);
            imgHead.setVisibility(View.GONE);
            btnExit.setVisibility(View.VISIBLE);
            btnExit.setText(R.string.login);
            txtPersonalInfo.setText("");
            lltRetrievePassword.setVisibility(View.GONE);

            // The totals are reset to a bare "0" until the next cached load formats them with
            // units again.
            txtTotalBushu.setText("0");
            txtTotalMile.setText("0");
            txtTotalDays.setText("0");
            btnCancelAccount.setVisibility(View.GONE);
        } else if (event.eventType.equals("0xa3")) {
            // A "0xa3" event is cast to EventByte, and its hex string is passed to the page's
            // paras_cmd as a single-quoted argument.
            String str = "javascript:paras_cmd(" + "'" + ((EventByte) event).hexDataStr + "')";
            BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(str, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    // Drops the first two and last two characters of the JS result and removes
                    // every backslash before Gson parses it. Status 1 clears isVeritySuccess.
                    String response = s.substring(2, s.length() - 2).replace("\\", "");
                    BaseBean baseBean = new Gson().fromJson(response, BaseBean.class);
                    if (baseBean.status == 1) {
                        LanrenorApplication.isVeritySuccess = false;
                    }
                }
            });
        } else if (event.eventType.equals("EVENT_CONNECTED")) {
            // The connection events keep this flag in step with the device's state.
            isConnected = true;
        } else if (event.eventType.equals("EVENT_DISCONNECTED")) {
            isConnected = false;
        }
    }

    private boolean isConnected = false;

    /**
     * Wraps the stored BIND_CODE in double quotes to build a JS string literal: BIND_CODE abc
     * gives javascript:cmd_A3("abc"). A non-null JS result is logged and then written to the
     * device through BluetoothDeviceManager.
     */
    private void unbind() {

        final String bindCode = "\"" + TXShareFileUtil.getInstance().getString("BIND_CODE", "") + "\"";
        final String str = "javascript:cmd_A3(" + bindCode + ")";
        BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(str, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                // A null result means there is nothing to send, so nothing is logged or written.
                if (s == null) {
                    return;
                }
                ViseLog.i("cmd_A3 js response-------------" + s);
                TXFileUtils.writeFileSdcard(Constants.LOG_DIR + "cmd.txt", TXDateUtil.getSMillon2(new Date()) + "----->发送解除绑定--" + s);
                BluetoothDeviceManager.getInstance().write(s);
            }
        });
    }


    /**
     * Sends the unit setting to the watch, with a value that differs from the stored one: setting
     * "0" sends "1", and any other value sends "2". After toggling to "1" the call is
     * javascript:cmd_B1("2").
     */
    private void synUnits() {

        final String js = "\"" + (TXShareFileUtil.getInstance().getString(Constants.KEY_SETTING_UNIT, "0").equals("0") ? 1 : 2) + "\"";
        final String str = "javascript:cmd_B1(" + js + ")";
        BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(str, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                // As in unbind, a null JS result sends nothing. Otherwise the returned string is
                // logged to cmd.txt and written to the device.
                if (s == null) {
                    return;
                }
                ViseLog.i("cmd_B1 js response-------------" + s);
                TXFileUtils.writeFileSdcard(Constants.LOG_DIR + "cmd.txt", TXDateUtil.getSMillon2(new Date()) + "----->数据单位--" + s);
                BluetoothDeviceManager.getInstance().write(s);
            }
        });
    }
}
