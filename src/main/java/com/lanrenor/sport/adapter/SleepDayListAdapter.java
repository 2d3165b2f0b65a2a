/*
 * Draws one bar per sleep record of a single day. The bar's height steps with sleep_status, its
 * colour is picked by status, and a clock-time label goes under it. setDataList supplies the
 * records and the chart's pixel height, and getView reads both to size and place each bar.
 */
package com.lanrenor.sport.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrenor.sport.R;
import com.lanrenor.sport.model.SleepListDataBean;
import com.lanrenor.sport.utils.AndroidUtil;
import com.tincent.android.utils.TXDateUtil;

import java.util.ArrayList;
import java.util.Date;

public class SleepDayListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<SleepListDataBean.SleepData> listData = new ArrayList<SleepListDataBean.SleepData>();
	private int totalLineHeight;

	public SleepDayListAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void setDataList(ArrayList<SleepListDataBean.SleepData> listData,
			int totalLineHeight) {
		// Shallow copy, so edits to the caller's list don't reach the rows until the next
		// setDataList.
		this.listData = (ArrayList<SleepListDataBean.SleepData>) listData.clone();
		this.totalLineHeight = totalLineHeight;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (listData != null) {
			return listData.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (listData != null) {
			return listData.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SleepListDataBean.SleepData data = listData.get(position);

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			// Reuses the item_day_bushu row layout. Only its line view and time label are used
			// here.
			convertView = inflater.inflate(R.layout.item_day_bushu, null);
			holder.viewLine = (View) convertView.findViewById(R.id.viewLine);
			holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Height is (status + 1.05) quarters of the chart height. With 400px, status 0 gives 105,
		// 1 gives 205 and 2 gives 305. A status of 3 would give 405, taller than the chart.
		int height = (int)(this.totalLineHeight * (data.sleep_status + 1 + 0.05) / 4);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(AndroidUtil.dip2px(context, 10),
				height);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The bar's bottom is kept 20dp above the chart height, so all bars share a baseline.
		lp.setMargins(0, this.totalLineHeight - height - AndroidUtil.dip2px(context, 20), 0, 0);
		holder.viewLine.setLayoutParams(lp);
		
		// Statuses 0, 1 and 2 each get their own colour. Any other value gets a faint, mostly
		// transparent green. Colours with eight hex digits carry an alpha byte first.
		if(data.sleep_status == 0) {
			holder.viewLine.setBackgroundColor(Color.parseColor("#5001fb04"));
		}else if(data.sleep_status == 1) {
			holder.viewLine.setBackgroundColor(Color.parseColor("#01fb04"));
		}else if(data.sleep_status == 2) {
			holder.viewLine.setBackgroundColor(Color.parseColor("#02bd48"));
		}else {
			holder.viewLine.setBackgroundColor(Color.parseColor("#2001fb04"));
		}
		
		// A zero timestamp shows a placeholder instead of the 1970 epoch time.
		if (data.sleep_datetime == 0) {
			holder.txtTime.setText("~~>");
		} else {
			holder.txtTime.setText(TXDateUtil.date2Str(new Date(data.sleep_datetime * 1000L), "HH:mm"));
		}

		return convertView;
	}

	private class ViewHolder {
		private View viewLine;
		private TextView txtTime;
	}
}
