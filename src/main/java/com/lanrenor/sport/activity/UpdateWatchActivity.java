/*
 * Drives the watch firmware upgrade screen as a step machine kept in iOfflineSteps. The first
 * button press fetches the package, through DownloadService online or straight to the bundled
 * asset offline. The next press sends the cmd_AC command built by the Bluetooth manager's WebView
 * script, and a later press or event starts the Nordic DFU transfer. Device replies arrive as
 * TXNativeEvent types in onRecvNativeMessage; a 0xAC reply with status 1 marks the update as
 * started and arms a retry runnable that repeatedly disconnects or resets the channel until the
 * dfu or update event calls onUpload. The DFU progress listener updates the UI and persists
 * progress in TXShareFileUtil, and onDestroy cancels the timer and pending message and unregisters
 * that listener.
 */
package com.lanrenor.sport.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrenor.sport.LanrenorApplication;
import com.lanrenor.sport.Constants;
import com.lanrenor.sport.DfuService;
import com.lanrenor.sport.R;
import com.lanrenor.sport.manager.BluetoothDeviceManager;
import com.lanrenor.sport.model.EventByte;
import com.lanrenor.sport.model.UpgradeBean;
import com.lanrenor.sport.model.VersionDownLoadProgress;
import com.lanrenor.sport.utils.DownloadService;
import com.google.gson.Gson;
import com.joanzapata.pdfview.util.FileUtils;
import com.tincent.android.event.TXNativeEvent;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXDateUtil;
import com.tincent.android.utils.TXFileUtils;
import com.tincent.android.utils.TXShareFileUtil;
import com.tincent.android.utils.TXToastUtil;
import com.vise.baseble.model.BluetoothLeDevice;
import com.vise.baseble.utils.HexUtil;
import com.vise.log.ViseLog;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

import org.greenrobot.eventbus.EventBus;

@SuppressLint("SetTextI18n")
public class UpdateWatchActivity extends BaseActivity {

    private FrameLayout btnBack;

    private ImageView imgLoading;
    private TextView txtTitle_;
    private TextView txtProgress;
    private TextView txtSubject;
    private TextView txtSubject1;
    private TextView txtNote_;
    private Button btnStartUpdate;

    //离线升级
    private boolean isOffLineUpdate = false;
    //升级步骤
    private int iOfflineSteps = 0;

    //重试计时器
    private Handler mhandler = new Handler();

    /**
     * Gates the retry runnable: it is set true only after a 0xAC reply with status 1, and cleared
     * by the dfu and update events and by onDestroy, so the runnable stops rescheduling itself.
     */
    private boolean isStartAllowToUpdate = false;
    //重试计数器
    private int iResetChangeCount = 11;

    private long lStartTime = 0;

