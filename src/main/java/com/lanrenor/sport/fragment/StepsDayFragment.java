/*
 * Shows one day's step history as a bar chart, with a progress ring and totals for steps, percent
 * of goal, distance and calories. Picking a day on the radio group calls getData, which first
 * fills a zeroed grid of ten-minute slots and draws it through setData, then sends a GET request
 * tagged "URL_GET_SPORT_DATA". When the reply reaches onResponseSuccess, the returned records are
 * merged into that grid by timestamp, the text fields are filled and the chart is redrawn. The
 * isToday flag, set before each request, decides whether the totals come from locally stored watch
 * data or from the server reply.
 */
package com.lanrenor.sport.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanrenor.sport.Constants;
import com.lanrenor.sport.R;
import com.lanrenor.sport.factory.GetHistoryDataRequestFactory;
import com.lanrenor.sport.manager.LanrenorManager;
import com.lanrenor.sport.model.DayBushuListBean;
import com.lanrenor.sport.model.UserInfoBean;
import com.lanrenor.sport.utils.StringUtils;
import com.lanrenor.sport.view.RoundProgressBar2;
import com.lanrenor.sport.view.custom.DayAxisValueFormatter;
import com.lanrenor.sport.view.custom.XYMarkerView;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.google.gson.Gson;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXDateUtil;
import com.tincent.android.utils.TXShareFileUtil;
import com.tincent.android.utils.TXStringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class StepsDayFragment extends BaseFragment {


    /**
     * Bar chart with one bar per ten-minute slot; its single data set is created on the first
     * setData call and reused after that.
     */
    private BarChart m_chart;

    protected Typeface tfRegular;
    protected Typeface tfLight;

    /**
     * Slot grid for the selected day, rebuilt by initStepsListData on every request and patched in
     * place by onResponseSuccess; setData reads only this list.
     */
    private DayBushuListBean dayStepsListDataArrayAll;
    private UserInfoBean userInfoBean;

    /**
     * Set by the day selector before getData runs, and read when the response arrives to choose
     * where the summary figures come from.
     */
    private boolean isToday;

    RoundProgressBar2 roundprogressView;
    private TextView txtTargeBushu,
            txtBushu,
            txtPesent,
            txtLicheng,
            txtUnitDis,
            txtHot,
            txtUnitKcal,
            txtComplete;


    /**
     * Returning false marks every handler message as not consumed here.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onClick(View v) {

    }

    private Context context;

    @Override
    public View createView(LayoutInflater inflater) {
        // A null parent means the layout's root layout params are ignored until the base class
        // attaches the view.
        return inflater.inflate(R.layout.fragment_steps_day, null);
    }

    @Override
    public void initView(View rootView) {
        context = rootView.getContext();

        roundprogressView = (RoundProgressBar2) rootView.findViewById(R.id.roundprogressView);
        // A transparent track shows only the progress arc, scaled 0 to 100 so a goal percentage
        // can be passed directly.
        roundprogressView.setCricleColor(getContext().getResources().getColor(R.color.transparent));
        roundprogressView.setCricleProgressColor(getContext().getResources().getColor(R.color.colorPrimary));
        roundprogressView.setMax(100);
        roundprogressView.setProgress(0);

        txtTargeBushu = (TextView) rootView.findViewById(R.id.txtTargeBushu);
        txtBushu = (TextView) rootView.findViewById(R.id.txtBushu);
        txtPesent = (TextView) rootView.findViewById(R.id.txtPesent);
        txtLicheng = (TextView) rootView.findViewById(R.id.txtLicheng);
        txtUnitDis = (TextView) rootView.findViewById(R.id.txtUnitDis);
        txtHot = (TextView) rootView.findViewById(R.id.txtHot);
        txtUnitKcal = (TextView) rootView.findViewById(R.id.txtUnitKcal);

        txtComplete = (TextView) rootView.findViewById(R.id.txtComplete);


        m_chart = (BarChart) rootView.findViewById(R.id.chart1);
        // Left, top, right and bottom offsets in pixels; the wide left margin leaves room for the
        // outside Y-axis labels.
        m_chart.setViewPortOffsets(85, 15, 15, 45);
        m_chart.setDragEnabled(true);
        m_chart.setScaleEnabled(false);

        m_chart.setDrawValueAboveBar(false);
        m_chart.getDescription().setEnabled(false);

        m_chart.setMaxVisibleValueCount(60);
        m_chart.setPinchZoom(false);

        m_chart.getDescription().setEnabled(false);
        m_chart.setDrawBarShadow(false);

        m_chart.setDrawGridBackground(false);

        XAxis xAxis = m_chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // X labels are transparent, so slot times appear only in the marker shown when a bar is
        // tapped.
        xAxis.setTextColor(Color.TRANSPARENT);

        DayAxisValueFormatter xAxisFormatter = new DayAxisValueFormatter(m_chart);
        xAxis.setValueFormatter(xAxisFormatter);

        YAxis leftAxis = m_chart.getAxisLeft();
        // This transparent colour is overridden by the setTextColor(Color.GRAY) call below, so the
        // left labels end up gray.
        leftAxis.setTextColor(Color.TRANSPARENT);
        m_chart.getAxisRight().setTextColor(Color.TRANSPARENT);
        // The Y range is fixed at 0 to 1000 rather than scaled to the data, with six labels at
        // most.
        leftAxis.setAxisMaximum(1000f);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setTypeface(tfLight);
        leftAxis.setLabelCount(6, false);
        leftAxis.setTextColor(Color.GRAY);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridColor(Color.GRAY);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setDrawZeroLine(false);

        m_chart.getAxisRight().setDrawGridLines(false);

        m_chart.animateY(1500);
        m_chart.getLegend().setEnabled(false);

        // The marker uses the same formatter instance as the X axis, so tapped bars are labelled
        // the same way as the axis.
        XYMarkerView mv = new XYMarkerView(context, xAxisFormatter);
        mv.setChartView(m_chart); // For bounds control
        mv.setBackground(R.drawable.marker_step);
        m_chart.setMarker(mv);

        RadioGroup rgDate = (RadioGroup) rootView.findViewById(R.id.rgDate);
        rgDate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each branch sets isToday before calling getData, because onResponseSuccess reads
                // the flag when the reply arrives.
                switch (checkedId) {
                    case R.id.rbtnToday:
                        isToday = true;
                        getData(TXDateUtil.date2Str(new Date(), "yyyy-MM-dd"), TXDateUtil.date2Str(new Date(), "yyyy-MM-dd"));
                        break;
                    case R.id.rbtnYesterday:
                        isToday = false;
                        getData(TXDateUtil.date2Str(TXDateUtil.getYesterday(), "yyyy-MM-dd"), TXDateUtil.date2Str(TXDateUtil.getYesterday(), "yyyy-MM-dd"));
                        break;
                    case R.id.rbtnBeforeYesterday:

                        break;
                }
            }
        });
        // The first view load selects today without waiting for a radio change, so the chart and
        // totals fill as soon as the view is built.
        isToday = true;
        getData(TXDateUtil.date2Str(new Date(), "yyyy-MM-dd"), TXDateUtil.date2Str(new Date(), "yyyy-MM-dd"));

    }

    @Override
    public void initData() {
        // Gson returns null for an empty string, which is the default when no user info is stored;
        // the null check below then supplies an empty bean.
        String userInfoStr = TXShareFileUtil.getInstance().getString("USER_INFO", "");
        userInfoBean = new Gson().fromJson(userInfoStr, UserInfoBean.class);
        if (userInfoBean == null)
            userInfoBean = new UserInfoBean();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A stored value of "0", or no value at all, selects the first pair of unit labels; any
        // other value selects the _mi and _btu strings.
        if (TXShareFileUtil.getInstance().getString(Constants.KEY_SETTING_UNIT, "0").equals("0")) {
            txtUnitDis.setText(getString(R.string.lanrenor_txt_64));
            txtUnitKcal.setText(getString(R.string.lanrenor_txt_65));
        } else {
            txtUnitDis.setText(getString(R.string.lanrenor_txt_64_mi));
            txtUnitKcal.setText(getString(R.string.lanrenor_txt_65_btu));
        }

    }

    /**
     * 获取计步列表数据
     */
    private void getData(String startDate, String endDate) {

        // The grid is reset and drawn before the request is sent, so the chart shows empty slots
        // until the response is merged in.
        initStepsListData(startDate + " 00:00:00");

        GetHistoryDataRequestFactory stepFactory = new GetHistoryDataRequestFactory();
        stepFactory.setStartTime(startDate + " 00:00:00");
        // The window covers the whole of endDate; both callers pass the same day, so the request
        // spans a single calendar day.
        stepFactory.setEndTime(endDate + " 23:59:59");
        stepFactory.setUserCode(TXShareFileUtil.getInstance().getString("USER_CODE", ""));
        String url = stepFactory.getUrlWithQueryString(Constants.URL_GET_SPORT_DATA);
        // The tag passed here is the mark that onResponseSuccess compares to route the reply.
        LanrenorManager.getInstance().makeGetRequest(url, stepFactory.create(), "URL_GET_SPORT_DATA");
    }

    /**
     * 初始化步数表
     */
    private void initStepsListData(String startDate) {
        dayStepsListDataArrayAll = new DayBushuListBean();

        // Converts the day's midnight to epoch seconds, the same unit as sport_datetime in the
        // server records, so the timestamps can be compared directly.
        long start = (TXDateUtil.str2Date(startDate).getTime() / 1000);
        // one empty slot every 10 minutes over the whole day
        for (int i = 0; i <= 1440; i += 9, i++) {
            DayBushuListBean tmpData = new DayBushuListBean();
            DayBushuListBean.DayBushu bean = tmpData.new DayBushu();
            bean.bushu = 0;
            // Example: i = 30 gives start + 1800, the 00:30 slot.
            bean.sport_datetime = start + (i * 60);
            dayStepsListDataArrayAll.data.data.add(bean);
        }


        m_chart.invalidate();

        setData();
    }


    /**
     * Turns the slot grid into bar entries, using the slot index as x, the step count as y and the
     * "HH:mm" time as the entry data used by the marker.
     */
    private void setData() {

        ArrayList<BarEntry> chartValueList = new ArrayList<>();
        int itemCount = dayStepsListDataArrayAll.data.data.size();
        List<Integer> colors = new ArrayList<>();
        int[] colorIds = new int[itemCount];
        for (int i = 0; i < itemCount; i++) {
            float val = dayStepsListDataArrayAll.data.data.get(i).bushu;
            chartValueList.add(new BarEntry(i, val, TXDateUtil.date2Str(new Date(dayStepsListDataArrayAll.data.data.get(i).sport_datetime * 1000L), "HH:mm")));
            // Slots with at least one step get the primary colour and empty slots are transparent,
            // so only active slots show a bar.
            if (val >= 1) {
                colors.add(getResources().getColor(R.color.colorPrimary));
                colorIds[i] = android.R.color.transparent;
            } else {
                colors.add(getResources().getColor(R.color.transparent));
                colorIds[i] = R.color.transparent;
            }
        }

        // When a data set already exists, its values and colours are replaced and both data and
        // chart are notified; without the notify calls the chart would keep the old bounds.
        if (m_chart.getData() != null && m_chart.getData().getDataSetCount() > 0) {
            BarDataSet set1 = (BarDataSet) m_chart.getData().getDataSetByIndex(0);
            set1.setValues(chartValueList);
            set1.setColors(colors);
            set1.setDrawValues(false);
            set1.setDrawIcons(false);
            m_chart.getData().notifyDataChanged();
            m_chart.notifyDataSetChanged();
        } else {
            BarDataSet barDataSet1;
            barDataSet1 = new BarDataSet(chartValueList, "");
            barDataSet1.setDrawIcons(false);
            barDataSet1.setDrawValues(false);
            barDataSet1.setColors(colors);
            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(barDataSet1);

            BarData data = new BarData(dataSets);
            data.setValueTextSize(10f);
            data.setValueTypeface(tfLight);
            // A width of 0.85 in x units leaves a small gap between neighbouring slot bars.
            data.setBarWidth(0.85f);
            m_chart.setData(data);
        }


    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onResponseSuccess(String mark, Object data) {
        hideLoading();
        JSONObject result = (JSONObject) data;

        // Only the sport-data request is handled; replies with any other mark are ignored apart
        // from hiding the loading indicator.
        if (mark.equals("URL_GET_SPORT_DATA")) {
            DayBushuListBean dayStepsListData = new Gson().fromJson(result.toString(), DayBushuListBean.class);

            if (dayStepsListData == null)
                dayStepsListData = new DayBushuListBean();
            // A missing or empty record list is replaced with a new bean, whose nested lists are
            // not null, as the grid setup in initStepsListData also relies on. The loops below
            // therefore run with zero records instead of failing.
            if (dayStepsListData.data == null
                    || dayStepsListData.data.data == null || dayStepsListData.data.data.size() == 0)
                dayStepsListData = new DayBushuListBean();
            int maxStepNumToday = 0;
            for (DayBushuListBean.DayBushu data1 : dayStepsListData.data.data) {
                if (data1.bushu > maxStepNumToday) {
                    maxStepNumToday = data1.bushu;
                }
            }

            int subSize = dayStepsListData.data.data.size();
            int itemCount = dayStepsListDataArrayAll.data.data.size();
            // For each slot, the first record with exactly the same timestamp replaces the slot
            // object. Records whose time is not on the ten-minute grid are not shown.
            for (int i = 0; i < itemCount; i++) {
                for (int j = 0; j < subSize; j++) {
                    if (dayStepsListDataArrayAll.data.data.get(i).sport_datetime == dayStepsListData.data.data.get(j).sport_datetime) {
                        dayStepsListDataArrayAll.data.data.set(i, dayStepsListData.data.data.get(j));
                        int val = dayStepsListData.data.data.get(j).bushu;

                        break;
                    }
                }
            }

            txtTargeBushu.setText(getActivity().getResources().getString(R.string.lanrenor_txt_94) + " " + userInfoBean.data.plan + " " + getActivity().getResources().getString(R.string.bu));

            // 判断是否是今天
            if (isToday) {
                // The stored value is a comma-separated list read by index: 1 is steps, 2 is
                // distance, 3 is calories and 5 is the goal percentage. The default string gives 0
                // steps and 0 percent.
                String historyData = TXShareFileUtil.getInstance().getString(Constants.KEY_STORE_WATCH_SPORT, "0,0,0,0,1,0");
                String[] strs = historyData.split(",");
                txtBushu.setText(strs[1] + " ");
                txtPesent.setText(" " + strs[5] + " ");
                // At or above 100 percent, the completed icon and green text are shown instead of
                // the primary colour.
                if (Double.parseDouble(strs[5]) >= 100) {
                    txtComplete.setBackgroundResource(R.mipmap.complete_yes);
                    txtPesent.setTextColor(Color.GREEN);
                } else {
                    txtComplete.setBackgroundResource(R.mipmap.index_history_steps_icon);
                    txtPesent.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
                }

                // The stored distance is multiplied by 1000 and rounded to two decimals before the
                // unit helper formats it.
                double distance = TXStringUtils.numberFormat(Double.parseDouble(strs[2]) * 1000, 2);

                txtLicheng.setText(StringUtils.doubleToUnits(distance) + " ");
                txtHot.setText(StringUtils.doubleToUnitsKcal(Double.parseDouble(strs[3])) + "");

                // The percentage is cut to an int, so 99.9 shows as 99 on the ring.
                roundprogressView.setProgress((int) Double.parseDouble(strs[5]));
            } else {
                // For past days, steps, rate, distance and calories come from the reply's summary
                // fields, not from summing the merged slots.
                txtBushu.setText(dayStepsListData.data.bushu + " ");

                if (dayStepsListData.data.done_rate >= 100) {
                    // The rate is clamped so text and ring never go past 100; for example 123.4 is
                    // shown as 100 and fills the ring.
                    dayStepsListData.data.done_rate = 100.0;
                    txtComplete.setBackgroundResource(R.mipmap.complete_yes);
                    txtPesent.setTextColor(Color.GREEN);
                } else {
                    txtComplete.setBackgroundResource(R.mipmap.index_history_steps_icon);
                    txtPesent.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
                }

                txtPesent.setText(" " + TXStringUtils.numberFormat(dayStepsListData.data.done_rate, 1) + " ");

                double distance = TXStringUtils.numberFormat(dayStepsListData.data.distance, 2);
                txtLicheng.setText(StringUtils.doubleToUnits(distance) + " ");


                txtHot.setText(StringUtils.doubleToUnitsKcal(dayStepsListData.data.cal) + " ");

                roundprogressView.setProgress((int) dayStepsListData.data.done_rate);
            }

            txtTargeBushu.setText(getActivity().getResources().getString(R.string.lanrenor_txt_94) + " " + userInfoBean.data.plan + " " + getActivity().getResources().getString(R.string.bu));

            // The shown step, percent and distance texts are saved under share keys, so they must
            // be written after the fields are updated.
            TXShareFileUtil.getInstance().putString(Constants.KEY_SHARE_ITEM_01, txtBushu.getText().toString());
            TXShareFileUtil.getInstance().putString(Constants.KEY_SHARE_ITEM_02, txtPesent.getText().toString());
            TXShareFileUtil.getInstance().putString(Constants.KEY_SHARE_ITEM_03, txtLicheng.getText().toString());


            m_chart.invalidate();

            // Redraws the chart from the merged grid; setData reuses the data set made during the
            // earlier empty draw.
            setData();

        }

    }

    @Override
    public void onResponseFailed(TXNetworkEvent networkEvent) {
        hideLoading();
    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent networkEvent) {
        hideLoading();
    }

}
