/*
 * Shows a list of alarms, each with a zero-padded hour and minute, the names of its enabled
 * weekdays and an on/off toggle. setDataList swaps in a shallow copy of the alarms and triggers a
 * redraw. getView binds one alarm to a recycled row and also rewrites the hour and minute fields
 * in place with a leading zero. Flipping the toggle writes the new state into the alarm object and
 * calls edit. edit builds a ClockRequestFactory request with the alarm's id, status, time, cycle
 * and the stored user code, and posts it through LanrenorManager.
 */
package com.lanrenor.sport.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrenor.sport.Constants;
import com.lanrenor.sport.R;
import com.lanrenor.sport.factory.ClockRequestFactory;
import com.lanrenor.sport.manager.LanrenorManager;
import com.lanrenor.sport.model.ClockListBean;
import com.tincent.android.utils.TXShareFileUtil;
import com.zcw.togglebutton.ToggleButton;

import java.util.ArrayList;

public class ClockListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * The element objects are shared with the caller's list, so the in-place padding and toggle
     * updates made in getView are visible there too.
     */
    private ArrayList<ClockListBean.Clock> clockListData = new ArrayList<ClockListBean.Clock>();


    public ClockListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }


    public void setDataList(ArrayList<ClockListBean.Clock> data) {
        this.clockListData = (ArrayList<ClockListBean.Clock>) data.clone();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (clockListData != null) {
            return clockListData.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if (clockListData != null) {
            return clockListData.get(position);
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
        // Declared final because the toggle listener below captures it.
        final ClockListBean.Clock clockBean = clockListData.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_clock, null);
            holder.txtWeeks = (TextView) convertView.findViewById(R.id.txtWeeks);
            holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
            holder.sbtnNotify = (ToggleButton) convertView.findViewById(R.id.sbtnNotify);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //设置时
        if (Integer.parseInt(clockBean.alam_hour) < 10 && clockBean.alam_hour.length() < 2) {
            // Pads a single-digit hour, so "7" becomes "07"; the length check keeps an already
            // padded value from gaining a second zero when the same alarm is bound again. parseInt
            // throws NumberFormatException on a non-numeric string.
            clockBean.alam_hour = "0" + clockBean.alam_hour;
        }

        //设置分
        if (Integer.parseInt(clockBean.alam_minutes) < 10 && clockBean.alam_minutes.length() < 2) {
            // Same padding rule for minutes, so "5" becomes "05".
            clockBean.alam_minutes = "0" + clockBean.alam_minutes;
        }

        //设置启用
        if (clockBean.alam_active.equals("1")) {
            // Only the exact string "1" shows the toggle as on; any other value shows it off.
            holder.sbtnNotify.setToggleOn();
        } else {
            holder.sbtnNotify.setToggleOff();
        }

        // A new listener is attached on every bind, so a recycled row reports changes for the
        // alarm it currently shows, not the one it was first inflated for.
        holder.sbtnNotify.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean b) {
                // The state is stored as "1" or "0" before the request is sent, so a later redraw
                // shows the toggled state.
                clockBean.alam_active = b ? "1" : "0";
                edit(clockBean, b);
            }
        });

        // With padded fields this shows, for example, "07 : 05".
        holder.txtTime.setText(clockBean.alam_hour + " : " + clockBean.alam_minutes);

        // alam_cycle holds one flag per weekday, Monday first
        String weeks = "";
        // Positions 0 to 6 are each tested for the character '1' and mapped in turn to R.string.yi
        // through R.string.ri. Each match appends a space and the name, so "1010000" yields a
        // leading space, then the yi name, a space and the san name. charAt needs at least seven
        // characters.
        if (("" + clockBean.alam_cycle.charAt(0)).equals("1")) {
            weeks = weeks + " " + context.getString(R.string.yi);
        }

        if (("" + clockBean.alam_cycle.charAt(1)).equals("1")) {
            weeks = weeks + " " + context.getString(R.string.er);
        }

        if (("" + clockBean.alam_cycle.charAt(2)).equals("1")) {
            weeks = weeks + " " + context.getString(R.string.san);
        }

        if (("" + clockBean.alam_cycle.charAt(3)).equals("1")) {
            weeks = weeks + " " + context.getString(R.string.si);
        }

        if (("" + clockBean.alam_cycle.charAt(4)).equals("1")) {
            weeks = weeks + " " + context.getString(R.string.wu);
        }

        if (("" + clockBean.alam_cycle.charAt(5)).equals("1")) {
            weeks = weeks + " " + context.getString(R.string.liu);
        }

        if (("" + clockBean.alam_cycle.charAt(6)).equals("1")) {
            weeks = weeks + " " + context.getString(R.string.ri);
        }

        holder.txtWeeks.setText(weeks);

        return convertView;
    }

    private class ViewHolder {
        private TextView txtWeeks;
        private TextView txtTime;
        private ToggleButton sbtnNotify;
    }

    /**
     * Sends the alarm's full current settings, including the padded hour and minute strings, not
     * only the new status.
     */
    private void edit(ClockListBean.Clock item, boolean b) {
        ClockRequestFactory dataFactory = new ClockRequestFactory();
        dataFactory.setAlamId(item.alam_id);
        if (b) {
            dataFactory.setAlamStatus(1);
        } else {
            dataFactory.setAlamStatus(0);
        }

        dataFactory.setAlamHour(item.alam_hour);
        dataFactory.setAlamMinutes(item.alam_minutes);
        dataFactory.setAlamCycle(item.alam_cycle);

        // The user code is read from shared storage under USER_CODE and defaults to an empty
        // string when absent.
        dataFactory.setUserCode(TXShareFileUtil.getInstance().getString("USER_CODE", ""));
        // The factory's fields go into the query string of URL_ALAM_EDIT, while create() supplies
        // the POST body, and "editClock" is passed as the request's tag.
        String url = dataFactory.getUrlWithQueryString(Constants.URL_ALAM_EDIT);
        LanrenorManager.getInstance().makePostRequest(url, dataFactory.create(), "editClock");
    }
}
