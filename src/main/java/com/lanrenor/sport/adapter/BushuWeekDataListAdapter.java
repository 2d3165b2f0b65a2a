/*
 * Draws one column per day of step data, each a narrow vertical progress bar whose height scales
 * with that day's plan against a shared maximum, with a weekday label beneath it. setDataList
 * stores a copy of the records together with the layout figures getView needs: the total column
 * height, the maximum and the screen width. It then triggers a redraw. getView recycles rows
 * through a ViewHolder tag and recomputes bar size, top margin, fill percent and cell width on
 * every bind.
 */
package com.lanrenor.sport.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrenor.sport.R;
import com.lanrenor.sport.model.DayBushuListBean;
import com.lanrenor.sport.utils.AndroidUtil;
import com.tincent.android.utils.TXDateUtil;

import java.util.ArrayList;
import java.util.Date;

public class BushuWeekDataListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Starts empty, so no columns appear until setDataList is called; after that it holds a
     * shallow copy, so later changes to the caller's list do not alter the row count.
     */
    private ArrayList<DayBushuListBean.DayBushu> bushuArrayList = new ArrayList<DayBushuListBean.DayBushu>();
    /**
     * Pixel height of one whole column; bars may use it minus 70dp, and the bar's top margin is
     * measured down from it.
     */
    private int totalLineHeight;
    /**
     * Divisor for every bar height: a day whose plan equals this value gets the full available
     * height.
     */
    private double max = 0;
    /**
     * Screen width in pixels, split into seven cells.
     */
    private int screenWidth;

    public BushuWeekDataListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setDataList(ArrayList<DayBushuListBean.DayBushu> data,
                            int totalLineHeight, double max, int screenWidth) {
        // The clone is shallow, so the element objects are still shared with the caller.
        this.bushuArrayList = (ArrayList<DayBushuListBean.DayBushu>) data
                .clone();

        this.totalLineHeight = totalLineHeight;

        this.max = max;

        this.screenWidth = screenWidth;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (bushuArrayList != null) {
            return bushuArrayList.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if (bushuArrayList != null) {
            return bushuArrayList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final DayBushuListBean.DayBushu bushu = bushuArrayList.get(position);

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_step_data, null);

            holder.progressBar = (ProgressBar) convertView
                    .findViewById(R.id.progressData);
            holder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Bar height is proportional to the day's plan relative to the week's maximum
        double lineHeight = (totalLineHeight - AndroidUtil
                .dip2px(context, 70.0f)) * bushu.xplan / max;
        // For example, if 70dp converts to 140 px, totalLineHeight is 400, xplan is 8000 and max
        // is 10000, the bar is (400 - 140) * 0.8 = 208 px tall and 6dp wide, truncated to int.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                AndroidUtil.dip2px(context, 6.0f), (int) lineHeight);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The top margin places the bar's bottom 50dp above the column's bottom; with the numbers
        // above and 50dp as 100 px, the margin is 400 - 208 - 100 = 92 px.
        params.setMargins(0,
                (int) (totalLineHeight - lineHeight - AndroidUtil.dip2px(context, 50)),
                0, 0);

        // Fill is steps divided by plan, times 100, truncated toward zero by the int cast;
        // ProgressBar keeps the value within its own range.
        int percent = (int) (bushu.bushu / bushu.xplan * 100.0);

        holder.progressBar.setLayoutParams(params);
        holder.progressBar.setProgress(percent);

        // The timestamp is in seconds and becomes milliseconds for Date; it is formatted as
        // yyyy-MM-dd and that string goes to TXDateUtil.getWeek for the label text.
        holder.txtDate.setText(TXDateUtil.getWeek(
                TXDateUtil.date2Str(new Date(bushu.sport_datetime * 1000L), "yyyy-MM-dd"), context));

        // This 50dp label height matches the 50dp left under the bar by the top-margin formula.
        holder.txtDate.setHeight(AndroidUtil.dip2px(context, 50));
        holder.txtDate.setGravity(Gravity.CENTER);
        // Each cell is given one seventh of the screen width so seven days fill a row; the minimum
        // width first removes 32dp from each side before dividing by seven.
        AbsListView.LayoutParams gridViewParams = new AbsListView.LayoutParams(
                screenWidth / 7, ViewGroup.LayoutParams.WRAP_CONTENT);
        convertView.setLayoutParams(gridViewParams);
        convertView.setMinimumWidth((screenWidth - AndroidUtil.dip2px(context, 32.0f) * 2) / 7);

        return convertView;
    }

    /**
     * Caches the row's views so recycled rows skip findViewById.
     */
    private class ViewHolder {
        private ProgressBar progressBar;
        private TextView txtDate;
    }
}
