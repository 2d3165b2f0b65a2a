/*
 * Shows one night's sleep. It builds a grid of 10-minute awake placeholders for the chosen night,
 * requests that night's records from 18:00 to 17:59:59 the next day, and overlays the returned
 * points onto the grid by matching timestamps. initData and the date radio buttons both go through
 * getData, which rebuilds the grid before sending the request, so onResponseSuccess merges into
 * whichever grid getData built last. The response also fills the summary text, picks a quality
 * title by comparing deep sleep with an age-based target, and stores two displayed values for
 * sharing.
 */
package com.lanrenor.sport.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanrenor.sport.Constants;
import com.lanrenor.sport.R;
import com.lanrenor.sport.adapter.SleepDayListAdapter;
import com.lanrenor.sport.factory.GetHistoryDataRequestFactory;
import com.lanrenor.sport.manager.LanrenorManager;
import com.lanrenor.sport.model.SleepListDataBean;
import com.lanrenor.sport.model.UserInfoBean;
import com.lanrenor.sport.view.RoundProgressBar3;
import com.google.gson.Gson;
import com.tincent.android.event.TXNetworkEvent;
import com.tincent.android.utils.TXDateUtil;
import com.tincent.android.utils.TXShareFileUtil;
import com.tincent.android.view.TXHorizontalListView;

import java.util.Date;

import org.json.JSONObject;

public class SleepDayFragment extends BaseFragment {

	RoundProgressBar3 roundprogressView;
	private TXHorizontalListView listview;

	/**
	 * Placeholder grid rebuilt by initSleepListData on every getData call, then filled slot by
	 * slot in onResponseSuccess.
	 */
	private SleepListDataBean sleepListDataArrayAll;

	private TextView txtSleepTitle;
	private TextView txtWeek; // 浅睡时长
	private TextView txtDeepSleep; // 深睡时长
	private TextView txtSleepHour; // 合计睡眠
	private TextView txtUnSleepHour; // 清醒次数
	private TextView txtHisContext; // 历史睡眠
	private TextView txtSleepDayTips;
	private TextView txtSleepNotes;

	/**
	 * Height in pixels of the list, read after layout by the posted runnable in initView; it stays
	 * 0 until that runnable runs.
	 */
	private int totalLineHeight = 0; // 控件的高度

	private SleepDayListAdapter sleepDayListAdapter;

