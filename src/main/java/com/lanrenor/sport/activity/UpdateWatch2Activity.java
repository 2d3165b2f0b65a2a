/*
 * Downloads a firmware zip and then, when the user taps start, sends it to a Bluetooth device
 * through the DFU library while showing progress. initView reads the offline flag and step from
 * the intent and registers the DFU listener. initData starts DownloadService only at step 0.
 * Download events reach onRecvNativeMessage, which shows progress and, on success, sets step 1 and
 * reveals the start button. A tap then calls onUpload, and the listener updates the views and
 * stores progress in TXShareFileUtil and LanrenorApplication. Offline mode posts download_success
 * itself and takes the zip from the app assets.
 */
package com.lanrenor.sport.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrenor.sport.LanrenorApplication;
import com.lanrenor.sport.Constants;
import com.lanrenor.sport.DfuService;
import com.lanrenor.sport.R;
import com.lanrenor.sport.model.VersionDownLoadProgress;
import com.lanrenor.sport.utils.DownloadService;
import com.joanzapata.pdfview.util.FileUtils;
import com.tincent.android.event.TXNativeEvent;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXShareFileUtil;
import com.tincent.android.utils.TXToastUtil;

import java.io.IOException;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * 升级界面
 *
 */
public class UpdateWatch2Activity extends BaseActivity {


    private FrameLayout btnBack;
    /**
     * Comes from the is_offline_update extra. When true, no download is stopped and onUpload takes
     * the zip from the assets instead of the download directory.
     */
    private boolean isOffLineUpdate = false;

    private ImageView imgLoading;
    private TextView txtProgress;
    private TextView txtTitle_;
    private TextView txtSubject;
    private Button btnStartUpdate;
    private TextView txtNote_;
    /**
     * 0 means the zip still has to be downloaded. It is set to 1 after a download succeeds or
     * after DFU completes, and a start tap uploads only when it is 1 or 2.
     */
    private int iOfflineSteps = 0;
    /**
     * Used both as the download's file name and as the suffix onUpload appends to
     * Constants.UPATE_DIR, so the two paths match.
     */
    private String fileName = "update_p.zip";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View inflateContentView() {
        View v = getLayoutInflater().inflate(R.layout.activity_watch_update2, null);
        return v;
    }

