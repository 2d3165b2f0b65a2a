/*
 * Binds sport-session summaries to item_sport_list_item rows with the day tag, duration, calories,
 * start time with a mode label, distance with a unit, and an achievement icon. setDataList stores
 * a shallow copy and triggers a redraw. getView recycles rows through a ViewHolder and sets all
 * ten cached views on each bind, so nothing from a previous item stays in a reused row. The first
 * value line repeats the duration with a prefix, the third copies the calorie text already
 * rendered, and the second is cleared.
 */
package com.lanrenor.sport.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrenor.sport.Constants;
import com.lanrenor.sport.R;
import com.lanrenor.sport.model.LocatispListBean;
import com.lanrenor.sport.utils.StringUtils;
import com.tincent.android.utils.TXDateUtil;
import com.tincent.android.utils.TXShareFileUtil;

import java.util.ArrayList;

public class History2Adapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Starts empty, so getCount returns 0 until setDataList supplies records.
     */
    private ArrayList<LocatispListBean.LocatispItem> locationData = new ArrayList<LocatispListBean.LocatispItem>();

    public History2Adapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }


    public void setDataList(ArrayList<LocatispListBean.LocatispItem> data) {
        // Shallow copy: the list is new, the item objects are shared.
        this.locationData = (ArrayList<LocatispListBean.LocatispItem>) data.clone();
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
        LocatispListBean.LocatispItem locationCountData = locationData.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_sport_list_item, null);
            holder.txtSportDate = (TextView) convertView.findViewById(R.id.txtSportDate);
            holder.txtSportDuration = (TextView) convertView.findViewById(R.id.txtSportDuration);
            holder.txtSportCalories = (TextView) convertView.findViewById(R.id.txtSportCalories);
            holder.txtSportTime = (TextView) convertView.findViewById(R.id.txtSportTime);
            holder.txtSportDistance = (TextView) convertView.findViewById(R.id.txtSportDistance);
            holder.lblDistanceUnit = (TextView) convertView.findViewById(R.id.lblDistanceUnit);
            holder.txtSportValue1 = (TextView) convertView.findViewById(R.id.txtSportValue1);
            holder.txtSportValue2 = (TextView) convertView.findViewById(R.id.txtSportValue2);
            holder.txtSportValue3 = (TextView) convertView.findViewById(R.id.txtSportValue3);
            holder.imgAchieve = (ImageView) convertView.findViewById(R.id.imgAchieve);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.txtSportDate.setText(locationCountData.day_tag);
        // TXDateUtil.getDiffTime3 turns the duration into display text; the same call feeds the
        // first value line below.
        holder.txtSportDuration.setText("" + TXDateUtil.getDiffTime3(locationCountData.duration));
        // StringUtils.stringToUnitsKcal builds the calorie text that the third value line later
        // copies.
        holder.txtSportCalories.setText(StringUtils.stringToUnitsKcal(context, locationCountData.calorie));

        // sta_time is in seconds and becomes milliseconds for TXDateUtil.getTime. Only the exact
        // string "walk" picks lanrenor_txt_309, and any other mode, including a different case,
        // picks lanrenor_txt_310.
        holder.txtSportTime.setText(TXDateUtil.getTime(locationCountData.sta_time * 1000L) + " " + (
                locationCountData.sport_mode.equals("walk")
                        ? context.getString(R.string.lanrenor_txt_309)
                        : context.getString(R.string.lanrenor_txt_310)));

        // Distance is multiplied by 1000 before StringUtils.doubleToUnits, so 2.5 is passed as
        // 2500.0; the unit label is chosen separately below.
        holder.txtSportDistance.setText("" + StringUtils.doubleToUnits((locationCountData.distance * 1000.0)));


        // Unit setting "1" selects lanrenor_txt_64_mi. The default "0" used when nothing is
        // stored, or any other value, selects lanrenor_txt_64.
        if (TXShareFileUtil.getInstance().getString(Constants.KEY_SETTING_UNIT, "0").equals("1")) {
            holder.lblDistanceUnit.setText(context.getString(R.string.lanrenor_txt_64_mi));
        } else {
            holder.lblDistanceUnit.setText(context.getString(R.string.lanrenor_txt_64));
        }

        // Prefixes lanrenor_txt_324 to the same duration text shown above.
        holder.txtSportValue1.setText(context.getString(R.string.lanrenor_txt_324) + " " + TXDateUtil.getDiffTime3(locationCountData.duration));

        // Cleared explicitly so a recycled row does not keep text from its previous item.
        holder.txtSportValue2.setText("");

        // Reads back the calorie text set earlier in this method, so this step must stay after the
        // txtSportCalories assignment.
        holder.txtSportValue3.setText(holder.txtSportCalories.getText());

        // Only achieve equal to 1 shows the focus icon; both branches set a background so a
        // recycled row never keeps the other icon.
        if (locationCountData.achieve == 1) {
            holder.imgAchieve.setBackgroundResource(R.mipmap.index_icon_history_focus);
        } else {
            holder.imgAchieve.setBackgroundResource(R.mipmap.index_icon_history);
        }

        return convertView;
    }

    /**
     * Caches all ten row views so recycled rows skip the lookups.
     */
    private class ViewHolder {
        private TextView txtSportDate;
        private TextView txtSportDuration;
        private TextView txtSportCalories;
        private TextView txtSportTime;
        private TextView txtSportDistance;
        private TextView txtSportValue1;
        private TextView txtSportValue2;
        private TextView txtSportValue3;
        private TextView lblDistanceUnit;
        private ImageView imgAchieve;
    }
}
