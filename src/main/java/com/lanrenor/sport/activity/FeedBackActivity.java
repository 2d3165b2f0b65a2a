/*
 * Collects free-text feedback and hands it, followed by the app's version name, to whichever app
 * the user picks in the system share sheet. The screen sends nothing to the server, so the network
 * and Bluetooth callbacks it must implement do nothing.
 */
package com.lanrenor.sport.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.lanrenor.sport.R;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXSysInfoUtils;
import com.tincent.android.utils.TXToastUtil;

/**
 * Feedback form: the text and the app version are handed to an app the user picks (mail,
 * messenger) through the system share sheet.
 */
public class FeedBackActivity extends BaseActivity {

    private EditText editFeedback;

    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_feedback, null);
    }

    @Override
    protected void initView() {
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnSend).setOnClickListener(this);
        editFeedback = (EditText) findViewById(R.id.editFeedback);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnSend:
                // Trimming makes input of only spaces or new lines count as empty, which shows the
                // toast instead of opening the share sheet.
                String text = editFeedback.getText().toString().trim();
                if (text.isEmpty()) {
                    TXToastUtil.getInstatnce().showMessage(getString(R.string.feedback_empty));
                    return;
                }
                // For text "Great app" and version name "2.1", the body is "Great app\n\nV2.1".
                String body = text + "\n\nV" + TXSysInfoUtils.getVersionName(this);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_title));
                intent.putExtra(Intent.EXTRA_TEXT, body);
                // createChooser shows the app picker every time, even when the user has set a
                // default app for text/plain.
                startActivity(Intent.createChooser(intent, getString(R.string.feedback_send)));
                // Finishing right after starting the chooser means the user does not return to the
                // form, and the typed text is not kept.
                finish();
                break;
        }
    }

    @Override
    public void onResponseSuccess(String tag, Object result) {
    }

    @Override
    public void onResponseFailed(TXNetworkEvent networkEvent) {
    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent networkEvent) {
    }

    /**
     * Returning false tells the main-thread Handler that this screen takes no messages.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
    }
}
