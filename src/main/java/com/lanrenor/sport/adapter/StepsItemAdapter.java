/*
 * Lists step records, one row per record, showing the step count and the HH:mm time. setDataList
 * replaces the shown snapshot and refreshes the list. getView reuses row views through a tag-held
 * holder, so each layout is inflated only once per recycled row.
 */
package com.lanrenor.sport.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrenor.sport.R;
import com.lanrenor.sport.model.DayBushuListBean;
import com.tincent.android.utils.TXDateUtil;

import java.util.ArrayList;
import java.util.Date;

public class StepsItemAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<DayBushuListBean.DayBushu> stepsListData = new ArrayList<DayBushuListBean.DayBushu>();

	public StepsItemAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void setDataList(ArrayList<DayBushuListBean.DayBushu> stepsListData) {
		// Shallow clone, so structural changes to the caller's list after this call don't change
		// the rows.
		this.stepsListData = (ArrayList<DayBushuListBean.DayBushu>) stepsListData
				.clone();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The field starts as an empty list and is replaced only by a clone, so this normally
		// returns the list size.
		if (stepsListData != null) {
			return stepsListData.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (stepsListData != null) {
			return stepsListData.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DayBushuListBean.DayBushu dayBushu = stepsListData.get(position);

		ViewHolder holder;
		// First use of a row inflates it and caches its two text views in the tag. Recycled rows
		// skip the lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_steps, null);
			holder.txtSteps = (TextView) convertView.findViewById(R.id.txtSteps);
			holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The timestamp is in seconds. The long literal keeps the millisecond product in long
		// arithmetic.
		holder.txtTime.setText(TXDateUtil.date2Str(new Date(dayBushu.sport_datetime * 1000L), "HH:mm"));
		// The count is turned into a string first, because setText with an int would be read as a
		// string resource id.
		holder.txtSteps.setText("" + dayBushu.bushu);
		
		return convertView;
	}

	private class ViewHolder {
		private TextView txtSteps;
		private TextView txtTime;
	}
}
