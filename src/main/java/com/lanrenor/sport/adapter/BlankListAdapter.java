/*
 * Adapter for a list of BlankInfo entries, each row showing blank_phone and blank_name with a
 * toggle. The toggle's start state comes from blank_active, and each change posts an EventByte
 * "reset_blank" on the default EventBus. The adapter does not update its own copy, so the list
 * shows new states only after setDataList is called again.
 */
package com.lanrenor.sport.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrenor.sport.R;
import com.lanrenor.sport.model.BlankListBean;
import com.lanrenor.sport.model.EventByte;
import com.zcw.togglebutton.ToggleButton;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class BlankListAdapter extends BaseAdapter{

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<BlankListBean.BlankInfo> blankListData = new ArrayList<>();

    public BlankListAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setDataList(ArrayList<BlankListBean.BlankInfo> list){
        // Keeps a shallow clone, so later changes to the caller's list are not seen until
        // setDataList is called again. A null list throws here.
        blankListData = (ArrayList<BlankListBean.BlankInfo>) list.clone();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (blankListData != null)
            return blankListData.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        if (blankListData != null)
            return blankListData.get(position);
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
        final BlankListBean.BlankInfo blankBean = blankListData.get(position);
        if (convertView == null){
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_blank,null);
            viewHolder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
            viewHolder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            viewHolder.sbtnNotify = (ToggleButton) convertView.findViewById(R.id.sbtnNotify);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Only the exact string "1" counts as on; any other value shows off.
        if (blankBean.blank_active.equals("1"))
            viewHolder.sbtnNotify.setToggleOn();
        else
            viewHolder.sbtnNotify.setToggleOff();
        // The listener is set on every bind, so a recycled row reports changes for the entry it
        // now shows, not the previous one.
        viewHolder.sbtnNotify.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean b) {
                edit(blankBean,b);
            }
        });
        viewHolder.txtName.setText(blankBean.blank_name);
        viewHolder.txtTitle.setText(blankBean.blank_phone);
        return convertView;
    }

    private void edit(BlankListBean.BlankInfo blankBean,boolean check){
        EventByte eventByte = new EventByte("reset_blank");
        // The payload joins phone and new state with "$", for example "12345$1" when switched on
        // and "12345$0" when switched off.
        eventByte.hexDataStr = blankBean.blank_phone + "$" + (check ? "1":"0");
        EventBus.getDefault().post(eventByte);
    }

    /**
     * Caches row views in the row's tag so recycled rows skip findViewById.
     */
    private class ViewHolder{
        private TextView txtTitle,txtName;
        private ToggleButton sbtnNotify;
    }
}
