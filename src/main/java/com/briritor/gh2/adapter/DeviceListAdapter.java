/*
 * Backs a list of Bluetooth devices. setDevices replaces the whole list, optionally dropping one
 * MAC first, and removeDevice drops a single entry by address. selectItem marks one row, whose
 * connection icon is then swapped for a progress spinner. Each of these three calls redraws the
 * list, and getView recycles rows through a holder kept in the view's tag.
 */
package com.briritor.gh2.adapter;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briritor.gh2.R;
import com.briritor.kernel.utils.FontUtils;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends BaseAdapter{

    private List<BluetoothDevice> devices;
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Row that shows the spinner; -1 matches no row, since positions start at 0.
     */
    private int selectedPosition=-1;
    public DeviceListAdapter(Activity a){

           activity=a;
           devices=new ArrayList<>();
           inflater=a.getLayoutInflater();
    }

    public BluetoothDevice getDevice(int pos){
        return devices.get(pos);
    }

    /**
     * Linear search by address; when no device matches, the list is left as it was and nothing is
     * redrawn. Returns the given MAC, not the removed device.
     */
    public String removeDevice(String mac){
        BluetoothDevice tmp=null;
       for(BluetoothDevice d:devices){
           if(mac.equals(d.getAddress())){
               tmp=d;
               break;
           }
       }
       if(devices.contains(tmp)){
           devices.remove(tmp);
           notifyDataSetChanged();
       }
       return mac;
    }

    public void setSelectedPosition(int pos){
        selectedPosition=pos;
    }
    /**
     * Stores the position and redraws so getView can move the spinner; -1 clears it.
     */
    public void selectItem(int pos){
        if(-1==pos){
            setSelectedPosition(pos);
        }else{
            setSelectedPosition(pos);
        }
        notifyDataSetChanged();
    }

    /**
     * With remove set, the first device in arr with the given address is taken out of arr itself,
     * so the caller's list changes too, before arr is copied into this adapter's own list.
     */
    public void setDevices(List<BluetoothDevice> arr,boolean remove,String mac){
        if(remove){
            BluetoothDevice tmp=null;
            for(BluetoothDevice de:arr){
                if(de.getAddress().equals(mac)){
                    tmp=de;
                    break;
                }
            }
            if(tmp!=null){
                arr.remove(tmp);
            }
        }
        devices.clear();
        devices.addAll(arr);
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return devices==null?0:devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ScanItemHolder holder;
        // Inflation and font setup happen only for new rows; recycled rows reuse the holder from
        // their tag.
        if(null==view){
            view=inflater.inflate(R.layout.activity_scanning_item,null);
            holder=new ScanItemHolder();
            holder.nameText=(TextView)view.findViewById(R.id.deviceName);
            holder.line=view.findViewById(R.id.v_scanning_line);
            holder.connectionIcon=(ImageView)view.findViewById(R.id.iv_ble_connection_icon);
            holder.progress=(ProgressBar)view.findViewById(R.id.pb_ble_item_progress);
            FontUtils.applyFont(activity.getAssets(),holder.nameText);
            view.setTag(holder);
        }else{
            holder=(ScanItemHolder)view.getTag();
        }
        // Both branches set both views, because a recycled row keeps whatever state it showed
        // last.
        if(selectedPosition==position){
            holder.connectionIcon.setVisibility(View.GONE);
            holder.progress.setVisibility(View.VISIBLE);
        }else{
            holder.connectionIcon.setVisibility(View.VISIBLE);
            holder.progress.setVisibility(View.GONE);
        }
        BluetoothDevice device = devices.get(position);
        String deviceName = device.getName();
        // A null or empty name falls back to a fixed label.
        if (deviceName != null && deviceName.length() > 0){
            holder.nameText.setText(deviceName);
        }else{
            holder.nameText.setText("Unknown Device");
        }
        return view;
    }

    private class ScanItemHolder{
        TextView nameText;
        View line;
        ImageView connectionIcon;
        ProgressBar progress;
    }
}
