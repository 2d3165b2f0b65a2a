/*
 * Draws a week of sleep bars: the same bar, percentage split and hour label as the daily list, but
 * each row is labelled with a date label and sized to a seventh of the available width.
 * setDataList must run first. It stores the records, the chart height, the maximum and a width
 * that has already had 64dp of side space taken off. getView reads all of these to size each bar
 * and each row.
 */
package com.lanrenor.sport.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrenor.sport.R;
import com.lanrenor.sport.model.SleepListDataBean;
import com.lanrenor.sport.utils.AndroidUtil;
import com.tincent.android.utils.TXDateUtil;
import com.tincent.android.utils.TXStringUtils;

import java.util.ArrayList;
import java.util.Date;

public class SleepWeekDataListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<SleepListDataBean.SleepData> clockListData = new ArrayList<SleepListDataBean.SleepData>();
	private int totalLineHeight;
	private double max = 0;
	private int screenWidth;
	
	public SleepWeekDataListAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void setDataList(ArrayList<SleepListDataBean.SleepData> clockListData, int totalLineHeight, double max, int screenWidth) {
		// Shallow copy, so the caller's later list edits don't show until setDataList runs again.
		this.clockListData = (ArrayList<SleepListDataBean.SleepData>) clockListData.clone();
		this.totalLineHeight = totalLineHeight;
		// The stored value is the usable width, not the raw screen width. With 1080px and
		// dip2px(context, 64) = 128, it becomes 952.
		this.screenWidth = screenWidth - AndroidUtil.dip2px(context, 64);
		this.max = max;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		if(clockListData != null) {
			return clockListData.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if(clockListData != null) {
			return clockListData.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SleepListDataBean.SleepData sleepData = clockListData.get(position);

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.item_sleep_data, null);
			holder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.progressData);
			holder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
			holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// qx_hour is part of the total, so it affects both the bar height and the percentage
		// denominator.
		double data_all = sleepData.sleep_long + sleepData.sleep_short + sleepData.qx_hour;
		
		// The usable height is the chart height minus 80dp. The bar takes data_all / max of it, so
		// the record equal to max fills it.
		double height = (this.totalLineHeight - AndroidUtil.dip2px(context, 80)) * data_all / max;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(AndroidUtil.dip2px(context, 6), (int)height);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Every bar's bottom ends 50dp above the chart height, giving a shared baseline.
		lp.setMargins(0, (int)(this.totalLineHeight - height - AndroidUtil.dip2px(context, 50)), 0, 0);
		
		// Truncated percentages of the total. The secondary progress stacks short sleep on top of
		// long sleep, and what is left of the bar is qx_hour.
		int data1 = (int)((sleepData.sleep_long / data_all) * 100);
		int data2 = (int)((sleepData.sleep_short / data_all) * 100);
		
		holder.progressBar.setLayoutParams(lp);
		holder.progressBar.setProgress(data1);
		holder.progressBar.setSecondaryProgress(data1+data2);
		
		// The seconds timestamp is formatted as a yyyy-MM-dd string and passed with the context to
		// TXDateUtil.getWeek, which produces the label text.
		holder.txtDate.setText(TXDateUtil.getWeek(TXDateUtil.date2Str(new Date(sleepData.sleep_datetime*1000L), "yyyy-MM-dd"), context));
		
		// The hour label counts long and short sleep only, to one decimal.
		holder.txtTime.setText(TXStringUtils.numberFormat(sleepData.sleep_short + sleepData.sleep_long, 1) + "h");
		
		RelativeLayout.LayoutParams ltimeP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		ltimeP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The label sits 20dp above the bar top.
		ltimeP.setMargins(0, (int)(this.totalLineHeight - height - AndroidUtil.dip2px(context, 70)), 0, 0);
		holder.txtTime.setLayoutParams(ltimeP);
		
		// Each row is a seventh of the usable width, using integer division. With 952px that is
		// 136px.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(screenWidth/7, AbsListView.LayoutParams.WRAP_CONTENT);
		convertView.setLayoutParams(params);
		// The minimum width also takes off 2 × 32dp. With dip2px(context, 32) = 64 it is (952 -
		// 128) / 7 = 117, below the 136px set above, so the layout width governs.
		convertView.setMinimumWidth(((screenWidth - AndroidUtil.dip2px(context, 32) * 2) / 7));
		
		return convertView;
	}

	private class ViewHolder {
		private ProgressBar progressBar;
		private TextView txtDate;
		private TextView txtTime;
	}
}