	/**
	 * daySeconds is selDate's epoch time in seconds; each loop counter is minutes after that
	 * instant, multiplied by 60 and added. Every point gets sleep_status -1, the awake placeholder
	 * value.
	 */
	private void initSleepListData(String selDate) {

		sleepListDataArrayAll = new SleepListDataBean();

		Date dateCur = TXDateUtil.str2Date(selDate);
		long daySeconds = dateCur.getTime() / 1000;

		// The stored filter values are minutes of the day: the default 1200 is 20:00 and 600 is
		// 10:00. Non-numeric stored text makes parseInt throw.
		int startHour = Integer.parseInt(TXShareFileUtil.getInstance().getString(
				"KEY_SLEEP_FILTER_TIME1", "1200"));
		int endHour = Integer.parseInt(TXShareFileUtil.getInstance().getString(
				"KEY_SLEEP_FILTER_TIME2", "600"));

		boolean checkStatus = TXShareFileUtil.getInstance()
				.getString("KEY_SLEEP_FILTER_SWITCH", "1").equals("1");

		// 每10分钟一个空白（清醒）数据点
		if (checkStatus) {

			// Window crossing midnight. The defaults give minutes 1200..1430 on selDate (24
			// points), then 1440..2040 the next morning (61 points), with the end included.
			if (startHour > endHour) {
				for (int i = startHour; i < 1440; i += 10) {
					SleepListDataBean.SleepData sleepData = new SleepListDataBean().new SleepData();
					sleepData.sleep_status = -1;
					sleepData.sleep_datetime = daySeconds
							+ (i * 60);
					sleepListDataArrayAll.data.data
							.add(sleepData);
				}

				for (int i = 1440; i <= (1440 + endHour); i += 10) {
					SleepListDataBean.SleepData sleepData = new SleepListDataBean().new SleepData();
					sleepData.sleep_status = -1;
					sleepData.sleep_datetime = daySeconds
							+ (i * 60);
					sleepListDataArrayAll.data.data
							.add(sleepData);
				}

			} else {
				// A window starting before 20:00 lies in the morning after selDate, as in SleepDaysFragment.
				int shift = startHour < 20 * 60 ? 1440 : 0;
				// Example: start 60 and end 300 get shift 1440, so minutes run from 1500 to 1740,
				// which is 01:00 to 05:00 the next day, 25 points including both ends.
				for (int i = startHour + shift; i <= endHour + shift; i += 10) {
					SleepListDataBean.SleepData sleepData = new SleepListDataBean().new SleepData();
					sleepData.sleep_status = -1;
					sleepData.sleep_datetime = daySeconds
							+ (i * 60);
					sleepListDataArrayAll.data.data
							.add(sleepData);
				}
			}

		} else {
			// With the filter off, the grid spans 18:00 to 18:00 the next day. This first loop
			// covers minutes 1080..1430, 36 points.
			for (int i = 18 * 60; i < 1440; i += 10) {
				SleepListDataBean.SleepData sleepData = new SleepListDataBean().new SleepData();
				sleepData.sleep_status = -1;
				sleepData.sleep_datetime = daySeconds + (i * 60);
				sleepListDataArrayAll.data.data
						.add(sleepData);
			}

			// The bound works out to 2520 minutes, which is 18:00 the next day, included. That
			// gives 109 points, 145 in total with the first loop.
			for (int i = 1440; i <= 1440 * 2 - 1440 + (18 * 60); i += 10) {
				SleepListDataBean.SleepData sleepData = new SleepListDataBean().new SleepData();
				sleepData.sleep_status = -1;
				sleepData.sleep_datetime = daySeconds + (i * 60);
				sleepListDataArrayAll.data.data
						.add(sleepData);
			}
		}

	}

	public SleepDayFragment() {
	}

