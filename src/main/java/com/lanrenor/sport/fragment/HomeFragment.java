/*
 * Drives the home screen of a fitness-watch app. It shows profile totals, today's rows for steps,
 * heart rate and sleep, the Bluetooth state, and city and temperature, and it runs the sync
 * between watch, local files and server. Watch frames arrive as TXNativeEvent events and are
 * parsed by script functions in the WebView from BluetoothDeviceManager. The records are gathered
 * in historyListData, filtered by filtData, written to a file and posted, and each server reply
 * returns through onResponseSuccess under the tag given with its request. Today's figures travel
 * as CSV strings in the TXShareFileUtil store, which initTodayList reads back, so most paths end
 * by calling it. Location comes from an AMap client whose first city fix triggers a weather
 * request, and the weather result is then sent to the watch as a command.
 */
package com.lanrenor.sport.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.lanrenor.sport.LanrenorApplication;
import com.lanrenor.sport.Constants;
import com.lanrenor.sport.R;
import com.lanrenor.sport.activity.DataHeartDaysActivity;
import com.lanrenor.sport.activity.DataSleepDaysActivity;
import com.lanrenor.sport.activity.DataStepsActivity;
import com.lanrenor.sport.activity.LoginActivity;
import com.lanrenor.sport.activity.scancheck.BluetoothWelcomeActivity;
import com.lanrenor.sport.adapter.HomeAdapter;
import com.lanrenor.sport.factory.GeneralRequestFactory;
import com.lanrenor.sport.factory.GetHistoryDataRequestFactory;
import com.lanrenor.sport.factory.PushHistoryDataRequestFactory;
import com.lanrenor.sport.manager.LanrenorManager;
import com.lanrenor.sport.manager.BluetoothDeviceManager;
import com.lanrenor.sport.model.BaseBean;
import com.lanrenor.sport.model.CmdResultBean;
import com.lanrenor.sport.model.DayBushuListBean;
import com.lanrenor.sport.model.DayXinLvListBean;
import com.lanrenor.sport.model.EventByte;
import com.lanrenor.sport.model.HistoryData;
import com.lanrenor.sport.model.HistoryResultDataListBean;
import com.lanrenor.sport.model.LocationData;
import com.lanrenor.sport.model.SleepListDataBean;
import com.lanrenor.sport.model.UserInfoBean;
import com.lanrenor.sport.model.WatchDisplayInfo;
import com.lanrenor.sport.model.Weather;
import com.lanrenor.sport.utils.StringUtils;
import com.lanrenor.sport.view.CommomDialog;
import com.lanrenor.sport.view.calendarview.utils.CalendarUtil;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tincent.android.event.TXNativeEvent;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.HanziToPinyin;
import com.tincent.android.utils.TXDateUtil;
import com.tincent.android.utils.TXFileUtils;
import com.tincent.android.utils.TXShareFileUtil;
import com.tincent.android.utils.TXStringUtils;
import com.tincent.android.utils.TXToastUtil;
import com.tincent.android.view.pulltorefreshlib.PullToRefreshBase;
import com.tincent.android.view.pulltorefreshlib.PullToRefreshListView;
import com.vise.log.ViseLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Implements OnRefreshListener2 so a pull-down on the history list calls onPullDownToRefresh; the
 * pull-up callback exists for the interface, but initView sets the mode to PULL_FROM_START only.
 */
