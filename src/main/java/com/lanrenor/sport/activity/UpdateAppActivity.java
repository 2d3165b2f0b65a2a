/*
 * Drives a download service through intents carrying a "flag" extra: initData sends "start" with
 * the update URL, folder and file name, and a later native "download_success" event sends "stop".
 * The fileName field links the two steps, since the install intent opens the same file in the same
 * folder the service was told to use. "downloading" events that carry a VersionDownLoadProgress
 * update the progress bar in the meantime. The back and cancel buttons only close the screen and
 * send nothing to the service.
 */
package com.lanrenor.sport.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrenor.sport.Constants;
import com.lanrenor.sport.R;
import com.lanrenor.sport.model.VersionDownLoadProgress;
import com.lanrenor.sport.utils.DownloadService;
import com.tincent.android.event.TXNativeEvent;
import com.tincent.android.event.TXNetworkEvent;

import java.io.File;

/**
 * Screen that downloads an app update through DownloadService, shows progress, opens the system
 * installer for the package and exits the app when the download is done.
 */
public class UpdateAppActivity extends BaseActivity {

    private FrameLayout btnBack;
    private TextView txtTitle_;
    private ImageView imgLoading;
    private ProgressBar progressData;

    /**
     * Name of the package file; used both as the service's target name and as the file opened for
     * install.
     */
    private String fileName = "lanrenor.apk";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View inflateContentView() {
        View view = getLayoutInflater().inflate(R.layout.activity_update_app, null);
        return view;
    }

    @Override
    protected void initView() {
        // The btnBack field holds the btnCancel view, so the btnCancel case in onClick is what
        // handles taps on it.
        btnBack = (FrameLayout) findViewById(R.id.btnCancel);
        btnBack.setOnClickListener(this);

        imgLoading = (ImageView) findViewById(R.id.imgLoading);
        txtTitle_ = (TextView) findViewById(R.id.txtTitle_);
        progressData = (ProgressBar) findViewById(R.id.progressData);


    }

    @Override
    protected void initData() {

        // The download URL comes straight from this activity's "url" extra.
        Intent intent = new Intent(UpdateAppActivity.this, DownloadService.class);
        intent.putExtra("flag", "start");
        intent.putExtra("url", getIntent().getStringExtra("url"));
        intent.putExtra("down_dir", Constants.UPATE_DIR);
        intent.putExtra("file_name", fileName);
        startService(intent);

    }


    @Override
    public void onResponseSuccess(String tag, Object data) {

    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {

    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack: {
                finish();
                break;
            }
            case R.id.btnCancel: {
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
    public void onRecvNativeMessage(final TXNativeEvent data) {
        super.onRecvNativeMessage(data);
        // Success stops the service, switches title and image to the finished state, then starts
        // the install.
        if (data.eventType.equals("download_success")) {
            Intent intent = new Intent(this, DownloadService.class);
            intent.putExtra("flag", "stop");
            startService(intent);


            txtTitle_.setText(this.getResources().getString(R.string.lanrenor_txt_98));
            imgLoading.setImageResource(R.mipmap.update_app_success);
            // The system installer opens the package, then the app exits.
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider",
                    new File(Constants.UPATE_DIR, fileName)), "application/vnd.android.package-archive");
            // NEW_TASK lets the installer start its own task, and the read grant lets it open the
            // content URI from the file provider.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(install);
            // The app exits right after the installer starts, so nothing on this screen runs after
            // install.
            mApplication.exitApp();
        } else if (data.eventType.equals("downloading") && (data instanceof VersionDownLoadProgress)) {
            // Progress events are applied only when the event object is a VersionDownLoadProgress;
            // other "downloading" events are ignored.
            progressData.setProgress(((VersionDownLoadProgress) data).downLoad_progress);
        }
    }
}
