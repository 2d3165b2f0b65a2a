/*
 * Shows one day of heart-rate readings as a line chart with max, min and mean labels, and lets the
 * user pick another day or open the heart test screen. getData first rebuilds a grid of 145
 * placeholder slots spaced ten minutes apart from midnight, then sends a GET request tagged
 * "URL_GET_HEARTH_DATA". onResponseSuccess merges the server readings into that grid by exact
 * timestamp and calls setData to draw it. dayXinLvListDataArrayAll is the state these steps share,
 * so the grid for a day must exist before that day's response is merged. The three summary values
 * are also written to shared preferences under the share-item keys.
 */
package com.lanrenor.sport.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanrenor.sport.LanrenorApplication;
import com.lanrenor.sport.Constants;
import com.lanrenor.sport.R;
import com.lanrenor.sport.activity.HeartTestActivity;
import com.lanrenor.sport.factory.GetHistoryDataRequestFactory;
import com.lanrenor.sport.manager.LanrenorManager;
import com.lanrenor.sport.model.DayXinLvListBean;
import com.lanrenor.sport.view.CustomDatePicker;
import com.lanrenor.sport.view.calendarview.utils.CalendarUtil;
import com.lanrenor.sport.view.custom.MyMarkerView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.gson.Gson;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXDateUtil;
import com.tincent.android.utils.TXShareFileUtil;
import com.tincent.android.utils.TXToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 心率页面
 */
public class HeartDaysFragment extends BaseFragment {

    private TextView txtMax, txtMin, txtMean;
    private LineChart m_chart;
    private TextView txtDate;
    private CustomDatePicker customDatePicker;
    /**
     * Holds the year at index 0, the month at index 1 and the day at index 2, as initView reads
     * them; the value is taken when the fragment instance is created.
     */
    private int[] cDate = CalendarUtil.getCurrentDate();

    /**
     * Builds the blank grid for the day that starts at _time_start, turning the parsed time from
     * milliseconds into seconds. With i stepping from 0 to 1440 in tens there are 145 slots, and
     * the last one falls on the next midnight. Each slot starts at inormal_rate, so setData draws
     * a flat line until a response is merged.
     */
    private void initXinLvListData(String _time_start) {
        dayXinLvListDataArrayAll = new DayXinLvListBean();
        DayXinLvListBean dayXinLvListBean = new DayXinLvListBean();
        long time = TXDateUtil.str2Date(_time_start).getTime() / 1000;
        // one placeholder point every 10 minutes over the day
        for (int i = 0; i <= 1440; i = i + 10) {
            DayXinLvListBean.DayXinlv dayXinlv = dayXinLvListBean.new DayXinlv();
            dayXinlv.avg_rate = inormal_rate;
            dayXinlv.max_rate = inormal_rate;
            dayXinlv.min_rate = inormal_rate;
            // i counts minutes, so i * 60 gives seconds; the slot for i = 30 sits 1800 seconds
            // after midnight.
            dayXinlv.hearth_datetime = time + i * 60;
            dayXinLvListDataArrayAll.data.data.add(dayXinlv);
        }
        m_chart.invalidate();
        setData();
    }

