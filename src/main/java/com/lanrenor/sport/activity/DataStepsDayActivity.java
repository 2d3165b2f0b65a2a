/*
 * Shows one day's step counts as a bar chart of 10-minute slots, along with totals for steps,
 * completion rate, distance and calories. initView sets up the chart and picks the day, either
 * from the "date" extra or today. getData first fills dayStepsListDataArrayAll with zero-step
 * slots and draws them, then sends one GET request tagged "URL_GET_SPORT_DATA". onResponseSuccess
 * merges the returned entries into those slots by timestamp, fills the text views, saves the shown
 * totals for the share screen and redraws through setData. The share button later reads those
 * saved totals back, so it shows whatever was last stored under those keys.
 */
package com.lanrenor.sport.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrenor.sport.Constants;
import com.lanrenor.sport.R;
import com.lanrenor.sport.factory.GetHistoryDataRequestFactory;
import com.lanrenor.sport.manager.LanrenorManager;
import com.lanrenor.sport.model.DayBushuListBean;
import com.lanrenor.sport.model.UserInfoBean;
import com.lanrenor.sport.utils.StringUtils;
import com.lanrenor.sport.view.RoundProgressBar2;
import com.lanrenor.sport.view.calendarview.bean.DateBean;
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

@SuppressLint("SetTextI18n")
public class DataStepsDayActivity extends BaseActivity {


    /**
     * Set to this activity in initView and used as the marker view's context.
     */
    private Context context;
    private Button btnBack;
    private BarChart m_chart;
    /**
     * Unit labels beside distance and calories, refreshed from the unit setting on every onResume.
     */
    private TextView txtUnitDis,txtUnitKcal;

    private TextView txtTargeBushu;
    private TextView txtBushu;
    private TextView txtPesent;
    private TextView txtLicheng;
    private TextView txtHot;
    private TextView txtComplete;

    protected Typeface tfRegular;
    protected Typeface tfLight;

    RoundProgressBar2 roundprogressView;

