/*
 * Renders the home screen's summary cards, one per history record, as rows of a ListView-style
 * adapter. Each row's kind comes from its position and the list size, not from the data itself:
 * position 0 is a step card, position 1 is a heart-rate card only when there are three records,
 * and a sleep card takes position 2 or position 1 of a two-record list. Any other position gets a
 * step-style card with zeroed distance and calories. setDataList must run before rows are drawn,
 * because getView reads the shared list copy directly and every branch rewrites the recycled views
 * it touches.
 */
package com.lanrenor.sport.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrenor.sport.Constants;
import com.lanrenor.sport.R;
import com.lanrenor.sport.model.HistoryResultDataListBean.HistoryRequestData;
import com.lanrenor.sport.utils.StringUtils;
import com.lanrenor.sport.view.RoundProgressBar3;
import com.tincent.android.utils.TXShareFileUtil;

import java.math.BigDecimal;
import java.util.ArrayList;

public class HomeAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Starts empty, so getCount returns 0 until setDataList supplies records; getView indexes this
	 * list without a null check.
	 */
	private ArrayList<HistoryRequestData> timeLineData = new ArrayList<>();

	public HomeAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Requires a non-null list; the shallow clone means that adding or removing items in the
	 * caller's list later does not change the rows, but the record objects themselves are shared.
	 */
	public void setDataList(ArrayList<HistoryRequestData> dataList) {
		timeLineData = (ArrayList<HistoryRequestData>) dataList.clone();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (timeLineData != null) ? timeLineData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (timeLineData != null) ? timeLineData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds or reuses a row through the ViewHolder tag, then fills it for the card kind chosen by
	 * position. Recycled views keep whatever the last row set, so each branch resets visibility,
	 * drawables, texts, colours and ring progress it relies on.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final HistoryRequestData historyRequestData = timeLineData.get(position);
		ViewHolder viewHolder = null;
		// A holder is created only with a fresh view; the ring's transparent base circle, max of
		// 100 and zero progress are set once here and later overwritten per row.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			if (position == 1) {
				convertView = inflater.inflate(R.layout.item_home_2, null);
			} else {
				convertView = inflater.inflate(R.layout.item_home_2, null);
			}
			viewHolder.lltBackgrounp = (LinearLayout) convertView.findViewById(R.id.lltBackgrounp);
			viewHolder.txtItemTitle = (TextView) convertView.findViewById(R.id.txtItemTitle);
			viewHolder.txtTitleItem = (TextView) convertView.findViewById(R.id.txtTitleItem);
			viewHolder.txtTitleUnit = (TextView) convertView.findViewById(R.id.txtTitleUnit);
			viewHolder.lltHomeItem01 = (LinearLayout) convertView.findViewById(R.id.lltHomeItem01);
			viewHolder.lltHomeItem02 = (LinearLayout) convertView.findViewById(R.id.lltHomeItem02);
			viewHolder.lltHomeItem03 = (LinearLayout) convertView.findViewById(R.id.lltHomeItem03);
			viewHolder.txtTitleCircleBg = (ImageView) convertView.findViewById(R.id.txtTitleCircleBg);
			viewHolder.imgHeartArrow = (ImageView) convertView.findViewById(R.id.imgHeartArrow);
			viewHolder.roundprogressView = (RoundProgressBar3) convertView.findViewById(R.id.roundprogressView);
			viewHolder.roundprogressView.setCricleColor(Color.argb(0, 0, 0, 0));
			viewHolder.roundprogressView.setMax(100);
			viewHolder.roundprogressView.setProgress(0);
			viewHolder.roundprogressView.setProgress2(0);
			viewHolder.roundprogressView.setProgress3(0);

			viewHolder.txtItem01 = (TextView) convertView.findViewById(R.id.txtItem01);
			viewHolder.txtItem02 = (TextView) convertView.findViewById(R.id.txtItem02);
			viewHolder.txtItem03 = (TextView) convertView.findViewById(R.id.txtItem03);
			viewHolder.txtItem11 = (TextView) convertView.findViewById(R.id.txtItem11);
			viewHolder.txtItem12 = (TextView) convertView.findViewById(R.id.txtItem12);
			viewHolder.txtItem13 = (TextView) convertView.findViewById(R.id.txtItem13);
			viewHolder.txtItem21 = (TextView) convertView.findViewById(R.id.txtItem21);
			viewHolder.txtItem22 = (TextView) convertView.findViewById(R.id.txtItem22);
			viewHolder.txtItem23 = (TextView) convertView.findViewById(R.id.txtItem23);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Step card: shows step count, distance and calories, and draws only the first ring
		// segment, coloured with the primary colour.
		if (position == 0) {
			viewHolder.lltBackgrounp.setBackgroundResource(R.mipmap.index_home_step_bg);
			viewHolder.txtItemTitle.setText(context.getString(R.string.bushu));
			viewHolder.txtTitleCircleBg.setImageResource(R.mipmap.index_home_step_cirle);
            // The heart arrow and the ring share the card, so each branch shows exactly one of
            // them; a recycled heart row would otherwise keep its arrow visible.
            viewHolder.imgHeartArrow.setVisibility(View.GONE);
            viewHolder.roundprogressView.setVisibility(View.VISIBLE);

			Drawable img1 = context.getResources().getDrawable(R.mipmap.index_home_step_icon);
			viewHolder.txtTitleItem.setCompoundDrawablesWithIntrinsicBounds(null, img1, null, null);
			img1 = context.getResources().getDrawable(R.mipmap.index_home_step_i1);
			viewHolder.txtItem01.setCompoundDrawablesWithIntrinsicBounds(img1, null, null, null);
			img1 = context.getResources().getDrawable(R.mipmap.index_home_step_i2);
			viewHolder.txtItem11.setCompoundDrawablesWithIntrinsicBounds(img1, null, null, null);
			img1 = context.getResources().getDrawable(R.mipmap.index_home_step_i3);
			viewHolder.txtItem21.setCompoundDrawablesWithIntrinsicBounds(img1, null, null, null);


			viewHolder.txtItem01.setText(context.getResources().getString(R.string.bushu));
			viewHolder.txtItem02.setText(historyRequestData.bushu);
			viewHolder.txtItem03.setText(context.getResources().getString(R.string.bu));
			viewHolder.txtItem11.setText(context.getResources().getString(R.string.licheng));
			// A malformed or missing distance leaves temp at 0, so the row shows zero instead of
			// failing.
			double temp = 0;
			try {
				// Thousands separators are stripped before parsing, for example "1,234.5" becomes
				// 1234.5; the stripped text is written back into the shared record.
				if(historyRequestData.distance.contains(",")) {
					historyRequestData.distance = historyRequestData.distance.replace(",", "");
				}
				temp = Double.parseDouble(historyRequestData.distance);
			} catch (Exception e) {
			}
			// The parsed value is multiplied by 1000 before formatting, so 1.5 reaches
			// doubleToUnits as 1500.
			viewHolder.txtItem12.setText("" + StringUtils.doubleToUnits(temp * 1000));
			viewHolder.txtItem13.setText(context.getResources().getString(R.string.lanrenor_txt_64));
			// A stored unit setting of "1" switches the distance label to the alternate unit
			// string; the default "0" keeps the first one.
			if (TXShareFileUtil.getInstance().getString(Constants.KEY_SETTING_UNIT, "0").equals("1")) {
				viewHolder.txtItem13.setText(context.getResources().getString(R.string.lanrenor_txt_64_mi));
			}
			viewHolder.txtItem21.setText(context.getResources().getString(R.string.reliang));
			// temp is reset so a failed calorie parse shows 0 rather than the distance value left
			// over from above.
			temp = 0f;
			try {
				if(historyRequestData.cal.contains(",")) {
					historyRequestData.cal = historyRequestData.cal.replace(",", "");
				}
				temp = Double.parseDouble(historyRequestData.cal);
			} catch (Exception e) {
			}
			viewHolder.txtItem22.setText("" + StringUtils.doubleToUnitsKcal(temp));
			viewHolder.txtItem23.setText(context.getResources().getString(R.string.lanrenor_txt_65));
			if (TXShareFileUtil.getInstance().getString(Constants.KEY_SETTING_UNIT, "0").equals("1")) {
				viewHolder.txtItem23.setText(context.getResources().getString(R.string.lanrenor_txt_65_btu));
			}

			viewHolder.txtTitleItem.setText(historyRequestData.bushu + "\n" + context.getResources().getString(R.string.bu));
			// Segments two and three are painted transparent, so whatever progress a recycled ring
			// still holds for them stays invisible.
			viewHolder.roundprogressView.setCricleProgressColor(context.getResources().getColor(R.color.colorPrimary));
			viewHolder.roundprogressView.setCricleProgressColor2(Color.argb(0, 0, 0, 0));
			viewHolder.roundprogressView.setCricleProgressColor3(Color.argb(0, 0, 0, 0));
			// done_rate is read on a 0 to 100 scale matching the ring's max; for example "72.9" is
			// cut to 72.
			viewHolder.roundprogressView.setProgress((int) Float.parseFloat(historyRequestData.done_rate));
			viewHolder.roundprogressView.invalidate();

			viewHolder.lltHomeItem01.setBackgroundResource(R.mipmap.index_home_step_item);
			viewHolder.lltHomeItem02.setBackgroundResource(R.mipmap.index_home_step_item);
			viewHolder.lltHomeItem03.setBackgroundResource(R.mipmap.index_home_step_item);

			viewHolder.txtItemTitle.setTextColor(context.getResources().getColor(R.color.colorPrimary));
			viewHolder.txtItem02.setTextColor(context.getResources().getColor(R.color.colorPrimary));
			viewHolder.txtItem12.setTextColor(context.getResources().getColor(R.color.colorPrimary));
			viewHolder.txtItem22.setTextColor(context.getResources().getColor(R.color.colorPrimary));
			viewHolder.txtTitleItem.setTextColor(context.getResources().getColor(R.color.colorPrimary));
		} else if (position == 1 && timeLineData.size() == 3) {
			viewHolder.lltBackgrounp.setBackgroundResource(R.mipmap.index_home_heart_bg);
			viewHolder.txtItemTitle.setText(context.getString(R.string.xinlv));
			viewHolder.txtTitleCircleBg.setImageResource(R.mipmap.index_home_heart_circle);
            viewHolder.imgHeartArrow.setVisibility(View.VISIBLE);
            viewHolder.roundprogressView.setVisibility(View.GONE);

			Drawable img1 = context.getResources().getDrawable(R.mipmap.index_home_heart_icon);
			viewHolder.txtTitleItem.setCompoundDrawablesWithIntrinsicBounds(null, img1, null, null);
			img1 = context.getResources().getDrawable(R.mipmap.index_home_heart_i1);
			viewHolder.txtItem01.setCompoundDrawablesWithIntrinsicBounds(img1, null, null, null);
			img1 = context.getResources().getDrawable(R.mipmap.index_home_heart_i2);
			viewHolder.txtItem11.setCompoundDrawablesWithIntrinsicBounds(img1, null, null, null);
			img1 = context.getResources().getDrawable(R.mipmap.index_home_heart_i3);
			viewHolder.txtItem21.setCompoundDrawablesWithIntrinsicBounds(img1, null, null, null);
			viewHolder.txtItem01.setText(context.getResources().getString(R.string.lanrenor_txt_87));
			viewHolder.txtItem02.setText(historyRequestData.avg_rate+"");
			viewHolder.txtItem03.setText(context.getResources().getString(R.string.bpm));
			viewHolder.txtItem11.setText(context.getResources().getString(R.string.lanrenor_txt_86));
			viewHolder.txtItem12.setText(historyRequestData.max_rate+"");
			viewHolder.txtItem13.setText(context.getResources().getString(R.string.bpm));
			viewHolder.txtItem21.setText(context.getResources().getString(R.string.lanrenor_txt_88));
			viewHolder.txtItem22.setText(historyRequestData.min_rate+"");
			viewHolder.txtItem23.setText(context.getResources().getString(R.string.bpm));

			viewHolder.txtTitleItem.setText(historyRequestData.wat_rate + "\n" + context.getResources().getString(R.string.bpm));
			// The arrow turns 1.5 degrees per unit plus a 45 degree offset; for example a wat_rate
			// of 60 gives 60 * 270 / 180 + 45 = 135 degrees.
			viewHolder.imgHeartArrow.setRotation(historyRequestData.wat_rate * 270 / 180 + 45);

			viewHolder.lltHomeItem01.setBackgroundResource(R.mipmap.index_home_heart_item);
			viewHolder.lltHomeItem02.setBackgroundResource(R.mipmap.index_home_heart_item);
			viewHolder.lltHomeItem03.setBackgroundResource(R.mipmap.index_home_heart_item);

			viewHolder.txtItemTitle.setTextColor(context.getResources().getColor(R.color.color_heart));
			viewHolder.txtItem02.setTextColor(context.getResources().getColor(R.color.color_heart));
			viewHolder.txtItem12.setTextColor(context.getResources().getColor(R.color.color_heart));
			viewHolder.txtItem22.setTextColor(context.getResources().getColor(R.color.color_heart));
			viewHolder.txtTitleItem.setTextColor(context.getResources().getColor(R.color.color_heart));
		} else if ((position == 1 && timeLineData.size() == 2) || position==2) {
			viewHolder.lltBackgrounp.setBackgroundResource(R.mipmap.index_home_sleep_bg);
			viewHolder.txtItemTitle.setText(context.getString(R.string.shuimian));
			viewHolder.txtTitleCircleBg.setImageResource(R.mipmap.index_home_sleep_circle);
			Drawable img1 = context.getResources().getDrawable(R.mipmap.index_home_sleep_icon);
			viewHolder.txtTitleItem.setCompoundDrawablesWithIntrinsicBounds(null, img1, null, null);

			 viewHolder.imgHeartArrow.setVisibility(View.GONE);
			 viewHolder.roundprogressView.setVisibility(View.VISIBLE);

			img1 = context.getResources().getDrawable(R.mipmap.index_home_sleep_i1);
			viewHolder.txtItem01.setCompoundDrawablesWithIntrinsicBounds(img1, null, null, null);
			img1 = context.getResources().getDrawable(R.mipmap.index_home_sleep_i2);
			viewHolder.txtItem11.setCompoundDrawablesWithIntrinsicBounds(img1, null, null, null);
			img1 = context.getResources().getDrawable(R.mipmap.index_home_sleep_i3);
			viewHolder.txtItem21.setCompoundDrawablesWithIntrinsicBounds(img1, null, null, null);
			viewHolder.txtItem01.setText(context.getResources().getString(R.string.lanrenor_txt_80));
			viewHolder.txtItem02.setText(historyRequestData.sleep_long + "");
			viewHolder.txtItem03.setText(context.getResources().getString(R.string.lanrenor_txt_79));
			viewHolder.txtItem11.setText(context.getResources().getString(R.string.lanrenor_txt_82));
			viewHolder.txtItem12.setText(historyRequestData.sleep_short + "");
			viewHolder.txtItem13.setText(context.getResources().getString(R.string.lanrenor_txt_79));
			viewHolder.txtItem21.setText(context.getResources().getString(R.string.lanrenor_txt_81));
			viewHolder.txtItem22.setText(historyRequestData.qx_hour+"");
			viewHolder.txtItem23.setText(context.getResources().getString(R.string.lanrenor_txt_79));

			// The centre shows the sum of the two sleep values rounded half-up to one decimal; for
			// example 6.25 + 1.5 = 7.75 is shown as 7.8.
			BigDecimal b = BigDecimal.valueOf(historyRequestData.sleep_long + historyRequestData.sleep_short);
			double f1 = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
			viewHolder.txtTitleItem.setText(f1 + "\n" + context.getResources().getString(R.string.hour));

			viewHolder.lltHomeItem01.setBackgroundResource(R.mipmap.index_home_sleep_item);
			viewHolder.lltHomeItem02.setBackgroundResource(R.mipmap.index_home_sleep_item);
			viewHolder.lltHomeItem03.setBackgroundResource(R.mipmap.index_home_sleep_item);

			viewHolder.roundprogressView.setCricleProgressColor(Color.rgb(0x02, 0xbd, 0x48));//绿色
			viewHolder.roundprogressView.setCricleProgressColor2(Color.rgb(0x01,0xfb,0x04));//淡绿色
			viewHolder.roundprogressView.setCricleProgressColor3(Color.argb(0, 0, 0, 0));
			// Each segment is its share of a 24-hour day on the ring's 0 to 100 scale; for example
			// a sleep_long of 6.5 gives 6.5 / 24.0 * 100 = 27.08, cut to 27.
			viewHolder.roundprogressView.setProgress((int)(historyRequestData.sleep_long/24.0 * 100));
			viewHolder.roundprogressView.setProgress2((int)(historyRequestData.sleep_short/24.0 * 100));
			viewHolder.roundprogressView.setProgress3((int)(historyRequestData.qx_hour/24.0*100));

			viewHolder.roundprogressView.invalidate();

			viewHolder.txtItemTitle.setTextColor(context.getResources().getColor(R.color.color_sleep));
			viewHolder.txtItem02.setTextColor(context.getResources().getColor(R.color.color_sleep));
			viewHolder.txtItem12.setTextColor(context.getResources().getColor(R.color.color_sleep));
			viewHolder.txtItem22.setTextColor(context.getResources().getColor(R.color.color_sleep));
			viewHolder.txtTitleItem.setTextColor(context.getResources().getColor(R.color.color_sleep));
		}
        else {

			viewHolder.lltBackgrounp.setBackgroundResource(R.mipmap.index_home_step_bg);
			viewHolder.txtItemTitle.setText(context.getString(R.string.bushu));
			viewHolder.txtTitleCircleBg.setImageResource(R.mipmap.index_home_step_cirle);
			viewHolder.imgHeartArrow.setVisibility(View.GONE);
			viewHolder.roundprogressView.setVisibility(View.VISIBLE);

			Drawable img1 = context.getResources().getDrawable(R.mipmap.index_home_step_i1);
			viewHolder.txtItem01.setCompoundDrawablesWithIntrinsicBounds(img1, null, null, null);
			img1 = context.getResources().getDrawable(R.mipmap.index_home_step_i2);
			viewHolder.txtItem11.setCompoundDrawablesWithIntrinsicBounds(img1, null, null, null);
			img1 = context.getResources().getDrawable(R.mipmap.index_home_step_i3);
			viewHolder.txtItem21.setCompoundDrawablesWithIntrinsicBounds(img1, null, null, null);
			img1 = context.getResources().getDrawable(R.mipmap.index_home_step_icon);
			viewHolder.txtTitleItem.setCompoundDrawablesWithIntrinsicBounds(null, img1, null, null);

			viewHolder.txtItem01.setText(context.getResources().getString(R.string.bushu));
			viewHolder.txtItem02.setText(historyRequestData.bushu);
			viewHolder.txtItem03.setText(context.getResources().getString(R.string.bu));
			viewHolder.txtItem11.setText(context.getResources().getString(R.string.licheng));
			viewHolder.txtItem12.setText("0");
			viewHolder.txtItem13.setText(context.getResources().getString(R.string.lanrenor_txt_64));
			if (TXShareFileUtil.getInstance().getString(Constants.KEY_SETTING_UNIT, "0").equals("1")) {
				viewHolder.txtItem13.setText(context.getResources().getString(R.string.lanrenor_txt_64_mi));
			}
			viewHolder.txtItem21.setText(context.getResources().getString(R.string.reliang));
			viewHolder.txtItem22.setText("0");
			viewHolder.txtItem23.setText(context.getResources().getString(R.string.lanrenor_txt_65));
			if (TXShareFileUtil.getInstance().getString(Constants.KEY_SETTING_UNIT, "0").equals("1")) {
				viewHolder.txtItem23.setText(context.getResources().getString(R.string.lanrenor_txt_65_btu));
			}
			viewHolder.txtTitleItem.setText(historyRequestData.bushu + "\n" + context.getResources().getString(R.string.bu));

			viewHolder.roundprogressView.setCricleProgressColor(Color.rgb(0x02, 0xbd, 0x48));//绿色
			viewHolder.roundprogressView.setCricleProgressColor2(Color.rgb(0x01,0xfb,0x04));//淡绿色
			viewHolder.roundprogressView.setCricleProgressColor3(Color.argb(0, 0, 0, 0));
			// Segments two and three are zeroed here because the visible green colour of segment
			// two would otherwise show a recycled sleep row's value.
			viewHolder.roundprogressView.setProgress2(0);
			viewHolder.roundprogressView.setProgress3(0);
			// done_rate is parsed as a float and truncated, as in the first row.
			viewHolder.roundprogressView.setProgress((int) Float.parseFloat(historyRequestData.done_rate));
			viewHolder.roundprogressView.invalidate();

			viewHolder.lltHomeItem01.setBackgroundResource(R.mipmap.index_home_step_item);
			viewHolder.lltHomeItem02.setBackgroundResource(R.mipmap.index_home_step_item);
			viewHolder.lltHomeItem03.setBackgroundResource(R.mipmap.index_home_step_item);

			viewHolder.txtItemTitle.setTextColor(context.getResources().getColor(R.color.colorPrimary));
			viewHolder.txtItem02.setTextColor(context.getResources().getColor(R.color.colorPrimary));
			viewHolder.txtItem12.setTextColor(context.getResources().getColor(R.color.colorPrimary));
			viewHolder.txtItem22.setTextColor(context.getResources().getColor(R.color.colorPrimary));
			viewHolder.txtTitleItem.setTextColor(context.getResources().getColor(R.color.colorPrimary));
		}
		return convertView;
	}

	/**
	 * Caches the row's child views once per inflated view, so scrolling skips repeated
	 * findViewById lookups.
	 */
	private class ViewHolder {
		private LinearLayout lltBackgrounp;
		private TextView txtItemTitle, txtTitleItem, txtTitleUnit;
		private ImageView txtTitleCircleBg;
		private TextView txtItem01, txtItem02, txtItem03, txtItem11, txtItem12, txtItem13, txtItem21, txtItem22, txtItem23;
		private ImageView  imgHeartArrow;
		private RoundProgressBar3 roundprogressView;
		private LinearLayout lltHomeItem01, lltHomeItem02, lltHomeItem03;
	}
}
