/*
 * Shows one day's activity: a header with three daily totals (steps, distance, calories), where
 * arrows rotate which one sits in the large centre slot, and a list of movement segments cut from
 * that day's location points. Picking a date, pulling down, or first setup sends two requests: a
 * whole-day total that fills todayData and redraws the header, and a location query whose points
 * are split into segments. Each segment's steps are then fetched one at a time, chained through
 * handler message 8998 and the shared iPosition index, while message 8999 hands the segment list
 * to the adapter. For the current day the header reads stored watch totals instead of the server
 * totals.
 */
package com.lanrenor.sport.fragment;

import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrenor.sport.LanrenorApplication;
import com.lanrenor.sport.Constants;
import com.lanrenor.sport.R;
import com.lanrenor.sport.activity.PathLineActivity;
import com.lanrenor.sport.activity.PathLineMapboxActivity;
import com.lanrenor.sport.adapter.HistoryAdapter;
import com.lanrenor.sport.factory.GetHistoryDataRequestFactory;
import com.lanrenor.sport.manager.LanrenorManager;
import com.lanrenor.sport.model.DayBushuListBean;
import com.lanrenor.sport.model.HistoryData;
import com.lanrenor.sport.model.HistoryResultDataListBean;
import com.lanrenor.sport.model.LocationCountData;
import com.lanrenor.sport.model.LocationData;
import com.lanrenor.sport.model.LocationListBean;
import com.lanrenor.sport.utils.StringUtils;
import com.lanrenor.sport.view.CustomDatePicker;
import com.lanrenor.sport.view.RoundProgressBar2;
import com.lanrenor.sport.view.calendarview.utils.CalendarUtil;
import com.google.gson.Gson;
import com.tincent.android.event.TXNativeEvent;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXDateUtil;
import com.tincent.android.utils.TXShareFileUtil;
import com.tincent.android.utils.TXStringUtils;
import com.tincent.android.utils.TXToastUtil;
import com.tincent.android.view.pulltorefreshlib.PullToRefreshBase;
import com.tincent.android.view.pulltorefreshlib.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class HistoryFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private TextView txtHistoryLeft, txtHistoryRight;
    private TextView hisCircleBg;
    private TextView txtDate;
    private TextView txtHisContext, txtHisTitle, txtHisUnit, txtHistoryItem00, txtHistoryItem01, txtHistoryItem02, txtHistoryItem10, txtHistoryItem11, txtHistoryItem12;
    private RoundProgressBar2 roundprogressView;

    /**
     * Builds the whole-day range from the text in txtDate, so that yyyy-MM-dd text is the single
     * source of the selected day; the response later overwrites todayData and redraws the header.
     */
    private void getDatatime() {
        getSportDataTotal(txtDate.getText().toString() + " 00:00:00", txtDate.getText().toString() + " 23:59:59");
    }

    // 当前选中的是第几个
    private int iIndexCenter = 0;

    private PullToRefreshListView pullToRefreshListView;
    private RelativeLayout rlt_home_default_bg;
    private HistoryAdapter historyAdapter;
    /**
     * Year, month and day of the selected date; the picker callback overwrites it and
     * initView(View) formats it into txtDate.
     */
    private int[] cDate = CalendarUtil.getCurrentDate();
    private ArrayList<String> hexDataList = new ArrayList<>();
    private ArrayList<HistoryData> historyListData = new ArrayList<>();
    public ArrayList<HistoryResultDataListBean.HistoryRequestData> historyRequestData = new ArrayList<>();
    /**
     * Segments built from location points; each location response replaces it with a new list, so
     * the adapter only sees the new list once message 8999 hands it over.
     */
    public ArrayList<LocationCountData> locationCountListData = new ArrayList<>();
    /**
     * Despite the name, holds the totals for whatever date txtDate shows, as strings; initView()
     * parses distance as a number, so it must stay numeric text such as "0".
     */
    private HistoryResultDataListBean.HistoryRequestData todayData;

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            Intent pathLineIntent;
            // A stored flag of "1" selects the Mapbox route screen, which needs loadMapbox()
            // first; any other value, including the default "0", opens the other screen.
            if (TXShareFileUtil.getInstance().getString("KEY_OUTCHINA", "0").equals("1")) {
                LanrenorApplication.getInstance().loadMapbox();
                pathLineIntent = new Intent(getContext(),
                        PathLineMapboxActivity.class);
            } else {
                pathLineIntent = new Intent(getContext(),
                        PathLineActivity.class);
            }

            // The clicked position is not used: every row opens the route of the whole selected
            // day, passed as the trimmed yyyy-MM-dd text.
            pathLineIntent.putExtra("datetime_", txtDate.getText().toString().trim());
            startActivity(pathLineIntent);
        }
    };

    private CustomDatePicker customDatePicker;

    @Override
    public void onResponseSuccess(String requestTag, Object result) {
        hideLoading();
        JSONObject resultInfo = (JSONObject) result;
        // Every tagged response ends the pull-to-refresh animation, whichever request it answers.
        pullToRefreshListView.onRefreshComplete();
        if (requestTag.equals("URL_GET_LOCATION_DATA")) {
            // A fresh list each time, so segments of a previously selected day never mix with the
            // new ones.
            locationCountListData = new ArrayList<>();
            try {
                LocationListBean locationListBean = new Gson().fromJson(resultInfo.toString(), LocationListBean.class);
                if (locationListBean != null && locationListBean.data != null) {
                    // The first point opens the first segment; lastDataItem always marks the start
                    // of the segment being built. An empty data list makes get(0) throw, the empty
                    // catch absorbs it, and finally still publishes the empty list.
                    LocationData lastDataItem = locationListBean.data.get(0);
                    // Last non-empty address seen so far, used as the segment address when the
                    // start point has none.
                    String tmpAddress = "";
                    if (lastDataItem.address.length() > 0) {
                        tmpAddress = lastDataItem.address;
                    }
                    int iHistoryCount = locationListBean.data.size();
                    long time = 1;
                    // 过滤
                    for (int i = 1; i < iHistoryCount; i++) {
                        LocationData dataItem = locationListBean.data.get(i);
                        int nextDataItemSpeed = dataItem.speed;
                        // Looks one point ahead so a single stopped reading between moving ones
                        // does not end a segment; on the final point, or with fewer than three
                        // points, the point's own speed stands in.
                        if (iHistoryCount >= 3 && i <= iHistoryCount - 2) {
                            LocationData dataItem2 = locationListBean.data.get(i + 1);
                            nextDataItemSpeed = dataItem2.speed;
                        }
                        if (dataItem.address.length() > 0) {
                            tmpAddress = dataItem.address;
                        }
                        // The last point always closes the open segment whatever its length, so a
                        // day with at least two points yields at least one segment.
                        if (i == iHistoryCount - 1) {
                            LocationCountData locationCountData = new LocationCountData();
                            locationCountData.start_time = lastDataItem.location_time;
                            locationCountData.end_time = dataItem.location_time;
                            if (lastDataItem.address.length() > 0) {
                                locationCountData.address = lastDataItem.address;
                            } else {
                                locationCountData.address = tmpAddress;
                            }
                            time = Long.parseLong(locationCountData.end_time) - Long.parseLong(locationCountData.start_time);
                            locationCountData.case_times = "" + TXDateUtil.getDiffTime2((int) time, getContext());
                            locationCountListData.add(locationCountData);
                        } else {
                            // A segment ends when the start point was moving and both this point
                            // and the next are stopped. Example with times 0,100,400,500 and
                            // speeds 5,3,0,0: at i=2 the start (t=0, speed 5) is moving and points
                            // 2 and 3 are stopped, giving a 400 s segment that is kept; point 2
                            // becomes the new start and the last point closes a 100 s segment, so
                            // two rows result.
                            if (lastDataItem.speed > 0 && dataItem.speed <= 0 && nextDataItemSpeed <= 0) {
                                LocationCountData locationCountData = new LocationCountData();
                                locationCountData.start_time = lastDataItem.location_time;
                                locationCountData.end_time = dataItem.location_time;
                                // 放到前面
                                if (lastDataItem.address.length() > 0) {
                                    locationCountData.address = lastDataItem.address;
                                } else {
                                    locationCountData.address = tmpAddress;
                                }
                                // The 5*60 threshold and the *1000 in handleMessage both treat
                                // location_time as seconds; case_times holds the duration as
                                // formatted by TXDateUtil.getDiffTime2.
                                time = Long.parseLong(locationCountData.end_time) - Long.parseLong(locationCountData.start_time);
                                locationCountData.case_times = "" + TXDateUtil.getDiffTime2((int) time, getContext());
                                // 最小5分钟时间，较短的停留不结束当前段
                                if ((int) time >= 5 * 60) {
                                    locationCountListData.add(locationCountData);
                                    lastDataItem = dataItem;
                                }
                            } else if (lastDataItem.speed <= 0 && dataItem.speed > 0) {
                                lastDataItem = dataItem;
                            }
                        }
                    }
                }
            } catch (Exception e) {

            } finally {
                // Runs even after a parse failure; the delayed 8999 publishes whatever segments
                // were built, and when there are any, iPosition resets to 0 and 8998 starts the
                // step chain at the first segment.
                mHandler.sendEmptyMessageDelayed(8999, 1000);
                if (locationCountListData.size() > 0) {
                    iPosition = 0;
                    mHandler.sendEmptyMessageDelayed(8998, 1000);
                }
            }
        } else if (requestTag.equals("URL_GET_SPORT_DATA_HISTORY")) {
            // Steps default to "0" when the response has no inner data or an empty record list.
            String result2Str = "0";
            DayBushuListBean dayBushuListBean = new Gson().fromJson(resultInfo.toString(), DayBushuListBean.class);
            if (dayBushuListBean != null) {
                if (dayBushuListBean.data != null && dayBushuListBean.data.data.size() != 0) {
                    result2Str = dayBushuListBean.data.bushu;
                }
                // The bounds check skips the write when iPosition is past the list, for example
                // after a newer location response replaced it with fewer segments.
                if (iPosition < locationCountListData.size()) {
                    locationCountListData.get(iPosition).steps = Integer.parseInt(result2Str);
                }
                // Advances and posts 8998 again so the next segment's request goes out; the chain
                // ends when handleMessage finds iPosition past the last segment. Failed or empty
                // responses go to the other callbacks, which post nothing, so the chain stops
                // there.
                iPosition = iPosition + 1;
                mHandler.sendEmptyMessageDelayed(8999, 1000);
                mHandler.sendEmptyMessageDelayed(8998, 100);

            }
        } else if (requestTag.equals("URL_GET_SPORT_DATA_HISTORY_TOTAL")) {
            DayBushuListBean dayBushuListBean = new Gson().fromJson(resultInfo.toString(), DayBushuListBean.class);
            if (dayBushuListBean != null && dayBushuListBean.data != null) {
                todayData.bushu = dayBushuListBean.data.bushu;
                // Distance is multiplied by 1000 before unit conversion; initView() divides it by
                // 1000 again and rounds to two decimals for display.
                todayData.distance = "" + StringUtils.doubleToUnits(dayBushuListBean.data.distance * 1000);
                todayData.cal = "" + StringUtils.doubleToUnitsKcal(dayBushuListBean.data.cal);
            } else {
                todayData.bushu = "0";
                todayData.distance = "0";
                todayData.cal = "0";
            }
            initView();
        }
    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {
        // Only clears the loading and refresh indicators; data and the step chain are left as they
        // were.
        hideLoading();
        pullToRefreshListView.onRefreshComplete();
    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {
        hideLoading();
        pullToRefreshListView.onRefreshComplete();
    }

    @Override
    public View createView(LayoutInflater mLayoutInflater) {
        return mLayoutInflater.inflate(R.layout.fragment_history, null);
    }

    /**
     * 加载布局文件
     */
    @Override
    public void initView(View view) {
        txtHisContext = (TextView) view.findViewById(R.id.txtHisContext);
        txtHisTitle = (TextView) view.findViewById(R.id.txtHisTitle);
        txtHisUnit = (TextView) view.findViewById(R.id.txtHisUnit);
        txtHistoryItem00 = (TextView) view.findViewById(R.id.txtHistoryItem00);
        txtHistoryItem01 = (TextView) view.findViewById(R.id.txtHistoryItem01);
        txtHistoryItem02 = (TextView) view.findViewById(R.id.txtHistoryItem02);
        txtHistoryItem10 = (TextView) view.findViewById(R.id.txtHistoryItem10);
        txtHistoryItem11 = (TextView) view.findViewById(R.id.txtHistoryItem11);
        txtHistoryItem12 = (TextView) view.findViewById(R.id.txtHistoryItem12);
        //去掉返回
        view.findViewById(R.id.btnBack).setVisibility(View.GONE);
        view.findViewById(R.id.imgHeadTop).setBackgroundResource(R.mipmap.icon_map_larger);
        view.findViewById(R.id.txtDate).setOnClickListener(this);
        rlt_home_default_bg = (RelativeLayout) view.findViewById(R.id.rlt_home_default_bg);
        hisCircleBg = (TextView) view.findViewById(R.id.hisCircleBg);
        txtHistoryLeft = (TextView) view.findViewById(R.id.txtHistoryLeft);
        txtHistoryRight = (TextView) view.findViewById(R.id.txtHistoryRight);
        view.findViewById(R.id.txtHistoryLeft).setOnClickListener(this);
        view.findViewById(R.id.txtHistoryRight).setOnClickListener(this);
        txtDate = (TextView) view.findViewById(R.id.txtDate);
        txtDate.setVisibility(View.VISIBLE);
        // Zero-pads month and day, e.g. month 3 and day 12 give "...-03-12", the yyyy-MM-dd form
        // that getDatatime() and the item click rely on.
        txtDate.setText(cDate[0] + "-" + (cDate[1] <= 9 ? ("0" + cDate[1]) : cDate[1]) + "-" + (cDate[2] <= 9 ? ("0" + cDate[2]) : cDate[2]));

        roundprogressView = (RoundProgressBar2) view.findViewById(R.id.roundprogressView);
        // Transparent base ring with a coloured progress arc on a 0..100 scale, starting empty.
        roundprogressView.setCricleColor(getContext().getResources().getColor(R.color.transparent));
        roundprogressView.setCricleProgressColor(getContext().getResources().getColor(R.color.color_histroy));
        roundprogressView.setMax(100);
        roundprogressView.setProgress(0);

        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pullToRefreshListView);
        // Only pulling down from the top is enabled, which drives onPullDownToRefresh.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setOnRefreshListener(this);
        // 上拉的一些设置
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.list_footer_pull_loading));
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.list_footer_loading));
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.list_footer_release_loading));
        pullToRefreshListView.setOnItemClickListener(itemClickListener);

        historyAdapter = new HistoryAdapter(getContext());
        pullToRefreshListView.setAdapter(historyAdapter);
        txtHisContext.setText("0");
        mHandler.sendEmptyMessageDelayed(0, 1000);
        iIndexCenter = 0;
        // The centre starts on steps; reInitView() sets the matching backgrounds and redraws, then
        // the day total is requested for the date just set.
        reInitView();
        initView();
        getDatatime();
    }

    /**
     * Swaps the header backgrounds and arrow images for the metric in iIndexCenter, then redraws
     * the texts; values outside 0..2 leave the backgrounds unchanged.
     */
    private void reInitView() {
        if (iIndexCenter == 0) {
            rlt_home_default_bg.setBackgroundResource(R.mipmap.index_history_top_steps);
            hisCircleBg.setBackgroundResource(R.mipmap.index_history_steps_circle);
            txtHistoryLeft.setBackgroundResource(R.mipmap.index_history_arrow_left1);
            txtHistoryRight.setBackgroundResource(R.mipmap.index_history_arrow_right1);

        } else if (iIndexCenter == 1) {
            rlt_home_default_bg.setBackgroundResource(R.mipmap.index_history_top_mile);
            hisCircleBg.setBackgroundResource(R.mipmap.index_history_mile_circle);
            txtHistoryLeft.setBackgroundResource(R.mipmap.index_history_arrow_left2);
            txtHistoryRight.setBackgroundResource(R.mipmap.index_history_arrow_right2);
        } else if (iIndexCenter == 2) {
            rlt_home_default_bg.setBackgroundResource(R.mipmap.index_history_top_kralori);
            hisCircleBg.setBackgroundResource(R.mipmap.index_history_kralori_circle);
            txtHistoryLeft.setBackgroundResource(R.mipmap.index_history_arrow_left3);
            txtHistoryRight.setBackgroundResource(R.mipmap.index_history_arrow_right3);
        }
        initView();
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        // Created before any response arrives; the total response and the logout handler write
        // into it. today holds the current time in seconds.
        todayData = new HistoryResultDataListBean.HistoryRequestData();
        todayData.today = (new Date().getTime()) / 1000;
        // Upper bound of the picker range: the current moment formatted to minutes.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
        customDatePicker = new CustomDatePicker(getActivity(), new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                // The picker returns "yyyy-MM-dd HH:mm"; the date part is split on '-' into year,
                // month and day.
                cDate[0] = Integer.parseInt(time.split(" ")[0].split("-")[0]);
                cDate[1] = Integer.parseInt(time.split(" ")[0].split("-")[1]);
                cDate[2] = Integer.parseInt(time.split(" ")[0].split("-")[2]);

                // Keeps only the 10-character date so later requests and the route screen get
                // yyyy-MM-dd.
                txtDate.setText(time.split(" ")[0].substring(0, 10));
                // Both requests are reissued for the new day: totals for the header and location
                // points for the segment list.
                getDatatime();
                getLocationData(txtDate.getText().toString().trim(), txtDate.getText().toString().trim());
            }
        }, "2016-01-01 00:00", time); // 日期格式：yyyy-MM-dd HH:mm

        customDatePicker.showSpecificTime(false); // 不显示时和分
        customDatePicker.showDay(true);
        customDatePicker.setIsLoop(true); // 允许循环滚动

        // Loads today's location points, matching txtDate, which starts at the current date.
        getLocationData(TXDateUtil.date2Str(new Date(), "yyyy-MM-dd"), TXDateUtil.date2Str(new Date(), "yyyy-MM-dd"));

    }

    /**
     * Index of the segment whose step request is in flight; the 8998 handler reads it and the
     * sport-data response writes the steps and advances it.
     */
    private int iPosition = 0;

    @Override
    public boolean handleMessage(Message message) {
        // 8999 hands locationCountListData to the adapter; 8998 requests the steps of segment
        // iPosition between its start and end times.
        if (message.what == 8999) {
            historyAdapter.setDataList(locationCountListData);
            historyAdapter.notifyDataSetChanged();
        } else if (message.what == 8998) {

            if (iPosition < locationCountListData.size()) {
                // location_time seconds are multiplied by 1000 to milliseconds before
                // TXDateUtil.getMillon2 formats them as request bounds.
                getSportData(TXDateUtil.getMillon2(Long.parseLong(locationCountListData.get(iPosition).start_time) * 1000), TXDateUtil.getMillon2(Long.parseLong(locationCountListData.get(iPosition).end_time) * 1000));
            }
        }
        return false;
    }

    /**
     * 响应事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtDate:
                customDatePicker.show(txtDate.getText().toString());
                break;
            case R.id.txtHistoryLeft:
                // Left and right step through 0,1,2 with wrap-around: left from 0 gives 2, right
                // from 2 gives 0.
                iIndexCenter--;
                if (iIndexCenter <= -1) {
                    iIndexCenter = 2;
                }
                reInitView();
                initView();
                break;
            case R.id.txtHistoryRight:
                iIndexCenter++;
                if (iIndexCenter >= 3) {
                    iIndexCenter = 0;
                }
                reInitView();
                initView();
                break;
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Without a network a toast is shown, but both requests are still sent.
        if (!LanrenorApplication.getInstance().isNetworkAvailable(getContext())) {
            TXToastUtil.getInstatnce().showMessage(getString(R.string.lanrenor_txt_990));
        }
        getDatatime();
        getLocationData(txtDate.getText().toString().trim(), txtDate.getText().toString().trim());

    }

    /**
     * 上拉加载
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    @Override
    public void onRecvNativeMessage(TXNativeEvent event) {
        super.onRecvNativeMessage(event);
        if (event.eventType.equals("refreshToday")) {
            // refreshToday 在此不做处理
        } else if (event.eventType.equals("EVENT_LOGIN_OUT")) {
            // Logout clears the segments and zeroes the totals; the list refresh is posted with
            // the same 1 s delay as after a load.
            locationCountListData.clear();
            todayData.bushu = "0";
            todayData.distance = "0";
            todayData.cal = "0";
            mHandler.sendEmptyMessageDelayed(8999, 1000);
            initView();
        } else if (event.eventType.equals("EVENT_APP_UNIT")) {
            // The unit setting changed, so redraw and let units and values follow it.
            initView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraw on return so the current day's stored watch totals are read again.
        initView();
    }

    /**
     * Fills the centre slot and two side slots. Values come from todayData, or zeros before it
     * exists; for the current day they come from the stored watch string instead.
     */
    private void initView() {
        String[] data = {"", "", ""};
        if (todayData != null) {
            data = new String[]{todayData.bushu + "", TXStringUtils.numberFormat(Double.parseDouble(todayData.distance) / 1000, 2) + "", todayData.cal + ""};

        } else {
            data = new String[]{"0", "0", "0"};
        }

        // One second past midnight of the selected day, used only to test whether that day is
        // today.
        String tmpDate = txtDate.getText().toString() + " " + "00:00:01";
        Date dDate = TXDateUtil.str2Date(tmpDate);

        if (TXDateUtil.isToday(new Date(dDate.getTime()))) {

            // Comma-separated stored values; fields 1, 2 and 3 are used as steps, distance and
            // calories, and the default has six fields so index 3 exists.
            String tmpStr = TXShareFileUtil.getInstance().getString(Constants.KEY_STORE_WATCH_SPORT, "0,0,0,0,1,0");
            String[] tmpArray = tmpStr.split(",");

            data = new String[]{tmpArray[1], StringUtils.doubleToUnits(Double.parseDouble(tmpArray[2]) * 1000) + "", StringUtils.doubleToUnitsKcal(Double.parseDouble(tmpArray[3])) + ""};

        }

        String titles[] = {getString(R.string.bushu), getString(R.string.licheng), getString(R.string.reliang)};
        String units[] = {getString(R.string.bu), getString(R.string.lanrenor_txt_64), getString(R.string.lanrenor_txt_65)};
        // Setting "1" switches distance and calorie units to the alternative strings; steps keep
        // the same unit.
        if (TXShareFileUtil.getInstance().getString(Constants.KEY_SETTING_UNIT, "0").equals("1")) {
            units = new String[]{getString(R.string.bu), getString(R.string.lanrenor_txt_64_mi), getString(R.string.lanrenor_txt_65_btu)};
        }
        int icons[] = {R.mipmap.index_history_steps_small, R.mipmap.index_history_mile_small, R.mipmap.index_history_kralori_small};
        /**
         * 不同状态下的指向不同
         */
        int[] indexArr = {0, 1, 2};
        // indexArr[0] picks the centre metric and indexArr[1], [2] the two side slots, a left
        // rotation of 0,1,2 by iIndexCenter. Example: iIndexCenter 1 gives {1,2,0}: distance in
        // the centre, calories in the first side slot, steps in the second.
        if (iIndexCenter == 0) {
            indexArr = new int[]{0, 1, 2};
        } else if (iIndexCenter == 1) {
            indexArr = new int[]{1, 2, 0};
            //改变字体色
            txtHisTitle.setTextColor(getResources().getColor(R.color.color_sleep));
            txtHisContext.setTextColor(getResources().getColor(R.color.color_sleep));
            txtHisUnit.setTextColor(getResources().getColor(R.color.color_sleep));
        } else if (iIndexCenter == 2) {
            indexArr = new int[]{2, 0, 1};
            //改变字体色
            txtHisTitle.setTextColor(getResources().getColor(R.color.x_red));
            txtHisContext.setTextColor(getResources().getColor(R.color.x_red));
            txtHisUnit.setTextColor(getResources().getColor(R.color.x_red));
        }
        //改变步数的字体色
        if (iIndexCenter == 0) {
            txtHisTitle.setTextColor(getResources().getColor(R.color.color_steps));
            txtHisContext.setTextColor(getResources().getColor(R.color.color_steps));
            txtHisUnit.setTextColor(getResources().getColor(R.color.color_steps));
        }

        txtHisTitle.setText(titles[indexArr[0]]);
        txtHisContext.setText(data[indexArr[0]]);
        txtHisUnit.setText(units[indexArr[0]]);
        txtHistoryItem00.setText(titles[indexArr[1]]);
        txtHistoryItem01.setText(data[indexArr[1]]);
        txtHistoryItem02.setText(units[indexArr[1]]);
        txtHistoryItem10.setText(titles[indexArr[2]]);
        txtHistoryItem11.setText(data[indexArr[2]]);
        txtHistoryItem12.setText(units[indexArr[2]]);
        // Only the side slots get an icon; the centre metric is shown by the background set in
        // reInitView().
        txtHistoryItem00.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(icons[indexArr[1]]), null, null, null);
        txtHistoryItem10.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(icons[indexArr[2]]), null, null, null);
    }

    /**
     * 请求路线地址
     */
    private void getLocationData(String startTime, String endTime) {

        GetHistoryDataRequestFactory factory = new GetHistoryDataRequestFactory();

        // The arguments are dates only and the day's bounds are appended, so passing the same date
        // twice yields one full day.
        factory.setStartTime(startTime + " 00:00:00");
        factory.setEndTime(endTime + " 23:59:59");

        factory.setUserCode(TXShareFileUtil.getInstance().getString("USER_CODE", ""));

        String url = factory.getUrlWithQueryString(Constants.URL_GET_LOCATION_DATA);
        // The tag routes the response to the segmenting branch of onResponseSuccess.
        LanrenorManager.getInstance().makeGetRequest(url, factory.create(), "URL_GET_LOCATION_DATA");
    }

    /**
     * 请求某段时间取得的运动数据（主要用于获取步数）
     */
    private void getSportData(String startTime, String endTime) {
        GetHistoryDataRequestFactory factory = new GetHistoryDataRequestFactory();

        // Unlike getLocationData, the bounds pass through unchanged, so callers supply full
        // timestamps.
        factory.setStartTime(startTime);
        factory.setEndTime(endTime);

        factory.setUserCode(TXShareFileUtil.getInstance().getString("USER_CODE", ""));

        String url = factory.getUrlWithQueryString(Constants.URL_GET_SPORT_DATA);
        // Same endpoint as getSportDataTotal; only the tag differs, and it decides whether the
        // result fills a segment's steps or the header totals.
        LanrenorManager.getInstance().makeGetRequest(url, factory.create(), "URL_GET_SPORT_DATA_HISTORY");
    }

    /**
     * 请求某天总步数相关数据
     */
    private void getSportDataTotal(String startTime, String endTime) {
        GetHistoryDataRequestFactory factory = new GetHistoryDataRequestFactory();

        factory.setStartTime(startTime);
        factory.setEndTime(endTime);

        factory.setUserCode(TXShareFileUtil.getInstance().getString("USER_CODE", ""));

        String url = factory.getUrlWithQueryString(Constants.URL_GET_SPORT_DATA);
        // The tag routes the response to the header-total branch, which fills todayData and
        // redraws.
        LanrenorManager.getInstance().makeGetRequest(url, factory.create(), "URL_GET_SPORT_DATA_HISTORY_TOTAL");
    }
}
