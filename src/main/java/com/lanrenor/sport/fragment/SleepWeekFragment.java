/*
 * Shows one week of sleep records: the current week at start, switched between the current and the
 * previous week by a radio group. Each switch calls getData with the week's first and last days.
 * The reply fills total and average hours, a rating title and a bar list whose adapter also gets
 * the screen width. The formatted totals are written to shared storage under the share keys. Views
 * and the adapter are created in initView, which must precede any reply because onResponseSuccess
 * writes into them.
 */
package com.lanrenor.sport.fragment;

import android.annotation.SuppressLint;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanrenor.sport.Constants;
import com.lanrenor.sport.R;
import com.lanrenor.sport.adapter.SleepWeekDataListAdapter;
import com.lanrenor.sport.factory.GetHistoryDataRequestFactory;
import com.lanrenor.sport.manager.LanrenorManager;
import com.lanrenor.sport.model.SleepListDataBean;
import com.lanrenor.sport.model.UserInfoBean;
import com.lanrenor.sport.view.calendarview.utils.CalendarUtil;
import com.google.gson.Gson;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXDateUtil;
import com.tincent.android.utils.TXShareFileUtil;
import com.tincent.android.utils.TXStringUtils;
import com.tincent.android.utils.TXSysInfoUtils;
import com.tincent.android.view.TXHorizontalListView;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * 周
 */
public class SleepWeekFragment extends BaseFragment {

    private TXHorizontalListView listview;

    private TextView txtTotalHour;

    private TextView txtLvHour;


    private SleepWeekDataListAdapter sleepDataListAdapter;

    private int[] cDate = CalendarUtil.getCurrentDate();

    private TextView txtSleepTitle;

    private TextView txtSleepWeekTips;



    /**
     * Stays 0 until the posted runnable in initView measures the list after layout; a reply that
     * arrives earlier scales the bars against 0.
     */
    private int totalLineHeight = 0;

    @Override
    public void onResponseSuccess(String s, Object o) {
        hideLoading();
        JSONObject response = (JSONObject) o;
        // Only replies tagged by this fragment's getData are processed.
        if (s.equals("URL_GET_WEEK_SLEEP_DATA")) {
            SleepListDataBean bean = new Gson().fromJson(response.toString(), SleepListDataBean.class);
            // Gson may return null, or the reply may lack a data object; either case falls back to
            // a new bean.
            if (bean == null || bean.data == null)
                bean = new SleepListDataBean();

            // An empty day list is replaced with a fresh empty list, and the list view stays
            // visible in both branches.
            if (bean.data == null || bean.data.data.size() == 0) {
                bean.data.data=new ArrayList<>();
                noDataView.setVisibility(View.GONE);
                listview.setVisibility(View.VISIBLE);

            } else {
                noDataView.setVisibility(View.GONE);
                listview.setVisibility(View.VISIBLE);
            }

            txtTotalHour.setText("" + TXStringUtils.numberFormat(bean.data.sum_hour, 2));
            txtLvHour.setText("" + TXStringUtils.numberFormat(bean.data.avg_hour, 2));

            // Largest per-day sum of the three sleep fields. For example, days of 5, 7.25 and 6
            // give 7.25 as the bar scale, and an empty week leaves 0.
            double maxHour = 0;
            for (SleepListDataBean.SleepData sleepData : bean.data.data) {
                double itemCount = sleepData.sleep_long + sleepData.sleep_short + sleepData.qx_hour;
                if (itemCount > maxHour) {
                    maxHour = itemCount;
                }
            }

            String result = TXShareFileUtil.getInstance().getString("USER_INFO", "");
            UserInfoBean userInfo = new Gson().fromJson(result, UserInfoBean.class);

            // Age sets the target hours: 9 at age 18 or under, 6 above 55, and 7.5 otherwise or
            // when no user info parses.
            double userHour = 7.5;
            if (userInfo != null) {
                if (Integer.parseInt(userInfo.data.age) <= 18) {
                    userHour = 9;
                } else if (Integer.parseInt(userInfo.data.age) > 55) {
                    userHour = 6;
                }
            }

            // Bands compare the average to the target minus 0, 1.5 and 3 hours. For example, with
            // target 9 and an average of 6.5, the checks against 9 and 7.5 fail and 6.5 >= 6
            // selects lanrenor_txt_214.
            if (bean.data.avg_hour >= userHour) {
                txtSleepTitle.setText(getString(R.string.lanrenor_txt_216));
            } else if (bean.data.avg_hour >= userHour - 1.5) {
                txtSleepTitle.setText(getString(R.string.lanrenor_txt_215));
            } else if (bean.data.avg_hour >= userHour - 3) {
                txtSleepTitle.setText(getString(R.string.lanrenor_txt_214));
            } else {
                txtSleepTitle.setText(getString(R.string.lanrenor_txt_213));
            }

            txtSleepWeekTips.setText("");
            // Unlike the month view, the adapter also gets the display width in pixels.
            sleepDataListAdapter.setDataList(bean.data.data, totalLineHeight, maxHour, TXSysInfoUtils.getDisplayMetrics(getActivity()).widthPixels);

            // Stores the displayed two-decimal strings, not the raw numbers, under the share keys,
            // and clears item 03.
            TXShareFileUtil.getInstance().putString(Constants.KEY_SHARE_ITEM_01, txtTotalHour.getText().toString());
            TXShareFileUtil.getInstance().putString(Constants.KEY_SHARE_ITEM_02, txtLvHour.getText().toString());
            TXShareFileUtil.getInstance().putString(Constants.KEY_SHARE_ITEM_03, "");

        }
    }

