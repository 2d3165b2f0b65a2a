/*
 * Adapter drawing a day's step counts as vertical bars, one row per DayBushu entry, with its HH:mm
 * time under the bar. setDataList must be called with the chart's total height in pixels and the
 * largest step count. getView scales each bar to that maximum and places the bar and its number
 * label inside the row by top margins. Rows with zero steps hide the number.
 */
package com.lanrenor.sport.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrenor.sport.R;
import com.lanrenor.sport.model.DayBushuListBean;
import com.lanrenor.sport.utils.AndroidUtil;
import com.tincent.android.utils.TXDateUtil;

import java.util.ArrayList;
import java.util.Date;

public class BushuDayListAdapter extends BaseAdapter{

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<DayBushuListBean.DayBushu> clockListData = new ArrayList<>();
    private int totalLineHeight;
    private int max;

    public BushuDayListAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * totalLineHeight is the row height in pixels used for scaling. max is the largest step value,
     * so the tallest bar fills the available space.
     */
    public void setDataList(ArrayList<DayBushuListBean.DayBushu> list,int totalLineHeight,int max){
        clockListData = (ArrayList<DayBushuListBean.DayBushu>) list.clone();
        this.totalLineHeight = totalLineHeight;
        this.max = max;
        // A max of 0, meaning all entries are zero, is raised to 1 so the division in getView
        // cannot divide by zero.
        if (this.max == 0)this.max = 1;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (clockListData == null)return 0;
        else
            return clockListData.size();
    }

    @Override
    public Object getItem(int position) {
        if (clockListData != null)
            return clockListData.get(position);
        else
            return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        DayBushuListBean.DayBushu clockBean = clockListData.get(position);
        if (convertView == null){
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_day_bushu, null);
            viewHolder.viewLine = convertView.findViewById(R.id.viewLine);
            viewHolder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
            viewHolder.txtData = (TextView) convertView.findViewById(R.id.txtData);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Multiplies before dividing to keep integer precision. For example, with 300 px total,
        // 30dp converting to 90 px, 50 steps and max 200, the bar is 210 * 50 / 200 = 52 px.
        int lineHeight = (totalLineHeight - AndroidUtil.dip2px(context,30)) * clockBean.bushu / max;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AndroidUtil.dip2px(context,2),lineHeight);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The top margin puts the bar's bottom 20dp above the row's bottom, leaving room for the
        // time text.
        layoutParams.setMargins(0,totalLineHeight - AndroidUtil.dip2px(context,20) - lineHeight, 0, 0);
        viewHolder.viewLine.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutParamsB = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsB.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The label sits 30dp above the bar's bottom, 10dp above its top. It is clamped to 0 so
        // the tallest bars do not push it above the row.
        int y = totalLineHeight - lineHeight - AndroidUtil.dip2px(context,30);
        layoutParamsB.setMargins(0, y<0?0:y, 0, 0);
        viewHolder.txtData.setLayoutParams(layoutParamsB);

        // sport_datetime is in seconds; multiplying by 1000L gives milliseconds in long
        // arithmetic, avoiding int overflow.
        viewHolder.txtTime.setText(TXDateUtil.date2Str(new Date(clockBean.sport_datetime * 1000L),"HH:mm"));
        // Zero-step rows keep a zero-height bar and the time but hide the count label.
        if (clockBean.bushu == 0){
            viewHolder.txtData.setVisibility(View.GONE);
        }else {
            viewHolder.txtData.setVisibility(View.VISIBLE);
            viewHolder.txtData.setText(clockBean.bushu + "");
        }
        return convertView;
    }

    private class ViewHolder{
        private View viewLine;
        private TextView txtTime,txtData;
    }
}
