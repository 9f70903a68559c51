package io.xlink.wifi.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.xlink.wifi.ui.R;
import io.xlink.wifi.ui.activity.DeviceListActivity;
import io.xlink.wifi.ui.bean.Device;
import io.xlink.wifi.ui.util.SharedPreferencesUtil;
import io.xlink.wifi.ui.util.XlinkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the device list screen; it shows one label per device and stores that label in
 * shared preferences keyed by MAC address unless a name is stored there.
 */
public class DeviceListAdapter extends BaseAdapter {
    private static final String TAG = "DeviceListAdapter";
    private Context mContext;
    private List<Device> devices;

    public DeviceListAdapter(Context context,ArrayList<Device> device) {
        super();
        this.mContext = context;
        this.devices = device;
    }

    /**
     * Replaces the list reference without notifying; the caller must call notifyDataSetChanged
     * afterwards.
     */
    public void setDevices(ArrayList<Device> devices) {
        this.devices = devices;
    }

    @Override
    public int getCount() {
        return devices.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.xlink_device_list_item, parent, false);
        }
        Device device = devices.get(position);
        TextView textView = (TextView) XlinkUtils.getAdapterView(convertView, R.id.device_text);
        String msg = null;
       Log.e(TAG,"dev = "+DeviceListActivity.mac_wifi);
       // In "debug" mode the row shows the MAC address and device id; otherwise it shows a product
       // label picked from the device's DName.
       if("debug".equals(DeviceListActivity.mac_wifi)){
           msg = "设备: " + device.getMacAddress() + " ("+device.getXDevice().getDeviceId()+")";
       }else{
           // A DName outside these three leaves msg null, so the row shows no text and null is
           // stored as the name. getDName must not be null here.
           if(device.getDName().equals("air_valley_o2")){
               msg = "Air Valley O2";
           }else if(device.getDName().equals("air_valley_pro")){
               msg = "Air Valley Pro";
           }else if(device.getDName().equals("air_valley_c7")){
               msg = "Air Valley 婴儿方";
           }
       }
        textView.setText(msg);
        // Every bind writes the label back to the device. It goes to preferences only while no name
        // is stored there, so a name the user gave the device stays.
        device.setName(msg);
        if (!XlinkUtils.isString(SharedPreferencesUtil.queryValue(device.getMacAddress())))
            SharedPreferencesUtil.keepShared(device.getMacAddress(), msg);
        return convertView;
    }

}
