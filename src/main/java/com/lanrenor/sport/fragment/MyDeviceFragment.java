/*
 * Drives a settings screen for a paired Bluetooth LE device: it shows the link state, the device
 * name with a percentage value, and the version the device reports. It also gates many setting
 * rows on login, a bound MAC address and a live connection, and sends commands to the device. Each
 * command is built as a JavaScript call such as cmd_AA, cmd_A3 or cmd_A6 and evaluated in the
 * WebView held by BluetoothDeviceManager, and the string the script returns is written to the
 * device. Incoming packets arrive as TXNativeEvent objects in onRecvNativeMessage, are decoded by
 * the same WebView's paras_cmd, and update the views. The state shared across these paths is the
 * isConnected flag, static fields of LanrenorApplication and string or boolean keys in
 * TXShareFileUtil; initblueStatus re-derives the Bluetooth row and the per-model row visibility
 * from them.
 */
package com.lanrenor.sport.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrenor.sport.LanrenorApplication;
import com.lanrenor.sport.Constants;
import com.lanrenor.sport.R;
import com.lanrenor.sport.activity.BlankSettingsActivity;
import com.lanrenor.sport.activity.CheckErrorActivity;
import com.lanrenor.sport.activity.ClockSettingActivity;
import com.lanrenor.sport.activity.DisturbanceTimeActivity;
import com.lanrenor.sport.activity.HeartRemindActivity;
import com.lanrenor.sport.activity.LoginActivity;
import com.lanrenor.sport.activity.Pointeralibration211sActivity;
import com.lanrenor.sport.activity.PointeralibrationActivity;
import com.lanrenor.sport.activity.SOSSettingsActivity;
import com.lanrenor.sport.activity.SedentarySettingActivity;
import com.lanrenor.sport.activity.StepsTagSettingActivity;
import com.lanrenor.sport.activity.scancheck.BluetoothWelcomeActivity;
import com.lanrenor.sport.factory.GeneralRequestFactory;
import com.lanrenor.sport.manager.LanrenorManager;
import com.lanrenor.sport.manager.BluetoothDeviceManager;
import com.lanrenor.sport.model.BaseBean;
import com.lanrenor.sport.model.ClockListBean;
import com.lanrenor.sport.model.CmdResultBean;
import com.lanrenor.sport.model.EventByte;
import com.lanrenor.sport.model.UserInfoBean;
import com.lanrenor.sport.model.VersionBean;
import com.lanrenor.sport.model.WatchDisplayInfo;
import com.lanrenor.sport.utils.ClsUtils;
import com.lanrenor.sport.utils.NeNotificationService;
import com.lanrenor.sport.view.CommomDialog;
import com.google.gson.Gson;
import com.tincent.android.event.TXNativeEvent;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXDateUtil;
import com.tincent.android.utils.TXFileUtils;
import com.tincent.android.utils.TXShareFileUtil;
import com.tincent.android.utils.TXToastUtil;
import com.vise.baseble.model.BluetoothLeDevice;
import com.vise.log.ViseLog;
import com.zcw.togglebutton.ToggleButton;