	@SuppressLint("SetTextI18n")
	@Override
	public void onResponseSuccess(String tag, Object response) {
		hideLoading();

		JSONObject resultJsonObject = (JSONObject) response;
		// Only this tag is handled; any other tag just hides the loading indicator.
		if (tag.equals("URL_GET_SLEEP_DATA")) {

			noDataView.setVisibility(View.GONE);

			listview.setVisibility(View.INVISIBLE);

			SleepListDataBean sleepListData = new Gson().fromJson(
					resultJsonObject.toString(), SleepListDataBean.class);
			// A fresh bean stands in when parsing yields nothing. This relies on the same non-null
			// data.data that initSleepListData depends on.
			if (sleepListData == null || sleepListData.data == null) {
				sleepListData = new SleepListDataBean();
			}

			SleepListDataBean sleepListDataNew = new Gson().fromJson(
					resultJsonObject.toString(), SleepListDataBean.class);

			int size1 = sleepListData.data.data.size();
			int size2 = sleepListDataArrayAll.data.data.size();

			sleepListDataArrayAll.data.qxcs = sleepListData.data.qxcs;
			sleepListDataArrayAll.data.sleep_short = sleepListData.data.sleep_short;
			sleepListDataArrayAll.data.sleep_long = sleepListData.data.sleep_long;
			sleepListDataArrayAll.data.sum_hour = sleepListData.data.sum_hour;


			// Each grid slot takes the first server point with an equal timestamp. Server points
			// off the 10-minute grid or outside the window are dropped, and unmatched slots keep
			// -1. The cost is size1 times size2 comparisons.
			for (int i = 0; i < size2; i++) {
				for (int j = 0; j < size1; j++) {
					if (sleepListDataArrayAll.data.data.get(i).sleep_datetime == sleepListData.data.data
							.get(j).sleep_datetime) {
						sleepListDataArrayAll.data.data.set(i,
								sleepListData.data.data.get(j));
						break;
					}

				}
			}

			// Both branches show the list, so an empty response still displays the all-awake grid.
			if (sleepListData.data.data == null || sleepListData.data.data.size() == 0) {
				sleepListData = new SleepListDataBean();
				noDataView.setVisibility(View.GONE);
				listview.setVisibility(View.VISIBLE);
			} else {
				noDataView.setVisibility(View.GONE);
				listview.setVisibility(View.VISIBLE);
			}

			// The adapter receives the merged grid, not the raw server list, along with the
			// measured height.
			sleepDayListAdapter.setDataList(sleepListDataArrayAll.data.data, totalLineHeight);

			txtUnSleepHour.setText("" + sleepListData.data.qxcs);
			txtWeek.setText("" + sleepListData.data.sleep_short);
			txtDeepSleep.setText("" + sleepListData.data.sleep_long);
			txtSleepHour.setText("" + sleepListData.data.sum_hour);

			// Each progress value is a percentage of 24 hours: sleep_long 6 gives 25. The ring is
			// hidden right afterwards anyway.
			roundprogressView
					.setProgress((int) (sleepListData.data.sleep_long / 24.0 * 100.0));
			roundprogressView
					.setProgress2((int) (sleepListData.data.sleep_short / 24.0 * 100.0));
			roundprogressView
					.setProgress3((int) (sleepListData.data.qxcs / 24.0 * 100.0));
			roundprogressView.invalidate();

			roundprogressView.setVisibility(View.GONE);
			// 历史累积
			txtHisContext.setText(""+sleepListData.data.sum_hour);

			// 根据年龄确定标准睡眠时长
			String userInfoStr = TXShareFileUtil.getInstance().getString(
					"USER_INFO", "");
			UserInfoBean userInfoBean = new Gson().fromJson(userInfoStr,
					UserInfoBean.class);

			// The target is 7.5 hours when no user info is stored. Otherwise it depends on age: 18
			// or under gives 9, over 55 gives 6, anything else 7.5. The age must be a decimal
			// string for parseInt.
			double baseSleepHour = 7.5;
			if (userInfoBean != null) {
				int age = Integer.parseInt(userInfoBean.data.age);
				if (age <= 18) {
					baseSleepHour = 9;
				} else if (age > 55) {
					baseSleepHour = 6;
				} else {
					baseSleepHour = 7.5;
				}
			}

			// The bands step down 1.5 hours at a time. For age 30 (target 7.5), sleep_long 5 fails
			// the 7.5 and 6 tests but passes 4.5, so it selects lanrenor_txt_214.
			if (sleepListData.data.sleep_long >= baseSleepHour) {
				txtSleepTitle.setText(getString(R.string.lanrenor_txt_216));
			} else if (sleepListData.data.sleep_long >= baseSleepHour - 1.5) {
				txtSleepTitle.setText(getString(R.string.lanrenor_txt_215));
			} else if (sleepListData.data.sleep_long >= baseSleepHour - 3) {
				txtSleepTitle.setText(getString(R.string.lanrenor_txt_214));
			} else {
				txtSleepTitle.setText(getString(R.string.lanrenor_txt_213));
			}

			txtSleepDayTips.setText("");

			// The share keys hold the displayed deep-sleep and total-sleep text; the third item is
			// cleared.
			TXShareFileUtil.getInstance().putString(Constants.KEY_SHARE_ITEM_01, txtDeepSleep.getText().toString());
			TXShareFileUtil.getInstance().putString(Constants.KEY_SHARE_ITEM_02, txtSleepHour.getText().toString());
			TXShareFileUtil.getInstance().putString(Constants.KEY_SHARE_ITEM_03, "");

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


	@SuppressLint("InflateParams")
	@Override
	public View createView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.fragment_sleep_day, null);
	}

