/*
 * Shows the summary of a finished workout and uploads its recorded data file. initView fills the
 * stats from intent extras, converting them when the unit setting is "1", shows the map bitmap
 * held by the application, and queues message 1000 one second later. handleMessage then posts the
 * file named by m_file_name under the tag "pushLocation2Data". onResponseSuccess and
 * onResponseFailed set the upload label to a success or failure string. onClick reads that label
 * text back as the upload state. An empty m_file_name means nothing is pending, so message 1000
 * does nothing.
 */
package com.lanrenor.sport.activity.sport;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrenor.sport.LanrenorApplication;
import com.lanrenor.sport.Constants;
import com.lanrenor.sport.R;
import com.lanrenor.sport.activity.BaseActivity;
import com.lanrenor.sport.factory.PushHistoryDataRequestFactory;
import com.lanrenor.sport.manager.LanrenorManager;
import com.lanrenor.sport.model.BaseBean;
import com.lanrenor.sport.utils.StringUtils;
import com.google.gson.Gson;
import com.tincent.android.event.TXNativeEvent;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXDateUtil;
import com.tincent.android.utils.TXFileUtils;
import com.tincent.android.utils.TXShareFileUtil;
import com.tincent.android.utils.TXToastUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class SportResultActivity extends BaseActivity{

    /**
     * Path of the recorded data file still to upload. It comes from the intent and is reset to
     * empty after a successful upload, which stops later 1000 messages from sending it again.
     */
    private String m_file_name = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_sport_result,null);
    }

    @Override
    protected void initView() {
        findViewById(R.id.btnBack).setOnClickListener(this);
        ((TextView)findViewById(R.id.txtUploadLocation)).setText(getString(R.string.lanrenor_txt_338));
        ((TextView)findViewById(R.id.txtUploadLocation)).setTextColor(Color.BLACK);
        findViewById(R.id.txtUploadLocation).setOnClickListener(this);
        Intent intent = getIntent();
        if (intent != null){
            String unit = TXShareFileUtil.getInstance().getString(Constants.KEY_SETTING_UNIT,"0");
            // Unit "1" converts the incoming values. Mileage is multiplied by 1000 before
            // doubleToUnits, and pace is divided by 0.62137, so a pace of "6.00" shows as "9.66".
            // Double.parseDouble throws if an extra is missing or not numeric.
            if (unit.equals("1")){
                ((TextView) findViewById(R.id.txtMileage)).setText("" + StringUtils.doubleToUnits(Double.parseDouble(intent.getStringExtra("mileage")) * 1000));
                ((TextView) findViewById(R.id.txtDuration)).setText(intent.getStringExtra("duration"));
                ((TextView) findViewById(R.id.txtHeartRate)).setText("" + StringUtils.doubleToUnitsKcal(Double.parseDouble(intent.getStringExtra("calories"))));
                ((TextView) findViewById(R.id.txtAveragePace)).setText("" + new DecimalFormat("0.00").format((float) (Double.parseDouble(intent.getStringExtra("averagepace")) / 0.62137)));
            }else {
                ((TextView) findViewById(R.id.txtMileage)).setText(intent.getStringExtra("mileage"));
                ((TextView) findViewById(R.id.txtDuration)).setText(intent.getStringExtra("duration"));
                ((TextView) findViewById(R.id.txtHeartRate)).setText(intent.getStringExtra("calories"));
                ((TextView) findViewById(R.id.txtAveragePace)).setText(intent.getStringExtra("averagepace"));
            }
            m_file_name = intent.getStringExtra("m_file_name");
        }
        ((ImageView)findViewById(R.id.imgMapView)).setImageBitmap(LanrenorApplication.getInstance().getScreeMapView());
        // Starts the first upload attempt after one second through the handler; message 1000 is
        // handled in handleMessage.
        mMainHandler.sendEmptyMessageDelayed(1000,1000);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onResponseSuccess(String requestUrl, Object responseObj) {
        // Assumes responses for this screen arrive as JSONObject; the body is parsed into BaseBean
        // to read its code.
        JSONObject jsonObject = (JSONObject) responseObj;
        if (requestUrl.equals("pushLocation2Data")){
            BaseBean baseBean = new Gson().fromJson(jsonObject.toString(),BaseBean.class);
            // Only code 0 counts as success; any other code shows the failure text, and the user
            // can tap it to retry.
            if (baseBean.code == 0){
                ((TextView)findViewById(R.id.txtUploadLocation)).setTextColor(Color.WHITE);
                ((TextView)findViewById(R.id.txtUploadLocation)).setText(getString(R.string.lanrenor_txt_340));
                TXFileUtils.deleteFile(m_file_name);
                Log.d("pushLocation2Data","delete file : " + m_file_name);
                // Clearing the name after deleting the file means a retry or a repeated message
                // 1000 will not upload again.
                m_file_name = "";
            }else {
                ((TextView)findViewById(R.id.txtUploadLocation)).setTextColor(Color.RED);
                ((TextView)findViewById(R.id.txtUploadLocation)).setText(getString(R.string.lanrenor_txt_341));
            }
            // Posted after both success and error codes, so listeners refresh sport data whatever
            // the server answered.
            EventBus.getDefault().post(new TXNativeEvent("goRefreshSportData"));
        }
    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {
        // Only failures of this screen's upload tag change the label; other failed requests are
        // ignored here.
        if ("pushLocation2Data".equals(event.requestTag)){
            ((TextView)findViewById(R.id.txtUploadLocation)).setTextColor(Color.RED);
            ((TextView)findViewById(R.id.txtUploadLocation)).setText(getString(R.string.lanrenor_txt_341));
        }
    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {

    }

    @Override
    public void onLeScan(BluetoothDevice bluetoothDevice, int i, byte[] bytes) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnBack:
                finish();
                break;
            case R.id.txtUploadLocation:
                // The label text is the only upload state. The success string closes the screen,
                // the failure string starts a retry, and the in-progress string does nothing.
                if (getString(R.string.lanrenor_txt_340).equals(((TextView)findViewById(R.id.txtUploadLocation)).getText().toString())){
                    finish();
                }else if (getString(R.string.lanrenor_txt_341).equals(((TextView)findViewById(R.id.txtUploadLocation)).getText().toString())){
                    ((TextView)findViewById(R.id.txtUploadLocation)).setText(getString(R.string.lanrenor_txt_339));
                    // Retry goes through the same delayed message 1000 path as the first attempt.
                    mMainHandler.sendEmptyMessageDelayed(1000,1000);
                }
                break;
        }
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        switch (msg.what){
            case 1000:
                // Runs only while a file is pending; after success the name is empty and the
                // message is ignored.
                if (m_file_name.length() > 0){
                    ((TextView)findViewById(R.id.txtUploadLocation)).setText(getString(R.string.lanrenor_txt_339));
                    ((TextView)findViewById(R.id.txtUploadLocation)).setTextColor(Color.BLUE);
                    // Appends a timestamped line to cmd.txt in the log directory before each
                    // upload attempt.
                    TXFileUtils.writeFileSdcard(Constants.LOG_DIR + "cmd.txt",TXDateUtil.getSMillon2(new Date()) + "----->提交历史运动数据--");
                    // With no network the toast only warns; the request is still sent, and its
                    // failure comes back through onResponseFailed.
                    if (!LanrenorApplication.getInstance().isNetworkAvailable(this)){
                        TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_990));
                    }
                    pushLocationData(new File(m_file_name));
                }
                break;
        }
        // Returning false lets the message continue to any other handling after this method.
        return false;
    }

    /**
     * Builds the multipart-style history request from the stored USER_CODE (empty if never saved)
     * and the file. The "pushLocation2Data" tag routes the answer back to the response callbacks
     * above.
     */
    private void pushLocationData(File uploadLocation){
        PushHistoryDataRequestFactory factory = new PushHistoryDataRequestFactory();
        factory.setUserCode(TXShareFileUtil.getInstance().getString("USER_CODE",""));
        factory.setHistoryData(uploadLocation);
        LanrenorManager.getInstance().makePostRequest(Constants.URL_UPDATE_LOCATION_DATA2,factory.create(),"pushLocation2Data");
    }

}