    /**
     * Saved user profile loaded in initData; its data.plan is shown as the daily target, so it
     * must be set before a response arrives.
     */
    private UserInfoBean userInfoBean;
    /**
     * The full day of slots built by initStepsListData and drawn by setData. onResponseSuccess
     * overwrites slots in place, so the list must exist before the response comes in; getData
     * ensures this by building it before sending the request.
     */
    private DayBushuListBean dayStepsListDataArrayAll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_data_steps_day, null);
    }

    @Override
    protected void initView() {
        context = this;
        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        findViewById(R.id.btnRight).setOnClickListener(this);
        findViewById(R.id.btnRight).setVisibility(View.VISIBLE);

        findViewById(R.id.imgHeadTop).setBackgroundResource(R.mipmap.icon_top_steps_larger);

        roundprogressView = (RoundProgressBar2) findViewById(R.id.roundprogressView);
        roundprogressView.setCricleColor(getResources().getColor(R.color.transparent));
        roundprogressView.setCricleProgressColor(getResources().getColor(R.color.colorPrimary));
        roundprogressView.setMax(100);
        roundprogressView.setProgress(0);

        txtTargeBushu = (TextView) findViewById(R.id.txtTargeBushu);
        txtBushu = (TextView) findViewById(R.id.txtBushu);
        txtPesent = (TextView) findViewById(R.id.txtPesent);
        txtLicheng = (TextView) findViewById(R.id.txtLicheng);
        txtHot = (TextView) findViewById(R.id.txtHot);
        txtUnitDis = (TextView) findViewById(R.id.txtUnitDis);
        txtUnitKcal = (TextView) findViewById(R.id.txtUnitKcal);
        txtComplete = (TextView) findViewById(R.id.txtComplete);

        m_chart = (BarChart) findViewById(R.id.chart1);
        // Fixed margins around the plot area (left, top, right, bottom); the wide left margin
        // leaves room for the left axis labels.
        m_chart.setViewPortOffsets(85f, 15f, 15f, 45f);

        m_chart.setDragEnabled(true);
        m_chart.setScaleEnabled(false);
        m_chart.getDescription().setEnabled(false);
        // if more than 60 entries are displayed in the chart, no values will be
        // drawn
        m_chart.setMaxVisibleValueCount(60);

        // scaling can now only be done on x- and y-axis separately
        m_chart.setPinchZoom(false);

        m_chart.getDescription().setEnabled(false);

        m_chart.setDrawBarShadow(false);
        m_chart.setDrawGridBackground(false);

        DayAxisValueFormatter formatter = new DayAxisValueFormatter(m_chart);
        XAxis xAxis = m_chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // X axis labels are drawn in transparent text, so the time of a bar shows only through the
        // marker.
        xAxis.setTextColor(Color.TRANSPARENT);
        xAxis.setValueFormatter(formatter);

        YAxis leftAxis = m_chart.getAxisLeft();
        // This transparent color is replaced by the gray set a few lines below, so in the end only
        // the x axis and right axis labels are hidden.
        leftAxis.setTextColor(Color.TRANSPARENT);
        YAxis rightAxis = m_chart.getAxisRight();
        rightAxis.setTextColor(Color.TRANSPARENT);

        // The step scale is fixed at 0 to 1000 with six labels instead of fitting the data.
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

        rightAxis.setDrawGridLines(false);

        m_chart.animateY(1500);

        m_chart.getLegend().setEnabled(false);

        // Tapping a bar shows this marker, which uses the same formatter as the x axis.
        XYMarkerView mv = new XYMarkerView(context, formatter);
        mv.setChartView(m_chart); // For bounds control
        mv.setBackground(R.drawable.marker_step);
        m_chart.setMarker(mv); // Set the marker to the m_chart

        // Without a "date" extra the screen shows today; otherwise the day is built from the
        // DateBean's getSolar() year, month and day.
        DateBean dateItem = (DateBean) getIntent().getSerializableExtra("date");

        Date currentDate = new Date();
        if (dateItem == null) {
            currentDate = new Date();
        } else {
            currentDate = TXDateUtil.str2Date(dateItem.getSolar()[0] + "-" + dateItem.getSolar()[1] + "-" + dateItem.getSolar()[2], "yyyy-MM-dd");
        }

        ((TextView)findViewById(R.id.txtDate2)).setText(TXDateUtil.date2Str(currentDate, "yyyy-MM-dd") );

        // Start and end are the same day, so getData asks for that day from 00:00:00 to 23:59:59.
        getData(TXDateUtil.date2Str(currentDate, "yyyy-MM-dd"), TXDateUtil.date2Str(currentDate, "yyyy-MM-dd"));
    }

    @Override
    protected void initData() {

        ((TextView)findViewById(R.id.txtDate)).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.txtDate2)).setVisibility(View.VISIBLE);

        String sharePro_str = TXShareFileUtil.getInstance().getString("USER_INFO", "");
        // When parsing gives null, a blank UserInfoBean is used so later reads start from an
        // object rather than null.
        userInfoBean = new Gson().fromJson(sharePro_str, UserInfoBean.class);
        if (userInfoBean == null) {
            userInfoBean = new UserInfoBean();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnRight:

                // The share screen gets label resources plus the steps, completion and distance
                // text saved by onResponseSuccess, each defaulting to "0" when nothing was saved.
                Intent shareActivity = new Intent(DataStepsDayActivity.this, ShareActivity.class);

                shareActivity.putExtra("txt000", getString(R.string.lanrenor_txt_106));
                shareActivity.putExtra("txt01", getString(R.string.lanrenor_txt_107));
                shareActivity.putExtra("txt02", TXShareFileUtil.getInstance().getString(Constants.KEY_SHARE_ITEM_01, "0"));
                shareActivity.putExtra("txt022", getString(R.string.bu));
                shareActivity.putExtra("txt03", getString(R.string.Completed));
                shareActivity.putExtra("txt04", TXShareFileUtil.getInstance().getString(Constants.KEY_SHARE_ITEM_02, "0"));
                shareActivity.putExtra("txt044", "%");
                shareActivity.putExtra("txt05",getString(R.string.licheng));
                shareActivity.putExtra("txt06", TXShareFileUtil.getInstance().getString(Constants.KEY_SHARE_ITEM_03, "0"));
                String unitDis = TXShareFileUtil.getInstance().getString(Constants.KEY_SETTING_UNIT,"0");
                // Only "1" selects the _mi distance label; any other value uses lanrenor_txt_64.
                if(unitDis.equals("1")){
                    shareActivity.putExtra("txt066", getString(R.string.lanrenor_txt_64_mi));
                }else{
                    shareActivity.putExtra("txt066", getString(R.string.lanrenor_txt_64));
                }

                startActivity(shareActivity);
                break;
        }
    }


    @Override
    public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {

    }

    @Override
    public void onResponseSuccess(String tag, final Object obj) {
        hideLoading();

        JSONObject responseObj = (JSONObject) obj;

        // Only the day-data tag is handled; any other tag just hides the loading indicator.
        if (tag.equals("URL_GET_SPORT_DATA")) {
            Gson g = new Gson();
            DayBushuListBean dayBushuListBean = g.fromJson(responseObj.toString(), DayBushuListBean.class);
            if (dayBushuListBean == null) {
                dayBushuListBean = new DayBushuListBean();
            }

            // A response with no data or an empty list is swapped for a fresh bean whose list is
            // empty, so the merge below changes nothing and every slot keeps zero steps.
            if (dayBushuListBean.data == null || dayBushuListBean.data.data.size() == 0) {
                dayBushuListBean = new DayBushuListBean();
            }

            int maxValue = 0;
            for (DayBushuListBean.DayBushu item : dayBushuListBean.data.data) {
                if (item.bushu > maxValue) {
                    maxValue = item.bushu;
                }
            }

            int count = dayBushuListBean.data.data.size();
            int countAll = dayStepsListDataArrayAll.data.data.size();

            // replace the empty slots with the returned entries of the same timestamp
            for (int i=0; i<countAll; i++) {
                for (int j=0; j<count; j++) {
                    if (dayStepsListDataArrayAll.data.data.get(i).sport_datetime == dayBushuListBean.data.data.get(j).sport_datetime) {
                        dayStepsListDataArrayAll.data.data.set(i, dayBushuListBean.data.data.get(j));
                        if ( dayBushuListBean.data.data.get(j).bushu > maxValue) {
                            maxValue = dayBushuListBean.data.data.get(j).bushu;
                        }
                        break;
                    }
                }
            }

            // The target comes from the saved profile, so userInfoBean.data must be non-null here.
            txtTargeBushu.setText(getResources().getString(R.string.lanrenor_txt_94) + " " +   userInfoBean.data.plan + " " + getResources().getString(R.string.bu));
            txtBushu.setText(dayBushuListBean.data.bushu + " ");
            // A rate of 100 or more is capped at 100, so the text and ring never pass full, and it
            // switches to the completed icon and green text; for example, 135.2 is shown as 100
            // with a full ring.
            if(dayBushuListBean.data.done_rate >= 100.0){
                dayBushuListBean.data.done_rate = 100.0;
                txtComplete.setBackgroundResource(R.mipmap.complete_yes);
                txtPesent.setTextColor(Color.GREEN);
            }else{
                txtComplete.setBackgroundResource(R.mipmap.index_history_steps_icon);
                txtPesent.setTextColor(getResources().getColor(R.color.colorPrimary));
            }

            txtPesent.setText(TXStringUtils.numberFormat(dayBushuListBean.data.done_rate, 1) + " ");

            double distance =  TXStringUtils.numberFormat(dayBushuListBean.data.distance, 2);

            txtLicheng.setText(StringUtils.doubleToUnits(distance) + " ");
            txtHot.setText(StringUtils.doubleToUnitsKcal(dayBushuListBean.data.cal) + " ");
            // The ring's max is 100 (set in initView), so the rate maps straight to progress; the
            // cast drops the fraction, so 57.9 gives 57.
            roundprogressView.setProgress((int)(dayBushuListBean.data.done_rate));

            // The exact displayed strings, trailing space included, are saved so the share screen
            // can show them later.
            TXShareFileUtil.getInstance().putString(Constants.KEY_SHARE_ITEM_01, txtBushu.getText().toString());
            TXShareFileUtil.getInstance().putString(Constants.KEY_SHARE_ITEM_02, txtPesent.getText().toString());
            TXShareFileUtil.getInstance().putString(Constants.KEY_SHARE_ITEM_03, txtLicheng.getText().toString());



            m_chart.invalidate();

            // Redraws the chart from the merged slot list; the set already exists from
            // initStepsListData, so setData takes its update branch.
            setData();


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


    /**
     * Builds 145 zero-step slots, one every 10 minutes from 00:00 through 24:00, with timestamps
     * in seconds since the epoch. It draws them at once so the chart has a data set before the
     * response arrives. strDate is the "yyyy-MM-dd 00:00:00" text from getData.
     */
    private void initStepsListData(String strDate) {
        dayStepsListDataArrayAll = new DayBushuListBean();
        DayBushuListBean dayBushuListBean = new DayBushuListBean();

        Date date = TXDateUtil.str2Date(strDate);
        long time = date.getTime() / 1000;
        // one empty slot every 10 minutes of the day
        for (int i = 0; i <= 24*60; i+=10) {
            // DayBushu is an inner class, so each slot is created through a bean instance.
            DayBushuListBean.DayBushu dayBushu = dayBushuListBean.new DayBushu();
            dayBushu.bushu = 0;
            // Slot i/10 holds midnight plus i minutes in seconds; for example, i = 30 gives time +
            // 1800.
            dayBushu.sport_datetime = i*60+time;
            dayStepsListDataArrayAll.data.data.add(dayBushu);
        }


        m_chart.invalidate();
        setData();
    }

    /**
     * Turns each slot into one bar at x = slot index, with its step count as the height and its
     * "HH:mm" time as entry data for the marker. Bars with at least one step use colorPrimary, and
     * empty slots are transparent. The first call builds a new data set; later calls replace
     * values and colors in the existing set and notify the chart, so the bar width and text
     * settings from the first call are kept.
     */
    private void setData() {

        ArrayList<BarEntry> values = new ArrayList<BarEntry>();
        int count = dayStepsListDataArrayAll.data.data.size();

        List<Integer> colors = new ArrayList<Integer>();

        int[] xval = new int[count];

        for (int i = 0; i < count; i++) {

            float val = dayStepsListDataArrayAll.data.data.get(i).bushu;

            // sport_datetime is in seconds, so it is multiplied by 1000 to build a Date.
            BarEntry barEntry = new BarEntry(i, val, TXDateUtil.date2Str(new Date(dayStepsListDataArrayAll.data.data.get(i).sport_datetime * 1000), "HH:mm"));
            values.add(barEntry);

            if (val >= 1) {
                xval[i] = android.R.color.transparent;
                colors.add(getResources().getColor(R.color.colorPrimary));
            } else {
                xval[i] = R.color.transparent;
                colors.add(getResources().getColor(R.color.transparent));
            }
        }

        // Reuses the existing data set when the chart already has one, as after initStepsListData
        // has run.
        if (m_chart.getData() != null &&
                m_chart.getData().getDataSetCount() > 0) {
            BarDataSet set1 = (BarDataSet) m_chart.getData().getDataSetByIndex(0);
            set1.setValues(values);
            set1.setColors(colors);
            m_chart.getData().notifyDataChanged();
            m_chart.notifyDataSetChanged();
        } else {
            BarDataSet set1;

            set1 = new BarDataSet(values, "");
            set1.setDrawIcons(false);
            set1.setColors(colors);

            ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
            dataSets.add(set1);

            BarData data = new BarData(dataSets);
            data.setValueTextSize(10f);

            data.setValueTypeface(tfLight);
            data.setBarWidth(0.85f);
            m_chart.setData(data);
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // The unit setting is read on every resume, so a change made on another screen shows when
        // returning here.
        String setting_unit_str = TXShareFileUtil.getInstance().getString(Constants.KEY_SETTING_UNIT, "0");
        // "0" selects lanrenor_txt_64 and lanrenor_txt_65; any other value selects the _mi and _btu
        // labels.
        if (setting_unit_str.equals("0")) {
            txtUnitDis.setText(getString(R.string.lanrenor_txt_64));
            txtUnitKcal.setText(getString(R.string.lanrenor_txt_65));
        } else {
            txtUnitDis.setText(getString(R.string.lanrenor_txt_64_mi));
            txtUnitKcal.setText(getString(R.string.lanrenor_txt_65_btu));
        }
    }


    /**
     * Always rebuilds the empty slots before sending the request, so a response merges into a
     * fresh day. begin and end are "yyyy-MM-dd" strings, and the user code saved under "USER_CODE"
     * identifies whose data is requested.
     */
    private void getData(String begin, String end) {

        initStepsListData(begin + " 00:00:00");

        GetHistoryDataRequestFactory requestFactory = new GetHistoryDataRequestFactory();
        requestFactory.setStartTime(begin + " 00:00:00");
        requestFactory.setEndTime(end + " 23:59:59");
        requestFactory.setUserCode(TXShareFileUtil.getInstance().getString("USER_CODE", ""));

        // The response arrives in onResponseSuccess with the tag given here, which must match the
        // tag checked there.
        String url = requestFactory.getUrlWithQueryString(Constants.URL_GET_SPORT_DATA);

        LanrenorManager.getInstance().makeGetRequest(url, requestFactory.create(), "URL_GET_SPORT_DATA");

    }

}
