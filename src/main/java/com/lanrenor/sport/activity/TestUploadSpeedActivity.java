/*
 * Creates synthetic watch history for a user code, writes it to a file and posts it to a test
 * upload endpoint, logging each step on screen. The upload button checks the inputs, builds the
 * records, saves them as JSON under the history folder and calls pushHistoryData. All three
 * response callbacks log the outcome and remove the generated file through m_file_name, which
 * connects the click handler to whichever callback arrives. showMsg appends timestamped lines to a
 * shared buffer and shows the whole log.
 */
package com.lanrenor.sport.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanrenor.sport.Constants;
import com.lanrenor.sport.R;
import com.lanrenor.sport.factory.PushHistoryDataRequestFactory;
import com.lanrenor.sport.manager.LanrenorManager;
import com.lanrenor.sport.model.BaseBean;
import com.lanrenor.sport.model.HistoryData;
import com.google.gson.Gson;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXDateUtil;
import com.tincent.android.utils.TXFileUtils;
import com.tincent.android.utils.TXShareFileUtil;
import com.tincent.android.utils.TXToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import org.json.JSONObject;

/**
 * 页面说明：测试批量上传速度
 */
@SuppressLint("SetTextI18n")
public class TestUploadSpeedActivity extends BaseActivity {

    private FrameLayout btnBack;
    private EditText editAccount;
    private EditText editTotalCount;
    private TextView lblRemarks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View inflateContentView() {
        View view = getLayoutInflater().inflate(R.layout.activity_test_upload_speed, null);
        return view;
    }

    @Override
    protected void initView() {
        btnBack = (FrameLayout) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        findViewById(R.id.viewNvLine).setVisibility(View.GONE);
        findViewById(R.id.btnCancel).setVisibility(View.GONE);
        findViewById(R.id.btnCancel).setOnClickListener(this);
        findViewById(R.id.btnUploadTest).setOnClickListener(this);


        editAccount = findViewById(R.id.editAccount);
        // The account field is filled from USER_CODE in initData and can't be edited, so uploads
        // always use the signed-in user's code.
        editAccount.setEnabled(false);
        editTotalCount = findViewById(R.id.editTotalCount);
        lblRemarks = findViewById(R.id.lblRemarks);
    }

    @Override
    protected void initData() {
        editAccount.setText(TXShareFileUtil.getInstance().getString("USER_CODE","") );
        editTotalCount.setText("100");
        // A new buffer starts the log for each creation of the screen.
        sb = new StringBuffer();
        showMsg(TXDateUtil.getCurDateStr() + " 正在初始化数据 ");
    }

    @Override
    public void onResponseSuccess(String tag, Object data) {
        JSONObject json = (JSONObject) data;
        showMsg(TXDateUtil.getCurDateStr() + " 返回结果 " + tag + "---" + json.toString());
        if (tag.equals("pushTestHistoryData")) {
            BaseBean baseBean = new Gson().fromJson(json.toString(), BaseBean.class);
            if (baseBean.code == 0) {
                showMsg(TXDateUtil.getCurDateStr() + " 返回结果,上传成功 ");
            }else{
                showMsg(TXDateUtil.getCurDateStr() + " 返回结果,上传失败 ");
            }

            // Once a reply arrives the generated file is passed to deleteDirContent and the name
            // cleared, so later callbacks skip it.
            if( m_file_name.length() > 0 ){
                TXFileUtils.deleteDirContent(Constants.HISTORY_DIR, m_file_name);
                m_file_name = "";
            }
        }
    }

