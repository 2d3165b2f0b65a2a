/*
 * Feeds a list with one vertical bar per sleep record, scaled against a caller-supplied maximum
 * and labelled with the day of month and an hour total. setDataList must run first: it stores the
 * records, the chart's pixel height and the maximum, and getView reads those fields for every row.
 * Each bar is a ProgressBar whose primary and secondary progress split it into long-sleep and
 * short-sleep shares of the record's total.
 */
package com.lanrenor.sport.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class SleepDataListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<SleepListDataBean.SleepData> clockListData = new ArrayList<SleepListDataBean.SleepData>();
	private int totalLineHeight;
	private double max = 0;
	
	public SleepDataListAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void setDataList(ArrayList<SleepListDataBean.SleepData> clockListData, int totalLineHeight, double max) {
		// Keeps a shallow copy, so later adds or removes on the caller's list don't change the
		// rows until setDataList is called again.
		this.clockListData = (ArrayList<SleepListDataBean.SleepData>) clockListData.clone();
		this.totalLineHeight = totalLineHeight;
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

		// The total includes qx_hour, so it sets the bar height and is the denominator for both
		// percentages below.
		double data_all = sleepData.sleep_long + sleepData.sleep_short + sleepData.qx_hour;
		
		// Height is the share of the usable height, which is the chart height less 80dp. With
		// 600px, dip2px(context, 80) = 160 and data_all 6 against max 8, the bar gets 440 * 6 / 8
		// = 330px.
		double height = (this.totalLineHeight - AndroidUtil.dip2px(context, 80)) * data_all / max;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(AndroidUtil.dip2px(context, 6), (int)height);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The top margin puts every bar's bottom 50dp above the chart height, so bars share a
		// baseline. With the numbers above and dip2px(context, 50) = 100, the margin is 600 - 330
		// - 100 = 170.
		lp.setMargins(0, (int)(this.totalLineHeight - height - AndroidUtil.dip2px(context, 50)), 0, 0);
		
		// Percentages are truncated. With long 3, short 2 and qx_hour 1, data1 = 50 and data2 =
		// 33, so secondary progress is 83 and the rest of the bar stands for qx_hour.
		int data1 = (int)((sleepData.sleep_long / data_all) * 100);
		int data2 = (int)((sleepData.sleep_short / data_all) * 100);
		
		holder.progressBar.setLayoutParams(lp);
		holder.progressBar.setProgress(data1);
		holder.progressBar.setSecondaryProgress(data1+data2);
		
		// sleep_datetime is in seconds and is turned into milliseconds for Date. Only the day of
		// month is shown.
		holder.txtDate.setText(TXDateUtil.date2Str(new Date(sleepData.sleep_datetime*1000L), "dd"));
		
		// The label leaves qx_hour out and shows one decimal place.
		holder.txtTime.setText(TXStringUtils.numberFormat(sleepData.sleep_short + sleepData.sleep_long, 1) + "h");
		
		RelativeLayout.LayoutParams ltimeP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		ltimeP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The hour label sits 20dp above the bar's top edge (70dp against the bar's 50dp).
		ltimeP.setMargins(0, (int)(this.totalLineHeight - height - AndroidUtil.dip2px(context, 70)), 0, 0);
		holder.txtTime.setLayoutParams(ltimeP);
		
		return convertView;
	}

	private class ViewHolder {
		private ProgressBar progressBar;
		private TextView txtDate;
		private TextView txtTime;
	}
}
