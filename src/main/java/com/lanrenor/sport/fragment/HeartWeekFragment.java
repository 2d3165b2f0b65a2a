/*
 * Shows one week of heart-rate readings: getData requests the records for a date range, and
 * onResponseSuccess turns the reply into a list, summary figures, seven hand-placed min-to-max
 * columns and a line chart. initView must run before any data arrives, because it binds the views,
 * records the column container's height after layout and sets the chart's y-axis to 0–200, the
 * same scale setLayoutParams uses. The radio group reloads either this week or the one before. The
 * request tag links getData to onResponseSuccess, and each successful load saves the shown mean,
 * max and min to shared preferences.
 */
package com.lanrenor.sport.fragment;

import android.annotation.SuppressLint;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrenor.sport.Constants;
import com.lanrenor.sport.R;
import com.lanrenor.sport.adapter.HeartWeekItemAdapter;
import com.lanrenor.sport.factory.GetHistoryDataRequestFactory;
import com.lanrenor.sport.manager.LanrenorManager;
import com.lanrenor.sport.model.DayXinLvListBean;
import com.lanrenor.sport.utils.AndroidUtil;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.gson.Gson;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXDateUtil;
import com.tincent.android.utils.TXShareFileUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("SetTextI18n")
public class HeartWeekFragment extends BaseFragment {
    private HeartWeekItemAdapter heartItemAdapter;
    private ListView lvItemHeart;
    private RelativeLayout rlRi;
    private View vRiLine;
    private View vYiLine;
    private View vErLine;
    private View vSanLine;
    private View vSiLine;
    private View vWuLine;
    private View vLiuLine;
    /**
     * Pixel height of rlRi, read once the layout has run; it stays 0 until then, so columns placed
     * earlier get zero height.
     */
    private int totalLineHeight = 0;

    private TextView txtMax;
    private TextView txtMin;
    private TextView txtMean;
    private TextView txtLvXinlv;
    private TextView txtRiXinlv;
    private TextView txtYiXinlv;
    private TextView txtErXinlv;
    private TextView txtSanXinlv;
    private TextView txtSiXinlv;
    private TextView txtWuXinlv;
    private TextView txtLiuXinlv;
    private LineChart mChart;


