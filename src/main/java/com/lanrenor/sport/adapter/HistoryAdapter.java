/*
 * Binds location-session records to item_history rows showing the address, total-time text, start
 * and end times, and step count with a unit suffix. setDataList stores a shallow copy and triggers
 * a redraw. getView reuses rows through a ViewHolder tag. It parses start_time and end_time from
 * strings of Unix seconds on each bind.
 */
package com.lanrenor.sport.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrenor.sport.R;
import com.lanrenor.sport.model.LocationCountData;
import com.tincent.android.utils.TXDateUtil;

import java.util.ArrayList;

public class HistoryAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Starts empty, so getCount returns 0 until setDataList is called.
     */
    private ArrayList<LocationCountData> locationData = new ArrayList<LocationCountData>();

    public HistoryAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }


    public void setDataList(ArrayList<LocationCountData> data) {
        // The copy shares its LocationCountData objects with the caller's list.
        this.locationData = (ArrayList<LocationCountData>) data.clone();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (locationData != null) {
            return locationData.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if (locationData != null) {
            return locationData.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LocationCountData locationCountData = locationData.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_history, null);
            holder.txtHisLocation = (TextView) convertView.findViewById(R.id.txtHisLocation);
            holder.txtHisTotalTime = (TextView) convertView.findViewById(R.id.txtHisTotalTime);
            holder.txtHisStartTime = (TextView) convertView.findViewById(R.id.txtHisStartTime);
            holder.txtHisTotalSteps = (TextView) convertView.findViewById(R.id.txtHisTotalSteps);
            holder.txtHisEndTime = (TextView) convertView.findViewById(R.id.txtHisEndTime);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.txtHisLocation.setText(locationCountData.address);
        // case_times is shown exactly as stored, with no formatting.
        holder.txtHisTotalTime.setText(locationCountData.case_times);
        // start_time is a decimal string of seconds; Long.parseLong then multiplying by 1000 gives
        // milliseconds for TXDateUtil.getTime, so "1500" becomes 1,500,000. A non-numeric string
        // throws NumberFormatException.
        holder.txtHisStartTime.setText(TXDateUtil.getTime(Long.parseLong(locationCountData.start_time) * 1000));
        // Appends a space and R.string.bu to the step count.
        holder.txtHisTotalSteps.setText(locationCountData.steps + " " + context.getString(R.string.bu));
        // end_time follows the same seconds-to-milliseconds rule as start_time.
        holder.txtHisEndTime.setText(TXDateUtil.getTime(Long.parseLong(locationCountData.end_time) * 1000));

        return convertView;
    }

    /**
     * Caches the five TextViews so recycled rows skip findViewById.
     */
    private class ViewHolder {
        private TextView txtHisLocation;
        private TextView txtHisTotalTime;
        private TextView txtHisStartTime;
        private TextView txtHisTotalSteps;
        private TextView txtHisEndTime;
    }
}
