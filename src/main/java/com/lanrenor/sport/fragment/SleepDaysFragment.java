/*
 * Shows one night of sleep as a bar chart of 10-minute slots for a chosen date. A grid of empty
 * slots is built first from the filter window saved in preferences. Then a sleep query is sent for
 * the previous day 18:00:00 to the chosen day 17:59:59. When more than six records come back, a
 * step query for the same window follows. The records are gap-filled, copied onto the grid by
 * exact timestamp, counted into hours per status, and drawn by setData. The grid, the server
 * records, the step records and the query window are fields shared by these callbacks, so the grid
 * must exist before any response is handled.
 */
package com.lanrenor.sport.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanrenor.sport.Constants;
import com.lanrenor.sport.R;
import com.lanrenor.sport.activity.SleepTimesSettingActivity;
import com.lanrenor.sport.factory.GetHistoryDataRequestFactory;
import com.lanrenor.sport.manager.LanrenorManager;
import com.lanrenor.sport.model.DayBushuListBean;
import com.lanrenor.sport.model.SleepListDataBean;
import com.lanrenor.sport.model.UserInfoBean;
import com.lanrenor.sport.view.CustomDatePicker;
import com.lanrenor.sport.view.calendarview.utils.CalendarUtil;
import com.lanrenor.sport.view.custom.DayAxisValueFormatter;
import com.lanrenor.sport.view.custom.SLMarkerView;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointF;
import com.google.gson.Gson;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXDateUtil;
import com.tincent.android.utils.TXShareFileUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class SleepDaysFragment extends BaseFragment {

    private TextView txtDate, txtTime, txtSleepSetting, txtStartTime,txtEndTime, txtUnSleepHour, txtWeek, txtDeepSleep,txtSleepDayTips,txtHisContext,txtSleepTitle,txtSleepNotes;
    private Context context;
    private BarChart m_chart;
    private CustomDatePicker customDatePicker;

    /**
     * Current date as a three-int array, read once when the fragment is created; initView formats
     * elements 0, 1 and 2 as the zero-padded year-month-day text of txtDate.
     */
    private int[] cDate = CalendarUtil.getCurrentDate();

    /**
     * Records parsed from the latest sleep response; refreshSleepData replaces them with their
     * gap-filled copy.
     */
    private SleepListDataBean sleepListDataBean;
    /**
     * Fixed grid of 10-minute placeholder slots, rebuilt by initSleepListData for each query; it
     * is what setData draws and what matching server records are copied into.
     */
    private SleepListDataBean sleepListDataArrayAll;
    /**
     * Step records for the current window, read by checkStepsNumber while gap-filling and replaced
     * on each step response.
     */
    private DayBushuListBean dayStepsListDataArrayAll = new DayBushuListBean();

    /**
     * Reused by the selection listener to receive bar bounds, so no RectF is allocated per tap.
     */
    private final RectF onValueSelectedRectF = new RectF();

    protected Typeface tfRegular;
    protected Typeface tfLight;

    /**
     * Builds the empty grid for the night that starts at date, a "yyyy-MM-dd HH:mm:ss" string
     * turned into epoch seconds, then writes the window labels and redraws. Filter times are
     * minutes after midnight. Each loop adds 9 in its header and 1 in its body, so slots are 10
     * minutes apart, and each slot stores date's seconds plus min*60.
     */
    private void initSleepListData(String date) {
        sleepListDataArrayAll = new SleepListDataBean();
        long _time = TXDateUtil.str2Date(date).getTime() / 1000;
        int _minute = 60;
        int _init_sleep_min_start = 1080;
        int _init_sleep_min_end = 1080;
        // Parsed with Integer.parseInt, so a non-numeric stored value throws
        // NumberFormatException.
        String _min_start = TXShareFileUtil.getInstance().getString("KEY_SLEEP_FILTER_TIME1", "1200");
        int _int_min_start = Integer.parseInt(_min_start);
        String _min_end = TXShareFileUtil.getInstance().getString("KEY_SLEEP_FILTER_TIME2", "600");
        int _int_min_end = Integer.parseInt(_min_end);
        String _KEY_SLEEP_FILTER_SWITCH = TXShareFileUtil.getInstance().getString("KEY_SLEEP_FILTER_SWITCH", "1");

        // Any stored value other than "1" turns the filter off.
        boolean _SLEEP_FILTER = _KEY_SLEEP_FILTER_SWITCH.equals("1");

        // one slot every 10 minutes, with minutes counted from the start of the given day
        if (_SLEEP_FILTER) {
            int _start_min = 0;
            // A start later than the end means the window crosses midnight. Slots run from start
            // up to, but not including, minute 1440, then from 1440 to 1440 plus end inclusive.
            // With the defaults 1200 and 600 that is 24 slots from 20:00 and 61 slots from 00:00
            // to 10:00 of the next day, 85 in all.
            if (_int_min_start > _int_min_end) {
                for (int min = _int_min_start; min < (_minute * 24); min += 9) {
                    SleepListDataBean.SleepData _bean = new SleepListDataBean().new SleepData();
                    _bean.sleep_status = -1;
                    _bean.sleep_datetime = _time + (min * _minute);
                    sleepListDataArrayAll.data.data.add(_bean);
                    min = min + 1;
                }
                for (int min = _minute * 24; min <= ((_minute * 24) + _int_min_end); min += 9) {
                    SleepListDataBean.SleepData _bean = new SleepListDataBean().new SleepData();
                    _bean.sleep_status = -1;
                    _bean.sleep_datetime = _time + (min * _minute);
                    sleepListDataArrayAll.data.data.add(_bean);
                    min = min + 1;
                }
            } else {
                // Same-day window: a start before 20:00 is shifted by 24 hours, so the whole
                // window lies on the day after date, while a start at or after 20:00 stays on
                // date. For example, start 60 and end 480 give slots from minute 1500 to 1920
                // inclusive, 43 slots.
                if (_int_min_start < 20 * _minute) {
                    _start_min = 24;
                }
                for (int min = _int_min_start + (_start_min * _minute); min <= _int_min_end + (_start_min * _minute); min += 9) {
                    SleepListDataBean.SleepData _bean = new SleepListDataBean().new SleepData();
                    _bean.sleep_status = -1;
                    _bean.sleep_datetime = _time + (min * _minute);
                    sleepListDataArrayAll.data.data.add(_bean);
                    min = min + 1;
                }

            }
        } else {
            // With the filter off, the grid spans 18:00 on date to 18:00 the next day inclusive,
            // 36 plus 109 = 145 slots.
            int min = 0;
            for (min = 1080; min < (_minute * 24); min += 9) {
                SleepListDataBean.SleepData _bean = new SleepListDataBean().new SleepData();
                _bean.sleep_status = -1;
                _bean.sleep_datetime = _time + (min * _minute);
                sleepListDataArrayAll.data.data.add(_bean);
                min = min + 1;
            }
            for (min = (_minute * 24); min <= ((_minute * 24) + _init_sleep_min_end); min += 9) {
                SleepListDataBean.SleepData _bean = new SleepListDataBean().new SleepData();
                _bean.sleep_status = -1;
                _bean.sleep_datetime = _time + (min * _minute);
                sleepListDataArrayAll.data.data.add(_bean);
                min = min + 1;
            }
            // Replaces the preference values only for the labels below, which then both read
            // 18:00; the grid is already built.
            _int_min_start = _init_sleep_min_start;
            _int_min_end = _init_sleep_min_end;
        }
        if(txtStartTime != null){
            // Formats minutes after midnight as zero-padded HH:mm, so 1200 gives 20:00 and 600
            // gives 10:00; the label does not show which day the time falls on.
            txtStartTime.setText((_int_min_start / _minute <= 9 ? "0" + _int_min_start/ _minute: _int_min_start/ _minute) + ":" + (_int_min_start % _minute  <= 9 ? "0" + _int_min_start % _minute: _int_min_start % _minute));
            txtEndTime.setText((_int_min_end / _minute <= 9 ? "0" + _int_min_end/ _minute: _int_min_end/ _minute) + ":" + (_int_min_end % _minute  <= 9 ? "0" + _int_min_end % _minute: _int_min_end % _minute));
        }
        // Clears any selected slot time, since the slots it referred to are being replaced.
        txtTime.setText("");
        m_chart.invalidate();
        // Placeholder slots have status -1, which setData turns into zero-height transparent bars.
        setData();
    }

    /**
     * Returns a copy of the records in which some gaps are padded with extra entries that carry
     * the earlier record's status. A gap qualifies when it is more than 600 and at most 3600
     * seconds before a record with status 0 or higher. It is skipped when a step record at the
     * earlier time, or one of the five after it, shows steps. A bean with null data or fewer than
     * two records comes back unchanged.
     */
    private SleepListDataBean judoSleepData(SleepListDataBean sleepListDataBean) {
        if (sleepListDataBean.data == null) {
            return sleepListDataBean;
        }
        int _size = sleepListDataBean.data.data.size();
        SleepListDataBean _new_sleepListDataBean = new SleepListDataBean();
        if (_size < 2) {
            return sleepListDataBean;
        }
        // fill gaps between 10 minutes and one hour with the previous status, unless steps were recorded
        for (int i = 0; i <= _size-2; i++) {
            SleepListDataBean.SleepData _beanPre = sleepListDataBean.data.data.get(i);
            SleepListDataBean.SleepData _beanNext = sleepListDataBean.data.data.get(i + 1);
            // When the next record holds status -1, when the gap is out of range, or when steps
            // were recorded, the earlier record is copied through alone.
            if (_beanNext.sleep_status >= 0 && _beanNext.sleep_datetime - _beanPre.sleep_datetime <= 3600 && _beanNext.sleep_datetime - _beanPre.sleep_datetime > 10* 60 && !checkStepsNumber(_beanPre.sleep_datetime, 6)) {
                _new_sleepListDataBean.data.data.add(_beanPre);
                // Fillers are added for each j where t+600+j*600 does not pass the next time, with
                // timestamps t+j*600. For example, records at t and t+1800 give fillers at t,
                // t+600 and t+1200, and a one-hour gap gives six.
                for (int j = 0; j < 6; j++) {
                    if (_beanPre.sleep_datetime+ 10 * 60 + (j*  10 * 60) <= _beanNext.sleep_datetime) {
                        SleepListDataBean.SleepData _bean = new SleepListDataBean().new SleepData();
                        _bean.sleep_datetime = _beanPre.sleep_datetime + j * 10 * 60;
                        _bean.sleep_status = _beanPre.sleep_status;
                        _new_sleepListDataBean.data.data.add(_bean);
                    }
                }
            } else {
                _new_sleepListDataBean.data.data.add(_beanPre);
            }
            // Each pass adds only the earlier record of its pair, so the last record is added on
            // the final pass.
            if (i == _size -2) {
                _new_sleepListDataBean.data.data.add(_beanNext);
            }
        }

        return _new_sleepListDataBean;
    }

    /**
     * Window of the current sleep query, set by getSleepData and reused for the follow-up step
     * query so both cover the same hours.
     */
    String m_Start_Date = "";
    String m_End_Date = "";

    /**
     * Dispatches on the tag passed to makeGetRequest. A sleep response that is null or has no
     * records becomes a fresh bean.
     */
    @Override
    public void onResponseSuccess(String flag, Object obj) {
        hideLoading();
        JSONObject jsonObject;
        // Casts obj to JSONObject, so any other payload type throws ClassCastException.
        jsonObject = (JSONObject) obj;
        if (flag.equals("URL_GET_SLEEP_DATA")) {
            Gson gson = new Gson();
            sleepListDataBean = gson.fromJson(jsonObject.toString(), SleepListDataBean.class);
            if (sleepListDataBean == null) {
                sleepListDataBean = new SleepListDataBean();
            }
            if (sleepListDataBean.data == null || sleepListDataBean.data.data == null || sleepListDataBean.data.data.size() == 0) {
                sleepListDataBean = new SleepListDataBean();
            }
            // Results of six records or fewer skip the step query, so gap-filling then reads
            // whatever step records dayStepsListDataArrayAll still holds.
            if (sleepListDataBean != null && sleepListDataBean.data.data.size() <= 6) {
                refreshSleepData();
                return;
            }
            // 获取运动数据
            getStepsData(m_Start_Date, m_End_Date);
        } else if (flag.equals("URL_GET_SPORT_DATA")) {
            Gson gson = new Gson();
            DayBushuListBean _dayStepsListDataArray = gson.fromJson(jsonObject.toString(), DayBushuListBean.class);
            if (_dayStepsListDataArray == null) {
                _dayStepsListDataArray = new DayBushuListBean();
            }
            if (_dayStepsListDataArray.data == null || _dayStepsListDataArray.data.data.size() == 0) {
                _dayStepsListDataArray = new DayBushuListBean();
            }
            // Stored before refreshSleepData because judoSleepData reads it through
            // checkStepsNumber.
            dayStepsListDataArrayAll = _dayStepsListDataArray;
            refreshSleepData();
        }
    }

    /**
     * Returns true only when a step record has exactly the given epoch-second time and that record
     * or one of the next size-1 records has bushu above zero. Only the first exact match is
     * examined. Running past the list end, finding no positive value or finding no match all give
     * false. For example, a match at index 10 with size 6 checks indices 10 to 15.
     */
    private boolean checkStepsNumber(long sleep_datetime, int size) {
        if (dayStepsListDataArrayAll.data.data.size() <= 0) {
            return false;
        }
        for (int i = 0, k = dayStepsListDataArrayAll.data.data.size(); i < k; i++) {
                if (sleep_datetime == dayStepsListDataArrayAll.data.data.get(i).sport_datetime) {
                    for (int j = 0; j < size; j++) {
                        if ((i + j) >= k) {
                            return false;
                        }
                        if (dayStepsListDataArrayAll.data.data.get(i + j).bushu > 0) {
                            return true;
                        }
                    }
                    break;
                }

        }
        return false;
    }

    /**
     * Merges the server records into the grid, then updates the hour labels, the share values and
     * the chart. A record is shown only if its timestamp equals a grid slot exactly; slots with no
     * match keep status -1.
     */
    private void refreshSleepData(){
        if (sleepListDataBean == null) {
            sleepListDataBean = new SleepListDataBean();
        }
        sleepListDataBean = judoSleepData(sleepListDataBean);
        int _size = sleepListDataBean.data.data.size();
        int _allsize = sleepListDataArrayAll.data.data.size();
        // The summary fields are copied from the server bean, not computed from the slots.
        sleepListDataArrayAll.data.qxcs = sleepListDataBean.data.qxcs;
        sleepListDataArrayAll.data.sleep_short = sleepListDataBean.data.sleep_short;
        sleepListDataArrayAll.data.sleep_long = sleepListDataBean.data.sleep_long;
        sleepListDataArrayAll.data.sum_hour = sleepListDataBean.data.sum_hour;
        for (int i = 0; i < _allsize; i++) {
            for (int j = 0; j < _size; j++) {
                // Because of the break, the first record with a matching timestamp wins when
                // timestamps repeat.
                if (sleepListDataArrayAll.data.data.get(i).sleep_datetime == sleepListDataBean.data.data.get(j).sleep_datetime) {
                    sleepListDataArrayAll.data.data.set(i, sleepListDataBean.data.data.get(j));
                    break;
                }
            }
        }
        int _sleep_01 = 0;
        int _sleep_02 = 0;
        int _sleep_03 = 0;
        for (int i = 0; i < _allsize; i++) {
            // Adding one gives 1, 2 or 3 for statuses 0, 1 and 2, which are counted for
            // txtUnSleepHour, txtWeek and txtDeepSleep; placeholders give 0 and are not counted.
            float _sleep_status = (float) sleepListDataArrayAll.data.data.get(i).sleep_status + 1;
            if (_sleep_status == 1) {
                _sleep_01 += 1;
            } else if (_sleep_status == 2) {
                _sleep_02 += 1;
            } else if (_sleep_status == 3) {
                _sleep_03 += 1;
            }
        }
        // each slot is 10 minutes; hours with one decimal
        txtUnSleepHour.setText(_sleep_01 * 100 / 60 / 10.0 + "");
        txtWeek.setText(_sleep_02 * 100 / 60 / 10.0 + "");
        txtDeepSleep.setText(_sleep_03 * 100 / 60 / 10.0 + "");

        String _user_info = TXShareFileUtil.getInstance().getString("USER_INFO", "");
        // Gson returns null for the empty default, which keeps the 7.5-hour target; a stored age
        // that is not numeric makes parseInt throw.
        UserInfoBean userInfoBean = new Gson().fromJson(_user_info, UserInfoBean.class);
        double _avg_hour = 7.5;
        if (userInfoBean != null) {
            if (Integer.parseInt(userInfoBean.data.age) <= 18) {
                _avg_hour = 9;
            } else if (Integer.parseInt(userInfoBean.data.age) > 55) {
                _avg_hour = 6;
            }
        }
        // sleep_long is compared against the age target in 1.5-hour steps. With target 7.5, values
        // of 7.5 or more, from 6, from 4.5, and below 4.5 pick the four strings in turn.
        if (sleepListDataBean.data.sleep_long >= _avg_hour) {
            txtSleepTitle.setText(getString(R.string.lanrenor_txt_216));
        } else if (sleepListDataBean.data.sleep_long >= _avg_hour - 1.5){
            txtSleepTitle.setText(getString(R.string.lanrenor_txt_215));
        } else if (sleepListDataBean.data.sleep_long >= _avg_hour - 3){
            txtSleepTitle.setText(getString(R.string.lanrenor_txt_214));
        } else {
            txtSleepTitle.setText(getString(R.string.lanrenor_txt_213));
        }

        // Both text fields are emptied here, so the string chosen above is not what stays on
        // screen.
        txtSleepDayTips.setText("");
        txtSleepTitle.setText("");
        // Share item 01 adds the txtWeek and txtDeepSleep slot counts before the same truncating
        // conversion; items 02 and 03 copy the label texts just set.
        TXShareFileUtil.getInstance().putString(Constants.KEY_SHARE_ITEM_01, (_sleep_03 + _sleep_02) *100 / 60 / 10.0 + "");
        TXShareFileUtil.getInstance().putString(Constants.KEY_SHARE_ITEM_02, txtDeepSleep.getText().toString());
        TXShareFileUtil.getInstance().putString(Constants.KEY_SHARE_ITEM_03, txtWeek.getText().toString());

        m_chart.invalidate();
        // Pushes the merged grid into the chart as bars.
        setData();
    }

    /**
     * Failures, like empty results below, only hide the loading indicator, so the placeholder grid
     * built by getSleepData stays on screen.
     */
    @Override
    public void onResponseFailed(TXNetworkEvent event) {
        hideLoading();
    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {
        hideLoading();
    }

    @Override
    public View createView(LayoutInflater inflater) {
        // Inflates without a parent, so the root element's layout parameters are not resolved
        // against a container.
        return inflater.inflate(R.layout.fragment_sleep_days, null);
    }

    /**
     * Binds the views, configures the chart, then draws an empty grid for today and sends the
     * first query. Taps on txtDate use customDatePicker, which is created in initData.
     */
    @Override
    public void initView(View view) {
        context = view.getContext();
        tfRegular = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");
        tfLight = Typeface.createFromAsset(context.getAssets(), "OpenSans-Light.ttf");
        txtDate = view.findViewById(R.id.txtDate);
        txtDate.setOnClickListener(this);
        txtDate.setText(cDate[0] + "-" + (cDate[1] <= 9 ? "0" + cDate[1] : cDate[1]) + "-" + (cDate[2] <= 9 ? "0" + cDate[2] : cDate[2]));
        txtTime = view.findViewById(R.id.txtTime);
        txtTime.setText("");
        txtSleepSetting = view.findViewById(R.id.txtSleepSetting);
        txtSleepSetting.setOnClickListener(this);
        txtUnSleepHour = view.findViewById(R.id.txtUnSleepHour);
        txtWeek = view.findViewById(R.id.txtWeek);
        txtDeepSleep = view.findViewById(R.id.txtDeepSleep);
        txtStartTime = view.findViewById(R.id.txtStartTime);
        txtEndTime = view.findViewById(R.id.txtEndTime);
        txtHisContext = view.findViewById(R.id.txtHisContext);
        txtSleepDayTips = view.findViewById(R.id.txtSleepDayTips);
        txtSleepTitle = view.findViewById(R.id.txtSleepTitle);
        txtSleepNotes = view.findViewById(R.id.txtSleepNotes);
        txtSleepTitle.setText("");
        txtSleepDayTips.setVisibility(View.GONE);
        m_chart = (BarChart) view.findViewById(R.id.chart1);
        m_chart.setViewPortOffsets(0f, 0f, 0f, 0f);
        m_chart.setDragEnabled(true);
        m_chart.setScaleEnabled(false);
        // The HH:mm label read here was stored as entry data by setData. Bar bounds go into the
        // shared RectF, and the pooled position point is returned with recycleInstance. The last
        // setText empties txtTime whichever branch ran.
        m_chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                if (e == null)
                    return;

                RectF bounds = onValueSelectedRectF;
                m_chart.getBarBounds((BarEntry) e, bounds);
                MPPointF.recycleInstance(m_chart.getPosition(e, YAxis.AxisDependency.LEFT));

                String data = ((BarEntry) e).getData().toString();
                if (((BarEntry) e).getY() > 0) {
                    txtTime.setText(data);
                } else {
                    txtTime.setText("");
                }
                txtTime.setText("");
            }

            @Override
            public void onNothingSelected() {
                txtTime.setText("");
            }
        });
        m_chart.getDescription().setEnabled(false);

        m_chart.setMaxVisibleValueCount(60);
        m_chart.setPinchZoom(false);
        m_chart.getDescription().setEnabled(false);

        m_chart.setDrawBarShadow(false);
        m_chart.setDrawValueAboveBar(false);

        m_chart.setDrawGridBackground(false);

        XAxis xAxis = m_chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // Axis labels are drawn transparent, so only the bars and the marker carry visible
        // information.
        xAxis.setTextColor(Color.TRANSPARENT);

        DayAxisValueFormatter xAxisFormatter = new DayAxisValueFormatter(m_chart);
        xAxis.setValueFormatter(xAxisFormatter);

        YAxis leftAxis = m_chart.getAxisLeft();
        leftAxis.setTextColor(Color.TRANSPARENT);
        YAxis rightAxis = m_chart.getAxisRight();
        rightAxis.setTextColor(Color.TRANSPARENT);


        // Bar heights are status plus one, at most 3, so a fixed range of 0 to 5 keeps every night
        // at the same scale with room above the tallest bar.
        leftAxis.setAxisMaximum(5);
        leftAxis.setAxisMinimum(0);

        m_chart.getAxisLeft().setDrawGridLines(false);
        m_chart.getAxisRight().setDrawGridLines(false);



        // add a nice and smooth animation
        m_chart.animateY(1500);

        m_chart.getLegend().setEnabled(false);

        // custom marker view for the chart
        SLMarkerView mv = new SLMarkerView(context, xAxisFormatter);
        mv.setChartView(m_chart); // For bounds control
        mv.setBackground(R.drawable.marker_sleep);
        m_chart.setMarker(mv); // Set the marker to the chart

        // The grid must exist before the first response, because refreshSleepData and setData read
        // sleepListDataArrayAll; loadSleepData then rebuilds it for the previous day's night.
        initSleepListData(txtDate.getText().toString() + " 00:00:00");
        loadSleepData();
    }

    /**
     * Turns each grid slot into a bar at its index, with height status plus one and the slot's
     * HH:mm time as entry data; epoch seconds are multiplied by 1000 for Date. Heights 1, 2 and 3
     * get color_sleep3, color_sleep2 and color_sleep1, and anything else, placeholders included,
     * is transparent.
     */
    private void setData() {

        ArrayList<BarEntry> values = new ArrayList<>();
        int _size = sleepListDataArrayAll.data.data.size();
        float _val;

        List<Integer> colors = new ArrayList<>();

        int[] _colors = new int[_size];

        for (int i = 0;  i < _size; i++) {

            _val = (float) sleepListDataArrayAll.data.data.get(i).sleep_status + 1;

            values.add(new BarEntry(i, _val, TXDateUtil.date2Str(new Date(sleepListDataArrayAll.data.data.get(i).sleep_datetime * 1000), "HH:mm")));

            if (_val == 1) {
                colors.add(Integer.valueOf(getResources().getColor(R.color.color_sleep3)));
                _colors[i] = android.R.color.holo_green_light;
            } else if (_val == 2) {
                colors.add(Integer.valueOf(getResources().getColor(R.color.color_sleep2)));
                _colors[i] = android.R.color.holo_green_dark;
            } else if (_val == 3) {
                colors.add(Integer.valueOf(getResources().getColor(R.color.color_sleep1)));
                _colors[i] = android.R.color.holo_green_dark;
            } else {
                colors.add(getResources().getColor(R.color.transparent));
                _colors[i] = R.color.transparent;
            }

        }

        BarDataSet set1;

        // An existing data set is updated in place and the chart notified. After m_chart.clear()
        // from the date picker the chart has no data, so a new set with bar width 0.85 and the
        // light typeface is built instead.
        if (m_chart.getData() != null &&
                ((BarData) m_chart.getData()).getDataSetCount() > 0) {
            set1 = (BarDataSet) m_chart.getData().getDataSetByIndex(0);
            set1.setValues(values);
            set1.setColors(colors);
            set1.setDrawValues(false);
            ((BarData) m_chart.getData()).notifyDataChanged();
            m_chart.notifyDataSetChanged();
        } else {
            set1 = new BarDataSet(values, "");
            set1.setDrawIcons(false);
            set1.setDrawValues(false);
            set1.setColors(colors);

            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            BarData data = new BarData(dataSets);
            data.setValueTextSize(10f);
            data.setValueTypeface(tfLight);
            data.setBarWidth(0.85f);

            m_chart.setData(data);
        }

    }

    @Override
    public void initData() {
        String nowTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
        customDatePicker = new CustomDatePicker(getActivity(), new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                // Keeps the first 10 characters of the date part, the yyyy-MM-dd form that txtDate
                // holds; choosing the date already shown does nothing.
                String[] temp = time.split(" ");
                String date = temp[0].substring(0, 10);
                if (!txtDate.getText().toString().equals(date)) {
                    // Clearing drops the chart data so setData builds a fresh data set for the new
                    // night.
                    m_chart.clear();
                    txtDate.setText(date);
                    loadSleepData();
                }
            }
        }, "2017-01-01 00:00", nowTime, 2); // 初始化日期格式请用：yyyy-MM-dd HH:mm，否则不能正常运行
        customDatePicker.showSpecificTime(false); // 不显示时和分
        customDatePicker.showDay(true);
        customDatePicker.setIsLoop(true); // 允许循环滚动
    }

    /**
     * The night shown for a date starts on the day before it. Calendar.add rolls the month and
     * year, so the first of a month gives the last day of the previous month.
     */
    private void loadSleepData() {
        Date startDate = TXDateUtil.str2Date(txtDate.getText().toString() + " 00:00:00");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        calendar.add(Calendar.DATE, -1);
        getSleepData(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(calendar.getTime()),
                txtDate.getText().toString());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtDate:
                // Opens the picker at the date currently shown.
                customDatePicker.show(txtDate.getText().toString());
                break;
            case R.id.txtSleepSetting:
                Intent intent = new Intent(getContext(), SleepTimesSettingActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Rebuilds the grid from the start date's midnight before sending, so the empty night shows
     * until the response arrives. The window ends one second before 18:00, so consecutive nights
     * do not overlap. Its tag is the flag onResponseSuccess matches for sleep data.
     */
    private void getSleepData(String startDate, String endDate) {
        GetHistoryDataRequestFactory factory = new GetHistoryDataRequestFactory();
        initSleepListData(startDate + " 00:00:00");
        m_Start_Date = (startDate + " 18:00:00");
        m_End_Date = (endDate + " 17:59:59");
        factory.setStartTime(m_Start_Date);
        factory.setEndTime(m_End_Date);

        String userCode = TXShareFileUtil.getInstance().getString("USER_CODE", "");
        factory.setUserCode(userCode);

        String url_get_data = factory.getUrlWithQueryString(Constants.URL_GET_SLEEP_DATA);
        LanrenorManager.getInstance().makeGetRequest(url_get_data, factory.create(),
                "URL_GET_SLEEP_DATA");
    }

    /**
     * Sends the same window strings that getSleepData stored, under its own tag so
     * onResponseSuccess can tell the two replies apart.
     */
    private void getStepsData(String startDate, String endDate) {
        GetHistoryDataRequestFactory factory = new GetHistoryDataRequestFactory();
        factory.setStartTime((startDate));
        factory.setEndTime((endDate));

        String userCode = TXShareFileUtil.getInstance().getString("USER_CODE", "");
        factory.setUserCode(userCode);

        String url_get_data = factory.getUrlWithQueryString(Constants.URL_GET_SPORT_DATA);
        LanrenorManager.getInstance().makeGetRequest(url_get_data, factory.create(),
                "URL_GET_SPORT_DATA");
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
