/*
 * Edits two SOS settings kept in shared storage: an on/off flag saved as the string "1" or "0",
 * and a contact string. initData loads both into the view; the toggle listener writes the flag as
 * soon as it changes, while the contact is written only when btnAdd is pressed, which also closes
 * the screen. initData uses edtSOSContact, which initView assigns, so initView must run first.
 */
package com.lanrenor.sport.activity;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lanrenor.sport.Constants;
import com.lanrenor.sport.R;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXShareFileUtil;
import com.zcw.togglebutton.ToggleButton;

public class SOSSettingsActivity extends BaseActivity {
    private Button btnBack;
    /**
     * Holds the last toggle state as 1 or 0; it is saved in string form on each change.
     */
    private int active = 1;
    private EditText edtSOSContact;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_sossettings, null);
    }

    @Override
    protected void initData() {
        // A missing flag counts as "0", so SOS starts switched off until the user turns it on.
        if(TXShareFileUtil.getInstance().getString(Constants.KEY_SETTING_SOS_ON, "0").equals("0")){
            ((ToggleButton) findViewById(R.id.sbtnSOS)).toggleOff();
        }
        else{
            ((ToggleButton) findViewById(R.id.sbtnSOS)).toggleOn();
        }
        edtSOSContact.setText(TXShareFileUtil.getInstance().getString(Constants.KEY_SETTING_SOS_CONTACT, ""));
    }

    @Override
    protected void initView() {
        btnBack = (Button)findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        findViewById(R.id.imgHeadTop).setBackgroundResource(R.mipmap.icon_sos_larger);
        findViewById(R.id.btnAdd).setOnClickListener(this);
        ((ToggleButton) findViewById(R.id.sbtnSOS)).setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if(on){
                    active = 1;
                }
                else{
                    active = 0;
                }
                TXShareFileUtil.getInstance().putString(Constants.KEY_SETTING_SOS_ON, "" + active);
            }
        });
        // Assigned after the listener is set up, but before initData reads the saved contact into
        // it.
        edtSOSContact = (EditText)findViewById(R.id.edtSOSContact);
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onResponseSuccess(String url, Object response) {
    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {

    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {

    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Leaves without saving edits to the contact field.
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnAdd:
                // The contact is trimmed and stored as typed, with no format check; an empty field
                // saves an empty string.
                String contact = edtSOSContact.getText().toString().trim();
                TXShareFileUtil.getInstance().putString(Constants.KEY_SETTING_SOS_CONTACT, contact);
                finish();
                break;
        }
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

    }
}
