/*
 * Edits two lists in a swipe list view and sends them to a Bluetooth device. The call list holds
 * contacts picked from the phone book, up to 5, and is saved as JSON. The message list is rebuilt
 * on each start from the installed apps that match a fixed package list, keeping any saved entry
 * for the same package. iBlankType selects which list is shown, saved and sent. Save persists the
 * current list, then starts a loop: each 999 message evaluates one cmd_AE JavaScript call in the
 * Bluetooth manager's WebView and writes its result to the device, and each "0xAE" native event
 * asks for the next entry.
 */
package com.lanrenor.sport.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.lanrenor.sport.Constants;
import com.lanrenor.sport.R;
import com.lanrenor.sport.adapter.BlankListAdapter;
import com.lanrenor.sport.manager.BluetoothDeviceManager;
import com.lanrenor.sport.model.AppInfo;
import com.lanrenor.sport.model.BlankListBean;
import com.lanrenor.sport.model.EventByte;
import com.lanrenor.sport.utils.AppUtils;
import com.lanrenor.sport.view.SwipeMenu;
import com.google.gson.Gson;
import com.tincent.android.event.TXNativeEvent;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXShareFileUtil;
import com.vise.log.ViseLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 黑白名单
 *
 */
public class BlankSettingsActivity extends BaseActivity implements SwipeMenuListView.OnMenuItemClickListener, AdapterView.OnItemClickListener {

    private Button btnBack;
    private TextView txWhiteTitle;
    private BlankListBean blankListBean;

    private SwipeMenuListView lvBlank;
    private BlankListAdapter blankListAdapter;

    /**
     * Package names of the messaging apps that may appear in the message list; an installed app
     * whose package is not listed never gets an entry.
     */
    private ArrayList<String> _messageAPP = new ArrayList<>();
    /**
     * Loaded from KEY_SETTING_BLANK_CALL; the Add button, the contact picker and swipe deletion
     * only change this list.
     */
    private BlankListBean _blankListBeanCall;
    /**
     * Built afresh in initView, so saved entries for apps that are no longer installed are
     * dropped.
     */
    private BlankListBean _blankListBeanMessage;

