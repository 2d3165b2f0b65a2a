/*
 * Lists heart-rate records for a month view, each row showing the record's date as yyyy-MM-dd and
 * its average rate. setDataList stores a shallow copy of the records and triggers a redraw.
 * getView reuses item_heart rows through a ViewHolder tag, inflating only when no recycled view is
 * passed in.
 */
package com.lanrenor.sport.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrenor.sport.R;
import com.lanrenor.sport.model.DayXinLvListBean;
import com.tincent.android.utils.TXDateUtil;

import java.util.ArrayList;
import java.util.Date;

public class HeartMonthItemAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Starts empty, so getCount returns 0 until data arrives.
     */
    private ArrayList<DayXinLvListBean.DayXinlv> heartListData = new ArrayList<DayXinLvListBean.DayXinlv>();

    public HeartMonthItemAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }


    public void setDataList(ArrayList<DayXinLvListBean.DayXinlv> data) {
        // Shallow copy: the list is new but the record objects are shared with the caller.
        this.heartListData = (ArrayList<DayXinLvListBean.DayXinlv>) data.clone();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (heartListData != null) {
            return heartListData.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if (heartListData != null) {
            return heartListData.get(position);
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
        DayXinLvListBean.DayXinlv dayHeart = heartListData.get(position);
        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_heart, null);
            holder.txtHeart = (TextView) convertView.findViewById(R.id.txtHeart);
            holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Seconds are converted to milliseconds in long arithmetic before formatting; only the
        // date part is shown, so records from the same day get identical labels.
        holder.txtTime.setText(TXDateUtil.date2Str(new Date(dayHeart.hearth_datetime * 1000L), "yyyy-MM-dd"));
        // Concatenating with "" passes text, not an int that setText would read as a resource id.
        holder.txtHeart.setText("" + dayHeart.avg_rate);

        return convertView;
    }

    /**
     * Caches the two TextViews this adapter fills.
     */
    private class ViewHolder {
        private TextView txtTime;
        private TextView txtHeart;
    }
}