    /**
     * The first run comes 5 seconds after the 0xAC success, then every 15 seconds while
     * isStartAllowToUpdate holds; each run makes one reconnect attempt through initUpgradeStatus
     * before posting itself again on mhandler.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // handler自带方法实现定时器
            if (isStartAllowToUpdate) {
                initUpgradeStatus();
                ViseLog.i("Runnable---------(固件升级)   重试   》( " + iResetChangeCount + " ) initUpgradeStatus");
                mhandler.postDelayed(this, 15000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_watch_update, null);
    }

    @Override
    protected void initView() {
        btnBack = (FrameLayout) findViewById(R.id.btnCancel);
        btnBack.setOnClickListener(this);

        // Registered here and unregistered in onDestroy; the listener drives the UI through the
        // DFU transfer that onUpload starts.
        DfuServiceListenerHelper.registerProgressListener(this, mDfuProgressListener);


        isOffLineUpdate = getIntent().getBooleanExtra("is_offline_update", false);
        // int_offline_steps defaults to -1, the state before any download: onClick moves -1 to 0
        // and starts the download, download_success sets 1, the step-1 press sets 2, and
        // onDfuCompleted resets to 0.
        iOfflineSteps = getIntent().getIntExtra("int_offline_steps", -1);

        imgLoading = (ImageView) findViewById(R.id.imgLoading);
        txtProgress = (TextView) findViewById(R.id.txtProgress);
        txtTitle_ = (TextView) findViewById(R.id.txtTitle_);
        txtSubject = (TextView) findViewById(R.id.txtSubject);
        txtSubject1 = (TextView) findViewById(R.id.txtSubject1);
        txtNote_ = (TextView) findViewById(R.id.txtNote_);
        btnStartUpdate = (Button) findViewById(R.id.btnStartUpdate);
        btnStartUpdate.setOnClickListener(this);

        btnStartUpdate.setEnabled(true);
        btnStartUpdate.setVisibility(View.VISIBLE);
        btnStartUpdate.setText(getString(R.string.ok));

        txtSubject.setText(getString(R.string.lanrenor_txt_63));
        txtSubject.setText(getString(R.string.lanrenor_txt_174) + " : " + LanrenorApplication.mHardware_Version);
        txtSubject1.setText(getString(R.string.lanrenor_txt_175) + " : " + LanrenorApplication.mHardware_Version_new);
        txtNote_.setText("");

        txtTitle_.setText(getString(R.string.lanrenor_txt_176));

        findViewById(R.id.btnCancel).setOnClickListener(this);
    }

    /**
     * 加载软件更新
     */
    private void loadDownload() {
        // Only the online path downloads, and onClick sets iOfflineSteps to 0 just before calling
        // this; the file lands at Constants.UPATE_DIR plus fileName, the same path onUpload reads.
        if (iOfflineSteps == 0 && !isOffLineUpdate) {
            Intent intent = new Intent(this, DownloadService.class);
            intent.putExtra("flag", "start");
            intent.putExtra("url", getIntent().getStringExtra("url"));
            intent.putExtra("down_dir", Constants.UPATE_DIR);
            intent.putExtra("file_name", fileName);
            startService(intent);
        }
    }

    /**
     * Message id scheduled five seconds after the updateDfu event; handleMessage turns it into a
     * single 0x01 byte written to the watch.
     */
    private static final int WHAT_START_DFU = 1001;