    /**
     * Also picks the first cmd_AE argument: 1 for call, 2 for message.
     */
    private int iBlankType = 0;// 0是call 1是message
    /**
     * Highest send index before the loop stops; the loop sends iBlankNum + 1 commands, so 6 for
     * calls and 11 for messages.
     */
    private int iBlankNum = 5;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_blank_settings, null);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

        _messageAPP.add("com.tencent.mm");
        _messageAPP.add("com.tencent.mobileqq");
        _messageAPP.add("com.android.mms");
        _messageAPP.add("com.facebook.katana");
        _messageAPP.add("com.twitter.android");
        _messageAPP.add("com.whatsapp");
        _messageAPP.add("jp.naver.line.android");

        btnBack = (Button) findViewById(R.id.btnBack);
        txWhiteTitle = (TextView) findViewById(R.id.txWhiteTitle);

        btnBack.setOnClickListener(this);
        findViewById(R.id.imgHeadTop).setBackgroundResource(R.mipmap.icon_whitelist_larger);
        findViewById(R.id.btnAdd).setOnClickListener(this);
        findViewById(R.id.btnSave).setOnClickListener(this);


        txWhiteTitle.setText(getResources().getString(R.string.lanrenor_txt_263));

        ((RadioGroup)findViewById(R.id.rgDate)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Message mode removes the Add button and the swipe menu, so message entries can
                // only change through "reset_blank" events.
                if (checkedId == R.id.rbtnMessage) {
                    txWhiteTitle.setText(getResources().getString(R.string.lanrenor_txt_261));
                    iBlankType = 1;
                    iBlankNum = 10;
                    findViewById(R.id.btnAdd).setVisibility(View.GONE);
                    lvBlank.setMenuCreator(null);
                    lvBlank.setOnMenuItemClickListener(null);
                    lvBlank.setOnItemClickListener(null);
                } else if (checkedId == R.id.rbtnCall) {
                    txWhiteTitle.setText(getResources().getString(R.string.lanrenor_txt_263));
                    iBlankType = 0;
                    iBlankNum = 5;
                    // Call mode needs a new SwipeMenu, because message mode cleared the menu
                    // creator.
                    SwipeMenu menu = new SwipeMenu(BlankSettingsActivity.this);
                    lvBlank.setMenuCreator(menu);
                    lvBlank.setOnMenuItemClickListener(BlankSettingsActivity.this);
                    lvBlank.setOnItemClickListener(BlankSettingsActivity.this);

                    if (_blankListBeanCall.data.size() <5) {
                        findViewById(R.id.btnAdd).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.btnAdd).setVisibility(View.GONE);
                    }
                }
                reLoadData();
            }
        });

        lvBlank = (SwipeMenuListView) findViewById(R.id.lvWhitelist);

        blankListAdapter = new BlankListAdapter(this);

        lvBlank.setAdapter(blankListAdapter);
        SwipeMenu menu = new SwipeMenu(this);
        lvBlank.setMenuCreator(menu);
        lvBlank.setOnMenuItemClickListener(this);
        lvBlank.setOnItemClickListener(this);

        // Gson returns null for the empty default string, so with nothing saved the null check
        // below creates an empty list.
        _blankListBeanCall = new Gson().fromJson(TXShareFileUtil.getInstance().getString(Constants.KEY_SETTING_BLANK_CALL,""), BlankListBean.class);
        if (_blankListBeanCall == null) {
            _blankListBeanCall = new BlankListBean();
        }

        _blankListBeanMessage = new BlankListBean();

        // Saved message entries only provide earlier state; the shown list is built from installed
        // apps in the loop below.
        BlankListBean _mm = new Gson().fromJson(TXShareFileUtil.getInstance().getString(Constants.KEY_SETTING_BLANK_MESSAGE,""), BlankListBean.class);
        if (_mm == null) {
            _mm = new BlankListBean();
        }

        List<AppInfo> appInfos = AppUtils.scanInstallApp(getPackageManager(),0);
        // Entries follow the order returned by scanInstallApp, not the order of _messageAPP. New
        // entries start inactive ("0") with type "1", and a saved entry for the same package is
        // reused as it is.
        for (int i =0;i<appInfos.size();i++){
            for (int j =0;j<_messageAPP.size();j++) {
                if (appInfos.get(i).getPackageName().equals(_messageAPP.get(j))) {
                    if (!checkMessageList(_mm, appInfos.get(i).getPackageName())) {
                        BlankListBean.BlankInfo blankInfo = BlankListBean.getNewInfo();
                        blankInfo.blank_active = "0";
                        blankInfo.blank_id = "0";
                        blankInfo.blank_type = "1";
                        blankInfo.blank_name = appInfos.get(i).getAppName();
                        blankInfo.blank_phone = appInfos.get(i).getPackageName();
                        _blankListBeanMessage.data.add(blankInfo);
                    } else {
                        BlankListBean.BlankInfo blankInfo = getMessageList(_mm,appInfos.get(i).getPackageName());
                        _blankListBeanMessage.data.add(blankInfo);
                    }
                }
            }
        }


        reLoadData();
    }

    /**
     * Linear search on blank_phone, which holds a phone number in the call list and a package name
     * in the message list.
     */
    private boolean checkMessageList(BlankListBean blankListBean, String sPackageName) {
        for (int i =0;i<blankListBean.data.size();i++){
            if (blankListBean.data.get(i).blank_phone.equals(sPackageName)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Returns the stored object itself, not a copy, or null when no entry matches.
     */
    private BlankListBean.BlankInfo getMessageList(BlankListBean blankListBean, String sPackageName) {
        for (int i =0;i<blankListBean.data.size();i++){
            if (blankListBean.data.get(i).blank_phone.equals(sPackageName)) {
                return blankListBean.data.get(i);
            }
        }
        return null;
    }

    /**
     * Only the first matching entry changes; unknown keys are ignored.
     */
    private void setMessageList(BlankListBean blankListBean, String sPackageName,String sEnable) {
        for (int i =0;i<blankListBean.data.size();i++){
            if (blankListBean.data.get(i).blank_phone.equals(sPackageName)) {
                blankListBean.data.get(i).blank_active = sEnable;
                break;
            }
        }
    }


    /**
     * Keeps only entries whose blank_type matches iBlankType, for example "0" in call mode. The
     * adapter gets a new list that holds the same BlankInfo objects.
     */
    private void reLoadData() {
        BlankListBean _BlankBean = new BlankListBean();
        if (iBlankType == 0) {
            for (int i =0;i<_blankListBeanCall.data.size();i++){
                if (_blankListBeanCall.data.get(i).blank_type.equals(""+iBlankType)) {
                    _BlankBean.data.add(_blankListBeanCall.data.get(i));
                }
            }

            // Compares the size of the whole call list, not the filtered one, with the limit of 5.
            if (_blankListBeanCall.data.size() < 5) {
                findViewById(R.id.btnAdd).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.btnAdd).setVisibility(View.GONE);
            }
        } else {
            for (int i =0;i<_blankListBeanMessage.data.size();i++){
                if (_blankListBeanMessage.data.get(i).blank_type.equals(""+iBlankType)) {
                    _BlankBean.data.add(_blankListBeanMessage.data.get(i));
                }
            }
        }
       
        blankListAdapter.setDataList(_BlankBean.data);
    }

    @Override
    public void onResponseSuccess(String methodName, Object data) {
        hideLoading();
    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {
        hideLoading();
    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {
        hideLoading();
    }

    // Escapes a value for use inside a double-quoted JavaScript string literal
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Position of the next entry to send; Save resets it to 0 and each send adds 1.
     */
    private int iBlankIndex = 0;
    @Override
    public boolean handleMessage(Message msg) {
        // Past the end of the list, a fresh entry from getNewInfo is sent, so every slot up to
        // iBlankNum + 1 gets a command. For example, a call list of 2 sends real entries for slots
        // 1 and 2 and empty ones for slots 3 to 6.
        if (msg.what == 999) {
            String sResJS = "";
            if (iBlankType == 0) {
                BlankListBean.BlankInfo blankInfo;
                if (iBlankIndex<_blankListBeanCall.data.size()) {
                    blankInfo = _blankListBeanCall.data.get(iBlankIndex);
                } else {
                    blankInfo = BlankListBean.getNewInfo();
                }
                // blank_active is inserted without quotes and the slot number is 1-based; only the
                // name is quoted and escaped.
                sResJS = "javascript:cmd_AE(1,"+blankInfo.blank_active +","+(iBlankIndex+1)+",\""+escapeJs(blankInfo.blank_name) +"\")";
            } else {
                BlankListBean.BlankInfo blankInfo;
                if (iBlankIndex<_blankListBeanMessage.data.size()) {
                    blankInfo = _blankListBeanMessage.data.get(iBlankIndex);
                } else {
                    blankInfo = BlankListBean.getNewInfo();
                }
                sResJS = "javascript:cmd_AE(2,"+blankInfo.blank_active +","+(iBlankIndex+1)+",\""+escapeJs(blankInfo.blank_name) +"\")";
            }
            System.out.println("-------------"+sResJS);
            // The JavaScript result string is written to the device as it is, and the device's
            // 0xAE reply drives the next step.
            BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(sResJS, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    System.out.println("cmd_AE js response-------------"+value);
                    BluetoothDeviceManager.getInstance().write(value);
                }
            });
            iBlankIndex++;
        }
        // Returns false in every case.
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                finish();
                break;

            case R.id.btnAdd:
                // The message list has no Add action.
                if (iBlankType == 1) {
                    break;
                }

                // Request code 101 is not checked when the result arrives.
                if (_blankListBeanCall.data.size() < 5) {
                    Intent oIntent = new Intent();
                    oIntent.setAction("android.intent.action.PICK");
                    oIntent.addCategory("android.intent.category.DEFAULT");
                    oIntent.setType("vnd.android.cursor.dir/phone_v2");
                    startActivityForResult(oIntent, 101);
                }
                break;

            case R.id.btnSave:
                 showLoading();

                // Only the list of the current mode is saved and sent.
                if (iBlankType == 0) {
                    String json = new Gson().toJson(_blankListBeanCall);
                    TXShareFileUtil.getInstance().putString(Constants.KEY_SETTING_BLANK_CALL,json);
                } else {
                    String json = new Gson().toJson(_blankListBeanMessage);
                    TXShareFileUtil.getInstance().putString(Constants.KEY_SETTING_BLANK_MESSAGE,json);
                }

                // Resets the index before the first 999 message, so each save sends from slot 1.
                iBlankIndex = 0;
                mMainHandler.sendEmptyMessage(999);
                break;
        }
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

    }

    @Override
    public void onRecvNativeMessage(final TXNativeEvent event) {
        super.onRecvNativeMessage(event);
        // A "reset_blank" payload is a key and an active flag separated by "$", for example
        // "pkg$1". It updates the list of the current mode.
        if(event.eventType.equals("reset_blank")){

            EventByte eb = (EventByte) event;

            // A payload without a "$" throws on values[1]; the exception is ignored, and the
            // finally block still refreshes the view.
            try {
                String[] values = eb.hexDataStr.split("\\$");
                if (iBlankType == 0) {
                    setMessageList(_blankListBeanCall,values[0],values[1]);
                } else {
                    setMessageList(_blankListBeanMessage,values[0],values[1]);
                }
            } catch (Exception e) {

            } finally {
                reLoadData();
            }
        }else if(event.eventType.equals("0xAE")){
            // Stop check: after slot 6 is sent, iBlankIndex is 6, which is greater than 5, so the
            // loop ends in call mode.
            if (iBlankIndex>iBlankNum) {
                hideLoading();
            } else {
                mMainHandler.sendEmptyMessage(999);
            }
        }
    }

    @Override
    public boolean onMenuItemClick(int position, com.baoyz.swipemenulistview.SwipeMenu menu, int index) {
        // Removes the entry at the tapped position from the whole call list, then refreshes. The
        // menu is only set up in call mode.
        if (iBlankType == 0) {
            _blankListBeanCall.data.remove(position);
            reLoadData();
        }
        return false;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Any result with data is read as a picked phone contact; with several rows, the last row
        // wins.
        if (data != null) {
            Uri uri = data.getData();
            Cursor cursor = getContentResolver().query(uri, new String[]{"data1","display_name"}, null, null, null);
            String sPhone = null;
            String sName = null;
            while (cursor.moveToNext()) {
                sPhone = cursor.getString(cursor.getColumnIndex("data1"));
                sName = cursor.getString(cursor.getColumnIndex("display_name"));
            }
            cursor.close();
            // Strips dashes and spaces, so "12-34 56" becomes "123456". This stripped form is used
            // for the duplicate check.
            sPhone=sPhone.replaceAll("-","");
            sPhone=sPhone.replaceAll(" ","");
            ViseLog.i("onActivityResult:" + sPhone + ">>>" + sName);

            // A number already in the list is not added again. New entries start active ("1") with
            // type "0", so they show in call mode.
            if (!checkMessageList(_blankListBeanCall,sPhone)) {
                BlankListBean.BlankInfo blankInfo = BlankListBean.getNewInfo();
                blankInfo.blank_active = "1";
                blankInfo.blank_id = "0";
                blankInfo.blank_type = "0";
                blankInfo.blank_name = sName;
                blankInfo.blank_phone = sPhone;
                _blankListBeanCall.data.add(blankInfo);
            }
        }
        // Refreshes even when nothing was picked, which also updates the Add button after the list
        // grows to 5.
        reLoadData();
    }
}
