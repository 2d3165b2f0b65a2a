/*
 * Loads one day of heart-rate records for the signed-in user and shows them as bars, with the
 * day's average, highest and lowest rate below. initData asks for today, and each change of the
 * radio group asks for another day through getData. The answer comes back through BaseFragment's
 * event routing into onResponseSuccess, which fills the adapter and the three labels and stores
 * their text for sharing. The list's measured height, kept in totalLineHeight, goes to the adapter
 * with every list.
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
import com.lanrenor.sport.adapter.XinlvDayListAdapter;
import com.lanrenor.sport.factory.GetHistoryDataRequestFactory;
import com.lanrenor.sport.manager.LanrenorManager;
import com.lanrenor.sport.model.DayXinLvListBean;
import com.google.gson.Gson;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXDateUtil;
import com.tincent.android.utils.TXShareFileUtil;
import com.tincent.android.view.TXHorizontalListView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Day tab of the heart-rate screen: the measurements of today, yesterday or the day before as
 * bars, with the day's average, highest and lowest rate.
 */
public class HeartDayFragment extends BaseFragment {

    /**
     * Tags this tab's requests. Every fragment with a live view receives every network answer, so
     * answers with any other tag are ignored.
     */
    private static final String TAG_DAY_HEART = "URL_GET_HEARTH_DATA_DAY";

    private TXHorizontalListView listview;
    private XinlvDayListAdapter xinlvDayListAdapter;
    private TextView txtMax, txtMin, txtMean;

    /**
     * Pixel height of the list. It stays 0 until the list has been laid out.
     */
    private int totalLineHeight = 0;

    public HeartDayFragment() {
    }

    @SuppressLint("InflateParams")
    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_heart_day, null);
    }

    @Override
    public void initView(View rootView) {
        listview = (TXHorizontalListView) rootView.findViewById(R.id.listview);
        txtMax = (TextView) rootView.findViewById(R.id.txtMax);
        txtMin = (TextView) rootView.findViewById(R.id.txtMin);
        txtMean = (TextView) rootView.findViewById(R.id.txtMean);

        xinlvDayListAdapter = new XinlvDayListAdapter(getContext());
        listview.setAdapter(xinlvDayListAdapter);
        // The bar heights need the list's height, known only after layout.
        listview.post(new Runnable() {
            @Override
            public void run() {
                totalLineHeight = listview.getHeight();
            }
        });

        RadioGroup rgDate = (RadioGroup) rootView.findViewById(R.id.rgDate);
        rgDate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the three day buttons send a request, and any other id does nothing. Each
                // change sends a new request, and every successful answer replaces what is shown.
                if (checkedId == R.id.rbtnToday) {
                    getData(0);
                } else if (checkedId == R.id.rbtnYesterday) {
                    getData(1);
                } else if (checkedId == R.id.rbtnBeforeYesterday) {
                    getData(2);
                }
            }
        });
    }

    @Override
    public void initData() {
        getData(0);
    }

    /** Asks for the whole day that lies daysAgo days before today. */
    private void getData(int daysAgo) {
        Calendar day = Calendar.getInstance();
        // Calendar.add rolls over months and years, so on the first of a month a daysAgo of 1
        // gives the last day of the month before.
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        String date = TXDateUtil.date2Str(day.getTime(), "yyyy-MM-dd");
        GetHistoryDataRequestFactory factory = new GetHistoryDataRequestFactory();
        // The window spans the whole local day, from 00:00:00 to 23:59:59 of that date. The user
        // code is an empty string if none is stored.
        factory.setStartTime(date + " 00:00:00");
        factory.setEndTime(date + " 23:59:59");
        factory.setUserCode(TXShareFileUtil.getInstance().getString("USER_CODE", ""));
        String url = factory.getUrlWithQueryString(Constants.URL_GET_HEARTH_DATA);
        LanrenorManager.getInstance().makeGetRequest(url, factory.create(), TAG_DAY_HEART);
    }

    @Override
    public void onResponseSuccess(String tag, Object response) {
        // Loading is hidden for answers with any tag, before the tag is checked.
        hideLoading();
        if (!tag.equals(TAG_DAY_HEART)) {
            return;
        }
        DayXinLvListBean bean = new Gson().fromJson(response.toString(), DayXinLvListBean.class);
        // A null parse result or a missing data object falls back to a new bean. Its defaults hold
        // "0" for the three rates and an empty list, so the labels then show 0.
        if (bean == null || bean.data == null) {
            bean = new DayXinLvListBean();
        }
        // The records are copied into a new list, and a missing inner list becomes an empty one.
        ArrayList<DayXinLvListBean.DayXinlv> list = bean.data.data == null
                ? new ArrayList<DayXinLvListBean.DayXinlv>() : new ArrayList<>(bean.data.data);
        // If the answer arrives before the posted runnable has run, the height is read here
        // instead. It can still be 0 if the list has not been laid out yet.
        if (totalLineHeight == 0) {
            totalLineHeight = listview.getHeight();
        }
        xinlvDayListAdapter.setDataList(list, totalLineHeight);
        txtMean.setText(bean.data.avg_rate + "");
        txtMax.setText(bean.data.max_rate + "");
        txtMin.setText(bean.data.min_rate + "");

        // The share screen of DataHeartActivity reads the shown values: average, highest, lowest.
        TXShareFileUtil.getInstance().putString(Constants.KEY_SHARE_ITEM_01, txtMean.getText().toString());
        TXShareFileUtil.getInstance().putString(Constants.KEY_SHARE_ITEM_02, txtMax.getText().toString());
        TXShareFileUtil.getInstance().putString(Constants.KEY_SHARE_ITEM_03, txtMin.getText().toString());
    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {
        hideLoading();
    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {
        hideLoading();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false means no message sent to mHandler is handled here.
        return false;
    }

    @Override
    public void onClick(View v) {
    }
}