    /**
     * Path of the file from the last test run; empty when no upload is waiting.
     */
    private String m_file_name = "";
    @Override
    public void onResponseFailed(TXNetworkEvent event) {
        showMsg(TXDateUtil.getCurDateStr() + " 返回结果,上传失败 onResponseFailed : " + event.message);
        if( m_file_name.length() > 0 ){
            TXFileUtils.deleteDirContent(Constants.HISTORY_DIR, m_file_name);
            m_file_name = "";
        }
    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {
        showMsg(TXDateUtil.getCurDateStr() + " 返回结果,数据空值 onResponseDataEmpty : " + event.message);
        if( m_file_name.length() > 0 ){
            TXFileUtils.deleteDirContent(Constants.HISTORY_DIR, m_file_name);
            m_file_name = "";
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack: {
                finish();
                break;
            }

            case R.id.btnUploadTest: {
                // Both fields must be non-empty, and the count must also parse as an int;
                // otherwise a toast is shown and nothing is built.
                if (TextUtils.isEmpty(editAccount.getText().toString())) {
                    TXToastUtil.getInstatnce().showMessage("请输入待上传的账号");
                    return;
                }
                if (TextUtils.isEmpty(editTotalCount.getText().toString())) {
                    TXToastUtil.getInstatnce().showMessage("请输入待上传的数量");
                    return;
                }

                String account = editAccount.getText().toString();
                int total_cnt;
                try {
                    total_cnt = Integer.parseInt(editTotalCount.getText().toString());
                } catch (NumberFormatException e) {
                    TXToastUtil.getInstatnce().showMessage("请输入待上传的数量");
                    return;
                }
                showMsg(TXDateUtil.getCurDateStr() + " 测试开始 " + "( " + account + " , " + total_cnt + " )");

                ArrayList<HistoryData> listData = new ArrayList<HistoryData>();

                String d_str = TXDateUtil.date2Str(TXDateUtil.getTheDayYesterday(), "yyyy-MM-dd");
                // Start time is the day before yesterday at 18:00:00, in seconds.
                long t = TXDateUtil.str2Date(d_str + " 18:00:00").getTime()/1000;
                // Each loop step moves the record time forward by 120 seconds.
                int iStep = 2*60;    // 2分钟
                // Each iteration adds three entries with the same time: steps (datatype 0), sleep
                // (1) and heart rate (2); a count of 100 gives 300 entries timed 18:00:00 through
                // 21:18:00, since 99 × 120 s = 3 h 18 min.
                for( int i=0; i<total_cnt; i++ ){
                    HistoryData data = new HistoryData();
                    HistoryData dataSleep = new HistoryData();
                    HistoryData dataHeart = new HistoryData();

                    // A new Random is created for each iteration.
                    Random m_rand = new Random();

                    // t is in seconds, so the offset is added in seconds and then multiplied by
                    // 1000 for Date's milliseconds.
                    Date curDate = new Date( (t+i*iStep )*1000);
                    data.rec_time = "" + TXDateUtil.date2Str(curDate, "yyyy-MM-dd HH:mm:ss");
                    data.datatype = 0;
                    data.active_minutes = 10+"";

                    // Step counts fall in 0–299, and sleepStatus is left at 0 for step entries.
                    data.bushu = m_rand.nextInt(300);
                    data.sleepStatus = 0;

                    dataSleep.rec_time = "" + TXDateUtil.date2Str(curDate, "yyyy-MM-dd HH:mm:ss");
                    dataSleep.datatype = 1;
                    dataSleep.sleepStatus = m_rand.nextInt(3);      // 0-2
                    dataSleep.active_minutes = 10+"";
                    dataSleep.bushu = 0;

                    dataHeart.rec_time = "" + TXDateUtil.date2Str(curDate, "yyyy-MM-dd HH:mm:ss");
                    dataHeart.datatype = 2;
                    dataHeart.Heart_rate_max = m_rand.nextInt(80) + 100; // 100~179
                    dataHeart.Heart_rate_avg = m_rand.nextInt(49) + 60;  // 60~108
                    dataHeart.Heart_rate_min = m_rand.nextInt(19) + 40;  // 40~58
                    dataHeart.bushu = 0;

                    listData.add(data);
                    listData.add(dataSleep);
                    listData.add(dataHeart);
                }

                // The name combines the account and a time string from getSMillon2, so separate
                // runs write separate files.
                m_file_name = Constants.HISTORY_DIR + account + "_" + TXDateUtil.getSMillon2(new Date()) + ".txt";
                String json = new Gson().toJson(listData);
                TXFileUtils.writeFileSdcard(m_file_name, json);
                File file = new File(m_file_name);

                // The request goes out without waiting; the result comes back through the tag
                // "pushTestHistoryData".
                pushHistoryData(account,file);
                break;
            }
        }
    }

    private StringBuffer sb = new StringBuffer();
    /**
     * Each message is added on its own line, and the label is given the full log again every time.
     */
    private void showMsg(String info) {
        sb.append("\r\n");
        sb.append(info);
        lblRemarks.setText(sb.toString());
    }



    /**
     * The file is attached to the request built by the factory and posted to the test URL.
     */
    private void pushHistoryData(final String userCode, final File file) {
        PushHistoryDataRequestFactory param = new PushHistoryDataRequestFactory();
        param.setUserCode(userCode);
        param.setHistoryData(file);
        LanrenorManager.getInstance().makePostRequest(Constants.URL_UPDATE_WATCH_DATA_TEST, param.create(), "pushTestHistoryData");
    }


    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
