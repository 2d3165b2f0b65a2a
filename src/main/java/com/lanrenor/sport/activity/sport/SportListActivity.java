/*
 * Lists the user's sport records for one month, with totals, and opens SportDetailActivity for a
 * tapped record. initView sets up the list, a year-and-month picker and the first request for the
 * current month. Picking a month requests that month again through getLocatispData.
 * onResponseSuccess replaces mLocatispListData, which both the totals and the item click listener
 * read, and refreshes the adapter. A pull-to-refresh fetches nothing: it posts message 1000, and
 * handleMessage ends the refresh animation one second later.
 */
package com.lanrenor.sport.activity.sport;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrenor.sport.Constants;
import com.lanrenor.sport.R;
import com.lanrenor.sport.activity.BaseActivity;
import com.lanrenor.sport.adapter.History2Adapter;
import com.lanrenor.sport.factory.GetHistoryDataRequestFactory;
import com.lanrenor.sport.manager.LanrenorManager;
import com.lanrenor.sport.model.LocatispListBean;
import com.lanrenor.sport.utils.StringUtils;
import com.lanrenor.sport.view.CustomDatePicker;
import com.lanrenor.sport.view.calendarview.utils.CalendarUtil;
import com.google.gson.Gson;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXDateUtil;
import com.tincent.android.utils.TXShareFileUtil;
import com.tincent.android.view.pulltorefreshlib.PullToRefreshBase;
import com.tincent.android.view.pulltorefreshlib.PullToRefreshListView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class SportListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private PullToRefreshListView pullToRefreshListView;
    private History2Adapter historyAdapter;
    /**
     * Starts as an empty bean so the adapter and click listener have data to read before the first
     * response.
     */
    private LocatispListBean mLocatispListData = new LocatispListBean();
    /**
     * Taken from the "mSportType" extra. Only its comparison in getLocatispData uses it.
     */
    private String mSportType="";
    private CustomDatePicker customDatePicker;
    /**
     * Index 0 is the year, 1 the month and 2 the day. The picker handler overwrites all three.
     */
    private int[] cDate = CalendarUtil.getCurrentDate();
    private TextView txtDate;


    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_sport_list, null);
    }

    @Override
    protected void initView() {

        mSportType = getIntent().getStringExtra("mSportType");

        findViewById(R.id.btnBack).setOnClickListener(this);
        txtDate = (TextView)findViewById(R.id.txtDate);

        // Pads one-digit months, so month 3 shows as "03" while 11 stays "11". The onClick handler
        // depends on this "yyyy-MM" text.
        txtDate.setText(""+cDate[0]+"-"+(cDate[1]<=9?"0"+cDate[1]:cDate[1]));
        txtDate.setOnClickListener(this);


        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setOnRefreshListener(this);
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.list_footer_pull_loading));
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.list_footer_loading));
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.list_footer_release_loading));

        pullToRefreshListView.setOnItemClickListener(_AdapterViewOnItemClickListener);
        historyAdapter = new History2Adapter(this);
        pullToRefreshListView.setAdapter(historyAdapter);

        //设置数据
        historyAdapter.setDataList(mLocatispListData.data.data);
        historyAdapter.notifyDataSetChanged();

        // Today is the latest date the picker allows.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
        customDatePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {

                // The picker returns "yyyy-MM-dd HH:mm". The date part is split on "-" into year,
                // month and day.
                cDate[0] = Integer.parseInt(time.split(" ")[0].split("-")[0]);
                cDate[1] = Integer.parseInt(time.split(" ")[0].split("-")[1]);
                cDate[2] = Integer.parseInt(time.split(" ")[0].split("-")[2]);

                // The first seven characters are "yyyy-MM", matching the label format set in
                // initView.
                txtDate.setText(time.split(" ")[0].substring(0,7));
                // Requests the first through the last day of the chosen month.
                getLocatispData(TXDateUtil.date2Str(TXDateUtil.getFirstMonthDay(TXDateUtil.str2Date(time.split(" ")[0],"yyyy-MM-dd")))
                        ,TXDateUtil.date2Str(TXDateUtil.getLastMonthDay(TXDateUtil.str2Date(time.split(" ")[0],"yyyy-MM-dd"))));

            }
        }, "2018-01-01 00:00", now);
        // Hiding time and day leaves only year and month to choose.
        customDatePicker.showSpecificTime(false);
        customDatePicker.showDay(false);
        customDatePicker.setIsLoop(true);

        getLocatispData(TXDateUtil.date2Str(TXDateUtil.getFirstMonthDay(new Date()),"yyyy-MM-dd")
                ,TXDateUtil.date2Str(TXDateUtil.getLastMonthDay(new Date()),"yyyy-MM-dd"));

    }



    @Override
    public void onLeScan(BluetoothDevice bluetoothDevice, int i, byte[] bytes) {

    }

    @Override
    public void onResponseSuccess(String path, Object object) {
        JSONObject root = (JSONObject) object;
        // The refresh indicator ends on every successful response, whatever its path.
        pullToRefreshListView.onRefreshComplete();
        if(path.equals("URL_GET_LOCATISP_DATA"))
        {
            System.out.print(root.toString());

            mLocatispListData = new Gson().fromJson(root.toString(), LocatispListBean.class);

            if(mLocatispListData==null)
            {
                mLocatispListData = new LocatispListBean();
            }

            String units =  TXShareFileUtil.getInstance().getString(Constants.KEY_SETTING_UNIT,"0");
            if (units.equals("1")){
                ((TextView) findViewById(R.id.txtTotalMileage)).setText(""+ StringUtils.doubleToUnits(mLocatispListData.data.totaldistance*1000));
                ((TextView) findViewById(R.id.txtTotalDuration)).setText(""+(int)(mLocatispListData.data.totalduration/60/60));
                ((TextView) findViewById(R.id.txtMaximumSpeed)).setText(""+new DecimalFormat("0.00").format(mLocatispListData.data.maxspeed/0.62137));
                ((TextView) findViewById(R.id.txtTotalCalories)).setText(""+ StringUtils.doubleToUnitsKcal( mLocatispListData.data.totalcalorie));
            }else{
                ((TextView) findViewById(R.id.txtTotalMileage)).setText(""+mLocatispListData.data.totaldistance);
                ((TextView) findViewById(R.id.txtTotalDuration)).setText(""+(int)(mLocatispListData.data.totalduration/60/60));
                ((TextView) findViewById(R.id.txtMaximumSpeed)).setText(""+mLocatispListData.data.maxspeed);
                ((TextView) findViewById(R.id.txtTotalCalories)).setText(""+mLocatispListData.data.totalcalorie);
            }

            //设置数据
            historyAdapter.setDataList(mLocatispListData.data.data);
            historyAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {
        pullToRefreshListView.onRefreshComplete();
    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {
        pullToRefreshListView.onRefreshComplete();
    }

    @Override
    public boolean handleMessage(@NonNull Message message) {
        // Message 1000 is posted only by the pull handlers below, one second after a pull.
        if(message.what==1000)
        {
            pullToRefreshListView.onRefreshComplete();
        }

        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.txtDate:
                // Adding "-01" turns the label's "yyyy-MM" into a full date so the picker opens on
                // that month.
                customDatePicker.show(txtDate.getText().toString()+"-01");


                break;
        }

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Fetches no new data. The delayed message only closes the refresh animation.
        mMainHandler.sendEmptyMessageDelayed(1000, 1000);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        mMainHandler.sendEmptyMessageDelayed(1000, 1000);
    }


    private void getLocatispData(String startDate , String endDate) {
        // This list query uses URL_GET_LOCATION2_DATA, a different endpoint from the detail
        // screen's.
        String url = Constants.URL_GET_LOCATION2_DATA;
        GetHistoryDataRequestFactory factory = new GetHistoryDataRequestFactory();
        factory.setStartTime(startDate+" 00:00:00");
        factory.setEndTime(endDate+" 23:59:59");
        // The mode is "walk" only when the type equals the lanrenor_txt_309 string; any other type
        // sends "running".
        factory.setSportMode(mSportType.equals(getString(R.string.lanrenor_txt_309))?"walk":"running");
        factory.setUserCode(TXShareFileUtil.getInstance().getString("USER_CODE",""));
        url = factory.getUrlWithQueryString(url);

        LanrenorManager.getInstance().makeGetRequest(url, factory.create(),  "URL_GET_LOCATISP_DATA");

    }


    AdapterView.OnItemClickListener _AdapterViewOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view,int position, long l) {

            // The list shifts row positions by one for the refresh header, so row position minus
            // one is the data index.
            if(position<=0)//0 是refresh view
            {
                return;
            }
            // With 5 records, positions 1 to 5 map to indices 0 to 4, and anything above 5 is
            // ignored.
            if (position > mLocatispListData.data.data.size()) {
                return;
            }
            LocatispListBean.LocatispItem item = mLocatispListData.data.data.get(position - 1);
            Intent intent  =new Intent(SportListActivity.this,SportDetailActivity.class);
            // Every extra is sent as a string. SportDetailActivity parses mileage, calories and
            // averagepace as doubles, and uses user_sport_key to request the route.
            intent.putExtra("mileage", ""+item.distance);
            intent.putExtra("duration", ""+ TXDateUtil.getDiffTime3(item.duration));
            intent.putExtra("calories", ""+item.calorie);
            intent.putExtra("averagepace", ""+item.avgspeed);
            intent.putExtra("user_sport_key", ""+item.user_sport_key);
            startActivity(intent);

        }
    };
}