    /**
     * Only replies tagged by getData are handled; resp is cast to JSONObject, so any other reply
     * type would throw here.
     */
    @Override
    public void onResponseSuccess(String tag, Object resp) {
        hideLoading();
        JSONObject json = (JSONObject) resp;
        if (tag.equals("URL_GET_WEEK_HEARTH_DATA")) {
            Gson gson = new Gson();
            DayXinLvListBean dayXinLvListBean = gson.fromJson(json.toString(), DayXinLvListBean.class);
            // A missing body or data block is swapped for a fresh bean so the code below always
            // has a bean to read from.
            if (dayXinLvListBean == null || dayXinLvListBean.data == null) {
                dayXinLvListBean = new DayXinLvListBean();
            }
            // noDataView is hidden in both branches, so an empty week still shows the zeroed
            // layout rather than an empty-state view.
            if (dayXinLvListBean.data != null && dayXinLvListBean.data.data.size() != 0) {
                noDataView.setVisibility(View.GONE);
            } else {
                dayXinLvListBean = new DayXinLvListBean();
                noDataView.setVisibility(View.GONE);
            }
            heartItemAdapter.setDataList(dayXinLvListBean.data.data);
            txtMax.setText(dayXinLvListBean.data.max_rate + "");
            txtMin.setText(dayXinLvListBean.data.min_rate + "");
            txtMean.setText(dayXinLvListBean.data.avg_rate + "");
            txtLvXinlv.setText(dayXinLvListBean.data.avg_rate + "");
            // Every column is first reset to zero height, so a day missing from this reply keeps
            // no bar from the previous week.
            setLayoutParams(0, 0, 0, vRiLine, txtRiXinlv);
            setLayoutParams(0, 0, 0, vYiLine, txtYiXinlv);
            setLayoutParams(0, 0, 0, vErLine, txtErXinlv);
            setLayoutParams(0, 0, 0, vSanLine, txtSanXinlv);
            setLayoutParams(0, 0, 0, vSiLine, txtSiXinlv);
            setLayoutParams(0, 0, 0, vWuLine, txtWuXinlv);
            setLayoutParams(0, 0, 0, vLiuLine, txtLiuXinlv);
            // The list index picks the column: index 0 goes to the Yi column through index 5 to
            // Liu, and index 6 to the Ri column. Entries past index 6 are not placed in any
            // column.
            for (int i = 0; i < dayXinLvListBean.data.data.size(); i++) {
                if(i==6){
                    setLayoutParams(dayXinLvListBean.data.data.get(i).max_rate, dayXinLvListBean.data.data.get(i).min_rate, dayXinLvListBean.data.data.get(i).avg_rate, vRiLine, txtRiXinlv);
                }else if(i==0){
                    setLayoutParams(dayXinLvListBean.data.data.get(i).max_rate, dayXinLvListBean.data.data.get(i).min_rate, dayXinLvListBean.data.data.get(i).avg_rate, vYiLine, txtYiXinlv);
                }else if(i==1){
                    setLayoutParams(dayXinLvListBean.data.data.get(i).max_rate, dayXinLvListBean.data.data.get(i).min_rate, dayXinLvListBean.data.data.get(i).avg_rate, vErLine, txtErXinlv);
                }else if(i==2){
                    setLayoutParams(dayXinLvListBean.data.data.get(i).max_rate, dayXinLvListBean.data.data.get(i).min_rate, dayXinLvListBean.data.data.get(i).avg_rate, vSanLine, txtSanXinlv);
                }else if (i==3){
                    setLayoutParams(dayXinLvListBean.data.data.get(i).max_rate, dayXinLvListBean.data.data.get(i).min_rate, dayXinLvListBean.data.data.get(i).avg_rate, vSiLine, txtSiXinlv);
                }else if (i==4){
                    setLayoutParams(dayXinLvListBean.data.data.get(i).max_rate, dayXinLvListBean.data.data.get(i).min_rate, dayXinLvListBean.data.data.get(i).avg_rate, vWuLine, txtWuXinlv);
                }else if(i==5){
                    setLayoutParams(dayXinLvListBean.data.data.get(i).max_rate, dayXinLvListBean.data.data.get(i).min_rate, dayXinLvListBean.data.data.get(i).avg_rate, vLiuLine, txtLiuXinlv);
                }
            }
            // The chart does not use list order. setData matches each record to its weekday by
            // date.
            setData(dayXinLvListBean.data.data);
            // The saved values are copied from the text views, so they are exactly the strings
            // shown on screen.
            TXShareFileUtil.getInstance().putString(Constants.KEY_SHARE_ITEM_01, txtMean.getText().toString());
            TXShareFileUtil.getInstance().putString(Constants.KEY_SHARE_ITEM_02, txtMax.getText().toString());
            TXShareFileUtil.getInstance().putString(Constants.KEY_SHARE_ITEM_03, txtMin.getText().toString());

        }
    }


    /**
     * On failure only the spinner is hidden, and the previously loaded week stays on screen.
     */
    @Override
    public void onResponseFailed(TXNetworkEvent event) {
        hideLoading();
    }

    /**
     * An empty reply is treated the same way: the spinner is hidden and the current display is
     * left unchanged.
     */
    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {
        hideLoading();

    }