	@Override
	public void initView(View 	rootView) {
		roundprogressView = (RoundProgressBar3) rootView
				.findViewById(R.id.roundprogressView);
		// The transparent base and third colours leave only the first two progress arcs visible.
		roundprogressView.setCricleColor(Color.argb(0, 0, 0, 0));
		roundprogressView.setCricleProgressColor(Color.rgb(2, 189, 72));
		roundprogressView.setCricleProgressColor2(Color.rgb(1, 251, 4));
		roundprogressView.setCricleProgressColor3(Color.argb(0, 0, 0, 0));

		roundprogressView.setMax(100);
		roundprogressView.setProgress(0);
		roundprogressView.setProgress2(0);
		roundprogressView.setProgress3(0);

		listview = (TXHorizontalListView) rootView.findViewById(R.id.listview);

		// 清醒次数
		txtUnSleepHour = (TextView) rootView.findViewById(R.id.txtUnSleepHour);

		// 浅睡时长
		txtWeek = (TextView) rootView.findViewById(R.id.txtWeek);

		// 深睡时长
		txtDeepSleep = (TextView) rootView.findViewById(R.id.txtDeepSleep);

		txtSleepHour = (TextView) rootView.findViewById(R.id.txtSleepHour);
		// 历史累积
		txtHisContext = (TextView) rootView.findViewById(R.id.txtHisContext);

		txtSleepDayTips = (TextView) rootView
				.findViewById(R.id.txtSleepDayTips);


		txtSleepTitle = (TextView) rootView.findViewById(R.id.txtSleepTitle);

		txtSleepNotes = (TextView) rootView.findViewById(R.id.txtSleepNotes);

		txtSleepDayTips.setVisibility(View.GONE);


		sleepDayListAdapter = new SleepDayListAdapter(getContext());
		listview.setAdapter(sleepDayListAdapter);

		// getHeight returns 0 before layout, so the read is posted to run after the list is laid
		// out.
		listview.post(new Runnable() {

			@Override
			public void run() {
				totalLineHeight = listview.getHeight();

			}
		});


		// 点击事件
		RadioGroup rgDate = (RadioGroup) rootView.findViewById(R.id.rgDate);
		rgDate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					// Today shows last night, from yesterday 18:00 to today 17:59:59. Yesterday
					// shifts both dates one day earlier, and the before-yesterday button sends no
					// request.
					case R.id.rbtnToday:
						getData(TXDateUtil.date2Str(
								TXDateUtil.getYesterday(), "yyyy-MM-dd"),
								TXDateUtil.date2Str(new Date(), "yyyy-MM-dd"));
						break;
					case R.id.rbtnYesterday:
						getData(TXDateUtil.date2Str(
								TXDateUtil.getTheDayYesterday(), "yyyy-MM-dd"),
								TXDateUtil.date2Str(
										TXDateUtil.getYesterday(), "yyyy-MM-dd"));
						break;
					case R.id.rbtnBeforeYesterday:
						break;
					default:
						break;
				}
			}
		});

	}

	@Override
	public void initData() {
		getData(TXDateUtil.date2Str(TXDateUtil.getYesterday(),
				"yyyy-MM-dd"), TXDateUtil.date2Str(new Date(), "yyyy-MM-dd"));
	}

	/**
	 * The grid must be rebuilt before the request goes out, because onResponseSuccess merges into
	 * sleepListDataArrayAll.
	 */
	private void getData(String selectedDate, String selectedDateNext) {

		GetHistoryDataRequestFactory f = new GetHistoryDataRequestFactory();

		// 初始化睡眠数据
		initSleepListData(selectedDate + " 00:00:00");

		// The request window starts at 18:00 on selectedDate and ends at 17:59:59 on
		// selectedDateNext. It matches the unfiltered grid except for that grid's final 18:00
		// slot.
		f.setStartTime(selectedDate + " 18:00:00");
		f.setEndTime(selectedDateNext + " 17:59:59");
		f.setUserCode(TXShareFileUtil.getInstance().getString("USER_CODE", ""));
		String urlWithQueryString = f.getUrlWithQueryString(Constants.URL_GET_SLEEP_DATA);
		LanrenorManager.getInstance().makeGetRequest(urlWithQueryString, f.create(),
				"URL_GET_SLEEP_DATA");

	}

	@Override
	public boolean handleMessage(Message msg) {
		// No messages are consumed here; returning false leaves them to other handlers.
		return false;
	}

	@Override
	public void onClick(View v) {

	}

}
