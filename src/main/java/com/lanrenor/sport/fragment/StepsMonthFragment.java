/*
 * Shows one month of step history in a calendar, with totals for steps, distance, calories and
 * days that met the plan. initData requests the current month. Paging the calendar to another
 * month, or picking one in the date picker, requests that month's first-to-last-day range through
 * getData. onResponseSuccess then fills the labels and rebuilds the calendar from the returned
 * days. The cDate array holds the selected year, month and day and is shared by the pager
 * listener, the picker handler and the calendar rebuild, while onResume switches the unit labels
 * from the stored unit setting.
 */
package com.lanrenor.sport.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanrenor.sport.Constants;
import com.lanrenor.sport.R;
import com.lanrenor.sport.activity.DataStepsDayActivity;
import com.lanrenor.sport.factory.GetHistoryDataRequestFactory;
import com.lanrenor.sport.manager.LanrenorManager;
import com.lanrenor.sport.model.DayBushuListBean;
import com.lanrenor.sport.model.UserInfoBean;
import com.lanrenor.sport.utils.StringUtils;
import com.lanrenor.sport.view.CustomDatePicker;
import com.lanrenor.sport.view.calendarview.bean.DateBean;
import com.lanrenor.sport.view.calendarview.listener.OnPagerChangeListener;
import com.lanrenor.sport.view.calendarview.listener.OnSingleChooseListener;
import com.lanrenor.sport.view.calendarview.utils.CalendarUtil;
import com.lanrenor.sport.view.calendarview.weiget.CalendarView;
import com.google.gson.Gson;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXDateUtil;
import com.tincent.android.utils.TXShareFileUtil;
import com.tincent.android.utils.TXStringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class StepsMonthFragment extends BaseFragment {

    private TextView txtBushu, txtPesent, txtLicheng, txtTotalHot, txtDate, txtUnitDis, txtUnitKcal;
    /**
     * Year, month and day at indexes 0, 1 and 2, starting at today's date. The picker handler
     * overwrites all three, the pager listener only the year and month, and each response rebuilds
     * the calendar at this date.
     */
    private int[] cDate = CalendarUtil.getCurrentDate();
    private CalendarView calendarView;

    @Override
    @SuppressLint("SetTextI18n")
    public void onResponseSuccess(String type, Object returnData) {
        hideLoading();

        JSONObject object = (JSONObject) returnData;
        // Only responses tagged getMonthData, the tag getData sends, are handled; any other tag
        // only hides the loading indicator.
        if (type.equals("getMonthData")) {
            DayBushuListBean bean = new Gson().fromJson(object.toString(), DayBushuListBean.class);
            if (bean == null || bean.data == null) {
                bean = new DayBushuListBean();
            }
            // An empty or missing day list becomes an empty list, so the calendar init and the
            // counting loop below run over zero days.
            if (bean.data.data == null || bean.data.data.size() == 0) {
                bean.data.data = new ArrayList<>();
            }

            String startDate = "2016.1";
            String endDate = "2028.12";

            txtBushu.setText(bean.data.bushu + " ");
            double dInfo = TXStringUtils.numberFormat(bean.data.distance, 2);
            txtLicheng.setText(StringUtils.doubleToUnits(dInfo) + " ");

            // The calendar is rebuilt on every response, opening on month cDate[0].cDate[1] with
            // cDate's day selected and the returned days passed to init.
            calendarView.setStartEndDate(startDate, endDate)
                    //无效的日期
                    .setDisableStartEndDate("2016.10.10", "2028.10.10")
                    .setInitDate(cDate[0] + "." + cDate[1])
                    .setSingleDate(cDate[0] + "." + cDate[1] + "." + cDate[2])
                    .init(bean.data.data);
            // Counts days whose steps-over-plan percentage, truncated to an int, reaches 100; for
            // example 8000 steps against an 8000 plan counts, and 7999 does not.
            int achieveDay = 0;
            for (int i = 0; i < bean.data.data.size(); i++) {
                int p = (int)(bean.data.data.get(i).bushu / bean.data.data.get(i).xplan * 100.0);
                if (p >= 100) {
                    achieveDay = achieveDay + 1;
                }
            }
            txtPesent.setText(achieveDay + " ");

            // A zero cal value falls back to an estimate: distance divided by 1000 and rounded to
            // 2 places, times the stored user's weight, times 1.036, rounded to 1 place. For
            // example 5000 with weight 60 gives 5.00 × 60 × 1.036 = 310.8. Without stored user
            // info, the calorie label is left as it was.
            if (bean.data.cal == 0) {
                String userInfo = TXShareFileUtil.getInstance().getString("USER_INFO", "");
                UserInfoBean info = new Gson().fromJson(userInfo, UserInfoBean.class);

                if (info != null) {
                    int weight = Integer.parseInt(info.data.weight);
                    double hcal = TXStringUtils.numberFormat(TXStringUtils.numberFormat(bean.data.distance / 1000.0, 2) * weight * 1.036, 1);
                    txtTotalHot.setText(StringUtils.doubleToUnitsKcal(hcal) + "");
                }
            }
            else {
                double kcal = bean.data.cal;
                txtTotalHot.setText(StringUtils.doubleToUnitsKcal(kcal) + "");
            }

            // Saves the shown steps, achieved-day count and distance text under the three share
            // keys.
            TXShareFileUtil.getInstance().putString(Constants.KEY_SHARE_ITEM_01, txtBushu.getText().toString());
            TXShareFileUtil.getInstance().putString(Constants.KEY_SHARE_ITEM_02, txtPesent.getText().toString());
            TXShareFileUtil.getInstance().putString(Constants.KEY_SHARE_ITEM_03, txtLicheng.getText().toString());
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

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_steps_month, null);
    }

    private CustomDatePicker customDatePicker;

    @Override
    @SuppressLint("SetTextI18n")
    public void initView(View view) {
        view.findViewById(R.id.txtDate).setOnClickListener(this);
        txtDate = (TextView)view.findViewById(R.id.txtDate);

        txtBushu = (TextView)view.findViewById(R.id.txtBushu);
        txtPesent = (TextView)view.findViewById(R.id.txtPesent);
        txtLicheng = (TextView)view.findViewById(R.id.txtLicheng);
        txtTotalHot = (TextView)view.findViewById(R.id.txtTotalHot);
        txtUnitDis = (TextView)view.findViewById(R.id.txtUnitDis);
        txtUnitKcal = (TextView)view.findViewById(R.id.txtUnitKcal);

        // Zero-pads the month so the label reads yyyy-MM, for example 2023 and 5 give 2023-05.
        // onClick and the pager listener both build dates from this text.
        txtDate.setText(cDate[0] + "-" + (cDate[1] <= 9 ? "0" + cDate[1] : cDate[1]));

        calendarView = (CalendarView) view.findViewById(R.id.calendar);
        calendarView.setOnPagerChangeListener(new OnPagerChangeListener() {
            @Override
            public void onPagerChanged(int[] date) {
                txtDate.setText(date[0] + "-" + (date[1] <= 9 ? "0" + date[1] : date[1]));
                // Refetches only when the paged month number differs from cDate's month. The day
                // is appended to the new label to form yyyy-MM-dd, for example 2023-06-14, and
                // that month's first and last days are requested before cDate takes the new year
                // and month.
                if (cDate[1] != date[1]) {
                    String strDate = txtDate.getText().toString() + "-" + (date[2] <= 9 ? "0" + date[2] : date[2]);
                    getData(TXDateUtil.date2Str(TXDateUtil.getFirstMonthDay(TXDateUtil.str2Date(strDate.split(" ")[0], "yyyy-MM-dd")))
                            , TXDateUtil.date2Str(TXDateUtil.getLastMonthDay(TXDateUtil.str2Date(strDate.split(" ")[0], "yyyy-MM-dd"))));
                }
                cDate[0] = date[0];
                cDate[1] = date[1];
            }
        });
        calendarView.setOnSingleChooseListener(new OnSingleChooseListener() {
            @Override
            public void onSingleChoose(View view, DateBean date) {
                // Opens the day detail screen, passing the chosen DateBean as the date extra.
                Intent intent = new Intent(getContext(), DataStepsDayActivity.class);
                intent.putExtra("date", date);
                startActivity(intent);
            }
        });


        // The picker's range runs from 2016-01-01 00:00 to the current minute, both in yyyy-MM-dd
        // HH:mm.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
        customDatePicker = new CustomDatePicker(getActivity(), new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                // The picker returns yyyy-MM-dd HH:mm. Its date part is split into cDate, and its
                // first seven characters, for example 2023-05 from 2023-05-14, become the label
                // before that month's range is requested.
                cDate[0] = Integer.parseInt(time.split(" ")[0].split("-")[0]);
                cDate[1] = Integer.parseInt(time.split(" ")[0].split("-")[1]);
                cDate[2] = Integer.parseInt(time.split(" ")[0].split("-")[2]);
                txtDate.setText(time.split(" ")[0].substring(0, 7));

                getData(TXDateUtil.date2Str(TXDateUtil.getFirstMonthDay(TXDateUtil.str2Date(time.split(" ")[0], "yyyy-MM-dd")))
                        , TXDateUtil.date2Str(TXDateUtil.getLastMonthDay(TXDateUtil.str2Date(time.split(" ")[0], "yyyy-MM-dd"))));
            }
        }, "2016-01-01 00:00", now);

        // Only the year and month columns are shown, with looping enabled.
        customDatePicker.showSpecificTime(false);
        customDatePicker.showDay(false);
        customDatePicker.setIsLoop(true);
    }

    @Override
    public void initData() {
        // The first load covers the current month from its first to its last day.
        getData(TXDateUtil.date2Str(TXDateUtil.getFirstMonthDay(new Date()))
                , TXDateUtil.date2Str(TXDateUtil.getLastMonthDay(new Date())));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.txtDate) {
           // Opens the picker at the first day of the labelled month, for example 2023-05-01.
           customDatePicker.show(txtDate.getText().toString() + "-01");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A unit setting of "0", which is also the default when unset, picks the lanrenor_txt_64
        // and 65 labels; any other value picks their _mi and _btu variants. Checking on each
        // resume picks up a changed setting.
        if (TXShareFileUtil.getInstance().getString(Constants.KEY_SETTING_UNIT, "0").equals("0")) {
            txtUnitDis.setText(getString(R.string.lanrenor_txt_64));
            txtUnitKcal.setText(getString(R.string.lanrenor_txt_65));
        }
        else {
            txtUnitDis.setText(getString(R.string.lanrenor_txt_64_mi));
            txtUnitKcal.setText(getString(R.string.lanrenor_txt_65_btu));
        }
    }

    /**
     * Builds the history request for the range with the stored user code and sends it tagged
     * getMonthData, which onResponseSuccess matches. The dates go in date2Str's default format,
     * with no times added.
     */
    private void getData(String startTime, String endTime) {
        //获取数据
        GetHistoryDataRequestFactory factory = new GetHistoryDataRequestFactory();
        factory.setStartTime(startTime);
        factory.setEndTime(endTime);
        factory.setUserCode(TXShareFileUtil.getInstance().getString("USER_CODE", ""));
        String url = factory.getUrlWithQueryString(Constants.URL_GET_SPORT_DATA);
        LanrenorManager.getInstance().makeGetRequest(url, factory.create(), "getMonthData");
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

}