    @Override
    public void onResponseSuccess(String api, Object data) {
        hideLoading();
        JSONObject jsonObject = (JSONObject) data;
        if (api.equals("URL_GET_HEARTH_DATA")) {
            //心率
            Gson gson = new Gson();
            DayXinLvListBean bean = gson.fromJson(jsonObject.toString(), DayXinLvListBean.class);
            // When the body or a list is missing, the grid stays as it was built and the summary
            // views keep their previous text, which is still saved to preferences below.
            if (bean == null || bean.data == null || bean.data.data == null || dayXinLvListDataArrayAll.data.data == null) {
                DayXinLvListBean dayXinLvListBean = new DayXinLvListBean();
                TXToastUtil.getInstatnce().showMessage(dayXinLvListBean.msg);
            } else {
                int _temp_rate = bean.data.data.size();
                int iSizeAll = dayXinLvListDataArrayAll.data.data.size();
                // Carries the last matched average forward; it starts at inormal_rate (0), so
                // slots before the day's first reading get that value.
                int inormal_rate_local = inormal_rate;

                if (iSizeAll > 0) {
                    // Each slot scans the whole server list for an identical timestamp in seconds,
                    // so a reading that is not on the ten-minute grid never reaches the chart.
                    // Example: slots 00:00, 00:10 and 00:20 with one reading at 00:10 (avg 72)
                    // become 0, the server record, and then 72 if 00:20 is already past, otherwise
                    // 0.
                    for (int j1 = 0; j1 < iSizeAll; j1++) {
                        boolean bFind = false;
                        for (int j = 0; j < _temp_rate; j++) {
                            if (dayXinLvListDataArrayAll.data.data.get(j1).hearth_datetime == bean.data.data.get(j).hearth_datetime) {
                                bFind = true;
                                // The server object replaces the slot outright, so its max and min
                                // come along with the average.
                                dayXinLvListDataArrayAll.data.data.set(j1, bean.data.data.get(j));
                                inormal_rate_local = bean.data.data.get(j).avg_rate;
                                break;
                            }
                        }
                        if (!bFind) {
                            // fill gaps with the last known rate, future points with 0
                            DayXinLvListBean.DayXinlv dayXinlv = dayXinLvListDataArrayAll.data.data.get(j1);
                            // Compares with the device clock in seconds: for a past day every
                            // unmatched slot gets the carried value, and for today only the slots
                            // up to now do.
                            if (dayXinlv.hearth_datetime <= (new Date()).getTime() / 1000) {
                                dayXinlv.avg_rate = inormal_rate_local;
                                dayXinlv.max_rate = inormal_rate_local;
                                dayXinlv.min_rate = inormal_rate_local;
                            } else {
                                dayXinlv.avg_rate = 0;
                                dayXinlv.max_rate = 0;
                                dayXinlv.min_rate = 0;
                            }
                            // This writes back the same object fetched above, whose fields were
                            // already changed in place.
                            dayXinLvListDataArrayAll.data.data.set(j1, dayXinlv);

                        }
                    }
                }
                // The labels show the server's aggregates for the day, not values computed from
                // the grid.
                txtMax.setText(bean.data.max_rate + "");
                txtMin.setText(bean.data.min_rate + "");
                txtMean.setText(bean.data.avg_rate + "");
            }
            TXShareFileUtil.getInstance().putString(Constants.KEY_SHARE_ITEM_01, txtMean.getText().toString());
            TXShareFileUtil.getInstance().putString(Constants.KEY_SHARE_ITEM_02, txtMax.getText().toString());
            TXShareFileUtil.getInstance().putString(Constants.KEY_SHARE_ITEM_03, txtMin.getText().toString());

            // Redraws even when parsing failed, so the chart then shows the placeholder grid.
            m_chart.invalidate();
            setData();
        }

    }

    @Override
    public void onResponseFailed(TXNetworkEvent evt) {
        // The chart keeps the placeholder grid that getData drew before it sent the request.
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
        return inflater.inflate(R.layout.fragment_heart_days, null);
    }

    protected Typeface tfRegular;
    protected Typeface tfLight;

    private Context context;