    /**
     * Returning false marks every message as unhandled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }


    /**
     * The layout is inflated without a parent, so its root layout params are not resolved against
     * a container.
     */
    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_heart_week, null);
    }

    @Override
    public void initView(View view) {

        lvItemHeart = view.findViewById(R.id.lvItemHeart);
        heartItemAdapter = new HeartWeekItemAdapter(getContext());
        lvItemHeart.setAdapter(heartItemAdapter);
        txtMax = view.findViewById(R.id.txtMax);
        txtMin = view.findViewById(R.id.txtMin);
        txtMean = view.findViewById(R.id.txtMean);
        txtLvXinlv = view.findViewById(R.id.txtLvXinlv);

        rlRi = view.findViewById(R.id.rlRi);
        vRiLine = view.findViewById(R.id.vRiLine);
        vYiLine = view.findViewById(R.id.vYiLine);
        vErLine = view.findViewById(R.id.vErLine);
        vSanLine = view.findViewById(R.id.vSanLine);
        vSiLine = view.findViewById(R.id.vSiLine);
        vWuLine = view.findViewById(R.id.vWuLine);
        vLiuLine = view.findViewById(R.id.vLiuLine);


        txtRiXinlv = view.findViewById(R.id.txtRiXinlv);
        txtYiXinlv = view.findViewById(R.id.txtYiXinlv);
        txtErXinlv = view.findViewById(R.id.txtErXinlv);
        txtSanXinlv = view.findViewById(R.id.txtSanXinlv);
        txtSiXinlv = view.findViewById(R.id.txtSiXinlv);
        txtWuXinlv = view.findViewById(R.id.txtWuXinlv);
        txtLiuXinlv = view.findViewById(R.id.txtLiuXinlv);
        // The height can only be read after layout, so it is read in a posted runnable. A reply
        // that arrives before this runs is drawn with zero heights.
        rlRi.post(new Runnable() {
            @Override
            public void run() {
                totalLineHeight = rlRi.getHeight();
            }
        });

        RadioGroup rgDate = view.findViewById(R.id.rgDate);

        rgDate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbtnBBeforeWeek) {
                    // One day (86,400,000 ms) before the first day of this week falls in the
                    // previous week. For example, if the week starts on a Monday, this gives the
                    // Sunday before, and the first and last week days of that date bound the
                    // previous week.
                    Date befor = new Date(TXDateUtil.getFirstWeekDay(new Date()).getTime() - 3600 * 24 * 1000);
                    getData(TXDateUtil.date2Str(TXDateUtil.getFirstWeekDay(befor), "yyyy-MM-dd"), TXDateUtil.date2Str(TXDateUtil.getLastWeekDay(befor), "yyyy-MM-dd"));
                } else if (checkedId == R.id.rbtnThisWeek) {
                    getData(TXDateUtil.date2Str(TXDateUtil.getFirstWeekDay(new Date()), "yyyy-MM-dd"), TXDateUtil.date2Str(TXDateUtil.getLastWeekDay(new Date()), "yyyy-MM-dd"));
                }
            }
        });

        // create a new chart object
        mChart = view.findViewById(R.id.chart1);
        setup(mChart);


        // A 0–200 y-range matches the 200 that setLayoutParams measures its top offsets from, so
        // both views use the same scale.
        mChart.getAxisLeft().setAxisMaximum(200);

        mChart.getAxisLeft().setAxisMinimum(0);


        mChart.getAxisLeft().setDrawGridLines(true);
        mChart.getXAxis().setDrawGridLines(true);

    }

    /**
     * 设置每日数据
     */
    private void setLayoutParams(int max, int min, int mean, View vLine, TextView txtItem) {
        // Integer division gives the pixels per rate unit, so the rounding is floored. For
        // example, a height of 920 gives 5 and 183 gives 0. The bar spans max minus min units and
        // starts (200 − max) units from the top.
        int lineHeight = totalLineHeight / 184;
        int itemWidth = AndroidUtil.dip2px(getActivity(), 16);
        int lineWidth = AndroidUtil.dip2px(getActivity(), 4);
        // Example with lineHeight 5, max 150 and min 60: the bar is 5 × 90 = 450 px tall and its
        // top margin is 5 × 50 = 250 px. A min above max would give a negative height.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(lineWidth, lineHeight * (max - min));
        // The 4dp line is centred inside the 16dp item slot by a left margin of half the width
        // difference.
        params.setMargins((itemWidth - lineWidth) / 2, lineHeight * (200 - max), 0, 0);
        vLine.setLayoutParams(params);
        params = new RelativeLayout.LayoutParams(itemWidth, itemWidth);
        // The mean circle is centred on the bar's midpoint. With the numbers above, the midpoint
        // is at 5 × (50 + 45) = 475 px, minus half the item size. (max − min)/2 is integer
        // division, so odd spans round down.
        params.setMargins(0, lineHeight * ((200 - max) + (max - min) / 2) - (itemWidth / 2), 0, 0);
        txtItem.setLayoutParams(params);
        txtItem.setText(mean + "");
        txtItem.setBackgroundResource(R.drawable.bg_red_stroke_circle);
        vLine.setBackgroundResource(R.drawable.line_gray);
    }

    /**
     * One LineData is reused for every load; setData clears its values before adding new sets.
     */
    private LineData lineData = new LineData();

    /**
     * The chart is made draggable and zoomable without pinch zoom, with white 8sp axis text, the
     * x-axis at the bottom and no right axis. The grid settings apply only to bar or line charts.
     */
    protected void setup(Chart<?> chart) {
        chart.getDescription().setEnabled(false);
        chart.setTouchEnabled(true);

        if (chart instanceof BarLineChartBase) {
            BarLineChartBase<?> barLineChart = (BarLineChartBase<?>) chart;
            barLineChart.setDrawGridBackground(false);
            barLineChart.setDragEnabled(true);
            barLineChart.setScaleEnabled(true);
            barLineChart.setPinchZoom(false);
            YAxis leftAxis = barLineChart.getAxisLeft();
            leftAxis.removeAllLimitLines();
            leftAxis.setTextSize(8f);
            leftAxis.setTextColor(0xFFFFFFFF);
            leftAxis.setAxisLineColor(ContextCompat.getColor(getActivity(), R.color.white));
            XAxis xAxis = barLineChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setTextSize(8f);
            xAxis.setTextColor(0xFFFFFFFF);
            YAxis rightAxis = barLineChart.getAxisRight();
            rightAxis.setEnabled(false);
        }
    }


    /**
     * 设置数据
     */
    private void setData(ArrayList<DayXinLvListBean.DayXinlv> list) {
        mChart.getDescription().setEnabled(false);
        // Clearing first keeps each reload from adding to the sets left by the previous week.
        lineData.clearValues();
        ArrayList<Entry> avgList = new ArrayList<>();
        // The loop always builds seven x positions, 0 to 6, whatever the list size.
        for (int i = 0; i <= 6; i++) {
            int max = 0;
            int min = 0;
            int aveg = 0;
            for (int j = 0; j < list.size(); j++) {
                // hearth_datetime is in seconds and is multiplied by 1000 to get milliseconds for
                // Date. getWeek2 is expected to return a digit string, which becomes the weekday
                // index compared with i.
                String week = TXDateUtil.getWeek2(TXDateUtil.date2Str(new Date(list.get(j).hearth_datetime * 1000L), "yyyy-MM-dd"), getContext());
                int week2 = Integer.parseInt(week);
                // Only the first record for a weekday is used. A day with no record keeps min, max
                // and average at 0, so its range collapses to a point at 0 and the average curve
                // drops to 0 there.
                if (week2 == i) {
                    aveg = list.get(j).avg_rate;
                    min = list.get(j).min_rate;
                    max = list.get(j).max_rate;
                    break;
                }
            }
            avgList.add(new Entry(i, aveg));
            List<Entry> arrList = new ArrayList<Entry>();
            // Each day gets its own two-point set from min to max at the same x, drawn as a thick
            // vertical white line with no circles.
            arrList.add(new Entry(i, min));
            arrList.add(new Entry(i, max));
            LineDataSet setComp1 = new LineDataSet(arrList, "data" + i);
            setComp1.setAxisDependency(YAxis.AxisDependency.LEFT);
            setComp1.setColor(ContextCompat.getColor(getActivity(), R.color.white));
            setComp1.setDrawCircles(false);
            setComp1.setLineWidth(3);
            lineData.addDataSet(setComp1);
        }
        // The averages of all seven days form one yellow set, added last so it is drawn over the
        // daily ranges. Cubic mode smooths it between days.
        LineDataSet setApp = new LineDataSet(avgList, "DataSet 1");
        setApp.setAxisDependency(YAxis.AxisDependency.LEFT);
        setApp.setColor(ContextCompat.getColor(getActivity(), R.color.yellow));
        setApp.setCircleColor(ContextCompat.getColor(getActivity(), R.color.white));
        setApp.setLineWidth(2);
        setApp.setDrawCircles(false);
        setApp.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        lineData.addDataSet(setApp);
        mChart.setData(lineData);
        // Value labels are turned off only after setData attaches the data, because getLineData
        // reads what the chart now holds.
        mChart.getLineData().setDrawValues(false);
        mChart.getLegend().setEnabled(false);
        mChart.invalidate();
    }

    /**
     * The first load uses the current week, matching the "this week" radio button.
     */
    @Override
    public void initData() {
        getData(TXDateUtil.date2Str(TXDateUtil.getFirstWeekDay(new Date()), "yyyy-MM-dd"), TXDateUtil.date2Str(TXDateUtil.getLastWeekDay(new Date()), "yyyy-MM-dd"));
    }

    private void getData(String start, String end) {
        // This tag must match the string checked in onResponseSuccess, or the reply is ignored.
        final String KEY_URL = "URL_GET_WEEK_HEARTH_DATA";
        GetHistoryDataRequestFactory factory = new GetHistoryDataRequestFactory();
        // The end time is set to the last second of the end date, so the whole last day is
        // included.
        factory.setStartTime(start + " 00:00:00");
        factory.setEndTime(end + " 23:59:59");
        // The user code is read from shared preferences and is empty if none was stored.
        factory.setUserCode(TXShareFileUtil.getInstance().getString("USER_CODE", ""));
        String url = factory.getUrlWithQueryString(Constants.URL_GET_HEARTH_DATA);
        LanrenorManager.getInstance().makeGetRequest(url, factory.create(), KEY_URL);
    }


    /**
     * Clicks are not handled, and no listener is registered in this class.
     */
    @Override
    public void onClick(View v) {

    }


}
