/*
 * Shows one calendar month of sleep records. It requests the month from the sleep-history
 * endpoint, then fills the total and average hours, a rating title and a horizontal bar list from
 * the reply. initView has to run before a reply arrives, because onResponseSuccess writes into the
 * views and the adapter it sets up. The month starts as the current one and changes through the
 * date picker built in initData; the picker's callback relabels txtDate and issues a new request.
 * The formatted totals are also written to shared storage under the share keys.
 */
package com.lanrenor.sport.fragment;

import android.annotation.SuppressLint;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanrenor.sport.Constants;
import com.lanrenor.sport.R;
import com.lanrenor.sport.adapter.SleepDataListAdapter;
import com.lanrenor.sport.factory.GetHistoryDataRequestFactory;
import com.lanrenor.sport.manager.LanrenorManager;
import com.lanrenor.sport.model.SleepListDataBean;
import com.lanrenor.sport.model.UserInfoBean;
import com.lanrenor.sport.view.CustomDatePicker;
import com.lanrenor.sport.view.calendarview.utils.CalendarUtil;
import com.google.gson.Gson;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXDateUtil;
import com.tincent.android.utils.TXShareFileUtil;
import com.tincent.android.utils.TXStringUtils;
import com.tincent.android.view.TXHorizontalListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class SleepMonthFragment extends BaseFragment {

    private TXHorizontalListView listview;

    private TextView txtTotalHour;

    private TextView txtLvHour;

    private TextView txtDate;

    private SleepDataListAdapter sleepDataListAdapter;

    private CustomDatePicker customDatePicker;

    private TextView txtSleepTitle;

    private TextView txtSleepMonthTips;


    /**
     * Holds 0 until the runnable posted in initView runs after layout, so a reply that arrives
     * earlier passes 0 to the adapter.
     */
    private int totalLineHeight = 0;


    /**
     * Index 0 and index 1 are joined with a dash for the first txtDate label. Values up to 9 at
     * index 1 are zero-padded, so the label keeps the seven-character shape that onClick extends
     * with "-01".
     */
    private int[] cDate = CalendarUtil.getCurrentDate();

    @Override
    public void onResponseSuccess(String s, Object o) {
        hideLoading();
        JSONObject response = (JSONObject) o;
        // Only the tag passed in getData is handled here; replies with any other tag are ignored.
        if (s.equals("URL_GET_MONTH_SLEEP_DATA")) {

            SleepListDataBean bean = new Gson().fromJson(response.toString(), SleepListDataBean.class);
            // Uses an empty bean when Gson returns null or the reply has no data object.
            if (bean == null || bean.data == null)
                bean = new SleepListDataBean();

            // When the day list is empty, a fresh empty list is substituted before it goes to the
            // adapter. Both branches leave the list visible.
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

            // maxHour is the largest per-day sum of sleep_long, sleep_short and qx_hour. For
            // example, days totalling 6.5, 8 and 7 give 8, which the adapter receives as its scale
            // reference. It stays 0 for an empty list.
            double maxHour = 0;
            for (SleepListDataBean.SleepData sleepData : bean.data.data) {
                double itemCount = sleepData.sleep_long + sleepData.sleep_short + sleepData.qx_hour;
                if (itemCount > maxHour) {
                    maxHour = itemCount;
                }
            }


            // User info is the JSON cached under USER_INFO. When nothing parses, userInfo is null
            // and the 7.5-hour target is kept.
            String result = TXShareFileUtil.getInstance().getString("USER_INFO", "");
            UserInfoBean userInfo = new Gson().fromJson(result, UserInfoBean.class);

            // The target depends on age: 9 hours at 18 or under, 6 hours over 55, and 7.5 hours
            // otherwise.
            double userHour = 7.5;
            if (userInfo != null) {
                if (Integer.parseInt(userInfo.data.age) <= 18) {
                    userHour = 9;
                } else if (Integer.parseInt(userInfo.data.age) > 55) {
                    userHour = 6;
                }
            }

            // Picks one of four bands by how far the average falls below the target: at or above
            // it, within 1.5 h, within 3 h, or further. For example, with a target of 7.5 and an
            // average of 6.2, the first test fails, 6.2 >= 6.0 passes, and lanrenor_txt_215 is
            // shown.
            if (bean.data.avg_hour >= userHour - 0) {
                txtSleepTitle.setText(getString(R.string.lanrenor_txt_216));
            } else if (bean.data.avg_hour >= userHour - 1.5) {
                txtSleepTitle.setText(getString(R.string.lanrenor_txt_215));
            } else if (bean.data.avg_hour >= userHour - 3) {
                txtSleepTitle.setText(getString(R.string.lanrenor_txt_214));
            } else {
                txtSleepTitle.setText(getString(R.string.lanrenor_txt_213));
            }

            // The tips view is hidden in initView and is only emptied here.
            txtSleepMonthTips.setText("");
            sleepDataListAdapter.setDataList(bean.data.data, totalLineHeight, maxHour);

            // Stores the strings exactly as displayed, so readers of these keys get the
            // two-decimal text rather than the raw numbers. Item 03 is set empty.
            TXShareFileUtil.getInstance().putString(Constants.KEY_SHARE_ITEM_01, txtTotalHour.getText().toString());
            TXShareFileUtil.getInstance().putString(Constants.KEY_SHARE_ITEM_02, txtLvHour.getText().toString());
            TXShareFileUtil.getInstance().putString(Constants.KEY_SHARE_ITEM_03, "");

        }
    }

    @Override
    public void onResponseFailed(TXNetworkEvent txNetworkEvent) {
        // Failed and empty replies only dismiss the loading indicator, so the previously shown
        // figures stay on screen.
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


    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_sleep_month, null);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void initView(View view) {
        listview = (TXHorizontalListView) view.findViewById(R.id.listview);
        // The date label is the only click target, and onClick handles it by opening the picker.
        view.findViewById(R.id.txtDate).setOnClickListener(this);
        txtDate = (TextView) view.findViewById(R.id.txtDate);
        txtTotalHour = (TextView) view.findViewById(R.id.txtTotalHour);
        txtLvHour = (TextView) view.findViewById(R.id.txtLvHour);
        txtSleepTitle = (TextView) view.findViewById(R.id.txtSleepTitle);
        txtSleepMonthTips = (TextView) view.findViewById(R.id.txtSleepMonthTips);

        txtSleepMonthTips.setVisibility(View.GONE);
        sleepDataListAdapter = new SleepDataListAdapter(getActivity());
        listview.setAdapter(sleepDataListAdapter);
        txtDate.setText(cDate[0] + "-" + (cDate[1] <= 9 ? ("0" + cDate[1]) : cDate[1]));
        // The height is read in a posted runnable because before layout getHeight returns 0.
        listview.post(new Runnable() {
            @Override
            public void run() {
                totalLineHeight = listview.getHeight();
            }
        });

    }

    @Override
    public void initData() {
        // The first request covers the current month, from its first to its last day.
        getData(TXDateUtil.date2Str(TXDateUtil.getFirstMonthDay(new Date())),
                TXDateUtil.date2Str(TXDateUtil.getLastMonthDay(new Date())));

        //初始化时间选择控件
        String nowTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
        customDatePicker = new CustomDatePicker(getActivity(), new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                // The picker returns text in the "yyyy-MM-dd HH:mm" shape of its range strings.
                // The first seven characters of the date part become the label, and the parsed
                // date gives the month's first and last days.
                txtDate.setText(time.split(" ")[0].substring(0, 7));
                getData(TXDateUtil.date2Str(TXDateUtil.getFirstMonthDay(TXDateUtil.str2Date(time.split(" ")[0], "yyyy-MM-dd"))),
                        TXDateUtil.date2Str(TXDateUtil.getLastMonthDay(TXDateUtil.str2Date(time.split(" ")[0], "yyyy-MM-dd"))));

            }
        }, "2016-01-01 00:00", nowTime, 2); // 初始化时间
        // Hour, minute and day columns are hidden, so only year and month are chosen, within the
        // fixed start and the current time.
        customDatePicker.showSpecificTime(false); // 不显示时和分
        customDatePicker.showDay(false);
        customDatePicker.setIsLoop(true); // 允许循环滚动

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.txtDate:
                // Appends "-01" to the yyyy-MM label so the picker opens at the month already
                // shown.
                customDatePicker.show(txtDate.getText().toString() + "-01");
                break;
            default:
                break;
        }
    }


    /**
     * The day bounds are widened to whole days, from 00:00:00 to 23:59:59. The user code comes
     * from shared storage, and the reply returns through onResponseSuccess under the same tag.
     */
    private void getData(String startTime, String endTime) {
        GetHistoryDataRequestFactory factory = new GetHistoryDataRequestFactory();
        factory.setStartTime(startTime + " 00:00:00");
        factory.setEndTime(endTime + " 23:59:59");
        factory.setUserCode(TXShareFileUtil.getInstance().getString("USER_CODE", ""));
        String url = factory.getUrlWithQueryString(Constants.URL_GET_SLEEP_DATA);
        LanrenorManager.getInstance().makeGetRequest(url, factory.create(), "URL_GET_MONTH_SLEEP_DATA");
    }
}