@SuppressLint("SetTextI18n")
public class HomeFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
    //home
    private Button btnLogin;
    private TextView txtBluetoothConnect;
    private TextView txtBluetoothClose;
    private TextView txtBluetoothNote;
    private TextView txtNickname, txtLocation, txtWeekDay, txtAm;
    private TextView txtDaySteps, txtTotalSteps, txtTotalDays, txtTotalMile;
    private TextView lblTodayTitle;
    /**
     * Cached result of checkBLEStatus, refreshed by initblueStatus and set directly by the
     * connect, disconnect and 0xC1 events.
     */
    private boolean isConnected = false;

    //history
    private PullToRefreshListView pullToRefreshListView;
    private HomeAdapter homeAdapter;
    private ProgressBar bleProgress;
    private ImageView imgHead;
    private ProgressBar imgProgress;
    /**
     * When true, the next getHistoryData reply replaces historyRequestData instead of appending to
     * it; every refresh path sets it together with lastId "0" and pageflag 0 to restart paging.
     */
    private boolean isGetFirst = true;
    private boolean isFirstLoadHistory = true;
    /**
     * Raw hex frames from 0xC2 and 0xC3 events, held until the 0xC3 terminator frame arrives, then
     * handed to parse in arrival order and cleared.
     */
    private ArrayList<String> hexDataList = new ArrayList<>();
    /**
     * Records parsed from watch frames. filtData reorders and thins it in place, the
     * uploadHistoryItem branch sends it from index currentCount on, and a successful push clears
     * it.
     */
    private ArrayList<HistoryData> historyListData = new ArrayList<>();
    private ArrayList<LocationData> locationListData = new ArrayList<>();

    /**
     * Rows from the server history reply, newest first. Index 0 counts as today's row when its
     * today timestamp, in seconds, falls on the current date; the 0xC1 branch and parseTodayData
     * replace that row.
     */
    public ArrayList<HistoryResultDataListBean.HistoryRequestData> historyRequestData = new ArrayList<>();
    public ArrayList<HistoryResultDataListBean.HistoryRequestData> historyTodayData = new ArrayList<>();
    /**
     * Paging cursor sent by getHistoryData. It is reset to "0" on each refresh and replaced by
     * lastid from each successful reply.
     */
    private String lastId = "0";
    /**
     * Holds hasnext from the latest history reply.
     */
    private int hasNext = 0;
    private int pageflag = 0;
    //蓝牙是否打开
    public BluetoothAdapter mBluetoothAdapter;
    //天气
    private long lastLocationTime = 0;
    private long lastLocationSpeed = 0;
    /**
     * Path of the last history file written for upload. It is deleted from HISTORY_DIR once the
     * push succeeds, then reset to empty so it is not deleted twice.
     */
    private String filename_history = "";

    /**
     * Step rows for the sleep window, read by checkStepsNumber. Each sport-data reply replaces
     * them, and they start as an empty bean.
     */
    private DayBushuListBean dayStepsListDataArrayAll = new DayBushuListBean();
    /**
     * Location file currently being uploaded. The pushLocationData reply deletes this path when
     * its code is 0.
     */
    private String m_FileName = "";

    @Override
    public View createView(LayoutInflater inflater) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_home, null);
    }

    /**
     * Binds the views and fills the totals from the cached USER_INFO JSON. It also sets up the
     * pull-to-refresh list and schedules message 0 a second later, so the today rows are built
     * once the views exist.
     */
    @Override
    public void initView(View view) {
        // The adapter is kept for initblueStatus, which shows the disabled look whenever isEnabled
        // is false.
        mBluetoothAdapter = ((BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        btnLogin = view.findViewById(R.id.btnLogin);
        btnLogin.setVisibility(View.GONE);
        txtBluetoothConnect = view.findViewById(R.id.txtBluetoothConnect);
        txtBluetoothClose = view.findViewById(R.id.txtBluetoothClose);
        txtBluetoothNote = view.findViewById(R.id.txtBluetoothNote);
        txtNickname = view.findViewById(R.id.txtNickname);
        txtLocation = view.findViewById(R.id.txtLocation);
        txtLocation.setOnClickListener(this);
        txtAm = view.findViewById(R.id.txtAm);
        txtWeekDay = view.findViewById(R.id.txtWeekDay);
        txtDaySteps = view.findViewById(R.id.txtDaySteps);
        txtTotalSteps = view.findViewById(R.id.txtTotalSteps);
        txtTotalMile = view.findViewById(R.id.txtTotalMile);
        txtTotalDays = view.findViewById(R.id.txtTotalDays);
        lblTodayTitle = view.findViewById(R.id.lblTodayTitle);
        imgHead = view.findViewById(R.id.imgHead);
        imgProgress = view.findViewById(R.id.imgProgress);
        // The weekday name is formatted for the language in icurrnt_laguage.
        txtWeekDay.setText(TXDateUtil.date2Str2(new Date(), "EEEE", "" + icurrnt_laguage));
        // Calendar.PM is 1, so lanrenor_txt_138 is shown after noon and lanrenor_txt_139 before.
        if (Calendar.getInstance().get(Calendar.AM_PM) == 1) {
            txtAm.setText(getString(R.string.lanrenor_txt_138));
        } else {
            txtAm.setText(getString(R.string.lanrenor_txt_139));
        }

        bleProgress = view.findViewById(R.id.bleProgress);

        // City and temperature come from the values the location listener and the weather reply
        // last stored. The label therefore shows cached text before a new fix arrives.
        txtLocation.setText(TXShareFileUtil.getInstance().getString("LOCATION", getString(R.string.lanrenor_txt_161)) + "  " + TXShareFileUtil.getInstance().getString("WENDU", ""));
        String userInfo = TXShareFileUtil.getInstance().getString("USER_INFO", "");
        UserInfoBean userInfoBean = new Gson().fromJson(userInfo, UserInfoBean.class);
        // An empty USER_INFO makes Gson return null, which leads to the zero totals below. Empty
        // fields are set to "0" so the parse calls after this do not fail on them.
        if (userInfoBean != null) {
            if (TextUtils.isEmpty(userInfoBean.data.bushu)) {
                userInfoBean.data.bushu = "0";
            }
            if (TextUtils.isEmpty(userInfoBean.data.distance)) {
                userInfoBean.data.distance = "0";
            }
            if (TextUtils.isEmpty(userInfoBean.data.days)) {
                userInfoBean.data.days = "0";
            }
            if (TextUtils.isEmpty(userInfoBean.data.create_time)) {
                userInfoBean.data.create_time = "0";
            }
            // Days since the account was created. create_time is in seconds, so it is scaled to
            // milliseconds before parsing, and any parse failure counts as zero.
            long day = 0;
            try {
                day = TXDateUtil.getDiffDaysByDate(TXDateUtil.parseDate(Long.parseLong(userInfoBean.data.create_time) * 1000), new Date(System.currentTimeMillis()));
            } catch (Exception ex) {
                day = 0;
            }
            // At least one day, so the average below never divides by zero. Example: bushu "12000"
            // with an account four days old shows 3000 per day.
            if (day <= 0) {
                day = 1;
            }
            txtDaySteps.setText(Long.parseLong(userInfoBean.data.bushu) / day + " " + getString(R.string.bu));
            txtTotalSteps.setText(userInfoBean.data.bushu + " " + getString(R.string.bu));
            double distance = 0f;
            if (!TextUtils.isEmpty(userInfoBean.data.distance)) {
                distance = Double.parseDouble(userInfoBean.data.distance);
                txtTotalMile.setText(StringUtils.stringToUnits(getContext(), distance));
            } else {
                txtTotalMile.setText(StringUtils.stringToUnits(getContext(),  0.00));
            }
            // Large figures get the smaller font. Distance 12.5 (text "12.5", four characters)
            // with 8000 steps keeps size 16, while 123456 steps switches all four labels to 12.
            // Integer.parseInt limits bushu to the int range here.
            if ((distance+"").length() <= 6 && Integer.parseInt(userInfoBean.data.bushu) < 100000) {
                txtTotalSteps.setTextSize(16);
                txtDaySteps.setTextSize(16);
                txtTotalMile.setTextSize(16);
                txtTotalDays.setTextSize(16);
            } else {
                txtTotalSteps.setTextSize(12);
                txtDaySteps.setTextSize(12);
                txtTotalMile.setTextSize(12);
                txtTotalDays.setTextSize(12);
            }
            // Shows the same day count used for the average, not the stored days field.
            txtTotalDays.setText(day + " " + getString(R.string.day));
        } else {
            txtDaySteps.setText("0 " + getString(R.string.bu));
            txtTotalSteps.setText("0 " + getString(R.string.bu));
            txtTotalMile.setText(StringUtils.stringToUnits(getContext(), 0.0));
            txtTotalDays.setText("0 " + getString(R.string.day));
        }

        pullToRefreshListView = view.findViewById(R.id.pullToRefreshListView);
        // Only pulling from the start is enabled, although labels are also set on the end loading
        // layout.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setOnRefreshListener(this);
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.list_footer_pull_loading));
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.list_footer_loading));
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.list_footer_release_loading));
        pullToRefreshListView.setOnItemClickListener(itemClickListener);
        homeAdapter = new HomeAdapter(getContext());
        pullToRefreshListView.setAdapter(homeAdapter);
        btnLogin.setOnClickListener(this);
        txtBluetoothConnect.setOnClickListener(this);
        txtBluetoothClose.setOnClickListener(this);


        // Message 0 runs initTodayList and ends any refresh spinner in handleMessage.
        mHandler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Creates the shared todayData row, stamped in seconds, before location starts. Later
     * handlers, such as the heart reply and refreshSleepData, read todayData.today.
     */
    @Override
    public void initData() {
        todayData = new HistoryResultDataListBean.HistoryRequestData();
        todayData.today = new Date().getTime() / 1000;

        initLocation();
        startLocation();
    }

    /**
     * Refreshes the date labels. For a logged-in user (non-empty USER_CODE) it also refreshes
     * nickname, avatar and totals from USER_INFO; a logged-out user sees the login button instead.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (Calendar.getInstance().get(Calendar.AM_PM) == 1) {
            txtAm.setText(getString(R.string.lanrenor_txt_138));
        } else {
            txtAm.setText(getString(R.string.lanrenor_txt_139));
        }
        txtWeekDay.setText(TXDateUtil.date2Str2(new Date(), "EEEE", "" + icurrnt_laguage));
        // Keeps todayData stamped with now, so CSV values written with it later carry the current
        // day.
        todayData.today = new Date().getTime() / 1000;
        String user_code = TXShareFileUtil.getInstance().getString("USER_CODE", "");
        if (!TextUtils.isEmpty(user_code)) {
            btnLogin.setVisibility(View.GONE);
            imgHead.setVisibility(View.VISIBLE);
            String userInfo = TXShareFileUtil.getInstance().getString("USER_INFO", "");
            UserInfoBean userInfoBean = new Gson().fromJson(userInfo, UserInfoBean.class);
            if (userInfoBean != null) {
                txtNickname.setText(userInfoBean.data.user_name);
                if (TextUtils.isEmpty(userInfoBean.data.bushu)) {
                    userInfoBean.data.bushu = "0";
                }
                if (TextUtils.isEmpty(userInfoBean.data.distance)) {
                    userInfoBean.data.distance = "0";
                }
                if (TextUtils.isEmpty(userInfoBean.data.days)) {
                    userInfoBean.data.days = "0";
                }
                if (TextUtils.isEmpty(userInfoBean.data.create_time)) {
                    userInfoBean.data.create_time = "0";
                }
                // Same day count as initView: seconds are scaled to milliseconds, and a zero count
                // becomes one so the average never divides by zero.
                long day = TXDateUtil.getDiffDaysByDate(TXDateUtil.parseDate(Long.parseLong(userInfoBean.data.create_time) * 1000), new Date(System.currentTimeMillis()));
                if (day == 0) {
                    day = 1;
                }
                txtDaySteps.setText(Long.parseLong(userInfoBean.data.bushu) / day + " " + getString(R.string.bu));
                txtTotalSteps.setText(Long.parseLong(userInfoBean.data.bushu) + " " + getString(R.string.bu));
                double distance = Double.parseDouble(userInfoBean.data.distance);
                txtTotalMile.setText(StringUtils.stringToUnits(getContext(), distance));
                txtTotalDays.setText(day + " " + getString(R.string.day));
                ImageLoader.getInstance().displayImage(userInfoBean.data.head_img, imgHead);
            }
        } else {
            btnLogin.setVisibility(View.VISIBLE);
            imgHead.setVisibility(View.GONE);
        }
        // Index 0 selects the plain connected or unbound look rather than the connecting or
        // pairing text.
        initblueStatus(0);
    }

    /**
     * Stops and releases the AMap client created by initLocation; it is null only if initData
     * never ran.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
    }

    /**
     * Runs work posted on mHandler. Message 0 redraws today's rows and ends the spinner, 1 asks
     * for watch data, 1003 and 1004 fetch weather, and 5005 uploads the next location file.
     * Returns false in every case.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                initTodayList();
                pullToRefreshListView.onRefreshComplete();
                break;
            case 1:
                // Records the fetch time in mLastGetWatchData before posting 0xa6.
                // onPullDownToRefresh sends this message 500 ms after it posts a reconnect.
                LanrenorApplication.mLastGetWatchData = System.currentTimeMillis();
                EventBus.getDefault().post(new TXNativeEvent("0xa6"));
                break;
            case 1003:
                // Sent by the location listener after it stores a new city; the label shows the
                // city alone until the weather reply adds the temperature.
                txtLocation.setText(TXShareFileUtil.getInstance().getString("LOCATION", getString(R.string.lanrenor_txt_161)));
                getWeather();
                break;
            case 1004:
                getWeather();
                break;
            // Scans from idxFileIndex for the next path containing BIND_CODE, uploads only that
            // file and moves idxFileIndex past it; the pushLocationData reply posts this case
            // again. If no remaining path matches, nothing is sent and the chain stops. Example:
            // [a, b_CODE, c_CODE] from index 0 uploads b_CODE and leaves idxFileIndex at 2.
            case 5005:
                if (idxFileIndex < lstLocationFile.size()) {
                    for (int index = idxFileIndex; index < lstLocationFile.size(); index++) {
                        m_FileName = lstLocationFile.get(index);
                        String bindCode = TXShareFileUtil.getInstance().getString("BIND_CODE", "");
                        if (m_FileName.contains(bindCode)) {
                            Log.d("pushLocationData", "Upload location Data " + m_FileName);
                            pushLocationData(new File(m_FileName));
                            idxFileIndex = index + 1;
                            break;
                        }
                    }
                }
                break;
        }
        return false;
    }

    /**
     * Rebuilds today's rows only from stored CSV strings and the hardware version, so callers
     * update the store first and call this afterwards. Any exception ends the redraw without a
     * message.
     */
    private void initTodayList() {
        try {
            if (Calendar.getInstance().get(Calendar.AM_PM) == 1) {
                txtAm.setText(getString(R.string.lanrenor_txt_138));
            } else {
                txtAm.setText(getString(R.string.lanrenor_txt_139));
            }
            txtWeekDay.setText(TXDateUtil.date2Str2(new Date(), "EEEE", "" + icurrnt_laguage));
            todayData.today = new Date().getTime() / 1000;
            HistoryResultDataListBean.HistoryRequestData todayList = new HistoryResultDataListBean.HistoryRequestData();
            HistoryResultDataListBean historyRequestData = new HistoryResultDataListBean();
            ArrayList<HistoryResultDataListBean.HistoryRequestData> datas = new ArrayList<>();

            // If the last watch update was not today, today's sport CSV becomes "now,0,0,0,1,0"
            // and the latest heart value becomes "0", so the previous day's totals are not shown.
            String last_update_time = TXShareFileUtil.getInstance().getString(Constants.KEY_STORE_WATCH_LASTUPDATE, "0");
            Date lastSyncTime = new Date(Long.parseLong(last_update_time) * 1000);
            if (!TXDateUtil.isToday(lastSyncTime)) {
                TXShareFileUtil.getInstance().putString(Constants.KEY_STORE_WATCH_SPORT, System.currentTimeMillis() / 1000 + ",0,0,0,1,0");
                TXShareFileUtil.getInstance().putString(Constants.KEY_STORE_WATCH_HEART_NEW, "0");
            }
            String sport = TXShareFileUtil.getInstance().getString(Constants.KEY_STORE_WATCH_SPORT, "0,0,0,0,1,0");// today,bushu,distance,cal,plan,done_rate
            String heartRate = TXShareFileUtil.getInstance().getString(Constants.KEY_STORE_WATCH_HEART, "0,0,0,0");
            String sleep = TXShareFileUtil.getInstance().getString(Constants.KEY_STORE_WATCH_SLEEP, "0,0,0,0");
            String[] sports = sport.split(",");
            String[] hearts = heartRate.split(",");
            String[] sleeps = sleep.split(",");

            // A first field containing "-" is not used as the timestamp; the last update time is
            // taken instead.
            if (!sports[0].contains("-"))
                todayList.today = Long.parseLong(sports[0]); // today
            else
                todayList.today = Long.parseLong(last_update_time);
            todayList.bushu = sports[1];
            todayList.distance = sports[2];
            todayList.cal = sports[3];
            todayList.plan = sports[4];
            todayList.done_rate = sports[5];
            // wat_rate is the latest heart value saved by filtData. hearts[1..3] are avg, max and
            // min in the order the heart reply writes them, and missing fields read as 0.
            todayList.wat_rate = (int) Double.parseDouble(TXShareFileUtil.getInstance().getString(Constants.KEY_STORE_WATCH_HEART_NEW, "0"));
            todayList.avg_rate = (int) Double.parseDouble(hearts.length >= 2 ? hearts[1] : "0");
            todayList.max_rate = (int) Double.parseDouble(hearts.length >= 3 ? hearts[2] : "0");
            todayList.min_rate = (int) Double.parseDouble(hearts.length >= 4 ? hearts[3] : "0");
            // With no latest reading, the average takes its place; with a latest reading but no
            // average, all three summary values take the latest. Example: latest "72" with hearts
            // "t,0,0,0" gives avg, min and max of 72.
            if (todayList.wat_rate == 0) {
                todayList.wat_rate = todayList.avg_rate;
            } else if (todayList.avg_rate == 0) {
                todayList.avg_rate = todayList.min_rate = todayList.max_rate = todayList.wat_rate;
            }

            // Hours are rounded to one decimal: 7.46 becomes 74.6, rounds to 75 and shows 7.5. The
            // stored order is sleep_long, sleep_short, qx_hour, as written by refreshSleepData.
            todayList.sleep_long = (int) Math.round(Double.parseDouble(sleeps.length >= 2 ? sleeps[1] : "0") * 10) / 10.0;
            todayList.sleep_short = (int) Math.round(Double.parseDouble(sleeps.length >= 3 ? sleeps[2] : "0") * 10) / 10.0;
            todayList.qx_hour = (int) Math.round(Double.parseDouble(sleeps.length >= 4 ? sleeps[3] : "0") * 10) / 10.0;

            // The same todayList object is added once per row, so every row reads the same values.
            // Hardware versions containing "206." or "211." get two rows and all others get three,
            // matching the positions handled by itemClickListener.
            historyRequestData.data.add(0, todayList);
            historyRequestData.data.add(1, todayList);
            if (!LanrenorApplication.mHardware_Version.contains("206.") && !LanrenorApplication.mHardware_Version.contains("211.")) {
                historyRequestData.data.add(2, todayList);
            }
            datas.addAll(historyRequestData.data);
            try {
                // The title lookup is wrapped on its own, so a failure here still lets the adapter
                // update below.
                lblTodayTitle.setText(getResources().getString(R.string.today));
            } catch (Exception ex) {

            }
            homeAdapter.setDataList(datas);
            homeAdapter.notifyDataSetChanged();
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                startActivity(new Intent(getActivity(), LoginActivity.class));
                break;
            // The prompt text depends on whether a MAC address is bound. Confirming clears the
            // stored device and address, bindMacAddress and the GATT connection, and logs the
            // clearing to cmdMac.txt. It then opens BluetoothWelcomeActivity, which also happens
            // when nothing was bound.
            case R.id.txtBluetoothConnect:
                String bluetooth_connect_note = getString(R.string.lanrenor_txt_303);
                if (LanrenorApplication.bindMacAddress.length() <= 0) {
                    bluetooth_connect_note = getString(R.string.lanrenor_txt_301);
                }
                new CommomDialog(getActivity(), R.style.dialog, bluetooth_connect_note, new CommomDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        if (confirm) {
                            if (LanrenorApplication.bindMacAddress.length() > 0) {
                                TXShareFileUtil.getInstance().putString("BLUETOOTH_DEVICE", "");
                                TXShareFileUtil.getInstance().putString("BINDADDRESS", "");
                                LanrenorApplication.bindMacAddress = "";
                                TXFileUtils.writeFileSdcard(Constants.LOG_DIR + "cmdMac.txt", TXDateUtil.getSMillon2(new Date()) + "-----> (Home Fragment) 清空MAC地址--");
                                LanrenorApplication.getInstance().clearBluetoothGatt();
                            }
                            startActivity(new Intent(getActivity(), BluetoothWelcomeActivity.class));
                            dialog.dismiss();
                        }
                    }
                }).setTitle(getString(R.string.notes)).show();
                break;

            // Confirming first sends the unbind command to the watch. It then clears the stored
            // address and update keys, sets UPDATE_PROGRESS to "100", resets the update flags and
            // marks the disconnect as user-made.
            case R.id.txtBluetoothClose:
                new CommomDialog(getActivity(), R.style.dialog, getString(R.string.lanrenor_txt_234), new CommomDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        if (confirm) {
                            unbind();
                            TXShareFileUtil.getInstance().putString("BINDADDRESS", "");
                            TXShareFileUtil.getInstance().putString("UPDATE_BINDADDRESS", "");
                            TXShareFileUtil.getInstance().putString("UPDATE_UPDATEADDRESS", "");
                            TXShareFileUtil.getInstance().putString("UPDATE_PROGRESS", "100");
                            LanrenorApplication.updateMacAddress = "";
                            LanrenorApplication.isUpdateStart = false;
                            LanrenorApplication.isUserBrekenConnect = true;
                            dialog.dismiss();
                        }
                    }
                }).setTitle(getString(R.string.notes)).show();
                break;
        }
    }

    @Override
    public void onRecvNetworkResponse(TXNetworkEvent txEvent) {
        super.onRecvNetworkResponse(txEvent);
    }

    /**
     * The no-network toast does not stop the refresh. If watch data is already being fetched, or
     * isReGetWatchData returns false, paging restarts and both weather and server history are
     * requested. Otherwise a reconnect is posted and message 1 asks for watch data after 500 ms.
     * Message 0 after 5 s redraws and ends the spinner in either case.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (!LanrenorApplication.getInstance().isNetworkAvailable(getContext())) {
            TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_990));
        }
        if (LanrenorApplication.isGetWatchData || !LanrenorApplication.getInstance().isReGetWatchData()) {
            isGetFirst = true;
            lastId = "0";
            pageflag = 0;
            getWeather();
            getHistoryData();
        } else {
            EventBus.getDefault().post(new TXNativeEvent("reConnect"));
            mHandler.sendEmptyMessageDelayed(1, 500);
        }
        mHandler.sendEmptyMessageDelayed(0, 5000);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    /**
     * Chooses the Bluetooth label in priority order: adapter off, then bound and connected, then
     * connecting (index 1), then pairing (index 2), else unbound. Connecting and pairing change
     * only the text and keep the last color and icon. Exceptions are swallowed.
     */
    private void initblueStatus(int index) {
        try {
            isConnected = LanrenorApplication.getInstance().checkBLEStatus();
            if (!mBluetoothAdapter.isEnabled()) {
                txtBluetoothConnect.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.bluetooth_enable), null, null, null);
                txtBluetoothConnect.setTextColor(Color.GRAY);
                txtBluetoothConnect.setText(getString(R.string.lanrenor_txt_118));
                bleProgress.setVisibility(View.GONE);
                imgProgress.setVisibility(View.GONE);
            } else if (LanrenorApplication.bindMacAddress.length() > 0 && isConnected) {
                txtBluetoothConnect.setText(getString(R.string.lanrenor_txt_210));
                txtBluetoothConnect.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                txtBluetoothConnect.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.bluetooth_bind), null, null, null);
                bleProgress.setVisibility(View.GONE);
            } else if (index == 1) {
                txtBluetoothConnect.setText(getString(R.string.lanrenor_txt_114));
            } else if (index == 2) {
                txtBluetoothConnect.setText(getString(R.string.lanrenor_txt_114_1));
            } else {
                txtBluetoothConnect.setText(getString(R.string.lanrenor_txt_209));
                txtBluetoothConnect.setTextColor(getResources().getColor(R.color.colorAccent));
                txtBluetoothConnect.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.bluetooth_unbind), null, null, null);
                bleProgress.setVisibility(View.GONE);
                imgProgress.setVisibility(View.GONE);
            }
        } catch (Exception ex) {

        }
    }

    // 通知事件
    @Override
    public void onRecvNativeMessage(TXNativeEvent txEvent) {
        // Dispatches on eventType: login state, unit changes, Bluetooth connection states, watch
        // frames by command code, and the upload chains for history and location files.
        super.onRecvNativeMessage(txEvent);
        if (txEvent.eventType.equals("EVENT_LOGIN_SUCCESS")) {
            // After login, paging restarts and the first history page is requested.
            btnLogin.setVisibility(View.GONE);
            imgHead.setVisibility(View.VISIBLE);
            isGetFirst = true;
            lastId = "0";
            pageflag = 0;
            getHistoryData();
        } else if (txEvent.eventType.equals("EVENT_LOGIN_OUT")) {
            // Logout zeroes the totals and redraws today's rows from the store.
            btnLogin.setVisibility(View.VISIBLE);
            imgHead.setVisibility(View.GONE);
            bleProgress.setVisibility(View.GONE);
            txtDaySteps.setText("0 " + getString(R.string.bu));
            txtTotalSteps.setText("0 " + getString(R.string.bu));
            txtTotalMile.setText(StringUtils.stringToUnits(getContext(), 0.0));
            txtTotalDays.setText("0 " + getString(R.string.day));
            initTodayList();
        } else if (txEvent.eventType.equals("EVENT_APP_UNIT")) {
            String userInfo = TXShareFileUtil.getInstance().getString("USER_INFO", "");
            UserInfoBean userInfoBean = new Gson().fromJson(userInfo, UserInfoBean.class);
            if (userInfoBean != null) {
                double distance = Double.parseDouble(userInfoBean.data.distance);
                txtTotalMile.setText(StringUtils.stringToUnits(getContext(), distance));
            }

            initTodayList();
        } else if (txEvent.eventType.equals("goConnect")) {
            // goConnect and goScan show the spinner over a grey label until a connected or
            // disconnected event arrives.
            isConnected = false;
            initblueStatus(0);
            txtBluetoothConnect.setTextColor(Color.GRAY);
            bleProgress.setVisibility(View.VISIBLE);
        } else if (txEvent.eventType.equals("goScan")) {
            initblueStatus(0);
            txtBluetoothConnect.setTextColor(Color.GRAY);
            txtBluetoothConnect.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.bluetooth_unbind), null, null, null);
            bleProgress.setVisibility(View.VISIBLE);
        } else if (txEvent.eventType.equals("EVENT_CONNECTTING")) {
            initblueStatus(1);
        } else if (txEvent.eventType.equals("EVENT_PAIRING")) {
            initblueStatus(2);
        } else if (txEvent.eventType.equals("EVENT_CONNECTED")) {
            // Sets the flag before initblueStatus so the connected look is chosen, provided a MAC
            // address is bound.
            isConnected = true;
            initblueStatus(0);
            txtBluetoothConnect.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            txtBluetoothConnect.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.bluetooth_bind), null, null, null);
            txtWeekDay.setText(TXDateUtil.date2Str2(new Date(), "EEEE", "" + icurrnt_laguage));
            txtBluetoothClose.setVisibility(View.GONE);
            bleProgress.setVisibility(View.GONE);

        } else if (txEvent.eventType.equals("EVENT_DISCONNECTED")) {
            isConnected = false;
            initblueStatus(0);
            txtBluetoothConnect.setTextColor(getResources().getColor(R.color.colorAccent));
            txtBluetoothConnect.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.bluetooth_unbind), null, null, null);
            txtBluetoothClose.setVisibility(View.GONE);
            bleProgress.setVisibility(View.GONE);
        } else if (txEvent.eventType.equals("0xa1")) {
            // The hex frame is passed to paras_cmd in the WebView. The returned string loses two
            // characters at each end and all backslashes to become JSON for Gson.
            final String content = "javascript:paras_cmd('" + ((EventByte) txEvent).hexDataStr + "')";
            BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(content, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    if (s == null) return;
                    String json = s.substring(2, s.length() - 2).replace("\\", "");
                    CmdResultBean device = new Gson().fromJson(json, CmdResultBean.class);
                    // The hardware version is saved and the rows rebuilt, because the row count
                    // depends on it.
                    LanrenorApplication.mHardware_Version = device.hard_version;
                    TXShareFileUtil.getInstance().putString("WATCH_VERSION", LanrenorApplication.mHardware_Version);
                    initTodayList();
                }
            });
        } else if (txEvent.eventType.equals("0xa3")) {
            // The parsed status is read, but only the Bluetooth label is refreshed.
            final String content = "javascript:paras_cmd('" + ((EventByte) txEvent).hexDataStr + "')";
            BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(content, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    String json = s.substring(2, s.length() - 2).replace("\\", "");
                    BaseBean baseBean = new Gson().fromJson(json, BaseBean.class);
                    int alart_num = baseBean.status;
                    initblueStatus(0);
                }
            });
        } else if (txEvent.eventType.equals("ring_sta")) {
            bleProgress.setVisibility(View.VISIBLE);
        } else if (txEvent.eventType.equals("ring_end")) {
            bleProgress.setVisibility(View.GONE);
        } else if (txEvent.eventType.equals("refresh_history_info")) {
            // Restarts paging from the first page, like the login event.
            isGetFirst = true;
            lastId = "0";
            pageflag = 0;
            getHistoryData();
        } else if (txEvent.eventType.equals("refresh_location_info")) {// 定位
            // Recreates the AMap client and starts a new fix. On success the fix stores the city
            // and requests weather through message 1003.
            ViseLog.i("重新定位及数据上传");
            initLocation();
            startLocation();
        } else if (txEvent.eventType.equals("0xC2")) {
            // 0xC2 frames are buffered and counted in mGetWatchDataCount1 while the sync progress
            // shows.
            imgProgress.setVisibility(View.VISIBLE);
            txtWeekDay.setText(getString(R.string.lanrenor_txt_134));
            EventByte byteEvent = (EventByte) txEvent;
            LanrenorApplication.mGetWatchDataCount1++;
            String hexData = byteEvent.hexDataStr.toString();
            hexDataList.add(hexData);
            // The terminator is recognised by prefix and exact length. The 14-character form
            // carries the expected frame count as hex in characters 8 to 11, so "0010" gives 16;
            // the 10-character form sets the total to 0. The terminator is removed from the
            // buffer, and the heart request for the 0xC3 stage follows.
            if ((hexData.contains("6682c2f49e") && hexData.length() == 10) || (hexData.contains("6684c2f6") && hexData.length() == 14)) {
                if (hexData.contains("6684c2f6") && hexData.length() == 14) {
                    LanrenorApplication.mGetWatchDataTotal1 = Integer.parseInt(hexData.substring(8, 12), 16);
                } else if (hexData.contains("6682c2f49e") && hexData.length() == 10) {
                    LanrenorApplication.mGetWatchDataTotal1 = 0;
                }
                hexDataList.remove(hexData);
                LanrenorApplication.isGetWatchData = false;
                imgProgress.setVisibility(View.GONE);
                if (txtWeekDay != null)
                    txtWeekDay.setText(TXDateUtil.date2Str2(new Date(), "EEEE", "" + icurrnt_laguage));

                getHistoryHeartFromWatch();
            }
            if (bleProgress.getVisibility() != View.GONE) {
                bleProgress.setVisibility(View.GONE);
            }
        } else if (txEvent.eventType.equals("0xC3")) {// c3
            // 0xC3 frames go into the same buffer after the 0xC2 ones and are counted in
            // mGetWatchDataCount2.
            txtWeekDay.setText(getString(R.string.lanrenor_txt_134));
            imgProgress.setVisibility(View.VISIBLE);
            String hexData = ((EventByte) txEvent).hexDataStr.toString();
            hexDataList.add(hexData);
            LanrenorApplication.mGetWatchDataCount2++;
            // Same terminator rule as 0xC2, but this frame stays in the buffer. All buffered
            // frames from both stages are then passed to parse and the buffer emptied. parse works
            // through asynchronous script callbacks, so the records reach historyListData later.
            if ((hexData.contains("6682c3f49f") && hexData.length() == 10) || (hexData.contains("6684c3f6") && hexData.length() == 14)) {
                if (hexData.contains("6684c3f6") && hexData.length() == 14) {
                    LanrenorApplication.mGetWatchDataTotal2 = Integer.parseInt(hexData.substring(8, 12), 16);
                } else if (hexData.contains("6682c3f49f") && hexData.length() == 10) {
                    LanrenorApplication.mGetWatchDataTotal2 = 0;
                }
                LanrenorApplication.isGetWatchData = false;
                imgProgress.setVisibility(View.GONE);
                if (txtWeekDay != null)
                    txtWeekDay.setText(TXDateUtil.date2Str2(new Date(), "EEEE", "" + icurrnt_laguage));

                for (String data : hexDataList) {
                    parse(data);
                }
                hexDataList.clear();
            }
            if (bleProgress.getVisibility() != View.GONE) {
                bleProgress.setVisibility(View.GONE);
            }
        } else if (txEvent.eventType.equals("0xC1")) {
            // Marks the watch as connected and turns its display summary into today's row.
            isConnected = true;
            initblueStatus(0);
            EventByte byteEvent = (EventByte) txEvent;
            final String content = "javascript:paras_cmd('" + byteEvent.hexDataStr + "')";
            BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(content, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    String json = s.substring(2, s.length() - 2).replace("\\", "");
                    WatchDisplayInfo watchDisplayInfo = new Gson().fromJson(json, WatchDisplayInfo.class);
                    if (watchDisplayInfo != null) {
                        // todayList is the shared todayData object, so these writes also change
                        // what later getHistoryData replies read.
                        HistoryResultDataListBean.HistoryRequestData todayList = todayData;
                        todayList.today = new Date().getTime() / 1000;

                        // The plan is the step goal stored as BUSHU_TAG. Below, distance is
                        // divided by 1000 and calories by 10, each to two decimals, so "3456"
                        // becomes "3.46" and "1234" becomes "123.40".
                        int plan = Integer.parseInt(TXShareFileUtil.getInstance().getString("BUSHU_TAG", "0"));
                        todayList.plan = plan + "";
                        todayList.bushu = watchDisplayInfo.bushu;
                        // 里程
                        todayList.distance = String.format(Locale.ENGLISH, "%.2f", Float.parseFloat(watchDisplayInfo.distance) / 1000f);
                        // 卡路里
                        todayList.cal = String.format(Locale.ENGLISH, "%.2f", Float.parseFloat(watchDisplayInfo.cal) / 10f);
                        // 达标率
                        if (plan > 0) {
                            // Example: 6000 steps with a plan of 8000 gives 75.0. With no plan,
                            // done_rate keeps its earlier value.
                            todayList.done_rate = TXStringUtils.numberFormat(Double.parseDouble(todayList.bushu) / (double) plan * 100, 2) + "";
                        }

                        // If the first server row is today, its heart and sleep values carry over
                        // and the row is removed, so todayList can take index 0 without leaving
                        // two rows for today.
                        if (historyRequestData.size() > 0) {
                            if (TXDateUtil.isToday(new Date(historyRequestData.get(0).today * 1000))) {
                                // 心率
                                todayList.avg_rate = historyRequestData.get(0).avg_rate;
                                todayList.max_rate = historyRequestData.get(0).max_rate;
                                todayList.qx_hour = historyRequestData.get(0).qx_hour;
                                todayList.min_rate = historyRequestData.get(0).min_rate;
                                // 睡眠
                                todayList.sleep_short = historyRequestData.get(0).sleep_short;
                                todayList.sleep_long = historyRequestData.get(0).sleep_long;

                                historyRequestData.remove(0);
                            }
                        }
                        // The sport CSV uses the watch's own time as its first field, while the
                        // last-update key uses the phone's time in seconds.
                        TXShareFileUtil.getInstance().putString(Constants.KEY_STORE_WATCH_LASTUPDATE, "" + todayList.today);
                        TXShareFileUtil.getInstance().putString(Constants.KEY_STORE_WATCH_SPORT, TXDateUtil.str2Date(watchDisplayInfo.watchtime).getTime() / 1000 + "," + watchDisplayInfo.bushu + ","
                                + todayList.distance + "," + todayList.cal + "," + plan + "," + todayList.done_rate);
                        historyRequestData.add(0, todayList);
                        initTodayList();
                    }
                }
            });
            if (bleProgress.getVisibility() != View.GONE) {
                bleProgress.setVisibility(View.GONE);
            }
        } else if (txEvent.eventType.equals("uploadHistoryItem")) {
            // Collects every record from currentCount to the end into one list, advancing
            // currentCount for each. The last index triggers writing the list to a timestamped
            // file named with m_file_name and posting it. Example: five records and currentCount 0
            // add indices 0 to 3 in the loop body and index 4 in the branch, leaving currentCount
            // at 5.
            ArrayList<HistoryData> pushList = new ArrayList<>();
            for (int index = currentCount; index < historyListData.size(); index++) {
                if (index >= historyListData.size() - 1) {
                    if (index <= historyListData.size() - 1) {
                        pushList.add(historyListData.get(index));
                        currentCount++;
                    }
                    if (pushList.size() > 0) {
                        // The file is kept in HISTORY_DIR until the push reply reports success;
                        // pushHistoryData sends nothing when no user is logged in.
                        String filename = Constants.HISTORY_DIR + m_file_name + "_" + TXDateUtil.getSMillon2(new Date()) + ".txt";
                        TXFileUtils.writeFileSdcard(filename, new Gson().toJson(pushList));
                        filename_history = filename;
                        TXFileUtils.writeFileSdcard(Constants.LOG_DIR + "cmd.txt", TXDateUtil.getSMillon2(new Date()) + "----->提交运动历史数据--" + new Gson().toJson(pushList));
                        pushHistoryData(new File(filename));
                        TXFileUtils.writeFileSdcard(Constants.LOG_DIR + "log_upload_result.txt", TXDateUtil.getSMillon2(new Date()) + "----->提交历史数据文件--" + filename_history);
                    }
                    break;
                }
                pushList.add(historyListData.get(index));
                currentCount++;
            }
        } else if (txEvent.eventType.equals("uploadLocationData")) {
            // Collects every .txt path under LOCAT_DIR, restarts the file index, and starts the
            // 5005 chain in handleMessage when any path was found.
            GetLocationFiles(Constants.LOCAT_DIR, "txt", true);
            idxFileIndex = 0;
            if (lstLocationFile.size() > 0) {
                mHandler.sendEmptyMessageDelayed(5005, 10);
            }
        }
    }

    // 获取历史数据
    private void getHistoryHeartFromWatch() {
        // Asks the script for the cmd_C3 command and writes it through BluetoothDeviceManager. The
        // 0xC3 counters are reset and isGetWatchData set inside the callback, only once the
        // command string has arrived.
        BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript("javascript:cmd_C3()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                TXFileUtils.writeFileSdcard(Constants.LOG_DIR + "cmd.txt", TXDateUtil.getSMillon2(new Date()) + "----->发送获取心率数据--" + s);
                LanrenorApplication.mGetWatchDataCount2 = 0;
                LanrenorApplication.mGetWatchDataTotal2 = 0;
                BluetoothDeviceManager.getInstance().write(s);
                LanrenorApplication.isGetWatchData = true;
            }
        });
    }

    /**
     * Turns one hex frame into a HistoryData through paras_cmd. The marker message that ends the
     * transfer starts filtering and upload. With a logged-in user and records left, the
     * uploadHistoryItem event sends them; otherwise the clear command is written to the watch
     * directly and a today refresh is posted.
     */
    private void parse(String hexData) {
        String content = "javascript:paras_cmd('" + hexData + "')";
        BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(content, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                String json = s.substring(2, s.length() - 2).replace("\\", "");
                HistoryData data = new Gson().fromJson(json, HistoryData.class);
                if (data != null) {
                    if (data.msg.equals("结束包")) {
                        hideLoading();
                        filtData();
                        String bindCode = TXShareFileUtil.getInstance().getString("BIND_CODE", "0000");

                        // The bind code, with "@" replaced by "#", becomes the prefix of the
                        // upload file name.
                        if (bindCode.contains("@")) {
                            bindCode = bindCode.replace("@", "#");
                        }
                        m_file_name = bindCode;
                        // The upload cursor restarts so the first uploadHistoryItem round sends
                        // from index 0.
                        currentCount = 0;
                        ViseLog.i("正在上传数据至服务器 ------> count : " + historyListData.size());
                        if (!TextUtils.isEmpty(TXShareFileUtil.getInstance().getString("USER_CODE", "")) && historyListData.size() > 0) {
                            EventBus.getDefault().post(new TXNativeEvent("uploadHistoryItem"));
                        } else {
                            BluetoothDeviceManager.getInstance().write("\"6602CDC2F7\"");
                            EventBus.getDefault().post(new TXNativeEvent("refresh_today_day"));
                        }
                    } else {
                        // Other records are kept when rec_time holds no "NaN" and they are type 0
                        // with steps, or type 1 or 2. && binds tighter than ||, so the step check
                        // applies only to type 0.
                        if (!data.rec_time.contains("NaN") && (data.datatype == 0 && data.bushu > 0 || data.datatype == 1 || data.datatype == 2)) {
                            historyListData.add(data);
                        }
                    }
                }
            }
        });
    }

    /**
     * Rebuilds todayData from historyListData. It sorts newest first, sums today's steps, takes
     * type 1 records from yesterday 18:00 to today 18:00 as sleep, and takes today's type 2
     * records as heart. The result replaces today's first history row and the rows are redrawn.
     */
    public void parseTodayData() {
        todayData = new HistoryResultDataListBean.HistoryRequestData();
        if (historyListData.size() > 0) {
            Collections.sort(historyListData, new Comparator<HistoryData>() {
                @Override
                public int compare(HistoryData o1, HistoryData o2) {
                    // rec_time strings are compared as text, which puts them in time order only
                    // when every one uses the same fixed-width date format.
                    return o2.rec_time.compareTo(o1.rec_time);
                }
            });

            todayData.today = new Date().getTime() / 1000;
            String startTime = TXDateUtil.date2Str(TXDateUtil.getYesterday(), "yyyy-MM-dd") + " 18:00:00";
            String endTime = TXDateUtil.date2Str(new Date(), "yyyy-MM-dd") + " 18:00:00";
            ArrayList<HistoryData> historyListData2 = new ArrayList<>();
            int bushu = 0;
            for (int index = 0; index < historyListData.size(); index++) {
                long current_time = TXDateUtil.str2Date(historyListData.get(index).rec_time).getTime();
                // Sleep uses the evening-to-evening window, while steps below use the calendar
                // day.
                if (TXDateUtil.str2Date(startTime).getTime() <= current_time && TXDateUtil.str2Date(endTime).getTime() >= current_time) {
                    if (historyListData.get(index).datatype == 1) {//睡眠
                        historyListData2.add(historyListData.get(index));
                    }
                }
                if (TXDateUtil.isToday(TXDateUtil.str2Date(historyListData.get(index).rec_time))) {
                    bushu += historyListData.get(index).bushu;
                }
            }

            int plan = Integer.parseInt(TXShareFileUtil.getInstance().getString("BUSHU_TAG", "0"));
            todayData.plan = plan + "";
            todayData.bushu = bushu + "";
            if (plan > 0) {
                todayData.done_rate = TXStringUtils.numberFormat((double) bushu / (double) plan * 100, 2) + "";
            }

            ArrayList<HistoryData> sleepList = new ArrayList<>();
            ArrayList<HistoryData> sleepTempList = new ArrayList<>();
            // Keeps runs of at least six sleep records spaced exactly ten minutes apart, with the
            // same run rule as filtData.
            if (historyListData2.size() > 0) {
                long lastTime = 0;
                int sameCount = 0;
                for (int index = 0; index < historyListData2.size(); index++) {
                    if (sameCount == 0) {
                        lastTime = TXDateUtil.str2Date(historyListData2.get(index).rec_time).getTime();
                        sleepTempList.add(historyListData2.get(index));
                        sameCount++;
                    } else {
                        long last = lastTime - TXDateUtil.str2Date(historyListData2.get(index).rec_time).getTime();
                        if (Math.abs(last) == 10 * 60 * 1000) {
                            sameCount++;
                            sleepTempList.add(historyListData2.get(index));
                            if (index == historyListData2.size() - 1) {
                                if (sameCount >= 6)
                                    sleepList.addAll(sleepTempList);
                            }
                        } else if (Math.abs(last) > 10 * 60 * 1000) {
                            if (sameCount >= 6)
                                sleepList.addAll(sleepTempList);
                            sleepTempList.clear();
                            sleepTempList.add(historyListData2.get(index));
                            sameCount = 1;
                        } else if (index == historyListData2.size() - 1) {
                            if (sameCount >= 6)
                                sleepList.addAll(sleepTempList);
                        }
                        lastTime = TXDateUtil.str2Date(historyListData2.get(index).rec_time).getTime();
                    }
                }
            }
            // Each kept record adds ten minutes to its status: 2 to sleep_long, 1 to sleep_short
            // and 0 to qx_hour, converted to hours. Example: nine status-1 records give 90
            // minutes, so sleep_short is 1.5.
            if (sleepList.size() > 0) {
                double sleep = 0;
                double qsleep = 0;
                double tsleep = 0;
                for (int index = 0; index < sleepList.size(); index++) {
                    if (sleepList.get(index).sleepStatus == 0) {
                        qsleep += 10d;
                    }
                    if (sleepList.get(index).sleepStatus == 1) {
                        sleep += 10d;
                    }
                    if (sleepList.get(index).sleepStatus == 2) {
                        tsleep += 10d;
                    }

                }
                todayData.sleep_long = TXStringUtils.numberFormat((double) (tsleep / 60d), 2);
                todayData.sleep_short = TXStringUtils.numberFormat((double) (sleep / 60d), 2);
                todayData.qx_hour = TXStringUtils.numberFormat((double) (qsleep / 60d), 2);
            }
        }

        ArrayList<HistoryData> heartList = new ArrayList<>();
        for (int index = 0; index < historyListData.size(); index++) {
            if (TXDateUtil.isToday(TXDateUtil.str2Date(historyListData.get(index).rec_time))) {
                if (historyListData.get(index).datatype == 2) {
                    heartList.add(historyListData.get(index));
                }
            }
        }

        int totalHeart = 0;
        int heartCount = 0;
        for (int index = 0; index < heartList.size(); index++) {
            if (TXDateUtil.isToday(TXDateUtil.str2Date(heartList.get(index).rec_time))) {
                TXFileUtils.writeFileSdcard(Constants.LOG_DIR + "xinlv.txt", ("--min--" + heartList.get(index).Heart_rate_min + "--max--" + heartList.get(index).Heart_rate_max + "\n"));
                // Min and max start from the first entry's average and track the extremes of
                // Heart_rate_avg. avg_rate is an integer mean, so 70, 75 and 81 give 226 / 3 = 75.
                if (index == 0) {
                    todayData.min_rate = heartList.get(index).Heart_rate_avg;
                    todayData.max_rate = heartList.get(index).Heart_rate_avg;
                }

                if (heartList.get(index).Heart_rate_avg < todayData.min_rate)
                    todayData.min_rate = heartList.get(index).Heart_rate_avg;
                if (heartList.get(index).Heart_rate_avg > todayData.max_rate)
                    todayData.max_rate = heartList.get(index).Heart_rate_avg;
                heartCount++;
                totalHeart += (int) heartList.get(index).Heart_rate_avg;
            }
        }
        if (heartCount > 0) {
            todayData.avg_rate = totalHeart / heartCount;
        }
        // Drops today's old first row, if any, so todayData becomes the only row for today.
        if (historyRequestData.size() > 0) {
            if (TXDateUtil.isToday(new Date(historyRequestData.get(0).today * 1000))) {
                historyRequestData.remove(0);
            }
        }
        historyRequestData.add(0, todayData);
        initTodayList();
        hideLoading();
    }

    // 1、整体字段按时间排序；
    // 2、类型是0的所有字段以10分钟间隔时间唯一，有多条数据原始数据保留步数的最大值；
    // 3、类型是1的所有字段以10分钟间隔时间将有相邻数据并且连续六条及以上保留；
    // 4、类型是2的所有字段按时间唯一，有多条数据保留第一条；
    // 5、把以上字段合到一起
    public void filtData() {
        // Rebuilds historyListData in place in the order steps, heart, sleep. Heart records need
        // positive avg, max and min; step records need positive bushu; any type other than 1 or 2
        // counts as steps.
        if (historyListData.size() > 0) {
            Collections.sort(historyListData, new Comparator<HistoryData>() {
                @Override
                public int compare(HistoryData o1, HistoryData o2) {
                    return o2.rec_time.compareTo(o1.rec_time);
                }
            });

            // list0 starts with the sleep records, but after the reassignment below it holds the
            // deduplicated steps.
            ArrayList<HistoryData> list0 = new ArrayList<>();//sleep
            ArrayList<HistoryData> list1 = new ArrayList<>();//step
            ArrayList<HistoryData> list2 = new ArrayList<>();//heart
            for (int index = 0; index < historyListData.size(); index++) {
                if (historyListData.get(index).datatype == 1) {//睡眠
                    list0.add(historyListData.get(index));
                } else if (historyListData.get(index).datatype == 2) {// 心率
                    if (historyListData.get(index).Heart_rate_avg > 0 && historyListData.get(index).Heart_rate_max > 0 && historyListData.get(index).Heart_rate_min > 0)
                        list2.add(historyListData.get(index));
                } else {// 步数
                    if (historyListData.get(index).bushu > 0)
                        list1.add(historyListData.get(index));
                }
            }
            ArrayList<HistoryData> list4 = new ArrayList<>();//sleepMain
            ArrayList<HistoryData> list5 = new ArrayList<>();//sleepTemp
            // The list is newest first, so each record is compared with the one before it. A gap
            // of exactly ten minutes extends the run; a larger gap closes it, keeping it only with
            // six or more records, and starts a new one. A smaller gap neither extends nor resets
            // the run. Example: 23:50 down to 23:00 (six records), then 21:00, keeps all six.
            if (list0.size() > 0) {
                long lastTime = 0;
                int sameCount = 0;
                for (int index = 0; index < list0.size(); index++) {
                    if (sameCount == 0) {
                        lastTime = TXDateUtil.str2Date(list0.get(index).rec_time).getTime();
                        list5.add(list0.get(index));
                        sameCount++;
                    } else {
                        long last = lastTime - TXDateUtil.str2Date(list0.get(index).rec_time).getTime();
                        if (Math.abs(last) == 10 * 60 * 1000) {
                            sameCount++;
                            list5.add(list0.get(index));
                            if (index == list0.size() - 1) {
                                if (sameCount >= 6)
                                    list4.addAll(list5);
                            }
                        } else if (Math.abs(last) > 10 * 60 * 1000) {
                            if (sameCount >= 6)
                                list4.addAll(list5);
                            list5.clear();
                            list5.add(list0.get(index));
                            sameCount = 1;
                        } else if (index == list0.size() - 1) {
                            if (sameCount >= 6)
                                list4.addAll(list5);
                        }
                        lastTime = TXDateUtil.str2Date(list0.get(index).rec_time).getTime();
                    }
                }
            }
            // After these three lines, list0 holds steps, list1 heart and list2 sleep, each with
            // duplicate rec_time entries removed.
            list0 = getNewList(list1);
            list1 = getNewList(list2);
            list2 = getNewList(list4);

            historyListData.clear();
            if (list0.size() > 0) {
                historyListData.addAll(list0);
            }
            if (list1.size() > 0) {
                historyListData.addAll(list1);
                // The first heart record, the newest after sorting, is saved as the latest heart
                // value that initTodayList reads.
                TXShareFileUtil.getInstance().putString(Constants.KEY_STORE_WATCH_HEART_NEW, list1.get(0).Heart_rate_avg + "");
            }
            if (list2.size() > 0) {
                // With the filter switch at "1", sleep records outside the configured window are
                // dropped; any other value keeps them all.
                String sleepSwitch = TXShareFileUtil.getInstance().getString("KEY_SLEEP_FILTER_SWITCH", "1");
                if (sleepSwitch.equals("1")) {
                    int startTime = Integer.parseInt(TXShareFileUtil.getInstance().getString("KEY_SLEEP_FILTER_TIME1", "1200"));
                    int endTime = Integer.parseInt(TXShareFileUtil.getInstance().getString("KEY_SLEEP_FILTER_TIME2", "600"));
                    for (int index = 0; index < list2.size(); index++) {
                        int recTime = TXDateUtil.str2Date(list2.get(index).rec_time).getHours() * 60 + TXDateUtil.str2Date(list2.get(index).rec_time).getMinutes();

                        // Times are minutes since midnight. With the defaults 1200 (20:00) and 600
                        // (10:00) the window wraps midnight, so 23:30 (1410) and 06:00 (360) stay,
                        // while 12:00 (720) is logged to sleep_filter.txt and dropped. A window
                        // such as 60 to 300 does not wrap and is checked as a plain range.
                        if (startTime >= endTime && (recTime >= startTime || recTime <= endTime)) {
                            historyListData.add(list2.get(index));
                        } else if (startTime < endTime && (startTime <= recTime && recTime <= endTime)) {
                            historyListData.add(list2.get(index));
                        } else {
                            try {
                                TXFileUtils.writeFileSdcard(Constants.LOG_DIR + "sleep_filter.txt", TXDateUtil.getSMillon2(new Date()) + "----->已过滤的睡眠数据包[" + recTime + "]--" + new Gson().toJson(list2.get(index)));
                            } catch (Exception ex) {

                            }
                        }
                    }
                } else {
                    historyListData.addAll(list2);
                }
            }
        }
    }

    /**
     * Removes entries that share a rec_time, working on and returning the same list. For two step
     * entries (datatype 0) the one with more steps stays; for any other type the earlier one
     * stays. Example: two steps entries at the same time with 120 and 300 keep the 300 entry.
     */
    public ArrayList<HistoryData> getNewList(ArrayList<HistoryData> List1) {
        // 去掉rec_time时间相同的记录
        for (int index = 0; index < List1.size() - 1; index++) {
            for (int j = List1.size() - 1; j > index; j--) {
                if (List1.get(j).rec_time.equals(List1.get(index).rec_time)) {
                    if (List1.get(j).datatype == 0) {
                        if (List1.get(j).bushu > List1.get(index).bushu) {
                            List1.remove(index);
                        } else {
                            List1.remove(j);
                        }
                    } else {
                        List1.remove(j);
                    }
                }
            }
        }
        return List1;
    }

    /**
     * Builds cmd_A3 with the quoted BIND_CODE, then writes the command string the script returns
     * to the watch and logs it to cmd.txt.
     */
    private void unbind() {
        String macAddress = "\"" + TXShareFileUtil.getInstance().getString("BIND_CODE", "") + "\"";
        final String content = "javascript:cmd_A3(" + macAddress + ")";
        BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(content, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                ViseLog.i("cmd_A3 js response-------------" + s);
                TXFileUtils.writeFileSdcard(Constants.LOG_DIR + "cmd.txt", TXDateUtil.getSMillon2(new Date()) + "----->发送解除绑定--" + s);
                BluetoothDeviceManager.getInstance().write(s);
            }
        });
    }

    /**
     * Requests weather for the stored LOCATION; the reply arrives in onResponseSuccess under the
     * tag "weather". An empty location is still sent.
     */
    private void getWeather() {
        String url = "http://api.map.baidu.com/telematics/v3/weather?location=" + TXShareFileUtil.getInstance().getString("LOCATION", "") + "&output=json&ak=YOUR_BAIDU_AK&mcode=YOUR_BAIDU_MCODE";
        GeneralRequestFactory requestFactory = new GeneralRequestFactory();
        String getUrl = requestFactory.getUrlWithQueryString(url);
        LanrenorManager.getInstance().makeGetRequest(getUrl, requestFactory.create(), "weather");
    }

    // 获取历史数据
    private void getHistoryData() {
        // Requests one page of server history with the current pageflag, lastId and USER_CODE
        // under the reply tag "getHistoryData". Without a USER_CODE the request still goes out,
        // and the reply handler substitutes an empty result.
        String userId = TXShareFileUtil.getInstance().getString("USER_CODE", "");
        isFirstLoadHistory = false;
        GeneralRequestFactory requestFactory = new GeneralRequestFactory();
        requestFactory.setPageflag(pageflag);
        requestFactory.setLastId(lastId);
        requestFactory.setUserCode(userId);
        String url = requestFactory.getUrlWithQueryString(Constants.URL_GET_FIRST_PAGE_DATA);
        LanrenorManager.getInstance().makeGetRequest(url, requestFactory.create(), "getHistoryData");
    }

    // 上传历史数据
    private void pushHistoryData(File file) {
        // Posts the history file for the logged-in user. Without a USER_CODE nothing is sent and
        // the progress is not shown.
        String userId = TXShareFileUtil.getInstance().getString("USER_CODE", "");
        if (userId.length() <= 0) return;
        txtWeekDay.setText(getString(R.string.lanrenor_txt_1340));
        imgProgress.setVisibility(View.VISIBLE);
        PushHistoryDataRequestFactory requestFactory = new PushHistoryDataRequestFactory();
        requestFactory.setUserCode(userId);
        requestFactory.setHistoryData(file);
        LanrenorManager.getInstance().makePostRequest(Constants.URL_UPDATE_WATCH_DATA, requestFactory.create(), "pushHistoryData");
    }


    /**
     * Uses the same request factory as history uploads but posts to URL_UPDATE_LOCATION_DATA. With
     * no USER_CODE nothing is sent, so no reply arrives and the 5005 chain stops.
     */
    private void pushLocationData(File file) {
        String userId = TXShareFileUtil.getInstance().getString("USER_CODE", "");
        if (userId.length() <= 0) return;
        PushHistoryDataRequestFactory requestFactory = new PushHistoryDataRequestFactory();
        requestFactory.setUserCode(userId);
        requestFactory.setHistoryData(file);
        LanrenorManager.getInstance().makePostRequest(Constants.URL_UPDATE_LOCATION_DATA, requestFactory.create(), "pushLocationData");
    }

    @Override
    public void onResponseSuccess(String tag, Object result) {
        // Every tag treats result as a JSONObject and parses its text again with Gson into the
        // bean for that tag.
        JSONObject response = (JSONObject) result;
        if (tag.equals("weather")) {
            Weather weather = new Gson().fromJson(response.toString(), Weather.class);
            if (weather != null && weather.error == 0) {
                if (weather.results.size() > 0) {
                    if (weather.results.get(0).weather_data.size() > 0) {
                        // The first day's date text is split on the full-width colon and the part
                        // after it kept. WENDU drops only ")", while sysWeather gets the text with
                        // "℃)" removed so parseInt can read it; "25℃)" gives WENDU "25℃" and temp
                        // "25".
                        TXShareFileUtil.getInstance().putString("WENDU", weather.results.get(0).weather_data.get(0).date.split("：")[1].replace(")", ""));
                        txtLocation.setText(TXShareFileUtil.getInstance().getString("LOCATION", getString(R.string.lanrenor_txt_161)) + "  " + TXShareFileUtil.getInstance().getString("WENDU", ""));
                        sysWeather(weather.results.get(0).weather_data.get(0).weather, weather.results.get(0).weather_data.get(0).date.split("：")[1].replace("℃)", ""));
                    }
                }
            }
        } else if (tag.equals("pushHistoryData")) {
            BaseBean baseBean = new Gson().fromJson(response.toString(), BaseBean.class);
            if (baseBean.code == 0) {
                // currentCount at or past the last index means every record went up. Paging
                // resets, the records clear and the uploaded file is deleted. The watch clear
                // command is written only when the 0xC2 total was 0 or every announced frame
                // arrived, then server history is fetched again. Example: a total of 16 with 16
                // received sends the command; 15 received does not.
                if (currentCount >= historyListData.size() - 1) {
                    isGetFirst = true;
                    lastId = "0";
                    pageflag = 0;

                    historyListData.clear();
                    txtWeekDay.setText(TXDateUtil.date2Str2(new Date(), "EEEE", "" + icurrnt_laguage));
                    imgProgress.setVisibility(View.GONE);
                    if (filename_history.length() > 0) {
                        TXFileUtils.writeFileSdcard(Constants.LOG_DIR + "log_upload_result.txt", TXDateUtil.getSMillon2(new Date()) + "----->删除历史数据文件--" + filename_history);
                        TXFileUtils.deleteDirContent(Constants.HISTORY_DIR, filename_history);
                        filename_history = "";
                    }

                    //清除运动数据
                    ViseLog.i("清除运动数据 (运动) 总数 : " + LanrenorApplication.mGetWatchDataTotal1 + " 接收包数 : " + LanrenorApplication.mGetWatchDataCount1);
                    if (LanrenorApplication.mGetWatchDataTotal1 == 0 || (LanrenorApplication.mGetWatchDataCount1 >= LanrenorApplication.mGetWatchDataTotal1 && LanrenorApplication.mGetWatchDataTotal1 > 0))
                        BluetoothDeviceManager.getInstance().write("\"6602CDC2F7\"");

                    EventBus.getDefault().post(new TXNativeEvent("refresh_today_day"));
                    getHistoryData();
                } else if (baseBean.code == 0) {
                    // Records remain, so another upload round is started.
                    EventBus.getDefault().post(new TXNativeEvent("uploadHistoryItem"));
                }
            } else {
                // A failed push keeps historyListData and the file, and logs the reply to
                // log_upload_fail_result.txt.
                txtWeekDay.setText(TXDateUtil.date2Str2(new Date(), "EEEE", "" + icurrnt_laguage));
                imgProgress.setVisibility(View.GONE);
                TXFileUtils.writeFileSdcard(Constants.LOG_DIR + "log_upload_fail_result.txt", TXDateUtil.getSMillon2(new Date()) + "----->提交运动历史结果--" + new Gson().toJson(baseBean));
            }
        } else if (tag.equals("pushLocationData")) {
            BaseBean baseBean = new Gson().fromJson(response.toString(), BaseBean.class);
            if (baseBean.code == 0) {
                TXFileUtils.deleteFile(m_FileName);
                Log.d("pushLocationData", "delete file : " + m_FileName);
            }
            // The next file is scheduled whether or not the delete happened, so a rejected file is
            // skipped in this pass and not retried.
            if (idxFileIndex < lstLocationFile.size()) {
                mHandler.sendEmptyMessageDelayed(5005, 10);
            }
        } else if (tag.equals("getHistoryData")) {
            // The spinner ends as soon as the history reply arrives, before any row work.
            pullToRefreshListView.onRefreshComplete();
            HistoryResultDataListBean historyRequestData;
            // A logged-out user gets an empty successful result, so today's local row can still be
            // shown.
            if (TXShareFileUtil.getInstance().getString("USER_CODE", "").length() <= 0) {
                historyRequestData = new HistoryResultDataListBean();
                historyRequestData.code = 0;
                historyRequestData.data = new ArrayList<>();
            } else {
                historyRequestData = new Gson().fromJson(response.toString(), HistoryResultDataListBean.class);
            }
            if (historyRequestData.code == 0 && historyRequestData.data != null) {
                if (isGetFirst)
                    this.historyRequestData.clear();
                int bushunum = 0;
                hasNext = historyRequestData.hasnext;
                lastId = historyRequestData.lastid;
                if (historyRequestData.data.size() > 0) {
                    // When the first row is today, it takes the stored plan and a done rate
                    // computed from local todayData.bushu. Local todayData takes the server's
                    // heart and sleep values, which are also saved as the heart CSV. Example:
                    // bushu "6000" with plan 8000 gives 75.0.
                    if (TXDateUtil.isToday(new Date(historyRequestData.data.get(0).today * 1000))) {
                        try {
                            bushunum = Integer.parseInt(TXShareFileUtil.getInstance().getString("BUSHU_TAG", "0"));
                        } catch (Exception ex) {

                        }
                        if (todayData != null) {
                            historyRequestData.data.get(0).plan = todayData.plan = bushunum + "";
                            if (bushunum > 0) {
                                historyRequestData.data.get(0).done_rate = TXStringUtils.numberFormat((double) Double.parseDouble(todayData.bushu) / (double) bushunum * 100, 2) + "";
                            }
                            todayData.max_rate = historyRequestData.data.get(0).max_rate;
                            todayData.min_rate = historyRequestData.data.get(0).min_rate;
                            todayData.avg_rate = historyRequestData.data.get(0).avg_rate;
                            todayData.sleep_long = historyRequestData.data.get(0).sleep_long;
                            todayData.sleep_short = historyRequestData.data.get(0).sleep_short;
                            todayData.qx_hour = historyRequestData.data.get(0).qx_hour;
                            TXShareFileUtil.getInstance().putString(Constants.KEY_STORE_WATCH_HEART, todayData.today + "," + todayData.avg_rate + "," + todayData.max_rate + "," + todayData.min_rate);
                        }
                    } else {
                        // When the server has no row for today, local todayData is placed first
                        // only if it has steps.
                        if (todayData != null && Integer.parseInt(todayData.bushu) > 0)
                            historyRequestData.data.add(0, todayData);
                    }
                } else {
                    if (todayData != null && Integer.parseInt(todayData.bushu) > 0)
                        historyRequestData.data.add(0, todayData);
                }
                // Starts the sleep and heart requests for today before the rows are appended;
                // their replies arrive later, and each ends in a redraw.
                loadSleepData();
                this.historyRequestData.addAll(historyRequestData.data);
                initTodayList();

                if (this.historyRequestData.size() == 0) {
                    pullToRefreshListView.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.GONE);
                } else {
                    pullToRefreshListView.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.GONE);
                }
            } else {
                pullToRefreshListView.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
            }
        } else if (tag.equals("user_info")) {
            // A good reply refreshes the cached profile, the step goal in BUSHU_TAG and the
            // avatar.
            UserInfoBean userInfoBean = new Gson().fromJson(response.toString(), UserInfoBean.class);
            if (userInfoBean.code == 0) {
                TXShareFileUtil.getInstance().putString("USER_INFO", response.toString());
                TXShareFileUtil.getInstance().putString("BUSHU_TAG", userInfoBean.data.plan);
                ImageLoader.getInstance().displayImage(userInfoBean.data.head_img, imgHead);
            }
        } else if (tag.equals("URL_GET_SLEEP_DATA_MAIN")) {
            // A null or empty reply becomes an empty bean. Six records or fewer go straight to
            // refreshSleepData with the step rows already held; more records first fetch step data
            // for the same window, and that reply calls refreshSleepData.
            String userId = TXShareFileUtil.getInstance().getString("USER_CODE", "");
            sleepListDataBean = new Gson().fromJson(response.toString(), SleepListDataBean.class);
            if (sleepListDataBean == null) sleepListDataBean = new SleepListDataBean();
            if (sleepListDataBean.data == null || sleepListDataBean.data.data == null || sleepListDataBean.data.data.size() == 0)
                sleepListDataBean = new SleepListDataBean();
            if (sleepListDataBean != null) {
                if (sleepListDataBean.data.data.size() <= 6) {
                    refreshSleepData();
                    return;
                }
            }
            getStepsData(m_Start_Date, m_End_Date);
        } else if (tag.equals("URL_GET_SPORT_DATA_MAIN")) {
            // An empty or null reply still replaces the held step rows, so checkStepsNumber then
            // finds no steps.
            DayBushuListBean objectBean = new Gson().fromJson(response.toString(), DayBushuListBean.class);
            dayStepsListDataArrayAll = new DayBushuListBean();

            if (objectBean == null) objectBean = new DayBushuListBean();
            if (objectBean.data == null || objectBean.data.data == null || objectBean.data.data.size() == 0)
                objectBean = new DayBushuListBean();

            dayStepsListDataArrayAll = objectBean;
            refreshSleepData();
        } else if (tag.equals("URL_GET_HEARTH_DATA_MAIN")) {
            // Missing max and min become "0". The summary is stored as today,avg,max,min with
            // todayData's timestamp, the format initTodayList reads.
            DayXinLvListBean objectBean = new Gson().fromJson(response.toString(), DayXinLvListBean.class);
            if (objectBean != null && objectBean.data != null) {
                if (objectBean.data.data != null && objectBean.data.data.size() == 0) {
                    if (objectBean.data.max_rate == null || objectBean.data.max_rate.length() <= 0) objectBean.data.max_rate = "0";
                    if (objectBean.data.min_rate == null || objectBean.data.min_rate.length() <= 0) objectBean.data.min_rate = "0";
                    TXShareFileUtil.getInstance().putString(Constants.KEY_STORE_WATCH_HEART, this.todayData.today + "," + objectBean.data.avg_rate + "," + objectBean.data.max_rate + "," + objectBean.data.min_rate);
                } else {
                    if (objectBean.data.max_rate == null || objectBean.data.max_rate.length() <= 0)
                        objectBean.data.max_rate = "0";
                    if (objectBean.data.min_rate == null || objectBean.data.min_rate.length() <= 0)
                        objectBean.data.min_rate = "0";

                    TXShareFileUtil.getInstance().putString(Constants.KEY_STORE_WATCH_HEART, this.todayData.today + "," + objectBean.data.avg_rate + "," + objectBean.data.max_rate + "," + objectBean.data.min_rate);
                }
            }

            initTodayList();
        }
    }

    /**
     * Finds the step row whose sport_datetime equals the sleep timestamp and reports whether that
     * row or any of the next count-1 rows has steps. No match, no rows, or running off the end
     * before steps appear gives false. Example: count 6 from row 10 checks rows 10 to 15.
     */
    private boolean checkStepsNumber(long sleep_datetime, int count) {
        if (dayStepsListDataArrayAll.data.data.size() <= 0) {
            return false;
        }
        boolean bfound = false;
        int nRow;
        int _currentCount = dayStepsListDataArrayAll.data.data.size();
        for (nRow = 0; nRow < _currentCount; nRow++) {
            if (sleep_datetime == dayStepsListDataArrayAll.data.data.get(nRow).sport_datetime) {
                for (int index = 0; index < count; index++) {
                    if (nRow + index >= _currentCount) {
                        return false;
                    }
                    int bushu = dayStepsListDataArrayAll.data.data.get(nRow + index).bushu;
                    if (bushu > 0)
                        return true;
                }
                break;
            }
        }
        return bfound;
    }

    /**
     * Pads gaps with judoSleepData, copies the summary fields, and overwrites each seeded slot
     * whose sleep_datetime matches a record. Unmatched slots keep status -1 and are counted in
     * none of the tallies below.
     */
    private void refreshSleepData() {
        sleepListDataBean = judoSleepData(sleepListDataBean);
        int _currentCount = sleepListDataBean.data.data.size();
        int _currentTotalCount = sleepListDataArrayAll.data.data.size();
        int nRow, nRowSub;

        sleepListDataArrayAll.data.qxcs = sleepListDataBean.data.qxcs;
        sleepListDataArrayAll.data.sleep_short = sleepListDataBean.data.sleep_short;
        sleepListDataArrayAll.data.sleep_long = sleepListDataBean.data.sleep_long;
        sleepListDataArrayAll.data.sum_hour = sleepListDataBean.data.sum_hour;

        for (nRow = 0; nRow < _currentTotalCount; nRow++) {
            for (nRowSub = 0; nRowSub < _currentCount; nRowSub++) {
                if (sleepListDataArrayAll.data.data.get(nRow).sleep_datetime == sleepListDataBean.data.data.get(nRowSub).sleep_datetime) {
                    sleepListDataArrayAll.data.data.set(nRow, sleepListDataBean.data.data.get(nRowSub));
                    break;
                }
            }
        }

        int sleepCount = 0;
        int lightSleep = 0;
        int deepSleep = 0;
        for (nRow = 0; nRow < _currentTotalCount; nRow++) {
            // sleep_status + 1 maps status 0 to deepSleep, 1 to lightSleep and 2 to sleepCount; -1
            // slots match none.
            if (sleepListDataArrayAll.data.data.get(nRow).sleep_status + 1 == 1) {
                deepSleep++;
            } else if (sleepListDataArrayAll.data.data.get(nRow).sleep_status + 1 == 2) {
                lightSleep++;
            } else if (sleepListDataArrayAll.data.data.get(nRow).sleep_status + 1 == 3) {
                sleepCount++;
            }
        }

        // Slot counts become hours with integer division first: 12 slots give 1200/60 = 20, then
        // 2.0; 7 slots give 700/60 = 11, then 1.1. The stored order is status 2, 1, 0, which
        // initTodayList reads as sleep_long, sleep_short and qx_hour.
        TXShareFileUtil.getInstance().putString(Constants.KEY_STORE_WATCH_SLEEP, todayData.today + "," + sleepCount * 100 / 60 / 10.0 + "," + lightSleep * 100 / 60 / 10.0 + "," + deepSleep * 100 / 60 / 10.0);
        initTodayList();
    }

    /**
     * Any failed request ends the spinner and restores the weekday text that the sync and upload
     * progress had replaced.
     */
    @Override
    public void onResponseFailed(TXNetworkEvent txEvent) {
        pullToRefreshListView.onRefreshComplete();
        imgProgress.setVisibility(View.GONE);
        if (txtWeekDay != null)
            txtWeekDay.setText(TXDateUtil.date2Str2(new Date(), "EEEE", "" + icurrnt_laguage));
    }

    /**
     * An empty reply only stops the progress views; no tag handler runs.
     */
    @Override
    public void onResponseDataEmpty(TXNetworkEvent txEvent) {
        imgProgress.setVisibility(View.GONE);
        pullToRefreshListView.onRefreshComplete();
    }

    // 天气 温度
    private void sysWeather(String weather, String temp) {
        // Maps the condition text to a one-digit code by checking substrings in order. The
        // combined rain-and-snow term is tested before the single rain term it contains, and
        // unmatched text gives "0".
        String weather_str = "";
        if (weather.contains("晴")) {
            weather_str = "1";
        } else if (weather.contains("多云")) {
            weather_str = "2";
        } else if (weather.contains("阴")) {
            weather_str = "3";
        } else if (weather.contains("雨夹雪")) {
            weather_str = "5";
        } else if (weather.contains("雨")) {
            weather_str = "4";
        } else if (weather.contains("雪")) {
            weather_str = "6";
        } else if (weather.contains("雾")) {
            weather_str = "7";
        } else if (weather.contains("冰雹")) {
            weather_str = "8";
        } else if (weather.contains("霜")) {
            weather_str = "9";
        } else {
            weather_str = "0";
        }
        weather_str = "\"" + weather_str + "\",";
        // The temperature is sent offset by 90, so 25 becomes "115" and -5 becomes "85". Text that
        // is not an integer makes parseInt throw here.
        int slength = 90 + Integer.parseInt(temp);
        temp = "\"" + slength + "\"";
        final String content = "javascript:cmd_A7(" + weather_str + temp + ")";
        BluetoothDeviceManager.getInstance().getWebview().evaluateJavascript(content, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                // evaluateJavascript reports a null script value as the text "null", so both
                // checks skip the write.
                if (TextUtils.isEmpty(s) || s.equals("null")) {
                    return;
                }
                BluetoothDeviceManager.getInstance().write(s);
                TXFileUtils.writeFileSdcard(Constants.LOG_DIR + "cmd.txt", TXDateUtil.getSMillon2(new Date()) + "----->发送同步天气--" + s);
            }
        });
    }

    /**
     * Position in lstLocationFile of the next file for case 5005 to consider; uploadLocationData
     * resets it to 0.
     */
    private int idxFileIndex;

    /**
     * Fills lstLocationFile with file paths ending in extName. Directories whose path contains
     * "/." are skipped, and with bIsIterative false the scan stops after the first file entry.
     * lstLocationFile is cleared at the start of every call; paths found before a nested call are
     * added back after it returns.
     */
    public void GetLocationFiles(String pathURL, String extName, boolean bIsIterative) {
        File[] files = new File(pathURL).listFiles();

        lstLocationFile.clear();
        if (files == null) {
            return;
        }
        for (int fileCount = 0; fileCount < files.length; fileCount++) {
            File f = files[fileCount];
            if (f.isFile()) {
                // Only the last extName characters of the path are compared, so no dot is required
                // before the extension.
                if (f.getPath().substring(f.getPath().length() - extName.length()).equals(extName)) { // 判断扩展名
                    lstLocationFile.add(f.getPath());
                }
                if (!bIsIterative)
                    break;
            } else if (f.isDirectory() && f.getPath().indexOf("/.") == -1) {
                // The paths found so far are saved because the nested call clears lstLocationFile;
                // they are put back in front of the nested results.
                List<String> found = new ArrayList<>(lstLocationFile);
                GetLocationFiles(f.getPath(), extName, bIsIterative);
                lstLocationFile.addAll(0, found);
            }
        }
    }

    ////////////////////////////////定位 begin///////////////////////////////////////////////////
    private List<String> lstLocationFile = new ArrayList<>();
    /**
     * Created by initLocation and released there or in onDestroy; the listener stops it after the
     * first usable city.
     */
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;

    /**
     * Releases any earlier client before creating a new one, so repeated refresh events do not
     * leave several clients running.
     */
    private void initLocation() {
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = new AMapLocationClient(getActivity().getApplicationContext());
        locationOption = getDefaultOption();
        locationClient.setLocationOption(locationOption);
        locationClient.setLocationListener(locationListener);
    }

    /**
     * Continuous high-accuracy updates every 2 seconds with address lookup. The address language
     * follows KEY_LANGUAGE_TYPE: 2 means Chinese, 0 follows the device locale, and any other value
     * means English.
     */
    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//可选，设置定位模式
        mOption.setGpsFirst(false);//可选，设置是否gps优先
        mOption.setHttpTimeOut(30000);//可选，设置网络请求超时时间
        mOption.setInterval(2000);//可选，设置定位间隔
        mOption.setNeedAddress(true);//可选，设置是否返回逆地理地址信息
        mOption.setOnceLocation(false);//可选，设置是否单次定位
        mOption.setOnceLocationLatest(false);//可选，设置是否等待wifi刷新
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//可选， 设置网络请求的协议
        mOption.setSensorEnable(false);//可选，设置是否使用传感器
        mOption.setWifiScan(true); //可选，设置是否开启wifi扫描
        mOption.setLocationCacheEnable(true); //可选，设置是否使用缓存定位
        int type = Integer.parseInt(TXShareFileUtil.getInstance().getString("KEY_LANGUAGE_TYPE", "0"));
        if (type == 2) {
            mOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.ZH);
        } else if(type == 0){
            if (getResources().getConfiguration().locale.getLanguage().endsWith("zh")) {
                mOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.ZH);
            } else {
                mOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.EN);
            }
        } else {
            mOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.EN);
        }
        return mOption;
    }

    /**
     * Uses only fixes with error code 0 and a city. While lastLocationTime is 0, a fix stops the
     * client and stores the city, coordinates, address and KEY_OUTCHINA, then message 1003 shows
     * the city and requests weather.
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            if (location != null) {
                if (location.getErrorCode() == 0) {
                    if (!TextUtils.isEmpty(location.getCity())) {
                        if (lastLocationTime == 0) {
                            locationClient.stopLocation();
                            if (getResources().getConfiguration().locale.getLanguage().endsWith("zh")) {
                                TXShareFileUtil.getInstance().putString("LOCATION", location.getCity());
                            } else {
                                // Outside Chinese locales the 市 character is removed and the name
                                // is converted by HanziToPinyin, except for 香港, which is stored as
                                // "HongKong".
                                String strCity = location.getCity();
                                if (strCity.contains("市")) {
                                    strCity = location.getCity().replace("市", "");
                                }
                                if (strCity.contains("香港")) {
                                    strCity = "HongKong";
                                }
                                TXShareFileUtil.getInstance().putString("LOCATION", HanziToPinyin.getInstance().getPinYin(strCity));
                            }
                            TXShareFileUtil.getInstance().putString("KEY_LATITUDE", "" + location.getLatitude());
                            TXShareFileUtil.getInstance().putString("KEY_LONGITUDE", "" + location.getLongitude());
                            TXShareFileUtil.getInstance().putString("KEY_ADDRESS", "" + location.getAddress());

                            // KEY_OUTCHINA is "1" only when the country text is non-empty and
                            // equals neither name checked. A null country becomes the text "null",
                            // which counts as outside.
                            String out = "0";
                            String judg = "" + location.getCountry();
                            if (judg.length() > 0) {
                                if (!judg.equals("中国") && !judg.equals("China")) {
                                    out = "1";
                                }
                            }
                            TXShareFileUtil.getInstance().putString("KEY_OUTCHINA", out);
                            mHandler.sendEmptyMessage(1003);
                        }
                    }
                }
            } else {
                // A null location resets LOCATION to the default label but leaves the client
                // running.
                TXShareFileUtil.getInstance().putString("LOCATION", getString(R.string.lanrenor_txt_161));
            }
        }
    };

    /**
     * Applies the options again and starts updates; initLocation must have run first, because
     * locationClient is used directly.
     */
    private void startLocation() {
        // 设置定位参数
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();
    }
    ///////////////////////////////////定位 end//////////////////////////////////////////////////
    //////////////////////Sleep Start///////////////////////////////////////////////////////////
    private SleepListDataBean sleepListDataBean;
    /**
     * Ten-minute slots for the night, seeded by initSleepListData and filled by refreshSleepData.
     */
    private SleepListDataBean sleepListDataArrayAll;
    /**
     * Today's row shared by the watch, server and sleep handlers; created in initData and replaced
     * in parseTodayData.
     */
    private HistoryResultDataListBean.HistoryRequestData todayData;

    /**
     * Seeds empty slots (status -1) every ten minutes. Each slot time is midnight of strStartTime
     * in seconds plus its minute offset times 60. With the filter on and defaults 1200 and 600,
     * slots run 20:00 to 23:50 (24 slots) and then 00:00 to 10:00 next day (61 slots).
     */
    private void initSleepListData(String strStartTime) {
        sleepListDataArrayAll = new SleepListDataBean();
        long lstartTime = TXDateUtil.str2Date(strStartTime).getTime() / 1000;
        int startSleep = Integer.parseInt(TXShareFileUtil.getInstance().getString("KEY_SLEEP_FILTER_TIME1", "1200"));
        int endSleep = Integer.parseInt(TXShareFileUtil.getInstance().getString("KEY_SLEEP_FILTER_TIME2", "600"));
        String filterSwitch = TXShareFileUtil.getInstance().getString("KEY_SLEEP_FILTER_SWITCH", "1");

        // 每10分钟一个空数据点
        if (filterSwitch.equals("1")) {
            if (startSleep > endSleep) {
                for (int index = startSleep; index < 24 * 60; index += 10) {
                    SleepListDataBean.SleepData sleepData = (new SleepListDataBean()).new SleepData();
                    sleepData.sleep_status = -1;
                    sleepData.sleep_datetime = index * 60 + lstartTime;
                    sleepListDataArrayAll.data.data.add(sleepData);
                }
                for (int index = 24 * 60; index <= endSleep + 24 * 60; index += 10) {
                    SleepListDataBean.SleepData sleepData = (new SleepListDataBean()).new SleepData();
                    sleepData.sleep_status = -1;
                    sleepData.sleep_datetime = index * 60 + lstartTime;
                    sleepListDataArrayAll.data.data.add(sleepData);
                }
            } else {
                // A window that does not wrap midnight and starts before 20:00 is shifted a day
                // later; one starting at 20:00 or later stays on the start date. Example: 60 to
                // 300 gives slots from 01:00 to 05:00 of the next day.
                int diff = 0;
                if (startSleep < 20 * 60) {
                    diff = 24 * 60;
                }
                for (int index = startSleep; index <= endSleep; index += 10) {
                    SleepListDataBean.SleepData sleepData = (new SleepListDataBean()).new SleepData();
                    sleepData.sleep_status = -1;
                    sleepData.sleep_datetime = (index + diff) * 60 + lstartTime;
                    sleepListDataArrayAll.data.data.add(sleepData);
                }
            }
        } else {
            // With the filter off, slots cover 18:00 on the start date through 18:00 the next day
            // inclusive.
            for (int index = 18 * 60; index < 24 * 60; index += 10) {
                SleepListDataBean.SleepData sleepData = (new SleepListDataBean()).new SleepData();
                sleepData.sleep_status = -1;
                sleepData.sleep_datetime = index * 60 + lstartTime;
                sleepListDataArrayAll.data.data.add(sleepData);
            }
            for (int index = 24 * 60; index <= 42 * 60; index += 10) {
                SleepListDataBean.SleepData sleepData = (new SleepListDataBean()).new SleepData();
                sleepData.sleep_status = -1;
                sleepData.sleep_datetime = index * 60 + lstartTime;
                sleepListDataArrayAll.data.data.add(sleepData);
            }
        }
    }

    /**
     * Sleep window set by getSleepData and reused for the step request: 18:00 on the start date to
     * 17:59:59 on the end date.
     */
    String m_Start_Date = "", m_End_Date = "";

    /**
     * Seeds the slot list from midnight of start_date before the request, so the slots exist when
     * the reply arrives.
     */
    private void getSleepData(String start_date, String end_date) {
        String userId = TXShareFileUtil.getInstance().getString("USER_CODE", "");
        GetHistoryDataRequestFactory requestFactory = new GetHistoryDataRequestFactory();
        initSleepListData("" + start_date + " 00:00:00");
        m_Start_Date = start_date + " 18:00:00";
        m_End_Date = end_date + " 17:59:59";
        requestFactory.setStartTime(m_Start_Date);
        requestFactory.setEndTime(m_End_Date);
        requestFactory.setUserCode(userId);
        String url = requestFactory.getUrlWithQueryString(Constants.URL_GET_SLEEP_DATA);
        LanrenorManager.getInstance().makeGetRequest(url, requestFactory.create(), "URL_GET_SLEEP_DATA_MAIN");
    }

    /**
     * Requests sleep from yesterday 18:00 to today 17:59:59 and heart data for all of today.
     */
    private void loadSleepData() {
        CalendarUtil.getCurrentDate();
        String date = TXDateUtil.getDateStr();
        Date _date = TXDateUtil.str2Date(date + " 00:00:00");
        Calendar cal = Calendar.getInstance();
        cal.setTime(_date);
        cal.add(Calendar.DATE, -1);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String dateBegin = sdf.format(cal.getTime());
        getSleepData(dateBegin + "", date + "");

        getHeartData(date, date);
    }

    /**
     * Walks consecutive pairs and copies each record into a new bean, then appends the final
     * record. When the next record is real (status 0 or more) and 10 to 60 minutes later, and
     * checkStepsNumber finds no steps in six rows from the first record, extra entries with the
     * first record's status are added. Example: t and t+1800 give t, t, t+600 and t+1200 before
     * t+1800. Fewer than two records return the bean unchanged.
     */
    private SleepListDataBean judoSleepData(SleepListDataBean sleepListDataBean) {
        if (sleepListDataBean.data.data == null) return sleepListDataBean;
        int currentCount = sleepListDataBean.data.data.size();
        SleepListDataBean sleepListDataBean1 = new SleepListDataBean();
        if (currentCount < 2) return sleepListDataBean;

        for (int index = 0; index <= currentCount - 2; index++) {
            SleepListDataBean.SleepData sleepData = sleepListDataBean.data.data.get(index);
            SleepListDataBean.SleepData sleepData1 = sleepListDataBean.data.data.get(index + 1);

            if (sleepData1.sleep_status >= 0) {
                if (sleepData1.sleep_datetime - sleepData.sleep_datetime <= 3600 && sleepData1.sleep_datetime - sleepData.sleep_datetime > 10 * 60) {
                    if (!checkStepsNumber(sleepData.sleep_datetime, 6)) {
                        sleepListDataBean1.data.data.add(sleepData);
                        for (int index1 = 0; index1 < 6; index1++) {
                            // An entry is added only while its next ten-minute step still fits
                            // before the next record, so a 20-minute gap adds entries at offsets 0
                            // and 600 only.
                            if (sleepData.sleep_datetime + 10 * 60 + index1 * 10 * 60 <= sleepData1.sleep_datetime) {
                                SleepListDataBean.SleepData sleepData2 = (new SleepListDataBean()).new SleepData();
                                sleepData2.sleep_datetime = sleepData.sleep_datetime + index1 * 10 * 60;
                                sleepData2.sleep_status = sleepData.sleep_status;
                                sleepListDataBean1.data.data.add(sleepData2);
                            }
                        }
                    } else {
                        sleepListDataBean1.data.data.add(sleepData);
                    }
                } else {
                    sleepListDataBean1.data.data.add(sleepData);
                }
            } else {
                sleepListDataBean1.data.data.add(sleepData);
            }
            if (index == currentCount - 2) {
                sleepListDataBean1.data.data.add(sleepData1);
            }
        }
        return sleepListDataBean1;
    }

    /**
     * Uses the window strings as given; they already include the times set by getSleepData.
     */
    private void getStepsData(String start_date, String end_date) {
        String userId = TXShareFileUtil.getInstance().getString("USER_CODE", "");
        GetHistoryDataRequestFactory requestFactory = new GetHistoryDataRequestFactory();
        requestFactory.setStartTime(start_date);
        requestFactory.setEndTime(end_date);
        requestFactory.setUserCode(userId);
        String url = requestFactory.getUrlWithQueryString(Constants.URL_GET_SPORT_DATA);
        LanrenorManager.getInstance().makeGetRequest(url, requestFactory.create(), "URL_GET_SPORT_DATA_MAIN");
    }

    /**
     * Covers whole days: 00:00:00 on start_date to 23:59:59 on end_date.
     */
    private void getHeartData(String start_date, String end_date) {
        String userId = TXShareFileUtil.getInstance().getString("USER_CODE", "");
        GetHistoryDataRequestFactory requestFactory = new GetHistoryDataRequestFactory();
        requestFactory.setStartTime(start_date + " 00:00:00");
        requestFactory.setEndTime(end_date + " 23:59:59");
        requestFactory.setUserCode(userId);
        String url = requestFactory.getUrlWithQueryString(Constants.URL_GET_HEARTH_DATA);
        LanrenorManager.getInstance().makeGetRequest(url, requestFactory.create(), "URL_GET_HEARTH_DATA_MAIN");
    }
    //////////////////////Sleep End///////////////////////////////////////////////////////////
    /**
     * 历史记录点击事件
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 1 opens steps. Position 2 opens sleep for hardware versions containing
            // "206." or "211.", which have two rows, and heart otherwise; position 3 opens sleep.
            // Any other position does nothing.
            switch (position) {
                case 1:
                    startActivity(new Intent(getActivity(), DataStepsActivity.class));
                    break;
                case 2:
                    if (LanrenorApplication.mHardware_Version.contains("206.") || LanrenorApplication.mHardware_Version.contains("211.")) {
                        startActivity(new Intent(getActivity(), DataSleepDaysActivity.class));
                    } else {
                        startActivity(new Intent(getActivity(), DataHeartDaysActivity.class));
                    }
                    break;
                case 3:
                    startActivity(new Intent(getActivity(), DataSleepDaysActivity.class));
                    break;
            }
        }
    };
    /**
     * Upload cursor into historyListData. parse resets it to 0 at the end marker,
     * uploadHistoryItem advances it, and a successful push compares it with the list size.
     */
    private int currentCount = 0;
    /**
     * Bind-code prefix for history upload file names, set by parse when the transfer ends.
     */
    private String m_file_name = "";
}
