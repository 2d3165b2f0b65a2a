/*
 * Draws one heart-rate bar per record on a fixed 0–200 scale. A clock-time label and the numeric
 * rate are placed just above each bar. setDataList must supply the records and the chart's pixel
 * height before rows are built. getView then uses that height to size each bar and to position the
 * rate label relative to the bar's top.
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
import com.lanrenor.sport.model.DayXinLvListBean;
import com.lanrenor.sport.utils.AndroidUtil;
import com.tincent.android.utils.TXDateUtil;

import java.util.ArrayList;
import java.util.Date;

public class XinlvDayListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<DayXinLvListBean.DayXinlv> clockListData = new ArrayList<DayXinLvListBean.DayXinlv>();
	private int totalLineHeight;

	public XinlvDayListAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void setDataList(ArrayList<DayXinLvListBean.DayXinlv> clockListData,
			int totalLineHeight) {
		// Shallow copy, so the list shown changes only through setDataList.
		this.clockListData = (ArrayList<DayXinLvListBean.DayXinlv>) clockListData
				.clone();
		this.totalLineHeight = totalLineHeight;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (clockListData != null) {
			return clockListData.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (clockListData != null) {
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
		DayXinLvListBean.DayXinlv xinLv = clockListData.get(position);

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			// Shares the item_day_bushu layout with the sleep-stage list and also uses its txtData
			// label.
			convertView = inflater.inflate(R.layout.item_day_bushu, null);
			holder.viewLine = (View) convertView.findViewById(R.id.viewLine);
			holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
			holder.txtData = (TextView) convertView.findViewById(R.id.txtData);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Integer arithmetic, multiplying before dividing to keep precision. With 400px and
		// dip2px(context, 30) = 60, an avg_rate of 72 gives 340 * 72 / 200 = 122.
		int height = (this.totalLineHeight - AndroidUtil.dip2px(context, 30))
				* xinLv.avg_rate / 200;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				AndroidUtil.dip2px(context, 3), height);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The bar's bottom is kept 20dp above the chart height, so bars share a baseline.
		lp.setMargins(0, this.totalLineHeight - height - AndroidUtil.dip2px(context, 20), 0, 0);
		holder.viewLine.setLayoutParams(lp);
		holder.txtTime.setText(TXDateUtil.date2Str(new Date(xinLv.hearth_datetime * 1000L), "HH:mm"));
		holder.txtTime.setTextColor(Color.WHITE);
		
		RelativeLayout.LayoutParams ltimeP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		ltimeP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The rate label is placed 10dp above the bar's top edge (30dp against the bar's 20dp).
		int mTop = this.totalLineHeight - height - AndroidUtil.dip2px(context, 30);
		// Tall bars would give a negative margin, so it is clamped to 0 to keep the label inside
		// the row.
		if(mTop < 0) {
			mTop = 0;
		}
		ltimeP.setMargins(0, mTop, 0, 0);
		holder.txtData.setLayoutParams(ltimeP);
		// Converted to text first, because setText with an int would be read as a string resource
		// id.
		holder.txtData.setText("" + xinLv.avg_rate);
		holder.txtData.setTextColor(Color.WHITE);

		return convertView;
	}

	private class ViewHolder {
		private View viewLine;
		private TextView txtTime;
		private TextView txtData;
	}
}