    @Override
    public boolean handleMessage(Message msg) {

        if (msg.what == WHAT_START_DFU) {
            // The byte is written only while the watch has accepted an upgrade (flag set in the
            // 0xAC branch), so a delayed message arriving after completion sends nothing.
            if (LanrenorApplication.isUpdateStart) {
                //发送01指令，通知手表更新
                ViseLog.i("---------(固件升级)发送01指令-----");
                BluetoothDeviceManager.getInstance().write(HexUtil.decodeHex("01".toCharArray()));
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
            case R.id.btnCancel:
                finish();
                break;
            case R.id.btnStartUpdate:
                // LanrenorApplication.elec_rate is parsed as an integer; a value under 30, e.g.
                // 25, shows the lanrenor_txt_168 toast and leaves the step unchanged.
                if(Integer.parseInt(LanrenorApplication.elec_rate)<30){
                    Toast.makeText(UpdateWatchActivity.this, getString(R.string.lanrenor_txt_168), Toast.LENGTH_SHORT).show();
                    return;
                }

                txtSubject.setText(getString(R.string.lanrenor_txt_63));
                txtSubject1.setText("");
                // Step -1 begins fetching: online, loadDownload starts DownloadService and its
                // download_success event advances the step; offline the bundled asset needs no
                // download, so this posts download_success itself to reach step 1.
                if (iOfflineSteps == -1) {
                    iOfflineSteps = 0;
                    loadDownload();
                    if (isOffLineUpdate) {
                        TXNativeEvent event = new TXNativeEvent("download_success");
                        EventBus.getDefault().post(event);
                    }
                } else {
                    btnStartUpdate.setEnabled(false);
                    imgLoading.setAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate));
                    imgLoading.setBackgroundResource(R.mipmap.update_ota_loading);
                    btnStartUpdate.setTextColor(0xFF000000);

                    // Step 1 advances to 2 before the command goes out; the script's return value
                    // is logged to cmd.txt and written to the watch, whose 0xAC reply is handled
                    // in onRecvNativeMessage.
                    if (iOfflineSteps == 1) {
                        btnStartUpdate.setVisibility(View.GONE);
                        imgLoading.setAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate));
                        txtNote_.setText(getString(R.string.lanrenor_txt_165));

                        iOfflineSteps = 2;
                        ViseLog.i("---------(固件升级)下发空中升级指令-----");
                        BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript("javascript:cmd_AC()", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                TXFileUtils.writeFileSdcard(Constants.LOG_DIR + "cmd.txt", TXDateUtil.getSMillon2(new Date()) + "----->发送获取手表显示信息--" + value);
                                BluetoothDeviceManager.getInstance().write(value);
                            }
                        });
                    } else if (iOfflineSteps == 2) {
                        // Step 2 is reached again after a failed transfer, because onError
                        // re-enables the button without touching iOfflineSteps, so pressing it
                        // reruns onUpload directly.
                        btnStartUpdate.setVisibility(View.GONE);
                        imgLoading.setAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate));

                        onUpload();

                    }
                }
                break;
        }
    }

    /**
     * Name of both the downloaded package and the asset read in offline mode.
     */
    private String fileName = "update_p.zip";

    public void onUpload() {
        // Defaults to the downloaded file; offline mode copies update_p.zip out of the app assets
        // and uses that file's path instead, and an IOException there keeps the default path.
        String filePath = Constants.UPATE_DIR + fileName;
        try {
            if (isOffLineUpdate) {
                File file = FileUtils.fileFromAsset(UpdateWatchActivity.this, "update_p.zip");
                filePath = file.getAbsolutePath();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        String address = LanrenorApplication.updateMacAddress;
        // The DFU target is LanrenorApplication.updateMacAddress; DfuService runs the transfer and
        // reports back through mDfuProgressListener.
        final DfuServiceInitiator starter = new DfuServiceInitiator(address)
                .setDisableNotification(true);
        starter.setZip(filePath);
        starter.start(this, DfuService.class);
    }

    @Override
    public void onRecvNativeMessage(TXNativeEvent event) {
        super.onRecvNativeMessage(event);
        switch (event.eventType) {
            case "download_success":
                // Both branches end at step 1 with the button enabled and relabelled; only the
                // online branch first tells DownloadService to stop.
                if (!isOffLineUpdate) {
                    Intent intent = new Intent(this, DownloadService.class);
                    intent.putExtra("flag", "stop");
                    startService(intent);

                    txtTitle_.setText(getString(R.string.lanrenor_txt_123));
                    txtProgress.setText("0%");
                } else {

                    txtTitle_.setText(getString(R.string.lanrenor_txt_123));
                    txtProgress.setText("0%");
                }
                imgLoading.setAnimation(null);
                txtTitle_.setText(getString(R.string.lanrenor_txt_177));
                iOfflineSteps = 1;
                btnStartUpdate.setEnabled(true);
                btnStartUpdate.setVisibility(View.VISIBLE);
                btnStartUpdate.setText(getString(R.string.lanrenor_txt_1621));
                break;
            case "downloading":
                // A progress value comes only from a VersionDownLoadProgress event; any other
                // downloading event just keeps the button disabled.
                if (event instanceof VersionDownLoadProgress) {
                    txtProgress.setText(((VersionDownLoadProgress) event).downLoad_progress + "%");
                }
                btnStartUpdate.setEnabled(false);
                break;
            case "updateDfu":
                ViseLog.i("---------(固件升级)Event updateDfu-----");
                //延时5秒发送01指令
                mMainHandler.sendEmptyMessageDelayed(WHAT_START_DFU, 5000);
                break;

            case "dfu": //手表准备升级后，APP通知库启动OTA
                ViseLog.i("---------(固件升级)Event dfu-----");
                // mDfuing is set and the retry timer stopped before the transfer starts, so the
                // runnable no longer disconnects or resets the channel during DFU.
                LanrenorApplication.getInstance().mDfuing = true;
                txtTitle_.setText(getString(R.string.lanrenor_txt_124));
                TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_125));
                mhandler.removeCallbacks(runnable);
                isStartAllowToUpdate = false;

                onUpload();
                break;
            case "update":
                ViseLog.i("---------(固件升级)Event update-----");
                ViseLog.i("0x00--------------------》Start");
                // Unlike the dfu branch, update returns early when mDfuing is already set, so a
                // repeated update event does not start a second transfer; mDfuing is cleared again
                // only in onDfuCompleted.
                if (LanrenorApplication.getInstance().mDfuing) {
                    return;
                }

                LanrenorApplication.getInstance().mDfuing = true;
                txtTitle_.setText(getString(R.string.lanrenor_txt_124));
                //停止重试计时器
                mhandler.removeCallbacks(runnable);
                isStartAllowToUpdate = false;

                TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_125));
                ViseLog.i("0x00--------------------》UploadFile");
                onUpload();
                break;
            case "0xAC":
                // Hands the reply's hex string to the WebView's paras_cmd function, whose result
                // comes back as an escaped JavaScript string.
                String script = "javascript:paras_cmd('" + ((EventByte) event).hexDataStr + "')";
                BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(script, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        //onReceiveValue 得到的值经过 JavaScript 转义
                        String json = value.substring(2, value.length() - 2).replace("\\", "");
                        ViseLog.i("0xAC--------------------》" + json);
                        // The text has two characters dropped from each end and all backslashes
                        // removed before Gson parses it into UpgradeBean; only status 1 means the
                        // watch accepted the upgrade.
                        UpgradeBean upgradeBean = new Gson().fromJson(json, UpgradeBean.class);
                        if (upgradeBean.status == 1) {
                            btnStartUpdate.setEnabled(false);
                            findViewById(R.id.btnCancel).setVisibility(View.GONE);
                            //APP更新状态
                            TXShareFileUtil.getInstance().putString("UPDATE_BINDADDRESS", LanrenorApplication.bindMacAddress);
                            TXShareFileUtil.getInstance().putString("UPDATE_UPDATEADDRESS", "");
                            TXShareFileUtil.getInstance().putString("UPDATE_PROGRESS", "" + "0");
                            LanrenorApplication.getInstance().isUpdateStart = true;
                            //启动重试计时器
                            isStartAllowToUpdate = true;
                            // Resetting to 11 gives a fresh run of twelve reconnect attempts, the
                            // first posted five seconds from now.
                            iResetChangeCount = 11;
                            lStartTime = System.currentTimeMillis();
                            mhandler.postDelayed(runnable, 5000);
                        } else {
                            TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_164));
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onResponseSuccess(String tag, Object response) {

    }


    @Override
    public void onResponseFailed(TXNetworkEvent event) {

    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {

    }


    /**
     * Makes one reconnect attempt per call, chosen by the parity of iResetChangeCount: even counts
     * disconnect the device stored as JSON under BLUETOOTH_DEVICE, odd counts call resetChannel.
     * Starting from 11 the calls go 11 reset, 10 disconnect, and so on down to 0 disconnect,
     * twelve attempts with six of each. After that the count is -1 and the next call removes the
     * callbacks.
     */
    private void initUpgradeStatus() {
        if (iResetChangeCount < 0) {
            mhandler.removeCallbacks(runnable);
            return;
        }

        String brand = Build.BRAND;

        if (iResetChangeCount % 2 == 0) {
            ViseLog.i("---------(固件升级)主动断开连接-----");
            String bleJsonString = TXShareFileUtil.getInstance().getString("BLUETOOTH_DEVICE", "");
            Gson gson = new Gson();
            BluetoothLeDevice device = gson.fromJson(bleJsonString, BluetoothLeDevice.class);
            // When no device is stored or the JSON parses to null, the disconnect is skipped but
            // the count still decreases.
            if (device != null) {
                BluetoothDeviceManager.getInstance().disconnect(device);
            }
        } else {
            ViseLog.i("---------(固件升级)主动切换通道-----");
            LanrenorApplication.getInstance().resetChannel();
        }

        iResetChangeCount--;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

    }

    private final DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onDeviceConnecting(String deviceAddress) {
        }

        @Override
        public void onDeviceDisconnecting(String deviceAddress) {
        }

        @Override
        public void onDfuProcessStarting(String deviceAddress) {
            hideLoading();
        }

        @Override
        public void onEnablingDfuMode(String deviceAddress) {
        }

        // Each percent is saved with the device address under the UPDATE_ keys, so the progress is
        // kept outside this screen's views.
        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            txtProgress.setText(percent + "%");
            txtTitle_.setText(getString(R.string.lanrenor_txt_178));

            TXShareFileUtil.getInstance().putString("UPDATE_PROGRESS", "" + percent);
            TXShareFileUtil.getInstance().putString("UPDATE_UPDATEADDRESS", deviceAddress);

        }

        @Override
        public void onFirmwareValidating(String deviceAddress) {
        }

        // Clears both application flags, so the back key works again and a late 0x01 message sends
        // nothing; it resets iOfflineSteps to 0 and records progress 100 with both addresses
        // cleared.
        @Override
        public void onDfuCompleted(String deviceAddress) {
            LanrenorApplication.getInstance().mDfuing = false;
            LanrenorApplication.getInstance().isUpdateStart = false;
            TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_128));

            txtTitle_.setText(getString(R.string.lanrenor_txt_126));
            txtSubject.setText(getString(R.string.lanrenor_txt_127));
            txtNote_.setText("");
            imgLoading.setAnimation(null);
            txtProgress.setVisibility(View.GONE);

            imgLoading.setBackgroundResource(R.mipmap.update_ota_success);
            findViewById(R.id.btnCancel).setVisibility(View.VISIBLE);
            iOfflineSteps = 0;
            btnStartUpdate.setEnabled(false);
            btnStartUpdate.setVisibility(View.GONE);

            //APP更新状态
            TXShareFileUtil.getInstance().putString("UPDATE_BINDADDRESS", "");
            TXShareFileUtil.getInstance().putString("UPDATE_UPDATEADDRESS", "");
            TXShareFileUtil.getInstance().putString("UPDATE_PROGRESS", "100");
        }

        @Override
        public void onDfuAborted(String deviceAddress) {
        }

        // Re-enables the button in red with the retry label; iOfflineSteps is left as it was, so
        // the next press at step 2 reruns onUpload, and mDfuing and isUpdateStart stay set.
        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            btnStartUpdate.setEnabled(true);
            btnStartUpdate.setVisibility(View.VISIBLE);
            btnStartUpdate.setText(getString(R.string.lanrenor_txt_167));
            btnStartUpdate.setTextColor(0xFFFF0000);
            imgLoading.setAnimation(null);
            imgLoading.setBackgroundResource(R.mipmap.update_ota_error);

        }
    };


    @Override
    public void onDestroy() {
        // The retry runnable and the pending 0x01 message are stopped first, so neither runs
        // against a destroyed activity.
        isStartAllowToUpdate = false;
        mhandler.removeCallbacks(runnable);
        mMainHandler.removeMessages(WHAT_START_DFU);
        super.onDestroy();
        DfuServiceListenerHelper.unregisterProgressListener(this, mDfuProgressListener);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While isUpdateStart holds, the back key shows a toast and returns false without passing
        // the event on, so the default back handling never finishes the screen.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (LanrenorApplication.getInstance().isUpdateStart) {
                Toast.makeText(UpdateWatchActivity.this, getString(R.string.lanrenor_txt_166), Toast.LENGTH_SHORT).show();
                return false;
            } else {
                return super.dispatchKeyEvent(event);
            }
        } else {
            return super.dispatchKeyEvent(event);
        }
    }
}
