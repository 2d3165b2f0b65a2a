/*
 * Lets the user choose a daily time window and an interval for a reminder, then saves it to the
 * server and sends it to a Bluetooth device. initData fills the wheels and requests the stored
 * setting under the tag "getSedentary". onResponseSuccess loads the server values into the wheels,
 * the labels and the active switch. The add button posts the current selections under
 * "addSedentary". When that succeeds, synWatch turns the same selections into a script call, runs
 * it in the shared WebView and writes the script's result to the device. A native event whose type
 * is "0xa9" then shows a toast and closes the screen.
 */
package com.lanrenor.sport.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.TextView;

import com.lanrenor.sport.Constants;
import com.lanrenor.sport.R;
import com.lanrenor.sport.factory.GeneralRequestFactory;
import com.lanrenor.sport.factory.SedentaryFactory;
import com.lanrenor.sport.manager.LanrenorManager;
import com.lanrenor.sport.manager.BluetoothDeviceManager;
import com.lanrenor.sport.model.BaseBean;
import com.lanrenor.sport.model.SedentaryBean;
import com.lanrenor.sport.view.loopview.LoopView;
import com.lanrenor.sport.view.loopview.OnItemSelectedListener;
import com.google.gson.Gson;
import com.tincent.android.event.TXNativeEvent;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXShareFileUtil;
import com.tincent.android.utils.TXToastUtil;
import com.zcw.togglebutton.ToggleButton;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * It implements OnItemSelectedListener only through an empty callback, because each wheel is given
 * its own anonymous listener in initView.
 */