import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class MyDeviceFragment extends BaseFragment {

    private String TAG = "MyDeviceFragment";
    private View m_rootView;

    /**
     * txtEle shows the device name, or app_name when no name is known, plus the elec_rate
     * percentage in some cases. txtVersion shows the version text and is hidden whenever the link
     * is down. txtSwitchHeart and txtSwitchMode get click handlers in initView but are hidden
     * there, and nothing below shows them again.
     */
    private TextView txtSwitchMessage,txtSwitchCall,txtSwitchMode,txtSwitchHeart,txtBluetoothConnect,txtBluetoothNote,txtBluetoothClose,txtVersion,txtEle;
    /**
     * Setting rows whose visibility initblueStatus switches according to version substrings in
     * LanrenorApplication.mHardware_Version, so they must be found in initView before the first
     * initblueStatus call.
     */
    private LinearLayout lltHeartsSetting,lltDisturbanceTime,lltDefaultSetting,lltSOSSetting,lltWhitelistSetting,lltRemoteControlPhotography,lltActivateOnWristRaise;
    /**
     * Holds the last URL_GET_VERSION body that onResponseSuccess parsed; it stays null until a
     * body containing download_url arrives.
     */
    private VersionBean versionBean;
    private ProgressBar bleProgress;
    /**
     * Taken from the system BluetoothManager in initView. initblueStatus reads isEnabled from it
     * and cleanBondBleDev lists bonded devices from it, so both need initView to have run first.
     */
    public BluetoothAdapter mBluetoothAdapter;
    /**
     * This fragment's view of the link. onResume and the connection events set it, and
     * initblueStatus overwrites it with checkBLEStatus. Many click handlers show a toast and stop
     * while it is false.
     */
    private boolean isConnected = false;
    /**
     * Refreshed from LanrenorApplication.mDevice in onResume and getDeviceName. The not-logged-in
     * unbind path disconnects it and reads its address.
     */
    private BluetoothLeDevice bluetoothLeDevice;
    /**
     * Name shown in txtEle. An empty value makes every text builder fall back to app_name, so it
     * is reset to "" rather than null.
     */
    private String device_name = "";
    /**
     * Records which action asked for runtime permissions: 5001 for the sbtnPathline toggle, 5002
     * for the call switch and 5003 for the SOS row. When a denial arrives as message 2222 or as a
     * permissionfailed event, the matching toggle can be undone; the code is then reset to 0.
     */
    private int mREQUEST_CODE = 1;

    /**
     * Receives responses under the tag passed to makeGetRequest as type. res is cast to
     * JSONObject, so every request routed here must deliver one. A URL_GET_VERSION body is parsed
     * into versionBean, and its data.no becomes LanrenorApplication.mHardware_Version_new. A
     * getClock body is parsed into a ClockListBean.
     */
    @Override
    public void onResponseSuccess(String type, Object res) {
        // The loading indicator is hidden before any parsing, so it is cleared even if the body
        // matches neither tag.
        hideLoading();
        JSONObject jsonObject = (JSONObject) res;
        if (type.equals("URL_GET_VERSION")) {
            // Only bodies whose JSON text contains download_url are parsed. Any other body leaves
            // versionBean and mHardware_Version_new unchanged.
            if (jsonObject.toString().contains("download_url")) {
                Gson gson = new Gson();
                versionBean = gson.fromJson(jsonObject.toString(), VersionBean.class);

                if (versionBean.data.no.compareTo(TXShareFileUtil.getInstance().getString("WATCH_VERSION", "")) > 0) {
                }
                LanrenorApplication.mHardware_Version_new=versionBean.data.no;
            }
        }else if(type.equals("getClock")){
            // The clock list is only parsed when the text contains alam_id. Its entries are only
            // walked when code is 0 and data is non-null and non-empty.
            if (jsonObject.toString().contains("alam_id")) {
                Gson gson = new Gson();
                ClockListBean bean = gson.fromJson(jsonObject.toString(), ClockListBean.class);
                if(bean.code==0&&bean.data!=null&&bean.data.size()>0){
                   Iterator<ClockListBean.Clock> iterator = bean.data.iterator();
                   while (iterator.hasNext()){
                        ClockListBean.Clock clock = iterator.next();
                        if(clock.alam_active.equals("1")){
                            break;
                        }
                   }
                }
            }
        }
    }

    /**
     * Both failure paths only hide the loading indicator. versionBean and the stored version keep
     * their previous values.
     */
    @Override
    public void onResponseFailed(TXNetworkEvent errorEvent) {
        hideLoading();
    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent emptyEvent) {
        hideLoading();
    }

    @Override
    public View createView(LayoutInflater inflater) {
        // Inflated with a null parent, so the layout root is created without a container to
        // resolve its layout parameters against. BaseFragment receives the returned view.
        View contentView = inflater.inflate(R.layout.fragment_my_device, null);
        return contentView;
    }

    /**
     * Finds the views and makes this fragment the click listener for each setting row and both
     * Bluetooth buttons. It then restores the two ToggleButton states from TXShareFileUtil.
     * initSwitchStatus runs only after the four switch text views are found, because it sets their
     * drawables.
     */
    @Override
    public void initView(View root) {
        m_rootView = root;
        // getActivity() must be attached at this point. The adapter is kept in a field for the
        // later initblueStatus and cleanBondBleDev calls.
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        txtBluetoothConnect=root.findViewById(R.id.txtBluetoothConnect);
        txtBluetoothClose=root.findViewById(R.id.txtBluetoothClose);
        txtBluetoothNote=root.findViewById(R.id.txtBluetoothNote);

        txtEle=root.findViewById(R.id.txtEle);
        txtEle.setOnClickListener(this);


        txtVersion=root.findViewById(R.id.txtVersion);

        txtSwitchHeart=root.findViewById(R.id.txtSwitchHeart);
        txtSwitchMode=root.findViewById(R.id.txtSwitchMode);
        txtSwitchCall=root.findViewById(R.id.txtSwitchCall);
        txtSwitchMessage=root.findViewById(R.id.txtSwitchMessage);
        txtSwitchHeart.setOnClickListener(this);
        txtSwitchMode.setOnClickListener(this);
        txtSwitchCall.setOnClickListener(this);
        txtSwitchMessage.setOnClickListener(this);

        // The heart and mode switches are hidden here for all models. initblueStatus never changes
        // their visibility, unlike the row layouts below.
        txtSwitchHeart.setVisibility(View.GONE);
        txtSwitchMode.setVisibility(View.GONE);

        lltHeartsSetting=root.findViewById(R.id.lltHeartsSetting);
        lltActivateOnWristRaise=root.findViewById(R.id.lltActivateOnWristRaise);
        lltDisturbanceTime=root.findViewById(R.id.lltDisturbanceTime);
        lltDefaultSetting=root.findViewById(R.id.lltDefaultSetting);

        lltSOSSetting=root.findViewById(R.id.lltSOSSetting);
        lltWhitelistSetting=root.findViewById(R.id.lltWhitelistSetting);

        // SOS and whitelist rows start hidden. initblueStatus later shows SOS for
        // 206.-without-211. and for 205. versions, and keeps whitelist hidden in every branch.
        lltSOSSetting.setVisibility(View.GONE);
        lltWhitelistSetting.setVisibility(View.GONE);

        lltRemoteControlPhotography=root.findViewById(R.id.lltRemoteControlPhotography);




        // Must come after the txtSwitch fields are assigned above. Otherwise
        // setCompoundDrawablesWithIntrinsicBounds would be called on null fields.
        initSwitchStatus();

        bleProgress =root.findViewById(R.id.bleProgress);

        // Every id registered here routes to onClick, which dispatches on v.getId(). A row needs
        // both a listener here and a case there to do anything.
        root.findViewById(R.id.lltNotificationAccess).setOnClickListener(this);
        root.findViewById(R.id.lltAccessibility).setOnClickListener(this);

        root.findViewById(R.id.lltHeartsSetting).setOnClickListener(this);
        root.findViewById(R.id.lltSedentaryReminder).setOnClickListener(this);
        root.findViewById(R.id.lltClockAlarm).setOnClickListener(this);
        root.findViewById(R.id.lltStepsTag).setOnClickListener(this);
        root.findViewById(R.id.lltPathline).setOnClickListener(this);


        root.findViewById(R.id.lltCalibrateWatchhands).setOnClickListener(this);
        root.findViewById(R.id.lltActivateOnWristRaise).setOnClickListener(this);
        root.findViewById(R.id.lltDisturbanceTime).setOnClickListener(this);
        root.findViewById(R.id.lltDefaultSetting).setOnClickListener(this);
        root.findViewById(R.id.lltSOSSetting).setOnClickListener(this);
        root.findViewById(R.id.lltWhitelistSetting).setOnClickListener(this);
        root.findViewById(R.id.lltRemoteControlPhotography).setOnClickListener(this);

        root.findViewById(R.id.btnCheckError).setOnClickListener(this);

        // PATH_LINE is stored as the string "1" or "0" and defaults to "0", so the pathline toggle
        // starts off for a fresh install.
        String pathLineStatus=TXShareFileUtil.getInstance().getString("PATH_LINE","0");
        if(pathLineStatus.equals("1")) ((ToggleButton)root.findViewById(R.id.sbtnPathline)).toggleOn();//初始化按钮状态
        else  ((ToggleButton)root.findViewById(R.id.sbtnPathline)).toggleOff();

        ((ToggleButton) root.findViewById(R.id.sbtnPathline)).setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            // Runs on every user flip of the pathline toggle. PATH_LINE changes only when the user
            // is logged in and, for "on", when location permissions are already granted.
            @Override
            public void onToggle(boolean on) {
                // Without a USER_CODE, a toast is shown and initPathline is still posted, so
                // subscribers re-read the unchanged PATH_LINE value.
                if(TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("USER_CODE","")))
                {
                    TXToastUtil.getInstatnce().showMessage(R.string.lanrenor_txt_129);
                    EventBus.getDefault().post(new TXNativeEvent("initPathline"));
                    return;
                }
                // Turning on needs both location permissions. When either is missing, the request
                // is made and the method returns before PATH_LINE is written. mREQUEST_CODE 5001
                // lets a denial turn the toggle back off through handleMessage 2222 or the
                // permissionfailed event.
                if (on) {
                    mREQUEST_CODE=5001;
                    String[] mPermission = { Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION };
                    if (lacksPermissions(getActivity(), mPermission)) {
                        ActivityCompat.requestPermissions(getActivity(), mPermission, 0);
                        return;
                    } else {
                        TXShareFileUtil.getInstance().putString("PATH_LINE","1" );
                    }
                } else {
                    TXShareFileUtil.getInstance().putString("PATH_LINE","0" );
                }
                // Posted only after PATH_LINE has been written, so subscribers see the new value
                // when they handle initPathline.
                EventBus.getDefault().post(new TXNativeEvent("initPathline"));
            }
        }); //设置开关监听

        // LIGHT_STATUS defaults to "1", so the wrist-raise toggle starts on when nothing has been
        // stored yet.
        String lightStatus=TXShareFileUtil.getInstance().getString("LIGHT_STATUS","1");
        if(lightStatus.equals("1")) ((ToggleButton)root.findViewById(R.id.sbtnActivateOnWristRaise)).toggleOn();//初始化按钮状态
        else  ((ToggleButton)root.findViewById(R.id.sbtnActivateOnWristRaise)).toggleOff();

        ((ToggleButton) root.findViewById(R.id.sbtnActivateOnWristRaise)).setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                // Applies the same three gates as the setting rows: a USER_CODE, a bound MAC
                // (checkBindDeviceMac shows its own dialog on failure), and a live connection.
                // Each gate returns before LIGHT_STATUS is written.
                if(TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("USER_CODE","")))
                {
                    TXToastUtil.getInstatnce().showMessage(R.string.lanrenor_txt_129);
                    return;
                }
                if(!checkBindDeviceMac())
                {
                    return ;
                }
                if(!isConnected){
                    TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_133));
                    return;
                }
                if (on) {
                    TXShareFileUtil.getInstance().putString("LIGHT_STATUS","1" );
                } else {
                    TXShareFileUtil.getInstance().putString("LIGHT_STATUS","0" );
                }
                // The new LIGHT_STATUS reaches the device as the last argument of cmd_A6, which
                // synUserInfo builds from the value just stored.
                synUserInfo();
            }
        }); //设置开关监听



        txtBluetoothConnect.setOnClickListener(this);
        txtBluetoothClose.setOnClickListener(this);


    }

    @Override
    public void initData() {

        if(!TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("USER_CODE",""))) {
            this.getVersion();
            getClock();
        }
    }

    /**
     * Picks the on or off icon for each of the four reminder switches from its stored boolean, and
     * places it as the top compound drawable. Each boolean defaults to false, so an unset switch
     * shows off. Each switch handler and onResume call it after state may have changed.
     */
    public void initSwitchStatus() {
        Drawable top;


        top = !TXShareFileUtil.getInstance().getBoolean("HEART_REMIND_STATUS", false) ? getResources().getDrawable(R.mipmap.icon_heart_off) : getResources().getDrawable(R.mipmap.icon_heart_on);
        txtSwitchHeart.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);

        top = !TXShareFileUtil.getInstance().getBoolean("MODE_REMIND_STATUS", false) ? getResources().getDrawable(R.mipmap.icon_allow_off) : getResources().getDrawable(R.mipmap.icon_allow_on);
        txtSwitchMode.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);

        top = !TXShareFileUtil.getInstance().getBoolean("CALL_REMIND_STATUS", false) ? getResources().getDrawable(R.mipmap.icon_phone_off) : getResources().getDrawable(R.mipmap.icon_phone_on);
        txtSwitchCall.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);

        top = !TXShareFileUtil.getInstance().getBoolean("MSG_REMIND_STATUS", false) ? getResources().getDrawable(R.mipmap.icon_message_off) : getResources().getDrawable(R.mipmap.icon_message_on);
        txtSwitchMessage.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
    }

    /**
     * Sends the reminder flags to the device through cmd_AA with four quoted arguments: a fixed
     * "1", the call flag, the message flag and a fixed "0". For example, with calls on and
     * messages off, the script is javascript:cmd_AA("1","1","0","0"). The string the script
     * returns is passed unchanged to BluetoothDeviceManager.write.
     */
    public void synRemindMessage() {
        String callItem = TXShareFileUtil.getInstance().getBoolean("CALL_REMIND_STATUS", false) ? "1" : "0";
        String msgItem = TXShareFileUtil.getInstance().getBoolean("MSG_REMIND_STATUS", false) ? "1" : "0";

        // The first argument is "1" whatever is stored. Only the second and third arguments follow
        // the user's switches.
        String qqItem = "1";

        String data1 = "\"" + qqItem + "\"" + ",";
        String data2 = "\"" + callItem + "\"" + ",";
        String data3 = "\"" + msgItem + "\"" + ",";
        String data4 = "\"" + 0 + "\"";
        String method_syn_info = "javascript:" + "cmd_AA(" + data1 + data2 + data3 + data4 + ")";
        System.out.println("-------------" + method_syn_info);

        // evaluateJavascript runs asynchronously, and the write happens inside its callback. The
        // device therefore receives the command after the script has produced its result, not when
        // this method returns.
        BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(method_syn_info.toString(), new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String aString) {
                System.out.println("cmd_AA js response-------------" + aString);
                BluetoothDeviceManager.getInstance().write(aString);
            }
        });
    }

    /**
     * Re-derives connection state each time the fragment is shown. It takes the device from
     * LanrenorApplication.mDevice and the connected flag from BluetoothDeviceManager.isConnected,
     * redraws the name and percentage text, and asks the server for the version if logged in.
     * initblueStatus(0) then redraws the Bluetooth row and the model-dependent rows, overwriting
     * isConnected with checkBLEStatus.
     */
    @Override
    public void onResume() {
        super.onResume();

        bluetoothLeDevice = LanrenorApplication.mDevice;
        // Cleared first so a stale name from an earlier device cannot be shown when the device is
        // now null or disconnected.
        device_name = "";
        if (bluetoothLeDevice == null){
            isConnected=false;
        }else {
            ViseLog.i("--------MAC showConnectedDevice 3-----" + LanrenorApplication.mDevice.getName());


            boolean isConnectionExists = BluetoothDeviceManager.getInstance().isConnected(bluetoothLeDevice);
            if (isConnectionExists){
                txtVersion.setVisibility(View.VISIBLE);
                isConnected=true;
                // getDeviceName must run before setDeviceName, which reads device_name. Any
                // exception, such as Integer.parseInt on a non-numeric elec_rate, is swallowed so
                // the version request and initblueStatus still run.
                try {
                    getDeviceName();
                    setDeviceName(LanrenorApplication.elec_rate);
                } catch (Exception e) {

                }
                if(!TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("USER_CODE","")))
                    getVersion();
            }
            else{
                txtVersion.setVisibility(View.GONE);
                isConnected=false;
            }
        }
        initblueStatus(0);

        initSwitchStatus();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1000:
                break;
            case 1001:
                break;
            case 2222:
                if(mREQUEST_CODE==5001)
                ((ToggleButton)  m_rootView.findViewById(R.id.sbtnPathline)).toggleOff();
                mREQUEST_CODE=0;
                break;
        }
        return false;
    }


    /**
     * Dispatches on the clicked view id. Many rows apply up to three gates before opening a
     * screen: a non-empty USER_CODE (otherwise LoginActivity or a toast), a bound MAC through
     * checkBindDeviceMac, and isConnected (otherwise a toast). The gate order differs between
     * rows, so which prompt a user meets first depends on the row.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.btnCheckError:
                startActivity(new Intent(getActivity(), CheckErrorActivity.class));
                break;
            // The name and percentage text opens the same screen as btnCheckError, with no gate.
            case R.id.txtEle:
                startActivity(new Intent(getActivity(), CheckErrorActivity.class));
                break;
            case R.id.lltSedentaryReminder:
                // The sedentary, clock and steps rows check login first, then binding, then the
                // connection. A user who is not logged in is sent to LoginActivity without seeing
                // the binding dialog.
                if(TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("USER_CODE","")))
                {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                if(!checkBindDeviceMac())
                {
                    return ;
                }
                if(!isConnected){
                    TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_133));
                    return;
                }
                startActivity(new Intent(getActivity(), SedentarySettingActivity.class));
                break;
            case R.id.lltClockAlarm:

                if(TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("USER_CODE","")))
                {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }

                if(!checkBindDeviceMac())
                {
                    return ;
                }
                if(!isConnected){
                    TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_133));
                    return;
                }
                startActivity(new Intent(getActivity(), ClockSettingActivity.class));
                break;
            case R.id.lltStepsTag:
                if(TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("USER_CODE","")))
                {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                if(!checkBindDeviceMac())
                {
                    return ;
                }
                if(!isConnected){
                    TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_133));
                    return;
                }
                startActivity(new Intent(getActivity(), StepsTagSettingActivity.class));
                break;
            // Calibration has no login gate, only the binding and connection checks.
            case R.id.lltCalibrateWatchhands:
                if(!checkBindDeviceMac())
                {
                    return ;
                }
                if(!isConnected){
                    TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_133));
                    return;
                }
                // A version string containing "211." opens the separate 211s calibration screen.
                // mHardware_Version is set by the 0xa1 reply and by refresh_watch_info, so before
                // either has arrived the generic screen is chosen.
                String currentVersion = LanrenorApplication.mHardware_Version;
                if(currentVersion.contains("211.")) startActivity(new Intent(getActivity(), Pointeralibration211sActivity.class));
                else
                   startActivity(new Intent(getActivity(), PointeralibrationActivity.class));
                break;
            case R.id.lltHeartsSetting:
                if(!checkBindDeviceMac())
                {
                    return ;
                }
                if(!isConnected){
                    TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_133));
                    return;
                }
                // Here the login check comes after the device checks, the reverse of the
                // sedentary, clock and steps rows.
                if(TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("USER_CODE","")))
                {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                startActivity(new Intent(getActivity(), HeartRemindActivity.class));
                break;
            case R.id.lltDisturbanceTime:
                if(TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("USER_CODE","")))
                {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                if(!checkBindDeviceMac())
                {
                    return ;
                }
                if(!isConnected){
                    TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_133));
                    return;
                }
                startActivity(new Intent(getActivity(), DisturbanceTimeActivity.class));
                break;
            case R.id.lltDefaultSetting:
                if(!checkBindDeviceMac())
                {
                    return ;
                }
                if(!isConnected){
                    TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_133));
                    return;
                }
                // cmd_D6 is sent through defalutsetting only after the user confirms. The listener
                // dismisses the dialog only on confirm.
                new com.lanrenor.sport.view.CommomDialog(getActivity(), R.style.dialog, getString(R.string.lanrenor_txt_250), new com.lanrenor.sport.view.CommomDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        if (confirm) {
                          defalutsetting();
                          dialog.dismiss();
                        }
                    }
                }).setTitle(getString(R.string.notes)).show();

                break;
            case R.id.lltSOSSetting:

                if(TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("USER_CODE","")))
                {
                    TXToastUtil.getInstatnce().showMessage(R.string.lanrenor_txt_129);
                    return;
                }
                if(!checkBindDeviceMac())
                {
                    return ;
                }
                if(!isConnected){
                    TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_133));
                    return;
                }
                if(TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("USER_CODE","")))
                {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                // SEND_SMS must be granted before SOSSettingsActivity opens. When it is missing,
                // only the request is made, and the user taps the row again after granting. The
                // denial handlers act only on 5001, so a denial here just clears mREQUEST_CODE.
                String[] mPermission = { Manifest.permission.SEND_SMS };
                mREQUEST_CODE=5003;
                if (MyDeviceFragment.lacksPermissions(getActivity(), mPermission))
                {
                    ActivityCompat.requestPermissions(getActivity(), mPermission, 0);
                }else
             startActivity(new Intent(getActivity(), SOSSettingsActivity.class));
                break;
            case R.id.lltWhitelistSetting:

                if(TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("USER_CODE","")))
                {
                    TXToastUtil.getInstatnce().showMessage(R.string.lanrenor_txt_129);
                    return;
                }

                if(!checkBindDeviceMac())
                {
                    return ;
                }
                if(!isConnected){
                    TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_133));
                    return;
                }
                if(TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("USER_CODE","")))
                {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                startActivity(new Intent(getActivity(), BlankSettingsActivity.class));

                break;
            case R.id.lltRemoteControlPhotography:

                if(TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("USER_CODE","")))
                {
                    TXToastUtil.getInstatnce().showMessage(R.string.lanrenor_txt_129);
                    return;
                }

                if(!checkBindDeviceMac())
                {
                    return ;
                }
                if(!isConnected){
                    TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_133));
                    return;
                }
                if(TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("USER_CODE","")))
                {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }

                // On confirm, cmd_B3(1) is sent through openPhotoMode and message 1000 is posted
                // to mHandler, which handleMessage accepts without action.
                new com.lanrenor.sport.view.CommomDialog(getActivity(), R.style.dialog, getString(R.string.lanrenor_txt_306), new com.lanrenor.sport.view.CommomDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        if (confirm) {
                            openPhotoMode();
                        mHandler.sendEmptyMessage(1000);
                            dialog.dismiss();
                        }
                    }
                }).setTitle(getString(R.string.notes)).show();

                break;

            // Opens the system notification-listener settings by its action string. Login is the
            // only gate; binding and connection are not checked.
            case R.id.lltNotificationAccess:
                if(TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("USER_CODE","")))
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                else{
                    Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

                break;
            case R.id.lltAccessibility:
                if(TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("USER_CODE","")))
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                else{
                    // Opens the system accessibility settings, which the user needs to enable this
                    // app's service that isAccessibilitySettingsOn looks for.
                    Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                break;
            case R.id.txtBluetoothConnect:
                // The dialog text depends on whether a MAC is bound. On confirm with a bound MAC,
                // the BLUETOOTH_DEVICE and BINDADDRESS keys and bindMacAddress are cleared, a line
                // is appended to cmdMac.txt, and clearBluetoothGatt is called before
                // BluetoothWelcomeActivity opens. With no MAC bound, confirm just opens that
                // screen.
                String alertInfo = getString(R.string.lanrenor_txt_303);
                if (LanrenorApplication.bindMacAddress.length()<=0)
                     alertInfo = getString(R.string.lanrenor_txt_301);
                new com.lanrenor.sport.view.CommomDialog(getActivity(), R.style.dialog, alertInfo, new com.lanrenor.sport.view.CommomDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        if (confirm) {
                            if (LanrenorApplication.bindMacAddress.length()>0){
                                TXShareFileUtil.getInstance().putString("BLUETOOTH_DEVICE", "");
                                TXShareFileUtil.getInstance().putString("BINDADDRESS", "");
                                LanrenorApplication.bindMacAddress="";
                                TXFileUtils.writeFileSdcard(Constants.LOG_DIR + "cmdMac.txt", TXDateUtil.getSMillon2(new Date()) + "----->（MyDeviceFragment） 清空MAC地址--");
                                LanrenorApplication.getInstance().clearBluetoothGatt();
                            }

                            startActivity(new Intent(getActivity(), BluetoothWelcomeActivity.class));
                            dialog.dismiss();
                        }
                    }
                }).setTitle(getString(R.string.notes)).show();

                break;
            case R.id.txtBluetoothClose:

                // A confirmed unbind takes one of two paths. A logged-in user sends cmd_A3 with
                // BIND_CODE through unbind(). Otherwise the link is torn down locally: the flags
                // are set, the stored address keys are cleared, the device is disconnected, and
                // the system pairing is removed.
                new com.lanrenor.sport.view.CommomDialog(getActivity(), R.style.dialog, getString(R.string.lanrenor_txt_234), new com.lanrenor.sport.view.CommomDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        if (confirm) {
                            if(!TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("USER_CODE",""))) {
                                unbind();
                            }
                            else
                            {
                                LanrenorApplication.isVeritySuccess = false;
                                LanrenorApplication.isUserBrekenConnect = true;
                                LanrenorApplication.mSysUploadSetting=true;
                                // deviceMac starts empty and takes the connected device's address.
                                // It falls back to bindMacAddress when no device object is known,
                                // and cleanBondBleDev runs only for a non-empty address.
                                String deviceMac="";
                                try {
                                    ViseLog.i("准备解除配对，-------------------》" + deviceMac);
                                    TXShareFileUtil.getInstance().putString("BLUETOOTH_DEVICE", "");
                                    TXShareFileUtil.getInstance().putString("BINDADDRESS", "");
                                    if(bluetoothLeDevice!=null){
                                        BluetoothDeviceManager.getInstance().disconnect(bluetoothLeDevice);
                                        deviceMac=bluetoothLeDevice.getAddress();
                                    }
                                    if (TextUtils.isEmpty(deviceMac)) deviceMac=LanrenorApplication.bindMacAddress;
                                    if(deviceMac.length()>0)cleanBondBleDev(deviceMac);
                                }catch (Exception e){

                                }finally {
                                    // bindMacAddress is cleared in finally, so it is emptied even
                                    // if disconnect or bond removal throws.
                                    LanrenorApplication.bindMacAddress="";
                                }

                            }
                            // Both paths then reset the update keys, with UPDATE_PROGRESS set to
                            // "100". They also clear updateMacAddress and isUpdateStart and set
                            // isUserBrekenConnect before dismissing.
                            TXShareFileUtil.getInstance().putString("UPDATE_BINDADDRESS", "");
                            TXShareFileUtil.getInstance().putString("UPDATE_UPDATEADDRESS", "");
                            TXShareFileUtil.getInstance().putString("UPDATE_PROGRESS", "100");
                            LanrenorApplication.updateMacAddress="";
                            LanrenorApplication.isUpdateStart=false;
                            LanrenorApplication.isUserBrekenConnect=true;
                                dialog.dismiss();
                        }
                    }
                }).setTitle(getString(R.string.notes)).show();
                break;
            case R.id.txtSwitchHeart:
                if(TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("USER_CODE","")))
                {
                    TXToastUtil.getInstatnce().showMessage(R.string.lanrenor_txt_129);
                    return;
                }
                if(!checkBindDeviceMac())
                {
                    return ;
                }
                if(!isConnected){
                    TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_133));
                    return;
                }
                // Flips the stored boolean. Because the default is false, the first tap on a fresh
                // install turns it on, and initSwitchStatus redraws the icon from the new value.
                if (!TXShareFileUtil.getInstance().getBoolean("HEART_REMIND_STATUS", false)) {
                    TXShareFileUtil.getInstance().putBoolean("HEART_REMIND_STATUS", true);
                }
                else
                    TXShareFileUtil.getInstance().putBoolean("HEART_REMIND_STATUS", false);
                initSwitchStatus();
                break;
            case R.id.txtSwitchMode:
                if(TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("USER_CODE","")))
                {
                    TXToastUtil.getInstatnce().showMessage(R.string.lanrenor_txt_129);
                    return;
                }
                if(!checkBindDeviceMac())
                {
                    return ;
                }
                if(!isConnected){
                    TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_133));
                    return;
                }
                if (!TXShareFileUtil.getInstance().getBoolean("MODE_REMIND_STATUS", false))
                    TXShareFileUtil.getInstance().putBoolean("MODE_REMIND_STATUS", true);
                else
                    TXShareFileUtil.getInstance().putBoolean("MODE_REMIND_STATUS", false);
                initSwitchStatus();
                break;
            case R.id.txtSwitchCall:
            if(!checkBindDeviceMac())
            {
                return ;
            }
            if(!isConnected){
                TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_133));
                return;
            }
                // Turning calls on needs phone permissions; ANSWER_PHONE_CALLS is only requested
                // from API 26, the level where it exists. If any permission is missing, the
                // request is made and the flag stays off; otherwise checkNotification runs and the
                // flag is set. In every non-returning case, the icons are redrawn and cmd_AA is
                // resent with the current flags.
                if (!TXShareFileUtil.getInstance().getBoolean("CALL_REMIND_STATUS", false)) {

                    String[] permission = { android.Manifest.permission.CALL_PHONE,android.Manifest.permission.ANSWER_PHONE_CALLS,android.Manifest.permission.READ_PHONE_STATE };
                    if(Build.VERSION.SDK_INT < 26) permission= new String[]{android.Manifest.permission.CALL_PHONE, android.Manifest.permission.READ_PHONE_STATE};
                    mREQUEST_CODE=5002;
                    if (lacksPermissions(getActivity(), permission)) {
                        ActivityCompat.requestPermissions(getActivity(), permission, 0);
                    } else {
                        checkNotification(getString(R.string.lanrenor_txt_274));
                        TXShareFileUtil.getInstance().putBoolean("CALL_REMIND_STATUS", true);
                    }
                }
                else
                    TXShareFileUtil.getInstance().putBoolean("CALL_REMIND_STATUS", false);
                initSwitchStatus();
                synRemindMessage();
                break;
            case R.id.txtSwitchMessage:
                if(!checkBindDeviceMac())
                {
                    return ;
                }
                if(!isConnected){
                    TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_133));
                    return;
                }
                // Unlike the call switch, the message flag is stored before checkNotification
                // runs, and no runtime permission is requested.
                if (!TXShareFileUtil.getInstance().getBoolean("MSG_REMIND_STATUS", false)) {
                    TXShareFileUtil.getInstance().putBoolean("MSG_REMIND_STATUS", true);
                    checkNotification(getString(R.string.lanrenor_txt_274));
                }
                else
                    TXShareFileUtil.getInstance().putBoolean("MSG_REMIND_STATUS", false);
                initSwitchStatus();
                synRemindMessage();
                break;
        }
    }

    /**
     * Returns true when LanrenorApplication.bindMacAddress is non-empty. Otherwise it shows a
     * dialog whose confirm opens BluetoothWelcomeActivity, and returns false; callers simply
     * return on false, so the dialog is the only feedback.
     */
    private boolean checkBindDeviceMac(){
        String txt= getString(R.string.lanrenor_txt_303);
        if (LanrenorApplication.bindMacAddress.length()<=0){
            txt = getString(R.string.lanrenor_txt_301);
            new com.lanrenor.sport.view.CommomDialog(getActivity(), R.style.dialog, txt, new com.lanrenor.sport.view.CommomDialog.OnCloseListener() {
                @Override
                public void onClick(Dialog dialog, boolean confirm) {
                    if (confirm) {
                        startActivity(new Intent(getActivity(), BluetoothWelcomeActivity.class));
                        dialog.dismiss();
                    }
                }
            }).setTitle(getString(R.string.notes)).show();
            return false;

        }
        return true;
    }
    /**
     * Walks the adapter's bonded devices and passes each one whose address equals addrMac
     * (case-sensitive String.equals) to ClsUtils.removeBond. A failure on one device is printed
     * and the loop continues. It needs mBluetoothAdapter from initView.
     */
    private void cleanBondBleDev(String addrMac){
        BluetoothAdapter mAdapter = mBluetoothAdapter;
        Set<BluetoothDevice> pairedDevices = mAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                // Devices reporting a null address are skipped before equals, which would
                // otherwise throw.
                if (device.getAddress()==null)  continue;

                if(device.getAddress().equals(addrMac))
                {
                    try {
                        ViseLog.i("解除配对，-------------------》" + addrMac);
                        ClsUtils.removeBond(device.getClass(), device);
                    } catch (Exception e) {
                      e.printStackTrace();
                    }

                }
            }
        }
    }

    /**
     * Handles events by their eventType string after the base class has seen them. Device packets
     * 0xC1, 0xa1 and 0xAA carry hexDataStr, which is passed to the WebView's paras_cmd, and the
     * returned JSON text is unwrapped and parsed with Gson. goConnect, goScan and the EVENT_ types
     * update isConnected and the Bluetooth row. 0xb3, refresh_watch_info and permissionfailed each
     * make one targeted update.
     */
    @Override
    public void onRecvNativeMessage(TXNativeEvent event) {
        super.onRecvNativeMessage(event);
        if(event.eventType.equals("0xC1")){
            EventByte eb=(EventByte)event;
            // hexDataStr is placed between single quotes as the only argument of paras_cmd.
            String data = "javascript:" + "paras_cmd('" +  eb.hexDataStr + "')";
            BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(data.toString(), new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String aString) {
                    if (aString==null) return;
                    // The callback's string is trimmed by two characters at each end, and every
                    // backslash is removed before Gson parses it. The parse therefore depends on
                    // the exact wrapping that evaluateJavascript gives paras_cmd's result.
                    String rs = aString.substring(2,aString.length()-2).replace("\\","");;
                    System.out.println("0xC1 -------------" + rs);
                    Gson gson = new Gson();
                    WatchDisplayInfo watchInfo = gson.fromJson(rs, WatchDisplayInfo.class);
                    // A parsed result updates txtEle and caches elec_rate in LanrenorApplication,
                    // so initblueStatus and onResume can redraw it later. The progress bar is
                    // hidden even when Gson yields null.
                    if (watchInfo != null) {
                        getDeviceName();
                        setDeviceName(watchInfo.elec_rate);
                        LanrenorApplication.elec_rate=watchInfo.elec_rate;
                    }
                    bleProgress.setVisibility(View.GONE);
                }
            });
        }else if(event.eventType.equals("goConnect")){
            // goConnect and goScan mark the link down and show the progress bar while a connection
            // is attempted. goScan also resets the icon to bluetooth_unbind.
            isConnected=false;
            initblueStatus(0);
            bleProgress.setVisibility(View.VISIBLE);
            txtBluetoothConnect.setTextColor(Color.GRAY);
        } else if(event.eventType.equals("goScan")){
            isConnected=false;
            initblueStatus(0);
            bleProgress.setVisibility(View.VISIBLE);
            txtBluetoothConnect.setTextColor(Color.GRAY);
            txtBluetoothConnect.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.bluetooth_unbind), null, null, null);
        } else if(event.eventType.equals("EVENT_CONNECTTING")){
            // Connecting and pairing change only the status text, through initblueStatus's status
            // argument. That argument takes effect only while no MAC is bound or checkBLEStatus
            // reports no link.
            initblueStatus(1);
        } else if(event.eventType.equals("EVENT_PAIRING")){
            initblueStatus(2);
        } else if(event.eventType.equals("EVENT_CONNECTED")){
            // The view updates after initblueStatus(0) override what it drew, so the row shows the
            // connected look and the close button even if checkBLEStatus reported otherwise.
            isConnected=true;
            initblueStatus(0);
            txtBluetoothConnect.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            txtBluetoothConnect.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.bluetooth_bind), null, null, null);
            txtBluetoothClose.setVisibility(View.VISIBLE);
            bleProgress.setVisibility(View.GONE);
        }else if(event.eventType.equals("EVENT_DISCONNECTED")){
            isConnected=false;
            initblueStatus(0);
            // Disconnect restores the unbound icon in colorAccent and hides the close button. This
            // matches the idle look that initblueStatus(0) draws for a down link.
            txtBluetoothConnect.setTextColor(getResources().getColor(R.color.colorAccent));
            txtBluetoothConnect.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.bluetooth_unbind), null, null, null);
            txtBluetoothClose.setVisibility(View.GONE);
            bleProgress.setVisibility(View.GONE);
        }
        else if(event.eventType.equals("refresh_watch_info")){
            // The version comes from WATCH_VERSION, which the 0xa1 handler writes.
            // mHardware_Version is refreshed from it, so initblueStatus and the calibration row
            // use the same value.
            txtVersion.setText(getString(R.string.lanrenor_txt_75)+"\n"+ TXShareFileUtil.getInstance().getString("WATCH_VERSION",""));
            txtVersion.setVisibility(View.VISIBLE);
                LanrenorApplication.mHardware_Version= TXShareFileUtil.getInstance().getString("WATCH_VERSION","");
        }
       else if(event.eventType.equals("0xa1")){
            // The decoded reply fills the version text, mHardware_Version and WATCH_VERSION.
            // initblueStatus(0) then reapplies the model-dependent rows with the new version.
            String data = "javascript:" + "paras_cmd('" + ((EventByte)event).hexDataStr + "')";
            BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(data.toString(), new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String aString) {
                    if (aString==null) return;
                    String rs = aString.substring(2,aString.length()-2).replace("\\","");;
                    Gson gson = new Gson();
                    CmdResultBean cmdResult = gson.fromJson(rs, CmdResultBean.class);
                    if (cmdResult == null) return;
                    txtVersion.setText(getString(R.string.lanrenor_txt_75)+"\n"+cmdResult.hard_version);
                    txtVersion.setVisibility(View.VISIBLE);
                    LanrenorApplication.mHardware_Version=cmdResult.hard_version;
                    TXShareFileUtil.getInstance().putString("WATCH_VERSION",LanrenorApplication.mHardware_Version);
                    initblueStatus(0);

                }
            });
        }
        else if(event.eventType.equals("0xAA")){
            // The reply is parsed into a BaseBean whose fields are not read here; the visible
            // effect is hiding the progress bar.
            EventByte eb=(EventByte)event;
            String data = "javascript:" + "paras_cmd('" +  eb.hexDataStr + "')";
            BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(data.toString(), new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String aString) {
                    if (aString==null) return;
                    String rs = aString.substring(2,aString.length()-2).replace("\\","");;
                    System.out.println("javascript:paras_cmd 0xAA-------------" + rs);
                    Gson gson = new Gson();
                    BaseBean baseBean = gson.fromJson(rs, BaseBean.class);
                    
                    bleProgress.setVisibility(View.GONE);
                }
            });
        } else if(event.eventType.equals("0xC1")){
            isConnected=true;
            initblueStatus(0);
        }
        else if(event.eventType.equals("0xb3"))
        {
            // A payload containing "b301" shows the lanrenor_txt_306_1 toast. Other 0xb3 payloads
            // change nothing.
            String hexdata = ((EventByte)event).hexDataStr;
            if(hexdata.contains("b301")){
                TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_306_1));
            }

        }
        else if(event.eventType.equals("permissionfailed"))
        {
            // Only a pending 5001 request, from the pathline toggle, is rolled back. Any other
            // pending code is simply cleared to 0.
            switch (mREQUEST_CODE)
            {
                case 5001:
                ((ToggleButton)  m_rootView.findViewById(R.id.sbtnPathline)).toggleOff();
                    break;
            }
            mREQUEST_CODE=0;
        }
    }

    //刷新蓝牙连接状态及按机型显示的设置项
    private void initblueStatus(int status){

        // status 1 and 2 select the connecting and pairing texts, and 0 selects the idle look;
        // status matters only in the unbound-or-disconnected branch. isConnected is replaced by
        // checkBLEStatus first, so a value a caller assigned just before is not kept.
        try {
            isConnected = LanrenorApplication.getInstance().checkBLEStatus();
            // With the adapter off, the row shows the enable icon and hides the version, close
            // button and progress bar, whatever the binding state.
            if (!mBluetoothAdapter.isEnabled()) {
                txtBluetoothConnect.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.bluetooth_enable), null, null, null);
                txtBluetoothConnect.setTextColor(Color.GRAY);
                txtBluetoothConnect.setText(getString(R.string.lanrenor_txt_118));
                bleProgress.setVisibility(View.GONE);
                txtVersion.setVisibility(View.GONE);

                txtEle.setText(getString(R.string.app_name));

                txtBluetoothClose.setVisibility(View.GONE);
            } else {
                // The disconnected look applies when no MAC is bound or the link is down, even if
                // a device object still exists.
                if (LanrenorApplication.bindMacAddress.length()<=0 || !isConnected){

                    if(status==1){
                        txtBluetoothConnect.setText(getString(R.string.lanrenor_txt_114));
                    }
                    else if (status==2) {
                        txtBluetoothConnect.setText(getString(R.string.lanrenor_txt_114_1));
                    }else{
                        txtBluetoothConnect.setText(getString(R.string.lanrenor_txt_209));
                        txtBluetoothConnect.setTextColor(getResources().getColor(R.color.colorAccent));
                        txtBluetoothConnect.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.bluetooth_unbind), null, null, null);
                        txtVersion.setVisibility(View.GONE);
                        txtBluetoothClose.setVisibility(View.GONE);
                        device_name="";
                        txtEle.setText(getString(R.string.app_name));
                    }
                } else {
                    txtBluetoothConnect.setText(getString(R.string.lanrenor_txt_210));
                    txtBluetoothConnect.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    txtBluetoothConnect.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.bluetooth_bind), null, null, null);

                   txtVersion.setVisibility(View.VISIBLE);

                   // getDeviceName refreshes device_name before the text below reads it.
                   getDeviceName();

                    // Versions containing 206. or 211. show the percentage only when elec_rate is
                    // 1 to 24, using lanrenor_txt_135_1. For example, 20 shows the name, the text
                    // and "20 % ", while 80 shows only the name. Other models show it for any
                    // value above 0, using lanrenor_txt_135. A non-numeric elec_rate throws in
                    // parseInt, and the catch skips the close-button step.
                    if(LanrenorApplication.mHardware_Version.contains("206.")||LanrenorApplication.mHardware_Version.contains("211.")) {
                        if (Integer.parseInt(LanrenorApplication.elec_rate) > 0&&Integer.parseInt(LanrenorApplication.elec_rate) < 25)
                            txtEle.setText((device_name.length() <= 0 ? getString(R.string.app_name) : device_name) + " " + getString(R.string.lanrenor_txt_135_1) + " " + LanrenorApplication.elec_rate + " % ");
                        else
                            txtEle.setText(device_name.length() <= 0 ? getString(R.string.app_name) : device_name);
                    }
                    else {
                        if (Integer.parseInt(LanrenorApplication.elec_rate) <= 0)
                            txtEle.setText(device_name.length() <= 0 ? getString(R.string.app_name) : device_name);
                        else
                            txtEle.setText((device_name.length() <= 0 ? getString(R.string.app_name) : device_name) + " " + getString(R.string.lanrenor_txt_135) + " " + LanrenorApplication.elec_rate + " % ");
                    }
                    txtBluetoothClose.setVisibility(View.VISIBLE);
                }
            }

        }catch (Exception e){

        }

        // Row visibility is set outside the try, so it applies even when the status update above
        // throws. A version containing 211. shows remote photography and hides SOS and sedentary;
        // 206. shows SOS and sedentary; 205. shows heart, SOS, disturbance and default; any other
        // shows heart, wrist-raise and disturbance. Whitelist is hidden in every branch.
        if(LanrenorApplication.mHardware_Version.contains("206.")||LanrenorApplication.mHardware_Version.contains("211.")) {
            lltHeartsSetting.setVisibility(View.GONE);
            lltActivateOnWristRaise.setVisibility(View.GONE);
            lltDisturbanceTime.setVisibility(View.VISIBLE);
            lltDefaultSetting.setVisibility(View.VISIBLE);
            lltWhitelistSetting.setVisibility(View.GONE);
            if(LanrenorApplication.mHardware_Version.contains("211.")) {
                lltRemoteControlPhotography.setVisibility(View.VISIBLE);
                lltSOSSetting.setVisibility(View.GONE);
                m_rootView.findViewById(R.id.lltSedentaryReminder).setVisibility(View.GONE);
            }
            else{
                lltRemoteControlPhotography.setVisibility(View.GONE);
                lltSOSSetting.setVisibility(View.VISIBLE);
                m_rootView.findViewById(R.id.lltSedentaryReminder).setVisibility(View.VISIBLE);
            }
        }
        else{
            // The sedentary row is only touched in the 206./211. branch, so for 205. and other
            // versions it keeps whatever visibility it last had.
            if(LanrenorApplication.mHardware_Version.contains("205.")) {
                lltHeartsSetting.setVisibility(View.VISIBLE);
                lltActivateOnWristRaise.setVisibility(View.GONE);
                lltDisturbanceTime.setVisibility(View.VISIBLE);
                lltDefaultSetting.setVisibility(View.VISIBLE);
                lltSOSSetting.setVisibility(View.VISIBLE);
                lltWhitelistSetting.setVisibility(View.GONE);
                lltRemoteControlPhotography.setVisibility(View.GONE);
            }
            else {
                lltHeartsSetting.setVisibility(View.VISIBLE);
                lltActivateOnWristRaise.setVisibility(View.VISIBLE);
                lltDisturbanceTime.setVisibility(View.VISIBLE);
                lltDefaultSetting.setVisibility(View.GONE);
                lltSOSSetting.setVisibility(View.GONE);
                lltWhitelistSetting.setVisibility(View.GONE);
                lltRemoteControlPhotography.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends cmd_A3 with the stored BIND_CODE in double quotes; for example, a code abc gives
     * cmd_A3("abc"). A non-null script result is logged to cmd.txt under LOG_DIR and then written
     * to the device. Only the logged-in branch of txtBluetoothClose calls it, and that branch
     * skips the local pairing cleanup.
     */
    private void unbind() {
        String method_syn_info = "javascript:" + "cmd_A3(" + "\"" + TXShareFileUtil.getInstance().getString("BIND_CODE","") + "\"" + ")";
        BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(method_syn_info.toString(), new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String aString) {
                if (aString==null) return;
                ViseLog.i("cmd_A3 js response-------------" + aString);
                TXFileUtils.writeFileSdcard(Constants.LOG_DIR + "cmd.txt", TXDateUtil.getSMillon2(new Date()) + "----->发送解除绑定--" + aString);
                BluetoothDeviceManager.getInstance().write(aString);
            }
        });
    }


    /**
     * Sends cmd_B3 with the argument 1. A null script result is dropped before logging and
     * writing.
     */
    private void openPhotoMode(){

        String method_syn_info = "javascript:" + "cmd_B3(" + 1 + ")";
        BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(method_syn_info.toString(), new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String aString) {
                if (aString==null) return;
                ViseLog.i("cmd_B3 js response-------------" + aString);
                TXFileUtils.writeFileSdcard(Constants.LOG_DIR + "cmd.txt", TXDateUtil.getSMillon2(new Date()) + "----->打开遥控拍照模式--" + aString);
                BluetoothDeviceManager.getInstance().write(aString);
            }
        });
    }

    /**
     * Sends cmd_D6 with no arguments. The script result is logged to cmd.txt before it is written
     * to the device, and a null result stops both steps.
     */
    private void defalutsetting(){

        String method_syn_info = "javascript:" + "cmd_D6(" +  ")";
        BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(method_syn_info.toString(), new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String aString) {
                if (aString==null) return;
                ViseLog.i("cmd_D6 js response-------------" + aString);
                TXFileUtils.writeFileSdcard(Constants.LOG_DIR + "cmd.txt", TXDateUtil.getSMillon2(new Date()) + "----->发送恢复出厂设置--" + aString);
                BluetoothDeviceManager.getInstance().write(aString);


            }
        });
    }

    /**
     * Builds a GET for URL_GET_VERSION with devtype 2 through GeneralRequestFactory. The response
     * returns to onResponseSuccess tagged URL_GET_VERSION.
     */
    private void getVersion() {
        GeneralRequestFactory factory = new GeneralRequestFactory();
        factory.setDevtype(2);
        String url = factory.getUrlWithQueryString(Constants.URL_GET_VERSION);
        LanrenorManager.getInstance().makeGetRequest(url, factory.create(), "URL_GET_VERSION");
    }
    /**
     * Requests the alarm list with optype 4 and the stored USER_CODE. The response is tagged
     * getClock, which onResponseSuccess matches.
     */
    private void getClock() {
        GeneralRequestFactory factory = new GeneralRequestFactory();
        factory.setOptype(4);
        factory.setUserCode(TXShareFileUtil.getInstance().getString("USER_CODE", ""));
        String url = factory.getUrlWithQueryString(Constants.URL_ALAM_LIST);
        LanrenorManager.getInstance().makeGetRequest(url, factory.create(), "getClock");
    }

    /**
     * Builds cmd_A6 from the stored USER_INFO JSON and local settings. The argument order is: sex
     * ("01" for the stored value 男, "02" for anything else), age, tall, weight, a derived value, a
     * fixed "3", BUSHU_TAG (default "10000"), a language flag and LIGHT_STATUS. Nothing is sent
     * when Gson returns null for USER_INFO.
     */
    private void synUserInfo() {
        Gson gson = new Gson();
        String UserInfoJson = TXShareFileUtil.getInstance().getString("USER_INFO", "");
        UserInfoBean userInfo = gson.fromJson(UserInfoJson, UserInfoBean.class);
        Locale appLocale = getResources().getConfiguration().locale;
        // isZh is 1 when the locale's language code ends with "zh", as in zh for Chinese locales,
        // and 0 otherwise.
        int isZh = appLocale.getLanguage().endsWith("zh") ? 1: 0;
        if (userInfo != null) {
            String data2 = userInfo.data.sex.equals("男") ? "\"01\"" + "," : "\"02\"" + ",";
            String data3 = "\"" + userInfo.data.age + "\"" + ",";
            String data4 = "\"" + userInfo.data.tall + "\"" + ",";
            String data5 = "\"" + userInfo.data.weight + "\"" + ",";
            // Derived as tall * 0.15 + 35, then truncated by the int cast. For tall 170: 25.5 + 35
            // = 60.5, which becomes 60. tall must parse as an integer, or parseInt throws.
            String data6 = "\"" + ((int) ((Integer.parseInt(userInfo.data.tall) * 0.15) + 35)) + "\"" + ",";
            String data7 = "\"" + TXShareFileUtil.getInstance().getString("BUSHU_TAG", "10000") + "\"" + ",";
            String data8 = "\"" + isZh + "\"" + ",";
            String data9 = "\"" + TXShareFileUtil.getInstance().getString("LIGHT_STATUS", "1") + "\"";
            String method_syn_info = "javascript:" + "cmd_A6(" + data2 + data3 + data4 + data5 + data6 + "\"3\"" + "," + data7 + data8 + data9 + ")";
            System.out.println("method_syn_info-------------" + method_syn_info);
            BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(method_syn_info.toString(), new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String aString) {
                    if (aString==null) return;
                    System.out.println("cmd_A6 js response-------------" + aString);
                    BluetoothDeviceManager.getInstance().write(aString);
                }
            });
        }
    }

    /**
     * First sends the user to notification-listener settings if this package is not an enabled
     * listener. Then, if app notifications are disabled, it shows a non-cancelable dialog whose OK
     * opens the app's notification settings. Both steps can happen in one call, stacking the
     * settings screen and the dialog.
     */
    private void checkNotification(String txt) {

        if (!notificationListenerEnable()) {
            gotoNotificationAccessSetting(getActivity().getApplicationContext());
        }
        if (NotificationManagerCompat.from(getActivity()).areNotificationsEnabled()) {
            return;
        }
        new AlertDialog.Builder(getActivity()).setCancelable(false).setMessage(txt)
                .setPositiveButton(R.string.ok, (di, i) -> {
                    // API 21 to 25 use APP_NOTIFICATION_SETTINGS with the app_package and app_uid
                    // extras, and API 19 uses the app details page. Every other level, including
                    // 26 and above, opens the app details page with NEW_TASK.
                    if (Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT < 26) {
                        Intent localIntent = new Intent();
                        localIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                        localIntent.putExtra("app_package", getActivity().getPackageName());
                        localIntent.putExtra("app_uid", getActivity().getApplicationInfo().uid);
                        startActivity(localIntent);
                    } else if (Build.VERSION.SDK_INT == 19) {
                        Intent localIntent = new Intent();
                        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        localIntent.addCategory("android.intent.category.DEFAULT");
                        localIntent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                        startActivity(localIntent);
                    } else {
                        Intent localIntent = new Intent();
                        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        localIntent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                        startActivity(localIntent);
                    }
                })
                .setNegativeButton(R.string.cancel, (di, i) -> di.dismiss()).show();
    }
    /**
     * 判断是否缺少权限
     */
    public static boolean lacksPermissions(Context context,String[] permissions) {
        // Returns true at the first missing permission, so later entries are not checked. An empty
        // array yields false.
        for (String permission : permissions) {
            if (lacksPermission(context,permission)) {
                return true;
            }
        }
        return false;
    }
    /**
     * 判断是否缺少权限
     */
    private static boolean lacksPermission(Context context,String permission) {
        // -1 is PackageManager.PERMISSION_DENIED, so any other result counts as granted.
        return ContextCompat.checkSelfPermission(context, permission) == -1;
    }

    /**
     * Reads the enabled_notification_listeners secure setting and reports whether its text
     * contains this package name as a substring. A null or empty setting gives false.
     */
    private boolean notificationListenerEnable() {
        Log.i(TAG, "notificationListenerEnable in");
        String pkgName = getActivity().getPackageName();
        final String flat = Settings.Secure.getString(getActivity().getContentResolver(),
                "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            return flat.contains(pkgName);
        }
        return false;
    }


    /**
     * Tries the ACTION_NOTIFICATION_LISTENER_SETTINGS action first. If no activity handles it, it
     * targets the Settings app's NotificationAccessSettingsActivity directly, with the
     * show_fragment extra. Returns whether either launch succeeded. NEW_TASK is needed because
     * checkNotification passes the application context, not an activity.
     */
    private boolean gotoNotificationAccessSetting(Context context) {
        try {
            Log.i(TAG, "gotoNotificationAccessSetting in");
            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

            return true;
        } catch (ActivityNotFoundException e) {
            try {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.Settings$NotificationAccessSettingsActivity");
                intent.setComponent(cn);
                intent.putExtra(":settings:show_fragment", "NotificationAccessSettings");
                context.startActivity(intent);
                return true;
            } catch (Exception e1) {
                e1.printStackTrace();
                return false;
            }
        }
    }

    private boolean isAccessibilitySettingsOn(Context mContext) {
        // Stays 0 when the ACCESSIBILITY_ENABLED setting is missing, which makes the method return
        // false.
        int accessibilityEnabled = 0;
        // The entry looked for is package name, slash, and NeNotificationService's canonical class
        // name. This is compared ignoring case with each colon-separated item of
        // ENABLED_ACCESSIBILITY_SERVICES.
        final String service = mContext.getPackageName() + "/" + NeNotificationService.class.getCanonicalName();
        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    mContext.getApplicationContext().getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
            Log.v(TAG, "accessibilityEnabled = " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, "Error finding setting, default accessibility to not found: "
                    + e.getMessage());
        }
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        // The service list is only scanned when accessibility is switched on globally. A null
        // list, or no matching item, gives false.
        if (accessibilityEnabled == 1) {
            Log.v(TAG, "***ACCESSIBILITY IS ENABLED*** -----------------");
            String settingValue = Settings.Secure.getString(
                    mContext.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();

                    Log.v(TAG, "-------------- > accessibilityService :: " + accessibilityService + " " + service);
                    if (accessibilityService.equalsIgnoreCase(service)) {
                        Log.v(TAG, "We've found the correct setting - accessibility is switched on!");
                        return true;
                    }
                }
            }
        } else {
            Log.v(TAG, "***ACCESSIBILITY IS DISABLED***");
        }

        return false;
    }

    /**
     * Resets device_name, then takes the name of LanrenorApplication.mDevice only while
     * BluetoothDeviceManager reports that device connected. A null name becomes "" so callers can
     * test length() safely. This also refreshes the bluetoothLeDevice field as a side effect.
     */
    private void getDeviceName(){
        device_name = "";
        try {
            bluetoothLeDevice = LanrenorApplication.mDevice;
            if (bluetoothLeDevice!=null && BluetoothDeviceManager.getInstance().isConnected(bluetoothLeDevice))
                device_name=bluetoothLeDevice.getName();

            if (device_name ==null) device_name="";
        }catch (Exception e){

        }
    }

    /**
     * Applies the same percentage rule as initblueStatus to an explicit value. For example, "0" on
     * a 205. device shows just the name, and "50" on a 211. device also shows just the name. On
     * any other model, "50" shows the name plus lanrenor_txt_135 and "50 % ". device_name must be
     * set by getDeviceName first.
     */
    private void setDeviceName(String value){
        if(LanrenorApplication.mHardware_Version.contains("206.")||LanrenorApplication.mHardware_Version.contains("211.")) {
            if (Integer.parseInt(value) > 0 && Integer.parseInt(value) < 25)
                txtEle.setText((device_name.length() <= 0 ? getString(R.string.app_name) : device_name) + " " + getString(R.string.lanrenor_txt_135_1) + " " + value + " % ");
            else
                txtEle.setText(device_name.length() <= 0 ? getString(R.string.app_name) : device_name);
        }
        else {
            if (Integer.parseInt(value) <= 0)
                txtEle.setText(device_name.length() <= 0 ? getString(R.string.app_name) : device_name);
            else
                txtEle.setText((device_name.length() <= 0 ? getString(R.string.app_name) : device_name) + " " + getString(R.string.lanrenor_txt_135) + " " + value + " % ");
        }
    }
}