    @Override
    public void initView(View v) {
        // The context is kept for loading the asset fonts and building the marker view.
        context = v.getContext();
        tfRegular = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");
        tfLight = Typeface.createFromAsset(context.getAssets(), "OpenSans-Light.ttf");

        txtDate = (TextView) v.findViewById(R.id.txtDate);
        txtDate.setOnClickListener(this);

        txtMax = (TextView) v.findViewById(R.id.txtMax);
        txtMin = (TextView) v.findViewById(R.id.txtMin);
        txtMean = (TextView) v.findViewById(R.id.txtMean);
        // Pads a one-digit month or day with a zero, so month 3 and day 5 become "03" and "05".
        // Later code appends " 00:00:00" to this text and also passes it to the picker, so it must
        // keep the yyyy-MM-dd form.
        txtDate.setText(cDate[0] + "-" + (cDate[1] <= 9 ? "0" + cDate[1] : cDate[1]) + "-" + (cDate[2] <= 9 ? "0" + cDate[2] : cDate[2]));

        v.findViewById(R.id.btnMonitorHeart).setOnClickListener(this);
        // The test button is shown only when the hardware version string contains the given
        // substring; otherwise GONE removes it from the layout.
        if (LanrenorApplication.mHardware_Version.contains("0205.")) {
            v.findViewById(R.id.btnMonitorHeart).setVisibility(View.VISIBLE);
        } else {
            v.findViewById(R.id.btnMonitorHeart).setVisibility(View.GONE);
        }

        m_chart = (LineChart) v.findViewById(R.id.chart1);
        // The left offset is wider than the others to leave room for the Y labels drawn outside
        // the chart.
        m_chart.setViewPortOffsets(65, 15, 15, 15);

        // no description text
        m_chart.getDescription().setEnabled(false);

        // enable touch gestures
        m_chart.setTouchEnabled(true);
        m_chart.setDrawBorders(false);

        // enable scaling and dragging
        m_chart.setDragEnabled(true);
        // Dragging stays on while scaling is off, so the day's curve can be panned but not zoomed.
        m_chart.setScaleEnabled(false);

        // if disabled, scaling can be done on x- and y-axis separately
        m_chart.setPinchZoom(false);

        m_chart.setDrawGridBackground(false);
        m_chart.setMaxHighlightDistance(300);

        XAxis x = m_chart.getXAxis();

        // The X axis is hidden; each point instead carries an HH:mm label as its entry data (see
        // setData).
        x.setEnabled(false);
        x.setDrawGridLines(true);
        x.setDrawAxisLine(true);
        x.setAxisLineColor(Color.YELLOW);
        x.setGridColor(Color.YELLOW);

        YAxis y = m_chart.getAxisLeft();
        // The range from -10 to 210 leaves a margin below zero, so future slots set to 0 sit just
        // above the bottom edge.
        y.setAxisMaximum(210.0f);
        y.setAxisMinimum(-10.0f);
        y.setTypeface(tfLight);
        y.setLabelCount(6, false);
        y.setTextColor(Color.YELLOW);
        y.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        y.setDrawGridLines(true);
        y.setGridColor(Color.YELLOW);
        y.setDrawAxisLine(true);
        y.setDrawZeroLine(false);
        y.setAxisLineColor(Color.YELLOW);

        m_chart.getAxisRight().setEnabled(false);


        MyMarkerView mv = new MyMarkerView(context, R.layout.custom_marker_view3);
        mv.setChartView(m_chart); // For bounds control
        mv.setBackground(R.drawable.marker_heart);
        mv.setTextColor(getResources().getColor(R.color.color_heart));
        m_chart.setMarker(mv); // Set the marker to the chart

        Legend l1 = m_chart.getLegend();
        l1.setEnabled(false);

        m_chart.animateXY(2000, 2000);

        // Builds a placeholder grid for today so the chart has data before the response arrives;
        // getData then rebuilds it for the same date.
        initXinLvListData(txtDate.getText().toString() + " 00:00:00");
        getData(txtDate.getText().toString(), txtDate.getText().toString());
    }


