/*
 * Shows one month of heart-rate data as a curve of daily averages with a min–max bar for each day,
 * a list of daily records and max, min and mean labels. initData requests the current month from
 * its first to its last day with the tag "URL_GET_MONTH_HEARTH_DATA", and the picker does the same
 * for a chosen month. onResponseSuccess passes the parsed list to the adapter, the labels and
 * setData. It writes the same three share-item preference keys as the day fragment, so whichever
 * response of the two arrives last sets the stored values. The handler uses views created in
 * initView, so initView must have run before a response arrives.
 */
package com.lanrenor.sport.fragment;

import android.graphics.Color;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrenor.sport.Constants;
import com.lanrenor.sport.R;
import com.lanrenor.sport.adapter.HeartMonthItemAdapter;
import com.lanrenor.sport.factory.GetHistoryDataRequestFactory;
import com.lanrenor.sport.manager.LanrenorManager;
import com.lanrenor.sport.model.DayXinLvListBean;
import com.lanrenor.sport.view.CustomDatePicker;
import com.lanrenor.sport.view.calendarview.utils.CalendarUtil;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class HeartMonthFragment extends BaseFragment {

    private TextView txtMax, txtMin, txtMean;
    private LineChart mChart;
    /**
     * A single LineData is kept for the fragment's life and is emptied and refilled by each
     * setData call.
     */
    private LineData lineData;
    private TextView txtDate;
    private CustomDatePicker customDatePicker;
    /**
     * The year is at index 0 and the month at index 1, as initView reads them.
     */
    private int[] cDate = CalendarUtil.getCurrentDate();
    private ListView lvItemHeart;
    private HeartMonthItemAdapter heartItemAdapter;
    public HeartMonthFragment() {
        lineData = new LineData();
    }

    @Override
    public void onResponseSuccess(String api, Object data) {
        hideLoading();
        JSONObject jsonObject = (JSONObject) data;
        if (api.equals("URL_GET_MONTH_HEARTH_DATA")) {
            //心率
            Gson gson = new Gson();
            DayXinLvListBean bean = gson.fromJson(jsonObject.toString(),DayXinLvListBean.class);
            // When the body or its data is missing, whatever a newly built bean holds replaces the
            // previous month's list, labels and chart.
            if (bean == null || bean.data == null) {
                DayXinLvListBean dayXinLvListBean =  new DayXinLvListBean();
                heartItemAdapter.setDataList(dayXinLvListBean.data.data);
                txtMax.setText(dayXinLvListBean.data.max_rate+"");
                txtMin.setText(dayXinLvListBean.data.min_rate+"");
                txtMean.setText(dayXinLvListBean.data.avg_rate+"");
                setData(dayXinLvListBean.data.data);
            } else {
                heartItemAdapter.setDataList(bean.data.data);
                txtMax.setText(bean.data.max_rate+"");
                txtMin.setText(bean.data.min_rate+"");
                txtMean.setText(bean.data.avg_rate+"");
                setData(bean.data.data);
            }
            // These are saved on the fallback path too, so the stored values follow whatever the
            // labels now show.
            TXShareFileUtil.getInstance().putString(Constants.KEY_SHARE_ITEM_01, txtMean.getText().toString());
            TXShareFileUtil.getInstance().putString(Constants.KEY_SHARE_ITEM_02, txtMax.getText().toString());
            TXShareFileUtil.getInstance().putString(Constants.KEY_SHARE_ITEM_03, txtMin.getText().toString());
        }

    }

    @Override
    public void onResponseFailed(TXNetworkEvent evt) {
        hideLoading();
    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent evt) {
        hideLoading();
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_heart_month,null);
    }

    @Override
    public void initView(View v) {
        v.findViewById(R.id.txtDate).setOnClickListener(this);
        lvItemHeart = (ListView) v.findViewById(R.id.lvItemHeart);
        heartItemAdapter = new HeartMonthItemAdapter(getContext());
        lvItemHeart.setAdapter(heartItemAdapter);
        txtMax = (TextView) v.findViewById(R.id.txtMax);
        txtMin = (TextView) v.findViewById(R.id.txtMin);
        txtMean = (TextView) v.findViewById(R.id.txtMean);
        txtDate = (TextView) v.findViewById(R.id.txtDate);

        mChart = (LineChart) v.findViewById(R.id.chart1);

        // The axis range and grid lines are set after setup. The range is fixed at 0 to 200
        // whatever the data is.
        setup(mChart);


        mChart.getAxisLeft().setAxisMaximum(200f);
        mChart.getAxisLeft().setAxisMinimum(0f);
        mChart.getAxisLeft().setDrawGridLines(true);
        mChart.getXAxis().setDrawGridLines(true);

        // Only the year and month are shown, so month 7 appears as "07". onClick appends "-01" to
        // make it a full date for the picker.
        txtDate.setText(cDate[0] + "-" + (cDate[1] <= 9 ? "0" + cDate[1] : cDate[1]));
    }

    @Override
    public void initData() {
        // Requests the current month from its first day to its last, as TXDateUtil formats them;
        // this runs before the picker is built.
        getData(TXDateUtil.date2Str(TXDateUtil.getFirstMonthDay(new Date())), TXDateUtil.date2Str(TXDateUtil.getLastMonthDay(new Date())));
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
        customDatePicker = new CustomDatePicker(getActivity(), new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                mChart.clear();
                // The first 7 characters of the picked date give the yyyy-MM label. The date part
                // is parsed to find the first and last days of that month for the request.
                txtDate.setText(time.split(" ")[0].substring(0,7));
                getData(TXDateUtil.date2Str(TXDateUtil.getFirstMonthDay(TXDateUtil.str2Date(time.split(" ")[0],"yyyy-MM-dd"))), TXDateUtil.date2Str(TXDateUtil.getLastMonthDay(TXDateUtil.str2Date(time.split(" ")[0],"yyyy-MM-dd"))));
            }
        }, "2016-01-01 00:00", now, 1);
        customDatePicker.showSpecificTime(false);
        // The day column is hidden because only a month is chosen.
        customDatePicker.showDay(false);
        customDatePicker.setIsLoop(true); // 允许循环滚动
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txtDate) {
            // The label holds only yyyy-MM, and "-01" turns it into a full date for the picker.
            customDatePicker.show(txtDate.getText().toString() + "-01");
        }
    }

    /**
     * Only charts that extend BarLineChartBase get axis styling; any other Chart gets just the
     * description and touch settings.
     */
    protected void setup(Chart<?> chart) {

        // no description text
        chart.getDescription().setEnabled(false);

        // enable touch gestures
        chart.setTouchEnabled(true);

        // enable scaling and dragging
        if (chart instanceof BarLineChartBase) {
            BarLineChartBase mChart = (BarLineChartBase<?>) chart;
            mChart.setDrawGridBackground(false);
            mChart.setDragEnabled(true);
            mChart.setScaleEnabled(true);
            mChart.setPinchZoom(false);

            YAxis y = mChart.getAxisLeft();
            y.removeAllLimitLines(); // reset all limit lines to avoid overlapping lines
            y.setTextSize(8f);
            y.setTextColor(Color.WHITE);
            y.setAxisLineColor(ContextCompat.getColor(getActivity(), R.color.white));


            XAxis x = mChart.getXAxis();
            x.setPosition(XAxis.XAxisPosition.BOTTOM);
            x.setTextSize(8f);
            x.setTextColor(Color.WHITE);
            mChart.getAxisRight().setEnabled(false);



        }
    }

    /**
     * Builds 32 datasets on each call. For days 1 to 31 a two-point white set runs from (day, min)
     * to (day, max) and is drawn as a thick vertical bar, and the yellow average curve is added
     * last. A day with no record gets 0 for avg, min and max, so its bar collapses at 0 and the
     * curve drops to 0; this also happens for days 29 to 31 in shorter months.
     */
    private void setData(ArrayList<DayXinLvListBean.DayXinlv> result) {
        mChart.getDescription().setEnabled(false);
        // Emptying the reused LineData keeps datasets from the previous month from piling up.
        lineData.clearValues();
        ArrayList<Entry> values = new ArrayList<Entry>();

        // one average point per day, plus a vertical min-max bar for each day
        for (int i = 1; i<=31; i++) {
            int avg = 0;
            int min = 0;
            int max = 0;
            for (int j = 0;j<result.size();j++){
                // The timestamp is in seconds, hence * 1000. Its day of month ("dd") is parsed
                // back to an int and compared with i, and the first matching record wins.
                if (Integer.parseInt(TXDateUtil.date2Str(new Date(result.get(j).hearth_datetime * 1000),"dd")) == i){
                    avg = result.get(j).avg_rate;
                    min = result.get(j).min_rate;
                    max = result.get(j).max_rate;
                    break;
                }
            }
            // Example: a record dated the 5th with avg 70, min 55 and max 110 gives the entry (5,
            // 70) here and a bar from 55 to 110 at x = 5.
            Entry entry = new Entry(i, avg);
            values.add(entry);

            ArrayList<Entry> values2 = new ArrayList<Entry>();
            values2.add(new Entry(i,min));
            values2.add(new Entry(i,max));

            LineDataSet set2 = new LineDataSet(values2, "data"+i);
            set2.setAxisDependency(YAxis.AxisDependency.LEFT);
            set2.setColor(ContextCompat.getColor(getActivity(), R.color.white));
            set2.setDrawCircles(false);
            set2.setLineWidth(3f);
            lineData.addDataSet(set2);
        }
        LineDataSet set1 = new LineDataSet(values, "DataSet 1");
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setColor(ContextCompat.getColor(getActivity(), R.color.yellow));
        set1.setCircleColor(ContextCompat.getColor(getActivity(), R.color.white));
        set1.setLineWidth(2f);
        set1.setDrawCircles(false);
        set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        lineData.addDataSet(set1);
        // The same LineData object goes back to the chart each time; value labels and the legend
        // are switched off after it is attached.
        mChart.setData(lineData);
        mChart.getLineData().setDrawValues(false);
        mChart.getLegend().setEnabled(false);
        mChart.invalidate();
    }

    /**
     * The dates are sent unchanged, without added times. The URL constant is the same one the day
     * view uses, and the tag is what onResponseSuccess checks.
     */
    private void getData(String startTime,String endTime){
        GetHistoryDataRequestFactory factory = new GetHistoryDataRequestFactory();
        factory.setStartTime(startTime);
        factory.setEndTime(endTime);
        String userCode = TXShareFileUtil.getInstance().getString("USER_CODE", "");
        factory.setUserCode(userCode);
        String url = factory.getUrlWithQueryString(Constants.URL_GET_HEARTH_DATA);
        LanrenorManager.getInstance().makeGetRequest(url, factory.create(), "URL_GET_MONTH_HEARTH_DATA");
    }


}