    @Override
    public void onResponseFailed(TXNetworkEvent txNetworkEvent) {
        // Failure and empty replies only hide loading, so the last week's figures stay shown.
        hideLoading();
    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent txNetworkEvent) {
        hideLoading();
    }

    @Override
    public boolean handleMessage(Message message) {
        return false;
    }


    @SuppressLint("InflateParams")
    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_sleep_week, null);
    }

    @Override
    public void initView(View view) {
        listview = (TXHorizontalListView) view.findViewById(R.id.listview);
        txtTotalHour = (TextView) view.findViewById(R.id.txtTotalHour);
        txtLvHour = (TextView) view.findViewById(R.id.txtLvHour);
        txtSleepTitle = (TextView) view.findViewById(R.id.txtSleepTitle);
        txtSleepWeekTips = (TextView) view.findViewById(R.id.txtSleepWeekTips);
        txtSleepWeekTips.setVisibility(View.GONE);
        sleepDataListAdapter = new SleepWeekDataListAdapter(getActivity());
        listview.setAdapter(sleepDataListAdapter);
        // getHeight is read after layout through post, since before layout it reports 0.
        listview.post(new Runnable() {
            @Override
            public void run() {
                totalLineHeight = listview.getHeight();
            }
        });

        RadioGroup segmentGroup = (RadioGroup) view.findViewById(R.id.rgDate);
        segmentGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == R.id.rbtnBBeforeWeek) {
                    // Subtracting 86400000 ms, one day, from the current week's first day lands
                    // inside the previous week, whose bounds are then computed from that day.
                    Date dayLast = new Date(TXDateUtil.getFirstWeekDay(new Date()).getTime() - 86400000);
                    getData(TXDateUtil.date2Str(TXDateUtil.getFirstWeekDay(dayLast), "yyyy-MM-dd"),
                            TXDateUtil.date2Str(TXDateUtil.getLastWeekDay(dayLast), "yyyy-MM-dd"));
                } else if (checkedId == R.id.rbtnThisWeek) {
                    getData(TXDateUtil.date2Str(TXDateUtil.getFirstWeekDay(new Date()), "yyyy-MM-dd"),
                            TXDateUtil.date2Str(TXDateUtil.getLastWeekDay(new Date()), "yyyy-MM-dd"));
                }
            }
        });

    }

    @Override
    public void initData() {
        // Starts on the current week; the radio group only triggers requests when its checked
        // button changes.
        getData(TXDateUtil.date2Str(TXDateUtil.getFirstWeekDay(new Date()), "yyyy-MM-dd"),
                TXDateUtil.date2Str(TXDateUtil.getLastWeekDay(new Date()), "yyyy-MM-dd"));
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Pads the day strings to full-day bounds, adds the stored user code, and tags the request so
     * onResponseSuccess can recognise the reply.
     */
    private void getData(String startTime, String endTime) {
        GetHistoryDataRequestFactory factory = new GetHistoryDataRequestFactory();
        factory.setStartTime(startTime + " 00:00:00");
        factory.setEndTime(endTime + " 23:59:59");
        factory.setUserCode(TXShareFileUtil.getInstance().getString("USER_CODE", ""));
        String url = factory.getUrlWithQueryString(Constants.URL_GET_SLEEP_DATA);
        LanrenorManager.getInstance().makeGetRequest(url, factory.create(), "URL_GET_WEEK_SLEEP_DATA");
    }
}