    /**
     * Turns the grid into chart entries. When the chart already has a dataset, only its values are
     * replaced, so the styling below is applied just when a dataset is created.
     */
    private void setData() {

        ArrayList<Entry> values = new ArrayList<Entry>();
        int iSize = dayXinLvListDataArrayAll.data.data.size();
        // Starts at index 1, so the midnight slot at index 0 is not plotted; x is the slot index,
        // giving 144 points (1 to 144) for a full grid.
        for (int i = 1; i < iSize; i++) {
            float val = dayXinLvListDataArrayAll.data.data.get(i).avg_rate;
            // hearth_datetime is in seconds, so it is multiplied by 1000 for Date; the formatted
            // time is stored as the entry's data.
            Entry entry = new Entry(i, val, TXDateUtil.date2Str(new Date(dayXinLvListDataArrayAll.data.data.get(i).hearth_datetime * 1000), "HH:mm"));
            values.add(entry);
        }

        LineDataSet set1;

        // After m_chart.clear() in the picker handler the chart has no data, so this check fails
        // and a fresh dataset is built.
        if (m_chart.getData() != null &&
                m_chart.getData().getDataSetCount() > 0) {
            set1 = (LineDataSet) m_chart.getData().getDataSetByIndex(0);
            set1.setValues(values);


            ((LineData) m_chart.getData()).notifyDataChanged();
            m_chart.notifyDataSetChanged();
        } else {
            // create a dataset and give it a type

            set1 = new LineDataSet(values, "DataSet 1");

            set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            set1.setCubicIntensity(0.2f);
            set1.setDrawFilled(false);
            set1.setDrawCircles(false);
            set1.setLineWidth(1.5f);
            set1.setCircleRadius(2f);
            set1.setCircleColor(Color.WHITE);
            set1.setHighLightColor(Color.rgb(244, 117, 117));
            set1.setColor(Color.WHITE);
            set1.setFillColor(Color.WHITE);
            set1.setFillAlpha(30);
            set1.setDrawHorizontalHighlightIndicator(false);
            set1.setFillFormatter(new IFillFormatter() {
                @Override
                public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                    return m_chart.getAxisLeft().getAxisMinimum();
                }
            });

            // create a data object with the datasets
            LineData data = new LineData(set1);
            data.setValueTypeface(tfLight);
            data.setValueTextSize(9f);
            data.setDrawValues(false);

            // set data
            m_chart.setData(data);

        }

    }


    @Override
    public void initData() {

        // The current minute is passed to the picker as its end bound.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
        customDatePicker = new CustomDatePicker(getActivity(), new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                // Clears the chart so that setData takes its create branch. The date part is cut
                // to its first 10 characters, the yyyy-MM-dd form that getData expects.
                m_chart.clear();
                txtDate.setText(time.split(" ")[0].substring(0, 10));
                getData(txtDate.getText().toString(), txtDate.getText().toString());
            }
        }, "2017-01-01 00:00", now, 1);
        customDatePicker.showSpecificTime(false);
        customDatePicker.showDay(true);
        customDatePicker.setIsLoop(true); // 允许循环滚动


    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.txtDate:
                // Opens the picker at the date currently shown.
                customDatePicker.show(txtDate.getText().toString());
                break;
            case R.id.btnMonitorHeart:
                startActivity(new Intent(getActivity(), HeartTestActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * The slot grid shared by initXinLvListData, onResponseSuccess and setData; each rebuild
     * replaces it with a new object.
     */
    private DayXinLvListBean dayXinLvListDataArrayAll;
    /**
     * The starting value for placeholder slots and for the carried rate; no code in this class
     * changes it from 0.
     */
    private int inormal_rate = 0;

    /**
     * The same date serves as start and end, which spans 00:00:00 to 23:59:59 of one day. The user
     * code comes from shared preferences with an empty default, and the tag must match the string
     * tested in onResponseSuccess.
     */
    private void getData(String startTime, String endTime) {
        GetHistoryDataRequestFactory factory = new GetHistoryDataRequestFactory();
        initXinLvListData(startTime + " 00:00:00");
        factory.setStartTime(startTime + " 00:00:00");
        factory.setEndTime(endTime + " 23:59:59");
        String userCode = TXShareFileUtil.getInstance().getString("USER_CODE", "");
        factory.setUserCode(userCode);
        String url = factory.getUrlWithQueryString(Constants.URL_GET_HEARTH_DATA);
        LanrenorManager.getInstance().makeGetRequest(url, factory.create(), "URL_GET_HEARTH_DATA");
    }

}
