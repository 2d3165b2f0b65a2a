/*
 * Adapter showing scanned BLE devices as rows with a selection icon, name and address, and a
 * signal or bond icon. setDataList replaces the shown list with a clone and ignores null.
 * clearDeviceList empties it. getView reads each BleInfoBean's data to choose icons: paired
 * devices show bound or enabled by isConnect, and others show one of five signal levels by rssi.
 */
package com.lanrenor.sport.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrenor.sport.R;
import com.lanrenor.sport.model.BleInfoBean;

import java.util.ArrayList;

public class BleInfoItemAdapter extends BaseAdapter{

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<BleInfoBean> bleListData = new ArrayList<>();

    public BleInfoItemAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * A null list is ignored and the previous rows stay; a non-null one is cloned, so later
     * changes by the caller are not shown.
     */
    public void setDataList(ArrayList<BleInfoBean> list){
        if (list != null){
            bleListData = (ArrayList<BleInfoBean>) list.clone();
            notifyDataSetChanged();
        }
    }

    /**
     * Clears the adapter's own copy only; the list passed to setDataList is left unchanged.
     */
    public void clearDeviceList(){
        if (bleListData != null)
            bleListData.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (bleListData != null)
            return bleListData.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        if (bleListData != null)
            return bleListData.get(position);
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
        BleInfoBean bleBean = bleListData.get(position);
        if (convertView == null){
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_ble_info, null);
            viewHolder.imgBleSel = (ImageView) convertView.findViewById(R.id.imgBleSel);
            viewHolder.txtBleName = (TextView) convertView.findViewById(R.id.txtBleName);
            viewHolder.txtRssi = (TextView) convertView.findViewById(R.id.txtRssi);
            viewHolder.imgRssi = (ImageView) convertView.findViewById(R.id.imgRssi);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // isel 0 shows the plain device icon; any other value shows the focused one.
        viewHolder.imgBleSel.setBackgroundResource(bleBean.data.isel == 0 ? R.mipmap.index_icon_device:R.mipmap.index_icon_device_focus);
        // Shows the name and MAC address on two lines of one TextView.
        viewHolder.txtBleName.setText(bleBean.data.bleName + "\n" + bleBean.data.bluetoothLeDevice.getAddress());
        viewHolder.txtRssi.setText(bleBean.data.rssi + "");
        // The rssi number is still written but the view is hidden; signal strength is shown only
        // through imgRssi.
        viewHolder.txtRssi.setVisibility(View.GONE);
        // The bond state is compared as the text "Paired". Paired devices show connection state
        // instead of signal bars.
        if (bleBean.data.bluetoothLeDevice.getBluetoothDeviceBondState().equals("Paired")){
            if (bleBean.data.isConnect)
                viewHolder.imgRssi.setBackgroundResource(R.mipmap.bluetooth_bind);
            else
                viewHolder.imgRssi.setBackgroundResource(R.mipmap.bluetooth_enable);
        }else {
            // Thresholds are checked from weakest up, so the first match wins. -100 or lower gives
            // s01, -75 passes -80 and stops at -70 giving s03, and anything above -60 gives s05.
            if (bleBean.data.rssi <= -100)
                viewHolder.imgRssi.setBackgroundResource(R.mipmap.ble_s01);
            else if (bleBean.data.rssi <= -80)
                viewHolder.imgRssi.setBackgroundResource(R.mipmap.ble_s02);
            else if (bleBean.data.rssi <= -70)
                viewHolder.imgRssi.setBackgroundResource(R.mipmap.ble_s03);
            else if (bleBean.data.rssi <= -60)
                viewHolder.imgRssi.setBackgroundResource(R.mipmap.ble_s04);
            else
                viewHolder.imgRssi.setBackgroundResource(R.mipmap.ble_s05);
        }
        return convertView;
    }

    /**
     * Holds the four row views, stored in the row's tag for reuse.
     */
    private class ViewHolder{
        private ImageView imgBleSel;
        private TextView txtBleName,txtRssi;
        private ImageView imgRssi;
    }
}