@SuppressLint("SetTextI18n")
public class SedentarySettingActivity extends BaseActivity implements OnItemSelectedListener {
    private Button btnBack;
    /**
     * The four time wheels use hour_list or minute_list, where index i holds the zero-padded value
     * i, so a selected index is also the numeric hour or minute.
     */
    private LoopView lpStartHour, lpEndHour, lpStartMinute, lpEndMinute, lpIntervalMinute;
    /**
     * These display strings are built in initData, and the wheel listeners, addData and synWatch
     * all look up selected indexes in them, so they must be filled before any selection is read.
     */
    private ArrayList<String> hour_list, minute_list, interval_minute_list;
    /**
     * Holds 1 for on and 0 for off. addData sends it as the sign, and synWatch passes it as the
     * first script argument.
     */
    private int active = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_sedentary_setting, null);
    }

    @Override
    protected void initView() {
        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        findViewById(R.id.imgHeadTop).setBackgroundResource(R.mipmap.icon_top_longsit);
        findViewById(R.id.btnAdd).setOnClickListener(this);
        lpStartHour = findViewById(R.id.lpStartHour);
        lpEndHour = findViewById(R.id.lpEndHour);
        lpStartMinute = findViewById(R.id.lpStartMinute);
        lpEndMinute = findViewById(R.id.lpEndMinute);
        lpIntervalMinute = findViewById(R.id.lpIntervalMinute);

        ((ToggleButton) findViewById(R.id.sbtnNotify))
                .setOnToggleChanged(new ToggleButton.OnToggleChanged() {
                    @Override
                    public void onToggle(boolean on) {
                        // Mirrors the switch into active, which is the only state the submit code
                        // reads for it.
                        if(on){
                            active = 1;
                        }else {
                            active = 0;
                        }
                    }
                });
        ((ToggleButton) findViewById(R.id.sbtnNotify))
                .toggleOn();

        // Each of the four time wheels rebuilds txtTime from all four current selections, not only
        // the one that changed, giving text such as "08:00  -  18:30".
        lpStartHour
                .setListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int index) {
                        ((TextView) findViewById(R.id.txtTime))
                                .setText(hour_list.get(lpStartHour
                                        .getSelectedItem()) + ":" + minute_list.get(lpStartMinute.getSelectedItem())
                                        + "  -  " + hour_list.get(lpEndHour
                                        .getSelectedItem()) + ":" + minute_list.get(lpEndMinute.getSelectedItem()));
                    }
                });
        lpEndHour
                .setListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int index) {
                        ((TextView) findViewById(R.id.txtTime))
                                .setText(hour_list.get(lpStartHour
                                        .getSelectedItem()) + ":" + minute_list.get(lpStartMinute.getSelectedItem())
                                        + "  -  " + hour_list.get(lpEndHour
                                        .getSelectedItem()) + ":" + minute_list.get(lpEndMinute.getSelectedItem()));
                    }
                });
        lpStartMinute
                .setListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int index) {
                        ((TextView) findViewById(R.id.txtTime))
                                .setText(hour_list.get(lpStartHour
                                        .getSelectedItem()) + ":" + minute_list.get(lpStartMinute.getSelectedItem())
                                        + "  -  " + hour_list.get(lpEndHour
                                        .getSelectedItem()) + ":" + minute_list.get(lpEndMinute.getSelectedItem()));
                    }
                });
        lpEndMinute
                .setListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int index) {
                        ((TextView) findViewById(R.id.txtTime))
                                .setText(hour_list.get(lpStartHour
                                        .getSelectedItem()) + ":" + minute_list.get(lpStartMinute.getSelectedItem())
                                        + "  -  " + hour_list.get(lpEndHour
                                        .getSelectedItem()) + ":" + minute_list.get(lpEndMinute.getSelectedItem()));
                    }
                });
        // The interval label shows the raw list entry in hours, for example "1.5".
        lpIntervalMinute.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                ((TextView) findViewById(R.id.txtInterval))
                        .setText(interval_minute_list.get(lpIntervalMinute.getSelectedItem()));
            }
        });
    }

    @Override
    protected void initData() {
        // Builds "00" to "23" so that index i always holds hour i. onResponseSuccess relies on
        // this when it uses a parsed hour directly as a wheel position.
        hour_list = new ArrayList<String>();
        for (int i = 0; i < 24; i++) {
            String temp;
            if (i < 10) {
                temp = "0" + i;
            } else {
                temp = "" + i;
            }
            hour_list.add(temp);
        }
        lpStartHour.setItems(hour_list);
        lpEndHour.setItems(hour_list);
        minute_list = new ArrayList<String>();
        for (int i = 0; i < 60; i++) {
            String temp;
            if (i < 10) {
                temp = "0" + i;
            } else {
                temp = "" + i;
            }
            minute_list.add(temp);
        }
        lpStartMinute.setItems(minute_list);
        lpEndMinute.setItems(minute_list);
        interval_minute_list = new ArrayList<String>();
        // The steps 1, 1.5 and 2 are exact in binary, so the equality test matches each of them
        // and the list becomes "1.0", "1.5" and "2.0". These values are hours, and they are
        // multiplied by 60 on submit.
        for (double i = 1; i <= 2; i+=0.5) {
            if(i==1||i==1.5||i==2){
                interval_minute_list.add(""+i);
            }
        }
        lpIntervalMinute.setItems(interval_minute_list);
        // The stored setting is requested only after every wheel has its items.
        getData();
    }

    @Override
    public void onResponseSuccess(String tag, Object object) {
        hideLoading();
        // Both handled tags parse the JSON response with Gson, each into its own bean type.
        JSONObject obj = (JSONObject) object;
        if (tag.equals("getSedentary")) {
            Gson gson = new Gson();
            SedentaryBean data = gson.fromJson(obj.toString(), SedentaryBean.class);
            if (data != null && data.code == 0) {
                // An empty setting is substituted so that the field reads below do not dereference
                // null data.
                if(data.data==null){
                    data.data = new SedentaryBean.Sedentary();
                }
                lpStartHour.setItems(hour_list);
                lpEndHour.setItems(hour_list);
                lpStartMinute.setItems(minute_list);
                lpEndMinute.setItems(minute_list);

                lpIntervalMinute.setItems(interval_minute_list);

                // Parsed values are used directly as indexes: a start_hour of "7" selects index 7,
                // which is the item "07".
                lpStartHour.setInitPosition(Integer.parseInt(data.data.start_hour));
                lpEndHour.setInitPosition(Integer.parseInt(data.data.end_hour));
                lpStartMinute.setInitPosition(Integer.parseInt(data.data.start_minutes));
                lpEndMinute.setInitPosition(Integer.parseInt(data.data.end_minutes));
                int interval = Integer.parseInt(data.data.interval);
                // The server interval is in minutes. Any value other than 60, 90 or 120 falls back
                // to 60, so one wheel entry always matches.
                if(interval!=60&&interval!=90&&interval!=120){
                    interval = 60;
                }
                // Converts minutes to hours. For example, 90 gives 1.5, which equals
                // Double.parseDouble("1.5") at index 1, so the loop selects that entry.
                double interval_time = interval/60.0;
                for (int i = 0; i < interval_minute_list.size(); i++) {
                    if(Double.parseDouble(interval_minute_list.get(i))==interval_time){
                        lpIntervalMinute.setInitPosition(i);
                        break;
                    }
                }
                ((TextView) findViewById(R.id.txtTime))
                        .setText(String.format("%02d",Integer.parseInt(data.data.start_hour)) + ":" + String.format("%02d",Integer.parseInt(data.data.start_minutes))
                                + "  -  " + String.format("%02d",Integer.parseInt(data.data.end_hour)) + ":" + String
                                .format("%02d",Integer.parseInt(data.data.end_minutes)));
                // Shows the interval in hours, so 90 becomes "1.5" and 120 becomes "2.0", matching
                // the wheel's own strings.
                String interval_show = ((float)interval)/60f+"";
                ((TextView) findViewById(R.id.txtInterval)).setText(interval_show);

                // The sign is stored in active directly, and the switch is then set to match; any
                // value other than 1 is shown as off.
                active = Integer.parseInt(data.data.sign);
                if(active==1){
                    ((ToggleButton) findViewById(R.id.sbtnNotify))
                            .setToggleOn();
                }else {
                    ((ToggleButton) findViewById(R.id.sbtnNotify))
                            .setToggleOff();
                }

            }
        } else if (tag.equals("addSedentary")) {
            Gson gson = new Gson();
            BaseBean data = gson.fromJson(obj.toString(), BaseBean.class);
            // A code of 0 means the server accepted the setting, and only then is the device
            // updated, so the device never gets a setting the server rejected.
            if (data.code == 0) {
                synWatch();
            } else {
                noDataView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {
        hideLoading();
    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {
        hideLoading();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnAdd:
                // The loading indicator stays visible until a network callback or a native message
                // calls hideLoading.
                showLoading();
                addData();
                break;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onRecvNativeMessage(TXNativeEvent event) {
        super.onRecvNativeMessage(event);
        hideLoading();
        // Every native message hides loading, but only the event type "0xa9" is treated as
        // completion, which shows the confirmation toast and closes the screen.
        if (event.eventType.equals("0xa9")) {
            TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_96));
            finish();
        }
    }

    /**
     * This is empty; it satisfies the interface, but the wheels use the listeners set in initView
     * instead.
     */
    @Override
    public void onItemSelected(int index) {
    }

    /**
     * Sends a GET request keyed by the stored USER_CODE, or an empty string if none is saved. Its
     * response comes back through onResponseSuccess with the tag "getSedentary".
     */
    private void getData() {
        GeneralRequestFactory factory = new GeneralRequestFactory();
        factory
                .setUserCode(TXShareFileUtil.getInstance().getString("USER_CODE", ""));
        String url = factory.getUrlWithQueryString(Constants.URL_GET_REMIND_SETTING);
        LanrenorManager.getInstance().makeGetRequest(url, factory.create(),
                "getSedentary");

    }

    /**
     * Reads the wheel indexes back into strings, with the interval converted from hours to whole
     * minutes (for example, "1.5" becomes "90"). The request is posted under the tag
     * "addSedentary".
     */
    private void addData() {
        SedentaryFactory factory = new SedentaryFactory();
        factory
                .setStartHour(hour_list.get(lpStartHour.getSelectedItem()));
        factory
                .setStartMinutes(minute_list.get(lpStartMinute.getSelectedItem()));
        factory
                .setEndHour(hour_list.get(lpEndHour.getSelectedItem()));
        factory
                .setEndMinutes(minute_list.get(lpEndMinute.getSelectedItem()));
        factory
                .setInterval(((int) (Double.parseDouble(interval_minute_list.get(lpIntervalMinute.getSelectedItem()))*60))+"");
        factory
                .setSign(active);
        factory
                .setUserCode(TXShareFileUtil.getInstance().getString("USER_CODE", ""));
        String url = factory.getUrlWithQueryString(Constants.URL_REMIND_SETTING);
        LanrenorManager.getInstance().makePostRequest(url, factory.create(),
                "addSedentary");
    }

    /**
     * Builds a script call with six quoted arguments, such as
     * javascript:cmd_A9("1","08","00","18","30","90"). Every argument except the last ends with a
     * comma.
     */
    private void synWatch() {
        String registerNum = "\""+active+"\",";
        String startHour = "\""+hour_list.get(lpStartHour.getSelectedItem())+"\",";
        String startMinutes = "\""+minute_list.get(lpStartMinute.getSelectedItem())+"\",";
        String endHour = "\""+hour_list.get(lpEndHour.getSelectedItem())+"\",";
        String endMinutes = "\""+minute_list.get(lpEndMinute.getSelectedItem())+"\",";
        String intervalMinutes = "\""+(int)(Double.parseDouble(interval_minute_list.get(lpIntervalMinute.getSelectedItem()))*60)+"\"";
        String url = "javascript:cmd_A9("+registerNum+startHour+startMinutes+endHour+endMinutes+
                intervalMinutes+")";
        System.out.println("-------------"+url);
        // The script runs in the WebView held by BluetoothDeviceManager. Its returned string is
        // written to the device only inside the callback, so nothing is written before evaluation
        // finishes.
        BluetoothDeviceManager.getInstance().getWebview()
                .evaluateJavascript(url, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        System.out.println("cmd_A9 js response-------------"+s);
                        result = s;
                        BluetoothDeviceManager.getInstance().write(result);
                    }
                });
    }
    /**
     * Holds the last string returned by the script, which is the value passed to write.
     */
    private String result;

    /**
     * This is empty, so scan results are ignored on this screen.
     */
    @Override
    public void onLeScan(BluetoothDevice bluetoothDevice, int i, byte[] bytes) {

    }

    /**
     * Returns false, which leaves every message unhandled here.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
