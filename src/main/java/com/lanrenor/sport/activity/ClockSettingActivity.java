/*
 * Lists the user's alarms from the server and lets the user delete one by swiping, open one for
 * editing, or create one in ClockCreateActivity, and pushes up to five of them to the watch.
 * getClock fetches the list into clockListBean, which onItemClick, onMenuItemClick and synWatch
 * all read by position, so they rely on it matching the adapter's current rows. Successful deletes
 * and edits, as well as the "refresh_clock" event, each end in another getClock. Syncing builds a
 * cmd_A8 call for the WebView held by BluetoothDeviceManager and writes whatever it returns to the
 * device; a later "0xa8" event is decoded through paras_cmd and closes the screen.
 */
package com.lanrenor.sport.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.AdapterView;
import android.widget.Button;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.lanrenor.sport.Constants;
import com.lanrenor.sport.R;
import com.lanrenor.sport.adapter.ClockListAdapter;
import com.lanrenor.sport.factory.ClockRequestFactory;
import com.lanrenor.sport.factory.GeneralRequestFactory;
import com.lanrenor.sport.manager.LanrenorManager;
import com.lanrenor.sport.manager.BluetoothDeviceManager;
import com.lanrenor.sport.model.BaseBean;
import com.lanrenor.sport.model.ClockListBean;
import com.lanrenor.sport.model.EventByte;
import com.lanrenor.sport.view.SwipeMenu;
import com.google.gson.Gson;
import com.tincent.android.event.TXNativeEvent;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXShareFileUtil;
import com.tincent.android.utils.TXToastUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class ClockSettingActivity extends BaseActivity implements SwipeMenuListView.OnMenuItemClickListener, AdapterView.OnItemClickListener {

    private Button btnBack;
    private Button btnRight;

    private ClockListAdapter clockListAdapter;
    private SwipeMenuListView lvClock;

    /**
     * Last parsed list response; null until the first "getClock" response arrives, and replaced as
     * a whole on each reload.
     */
    private ClockListBean clockListBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_clock_setting, null);
    }

    @Override
    protected void initView() {
        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        btnRight = (Button) findViewById(R.id.btnRight);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setOnClickListener(this);
        btnRight.setBackgroundResource(R.mipmap.icon_create);

        findViewById(R.id.imgHeadTop).setBackgroundResource(R.mipmap.icon_clock_larger);

        findViewById(R.id.btnAdd).setOnClickListener(this);

        lvClock = (SwipeMenuListView) findViewById(R.id.lvClock);
        clockListAdapter = new ClockListAdapter(this);
        lvClock.setAdapter(clockListAdapter);

        // SwipeMenu supplies the swipe menu whose item clicks arrive in onMenuItemClick.
        SwipeMenu menu = new SwipeMenu(this);
        lvClock.setMenuCreator(menu);
        lvClock.setOnMenuItemClickListener(this);
        lvClock.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {

        // The loading indicator is hidden by whichever response callback fires.
        showLoading();
        getClock();
    }

    /**
     * Responses are routed by the tag each request was made with.
     */
    @Override
    public void onResponseSuccess(String url, Object response) {
        hideLoading();
        JSONObject jsonObjectResponse = (JSONObject) response;
        if (url.equals("getClock")) {
            clockListBean = new Gson().fromJson(jsonObjectResponse.toString(), ClockListBean.class);
            if (clockListBean.code == 0) {// 有闹钟
                // A populated list goes to the adapter; with five or more alarms btnAdd is hidden,
                // five being the number of slots synWatch fills. An empty list resets the adapter
                // to an empty list so rows removed on the server disappear here.
                if (clockListBean.data != null && clockListBean.data.size() > 0) {
                    clockListAdapter.setDataList(clockListBean.data);
                    noDataView.setVisibility(View.GONE);
                    if (clockListBean.data.size() >= 5) {
                        findViewById(R.id.btnAdd).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.btnAdd).setVisibility(View.VISIBLE);
                    }
                } else { // 无闹钟
                    clockListAdapter.setDataList(new ArrayList<ClockListBean.Clock>());
                    findViewById(R.id.btnAdd).setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.GONE);
                }
            } else {// 无闹钟
                // A non-zero code leaves the adapter as it was; noDataView is hidden in every
                // branch.
                noDataView.setVisibility(View.GONE);
            }
        } else if (url.equals("deleteClock")) {
            BaseBean baseBean = new Gson().fromJson(jsonObjectResponse.toString(), BaseBean.class);
            if (baseBean.code == 0) {
                // hideLoading already ran at the top, so this reload runs with no loading
                // indicator.
                getClock();
            } else {
                TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_97));
            }
        } else if (url.equals("editClock")) {

            BaseBean baseBean = new Gson().fromJson(jsonObjectResponse.toString(), BaseBean.class);

            if (baseBean.code == 0) {
                getClock();
            } else {
                TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_97));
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
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnRight:
                startActivity(new Intent(this, ClockCreateActivity.class));
                break;
            // btnAdd syncs once any list with non-null data has loaded, even an empty one, which
            // then sends five slots of defaults; btnNext needs at least one alarm. Without a
            // loaded list both show a toast and hide the loading indicator.
            case R.id.btnAdd:
                showLoading();
                if (clockListBean != null && clockListBean.data != null && clockListBean.data.size() >= 0) {
                    synWatch();
                } else {
                    hideLoading();
                    TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_108));
                }
                break;
            case R.id.btnNext:
                showLoading();
                if (clockListBean != null && clockListBean.data != null && clockListBean.data.size() > 0) {
                    synWatch();
                } else {
                    hideLoading();
                    TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_108));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The Clock travels as the Serializable "clock" extra that ClockCreateActivity reads to
        // enter edit mode; position indexes clockListBean.data, the same list handed to the
        // adapter.
        Intent intent = new Intent(this, ClockCreateActivity.class);
        intent.putExtra("clock", clockListBean.data.get(position));
        startActivity(intent);
    }

    // 删除闹钟
    @Override
    public boolean onMenuItemClick(int position, com.baoyz.swipemenulistview.SwipeMenu menu, int index) {
        // The row's alam_id is sent for deletion; a successful response triggers getClock to
        // refresh the list.
        showLoading();
        delete(clockListBean.data.get(position).alam_id);
        return false;
    }

    @Override
    public void onRecvNativeMessage(TXNativeEvent event) {
        // hideLoading runs for every native event, including ones this screen does not handle.
        super.onRecvNativeMessage(event);
        hideLoading();
        if (event.eventType.equals("refresh_clock")) {
            getClock();
        } else if (event.eventType.equals("0xa8")) {
            // The hex payload of an EventByte is quoted with jsString, so quotes or line breaks in
            // it stay inside the string literal of the paras_cmd call.
            final String cmd = "javascript:paras_cmd(" + jsString(((EventByte) event).hexDataStr) + ")";
            BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(cmd, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    // The first two and last two characters of the returned value are cut and
                    // every backslash is removed before Gson parses it as BaseBean, so a value
                    // shorter than four characters makes substring throw.
                    String json = (value.substring(2, value.length() - 2)).replace("\\", "");
                    BaseBean baseBean = new Gson().fromJson(json, BaseBean.class);
                    TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_96));
                    finish();
                }
            });
        }
    }

    /**
     * Requests the current user's alarms with GET under the "getClock" tag; the result lands in
     * onResponseSuccess.
     */
    private void  getClock(){
        GeneralRequestFactory generalRequestFactory = new GeneralRequestFactory();
        generalRequestFactory.setUserCode(TXShareFileUtil.getInstance().getString("USER_CODE",""));
        String url = generalRequestFactory.getUrlWithQueryString(Constants.URL_ALAM_LIST);
        LanrenorManager.getInstance().makeGetRequest(url, generalRequestFactory.create(), "getClock");
    }

    /**
     * Posts the alarm id and user code to the delete endpoint under the "deleteClock" tag.
     */
    private void  delete(String alamId){

        ClockRequestFactory clockRequestFactory = new ClockRequestFactory();
        clockRequestFactory.setAlamId(alamId);
        clockRequestFactory.setUserCode(TXShareFileUtil.getInstance().getString("USER_CODE",""));
        String url = clockRequestFactory.getUrlWithQueryString(Constants.URL_ALAM_DEL);
        LanrenorManager.getInstance().makePostRequest(url, clockRequestFactory.create(), "deleteClock");
    }

    // 同步闹钟
    private void synWatch() {

        // Each of the five slots has four arguments, active, hour, minutes and cycle, which
        // default to the quoted string "0". Every argument carries a trailing comma except
        // clock4Cycle, the last of the twenty.
        String clock0Active = "\"0\",";
        String clock0Hour = "\"0\",";
        String clock0Minutes = "\"0\",";
        String clock0Cycle = "\"0\",";

        String clock1Active = "\"0\",";
        String clock1Hour = "\"0\",";
        String clock1Minutes = "\"0\",";
        String clock1Cycle = "\"0\",";

        String clock2Active = "\"0\",";
        String clock2Hour = "\"0\",";
        String clock2Minutes = "\"0\",";
        String clock2Cycle = "\"0\",";

        String clock3Active = "\"0\",";
        String clock3Hour = "\"0\",";
        String clock3Minutes = "\"0\",";
        String clock3Cycle = "\"0\",";

        String clock4Active = "\"0\",";
        String clock4Hour = "\"0\",";
        String clock4Minutes = "\"0\",";
        String clock4Cycle = "\"0\"";
        // Only the first five alarms fill slots by index; any beyond index 4 are ignored and
        // missing ones keep the defaults. The check covers clockListBean but not data, which both
        // onClick callers test before calling. With two alarms, slots 0 and 1 get their values and
        // slots 2 to 4 stay "0".
        if (clockListBean != null && clockListBean.data.size() > 0) {
            for (int i = 0; i < clockListBean.data.size(); i++) {
                if (i == 0) {
                    clock0Active = jsString(clockListBean.data.get(i).alam_active) + ",";
                    clock0Hour = jsString(clockListBean.data.get(i).alam_hour) + ",";
                    clock0Minutes = jsString(clockListBean.data.get(i).alam_minutes) + ",";
                    clock0Cycle = jsString(clockListBean.data.get(i).alam_cycle) + ",";
                } else if (i == 1) {
                    clock1Active = jsString(clockListBean.data.get(i).alam_active) + ",";
                    clock1Hour = jsString(clockListBean.data.get(i).alam_hour) + ",";
                    clock1Minutes = jsString(clockListBean.data.get(i).alam_minutes) + ",";
                    clock1Cycle = jsString(clockListBean.data.get(i).alam_cycle) + ",";
                } else if (i == 2) {
                    clock2Active = jsString(clockListBean.data.get(i).alam_active) + ",";
                    clock2Hour = jsString(clockListBean.data.get(i).alam_hour) + ",";
                    clock2Minutes = jsString(clockListBean.data.get(i).alam_minutes) + ",";
                    clock2Cycle = jsString(clockListBean.data.get(i).alam_cycle) + ",";
                } else if (i == 3) {
                    clock3Active = jsString(clockListBean.data.get(i).alam_active) + ",";
                    clock3Hour = jsString(clockListBean.data.get(i).alam_hour) + ",";
                    clock3Minutes = jsString(clockListBean.data.get(i).alam_minutes) + ",";
                    clock3Cycle = jsString(clockListBean.data.get(i).alam_cycle) + ",";
                } else if (i == 4) {
                    clock4Active = jsString(clockListBean.data.get(i).alam_active) + ",";
                    clock4Hour = jsString(clockListBean.data.get(i).alam_hour) + ",";
                    clock4Minutes = jsString(clockListBean.data.get(i).alam_minutes) + ",";
                    // No comma is appended because this value closes the argument list.
                    clock4Cycle = jsString(clockListBean.data.get(i).alam_cycle);
                }
            }
        }
        // With one alarm the call reads cmd_A8("1","07","30","1000001","0",...) with twenty quoted
        // arguments in all.
        final String cmd = "javascript:cmd_A8("+clock0Active+clock0Hour+clock0Minutes+clock0Cycle+clock1Active+clock1Hour+clock1Minutes+clock1Cycle
                +clock2Active+clock2Hour+clock2Minutes+clock2Cycle+clock3Active+clock3Hour+clock3Minutes+clock3Cycle+clock4Active+clock4Hour+clock4Minutes+clock4Cycle+")";
        System.out.println("-------------" + cmd);
        // The JavaScript result string is passed straight to BluetoothDeviceManager.write, so the
        // page's cmd_A8 decides what is sent to the watch.
        BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(cmd, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String response) {
                System.out.println("cmd_A8 js response-------------" + response);
                BluetoothDeviceManager.getInstance().write(response);
            }
        });
    }



    /**
     * Turns any value into a double-quoted JavaScript string literal: JSONObject.quote escapes
     * quotes, backslashes and control characters, and U+2028 and U+2029 are escaped too because
     * JSON allows them raw while older JavaScript treats them as line terminators. A null becomes
     * "null" in quotes and 7 becomes "7".
     */
    private static String jsString(Object value) {
        String quoted = JSONObject.quote(String.valueOf(value));
        return quoted.replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    /**
     * Always reports the message as unhandled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * Bluetooth scan results are not used on this screen.
     */
    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

    }

}
