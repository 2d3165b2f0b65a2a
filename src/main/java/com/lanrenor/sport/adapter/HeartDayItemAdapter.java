/*
 * Lists one day's heart-rate records, each row showing the record's clock time as HH:mm and its
 * average rate. setDataList replaces the list with a shallow copy and asks the view to redraw.
 * getView inflates item_heart only when no recycled row is offered and otherwise reuses the
 * TextViews cached in a ViewHolder tag.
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

public class HeartDayItemAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Starts empty, so the adapter shows no rows until setDataList is called.
     */
    private ArrayList<DayXinLvListBean.DayXinlv> heartListData = new ArrayList<DayXinLvListBean.DayXinlv>();

    public HeartDayItemAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }


    public void setDataList(ArrayList<DayXinLvListBean.DayXinlv> data) {
        // Copying means later changes to the caller's list do not change the row count under the
        // view until the next call.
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
            holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
            holder.txtHeart = (TextView) convertView.findViewById(R.id.txtHeart);
            holder.txtHeartMaxMin = (TextView) convertView.findViewById(R.id.txtHeartMaxMin);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // hearth_datetime is in seconds; multiplying by 1000L keeps the arithmetic in long, so
        // 1,700,000,000 becomes 1,700,000,000,000 ms, a value that would overflow int.
        holder.txtTime.setText(TXDateUtil.date2Str(new Date(dayHeart.hearth_datetime * 1000L), "HH:mm"));
        // Prefixing "" turns the rate into text, because TextView.setText with an int argument
        // would treat it as a string resource id.
        holder.txtHeart.setText("" + dayHeart.avg_rate);

        return convertView;
    }

    /**
     * Holds the looked-up TextViews so a recycled row skips findViewById.
     */
    private class ViewHolder {
        private TextView txtTime;
        private TextView txtHeart;
        private TextView txtHeartMaxMin;
    }
}