    @Override
    protected void initView() {
        btnBack = (FrameLayout) findViewById(R.id.btnCancel);
        btnBack.setOnClickListener(this);
        // Registered before any upload can start so no callback is missed; onDestroy unregisters
        // the same listener object.
        DfuServiceListenerHelper.registerProgressListener(this, mDfuProgressListener);
        //离线更新
        isOffLineUpdate = getIntent().getBooleanExtra("is_offline_update", false);
        //当前进行到第几步(1--下载完成，等待升级)
        iOfflineSteps = getIntent().getIntExtra("int_offline_steps", 0);
        imgLoading = (ImageView) findViewById(R.id.imgLoading);
        txtProgress = (TextView) findViewById(R.id.txtProgress);
        txtTitle_ = (TextView) findViewById(R.id.txtTitle_);
        txtSubject = (TextView) findViewById(R.id.txtSubject);
        txtNote_ = (TextView) findViewById(R.id.txtNote_);
        btnStartUpdate = (Button) findViewById(R.id.btnStartUpdate);
        btnStartUpdate.setOnClickListener(this);
        // The start button stays hidden until a download_success event shows it.
        btnStartUpdate.setEnabled(false);
        btnStartUpdate.setVisibility(View.GONE);
        txtNote_.setText("");
        txtTitle_.setText(getString(R.string.lanrenor_txt_176));
        findViewById(R.id.btnCancel).setOnClickListener(this);
        findViewById(R.id.btnCancelUpdate).setOnClickListener(this);
        imgLoading.setAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate));
        //开启离线升级
        if (isOffLineUpdate) {
            // Posts the same event a finished download produces, so once it is handled in
            // onRecvNativeMessage the offline flow reaches the ready-to-upgrade state without
            // downloading.
            TXNativeEvent txNativeEvent = new TXNativeEvent("download_success");
            EventBus.getDefault().post(txNativeEvent);
        }
    }

    @Override
    protected void initData() {
        // A caller that passes step 1 skips the download and expects the zip to already be in
        // UPATE_DIR.
        if (iOfflineSteps == 0) {
            Intent intent = new Intent(this, DownloadService.class);
            //下载地址，存储路径，下载文件名
            intent.putExtra("flag", "start");
            intent.putExtra("url", getIntent().getStringExtra("url"));
            intent.putExtra("down_dir", Constants.UPATE_DIR);
            intent.putExtra("file_name", fileName);
            this.startService(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
            case R.id.btnCancel: {
                finish();
                break;
            }
            case R.id.btnStartUpdate: {
                // Resets the red text that onError applies, so a retry looks like a first attempt.
                btnStartUpdate.setTextColor(Color.BLACK);
                btnStartUpdate.setEnabled(false);
                btnStartUpdate.setVisibility(View.GONE);
                txtProgress.setVisibility(View.VISIBLE);
                imgLoading.setBackgroundResource(R.mipmap.update_ota_loading);
                imgLoading.setAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate));
                // Hides both cancel buttons while flashing; the back key is handled separately in
                // dispatchKeyEvent.
                findViewById(R.id.btnCancelUpdate).setVisibility(View.GONE);
                findViewById(R.id.btnCancel).setVisibility(View.GONE);
                // At step 0 a tap only resets the views and starts no upload.
                if (iOfflineSteps == 1) {
                    // Cleared again in onDfuCompleted.
                    LanrenorApplication.getInstance().mDfuing = true;
                    imgLoading.setAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate));
                    onUpload();
                } else if (iOfflineSteps == 2) {
                    LanrenorApplication.getInstance().mDfuing = true;
                    imgLoading.setAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate));
                    onUpload();
                }
                break;
            }

            case R.id.btnCancelUpdate: {
                // Writes the same values as onDfuCompleted: empty addresses and progress "100", so
                // these keys no longer describe an update in progress.
                TXShareFileUtil.getInstance().putString("UPDATE_BINDADDRESS", "");
                TXShareFileUtil.getInstance().putString("UPDATE_UPDATEADDRESS", "");
                TXShareFileUtil.getInstance().putString("UPDATE_PROGRESS", "100");
                finish();
                break;
            }
        }
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onResponseSuccess(String tag, Object responseObj) {

    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {

    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {

    }

    @Override
    public void onRecvNativeMessage(TXNativeEvent event) {
        super.onRecvNativeMessage(event);
        // Download finished, or posted by initView in offline mode. Only the online path stops
        // DownloadService.
        if (event.eventType.equals("download_success")) {
            if (!isOffLineUpdate) {
                Intent intent = new Intent(this, DownloadService.class);
                intent.putExtra("flag", "stop");
                this.startService(intent);
                txtTitle_.setText(getString(R.string.lanrenor_txt_1231));
                txtProgress.setText("0%");
            } else {
                txtTitle_.setText(getString(R.string.lanrenor_txt_1231));
                txtProgress.setText("0%");
            }
            // Replaces the title set in either branch above, so this is the one shown while the
            // start button waits.
            txtTitle_.setText(getString(R.string.lanrenor_txt_177));
            imgLoading.setAnimation(null);
            iOfflineSteps = 1;
            btnStartUpdate.setEnabled(true);
            btnStartUpdate.setVisibility(View.VISIBLE);
            txtNote_.setText(getString(R.string.lanrenor_txt_165));
            btnStartUpdate.setText(getString(R.string.lanrenor_txt_167));
        } else if (event.eventType.equals("downloading")) {
            // Only a VersionDownLoadProgress carries a percentage; any other downloading event
            // only keeps the button disabled.
            if (event instanceof VersionDownLoadProgress) {
                txtProgress.setText(((VersionDownLoadProgress) event).downLoad_progress + "%");
            }
            btnStartUpdate.setEnabled(false);
        }
    }

    /**
     * 升级（调用ota升级）
     */
    public void onUpload() {
        // The path is built by plain concatenation, so UPATE_DIR must end with a separator:
        // "/a/upd/" gives "/a/upd/update_p.zip".
        String destDir = Constants.UPATE_DIR;
        String realName = destDir + fileName;
        if (isOffLineUpdate) {
            // Resolves the bundled asset to a file path. If this throws IOException, realName
            // keeps the download-directory path.
            try {
                realName = FileUtils.fileFromAsset(UpdateWatch2Activity.this, "update_p.zip").getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The target address is read from the application object, so it must be set before the
        // start button is tapped.
        String destMacAddress = LanrenorApplication.getInstance().updateMacAddress;
        DfuServiceInitiator starter = new DfuServiceInitiator(destMacAddress)
                .setDisableNotification(true);
        starter.setZip(realName);
        // Starts DfuService in the background. Every result comes back only through
        // mDfuProgressListener.
        starter.start(this, DfuService.class);
    }

    /**
     * Receives DFU progress for this screen. Most callbacks are empty; the others update the views
     * and the shared progress keys.
     */
    private final DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onDeviceConnecting(final String deviceAddress) {
        }

        @Override
        public void onDeviceDisconnecting(final String deviceAddress) {
        }

        @Override
        public void onDfuProcessStarting(final String deviceAddress) {
            hideLoading();
        }

        @Override
        public void onEnablingDfuMode(final String deviceAddress) {
        }

        @Override
        public void onProgressChanged(final String deviceAddress, final int percent, final float speed, final float avgSpeed,
                                      final int currentPart, final int partsTotal) {
            // Progress is stored as a decimal string together with the device address, so it can
            // still be read after this screen is gone; for example 42 is stored as "42".
            txtProgress.setText(percent + "%");
            txtTitle_.setText(getString(R.string.lanrenor_txt_178));
            TXShareFileUtil.getInstance().putString("UPDATE_PROGRESS", percent + "");
            TXShareFileUtil.getInstance().putString("UPDATE_UPDATEADDRESS", deviceAddress);
        }

        @Override
        public void onFirmwareValidating(final String deviceAddress) {
        }

        @Override
        public void onDfuCompleted(final String deviceAddress) {
            // Clearing isUpdateStart lets the back key leave the screen again.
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
            // Returns to the waiting step, so a further tap would upload again.
            iOfflineSteps = 1;
            btnStartUpdate.setEnabled(false);
            btnStartUpdate.setVisibility(View.GONE);
            TXShareFileUtil.getInstance().putString("UPDATE_BINDADDRESS", "");
            TXShareFileUtil.getInstance().putString("UPDATE_UPDATEADDRESS", "");
            TXShareFileUtil.getInstance().putString("UPDATE_PROGRESS", "100");
        }

        @Override
        public void onDfuAborted(final String deviceAddress) {
        }

        @Override
        public void onError(final String deviceAddress, final int error, final int errorType, final String message) {
            // Shows the start button again in red as a retry. iOfflineSteps is left unchanged, so
            // the next tap calls onUpload with the same settings.
            btnStartUpdate.setEnabled(true);
            btnStartUpdate.setVisibility(View.VISIBLE);
            btnStartUpdate.setText(getString(R.string.lanrenor_txt_167));
            btnStartUpdate.setTextColor(Color.RED);
            imgLoading.setAnimation(null);
            imgLoading.setBackgroundResource(R.mipmap.update_ota_error);
            txtProgress.setVisibility(View.GONE);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        DfuServiceListenerHelper.unregisterProgressListener(this, mDfuProgressListener);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While isUpdateStart is true, the back key shows a toast and returns false without
        // calling super, so the default back handling does not run.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (LanrenorApplication.getInstance().isUpdateStart == true) {
                Toast.makeText(this, getString(R.string.lanrenor_txt_166), Toast.LENGTH_SHORT).show();
                return false;
            } else {
                return super.dispatchKeyEvent(event);
            }
        } else {
            return super.dispatchKeyEvent(event);
        }
    }
}
