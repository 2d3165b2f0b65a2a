/*
 * Shows one week of steps as a horizontal bar list, with totals for steps, distance, calories and
 * achieved days. initData and the this-week and last-week radio buttons call getData, which stores
 * the week's start in startDate and requests that week's history. onResponseSuccess uses startDate
 * to lay the response onto seven daily slots and drops responses outside that week. It then hands
 * the slots to the adapter together with the list's measured height and a bar scale, while
 * onResume switches the unit labels from the stored unit setting.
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
import com.lanrenor.sport.adapter.BushuWeekDataListAdapter;
import com.lanrenor.sport.factory.GetHistoryDataRequestFactory;
import com.lanrenor.sport.manager.LanrenorManager;
import com.lanrenor.sport.model.DayBushuListBean;
import com.lanrenor.sport.model.UserInfoBean;
import com.lanrenor.sport.utils.StringUtils;
import com.google.gson.Gson;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXDateUtil;
import com.tincent.android.utils.TXShareFileUtil;
import com.tincent.android.utils.TXStringUtils;
import com.tincent.android.utils.TXSysInfoUtils;
import com.tincent.android.view.TXHorizontalListView;

import java.util.Date;

import org.json.JSONObject;

public class StepsWeekFragment extends BaseFragment {

    private BushuWeekDataListAdapter bushuWeekDataListAdapter;
    private TXHorizontalListView listview;
    /**
     * List height in pixels. It stays 0 until the posted runnable in initView runs after layout,
     * and it is passed to the adapter as the full bar height.
     */
    private int totalLineHeight = 0;
    private TextView txtBushu, txtPesent, txtLicheng, txtTotalHot, txtUnitDis, txtUnitKcal;
    /**
     * Start of the most recently requested week as yyyy-MM-dd 00:00:00. getData sets it, and
     * onResponseSuccess reads it to place the days.
     */
    private String startDate = "";

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_steps_week, null);
    }

    @Override
    public void initView(View view) {
        listview = (TXHorizontalListView)view.findViewById(R.id.listview);
        bushuWeekDataListAdapter = new BushuWeekDataListAdapter(getActivity());
        listview.setAdapter(bushuWeekDataListAdapter);

        txtBushu = (TextView)view.findViewById(R.id.txtBushu);
        txtPesent = (TextView)view.findViewById(R.id.txtPesent);
        txtLicheng = (TextView)view.findViewById(R.id.txtLicheng);
        txtTotalHot = (TextView)view.findViewById(R.id.txtTotalHot);
        txtUnitDis = (TextView)view.findViewById(R.id.txtUnitDis);
        txtUnitKcal = (TextView)view.findViewById(R.id.txtUnitKcal);

        // The height is only known after layout, so it is read in a posted runnable.
        listview.post(new Runnable() {
            @Override
            public void run() {
                totalLineHeight = listview.getHeight();
            }
        });

        ((RadioGroup)view.findViewById(R.id.rgDate)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.rbtnBBeforeWeek) {
                    // One day before this week's first day falls in the previous week, whose first
                    // and last days are then requested.
                    Date date = new Date(TXDateUtil.getFirstWeekDay(new Date()).getTime() - 24 * 60 * 60 * 1000);
                    getData(TXDateUtil.date2Str(TXDateUtil.getFirstWeekDay(date), "yyyy-MM-dd")
                            , TXDateUtil.date2Str(TXDateUtil.getLastWeekDay(date), "yyyy-MM-dd"));
                }
                else if (i == R.id.rbtnThisWeek) {
                    getData(TXDateUtil.date2Str(TXDateUtil.getFirstWeekDay(new Date()), "yyyy-MM-dd")
                            , TXDateUtil.date2Str(TXDateUtil.getLastWeekDay(new Date()), "yyyy-MM-dd"));
                }
            }
        });
    }

    @Override
    public void initData() {
        getData(TXDateUtil.date2Str(TXDateUtil.getFirstWeekDay(new Date()), "yyyy-MM-dd")
                , TXDateUtil.date2Str(TXDateUtil.getLastWeekDay(new Date()), "yyyy-MM-dd"));
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onResponseSuccess(String type, Object returnData) {
        hideLoading();

        JSONObject object = (JSONObject) returnData;
        // Only the getWeekData tag sent by getData is handled; any other tag only hides the
        // loading indicator.
        if (type.equals("getWeekData")) {

            DayBushuListBean originBean = new Gson().fromJson(object.toString(), DayBushuListBean.class);
            if (originBean == null) {
                originBean = new DayBushuListBean();
            }
            // A response with no days is replaced by a fresh bean, so its empty list passes the
            // week check below and the week still renders seven slots.
            if (originBean.data == null || originBean.data.data == null || originBean.data.data.size() == 0) {
                originBean = new DayBushuListBean();
            }

            DayBushuListBean bean = new DayBushuListBean();

            // one entry per day of the week, filled from the response where a matching day exists
            long cTime = TXDateUtil.str2Date(startDate).getTime() / 1000;
            // A response with days but none inside the requested week answers an earlier request.
            boolean inWeek = originBean.data.data.size() == 0;
            for (int j = 0; j < originBean.data.data.size(); j++) {
                long t = originBean.data.data.get(j).sport_datetime;
                if (t >= cTime && t < cTime + 7 * 24 * 60 * 60) {
                    inWeek = true;
                    break;
                }
            }
            if (!inWeek) {
                return;
            }
            // Slot i's time is cTime plus i days in seconds, for example i = 3 gives cTime +
            // 259200. A response day fills a slot only when its sport_datetime equals that value
            // exactly; otherwise the slot keeps the new DayBushu's defaults.
            for (int i = 0; i < 7; i++) {
                DayBushuListBean.DayBushu bl = bean.new DayBushu();
                bl.sport_datetime = cTime + i * 24 * 60 * 60;
                for (int j = 0; j < originBean.data.data.size(); j++) {
                    if (bl.sport_datetime == originBean.data.data.get(j).sport_datetime) {
                        bl.bushu = originBean.data.data.get(j).bushu;
                        bl.xplan = originBean.data.data.get(j).xplan;
                        break;
                    }
                }
                bean.data.data.add(bl);
            }
            // The totals are copied from the response unchanged; only the daily list is rebuilt.
            bean.data.bushu = originBean.data.bushu;
            bean.data.cal = originBean.data.cal;
            bean.data.distance = originBean.data.distance;
            bean.data.done_rate = originBean.data.done_rate;


            // Each drawn response shows the list and hides noDataView.
            listview.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);

            txtBushu.setText(bean.data.bushu + " ");
            double d = TXStringUtils.numberFormat(bean.data.distance, 2);
            txtLicheng.setText(StringUtils.doubleToUnits(d) + " ");

            // The bar scale starts at 10000. When a day's plan, which sets its bar's height,
            // exceeds the current scale, the scale becomes that day's plan.
            double maxBushu = 10000;
            int achieveDay = 0;
            for (DayBushuListBean.DayBushu item : bean.data.data) {
                if (item.xplan > maxBushu) {
                    maxBushu = item.xplan;
                }

                // A day counts as achieved when steps divided by plan, truncated to an int and
                // times 100, reaches 100, for example 10000 steps against a 10000 plan.
                if ((int)(item.bushu / item.xplan) * 100 >= 100) {
                    achieveDay = achieveDay + 1;
                }
            }

            // The adapter receives the seven slots, the list height, the bar scale and the screen
            // width in pixels.
            bushuWeekDataListAdapter.setDataList(bean.data.data, totalLineHeight, maxBushu, TXSysInfoUtils.getDisplayMetrics(getActivity()).widthPixels);
            txtPesent.setText(achieveDay + " ");

            // A zero cal value falls back to distance divided by 1000, times the stored weight,
            // times 1.036, so 5000 with weight 60 gives 310.8. Without stored user info, the label
            // stays unchanged.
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
    public void onClick(View view) {

    }

    @Override
    public void onResume() {
        super.onResume();

        // A unit setting of "0", also the default, picks the lanrenor_txt_64 and 65 labels; other
        // values pick the _mi and _btu variants.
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
     * Widens the dates to whole days, from 00:00:00 to 23:59:59, and keeps the start for
     * onResponseSuccess. It then sends the request with the stored user code, tagged getWeekData.
     */
    private void getData(String startTime, String endTime) {
        GetHistoryDataRequestFactory factory = new GetHistoryDataRequestFactory();
        startDate = startTime + " 00:00:00";
        factory.setStartTime(startDate);
        factory.setEndTime(endTime + " 23:59:59");
        factory.setUserCode(TXShareFileUtil.getInstance().getString("USER_CODE", ""));
        String url = factory.getUrlWithQueryString(Constants.URL_GET_SPORT_DATA);
        LanrenorManager.getInstance().makeGetRequest(url, factory.create(), "getWeekData");
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
