/*
 * Lists devices found by an SDK LAN scan, filtered by DeviceListActivity.mac_wifi, and opens the
 * password step for the device that is tapped. The list object is shared with the adapter, so it
 * is only cleared and added to, never replaced. A scan runs when the view is created, each time
 * the fragment is shown again, and when the search button is pressed.
 */
package io.xlink.wifi.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.listener.ScanDeviceListener;
import io.xlink.wifi.ui.R;
import io.xlink.wifi.ui.activity.DeviceListActivity;
import io.xlink.wifi.ui.adapter.DeviceListAdapter;
import io.xlink.wifi.ui.bean.Device;
import io.xlink.wifi.ui.util.XlinkUtils;

import java.util.ArrayList;

/**
 * 查找设备：每次显示时扫描局域网，只列出刚配置的设备(mac_wifi)，"debug"时列出全部
 */
public class SearchDeviceFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = "SearchDeviceFragment";
	private ArrayList<Device> devices = new ArrayList<Device>();
	private DeviceListAdapter adapter;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.xlink_search_device_fragment, container, false);
		ListView lv_device = (ListView) view.findViewById(R.id.lv_device);
		adapter = new DeviceListAdapter(getActivity(), devices);
		lv_device.setAdapter(adapter);
		lv_device.setOnItemClickListener(this);
		view.findViewById(R.id.b_search_device).setOnClickListener(this);
		scan();
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Happens when BaseFragmentActivity shows this reused fragment again.
		if (!hidden)
			scan();
	}

	private void scan() {
		// Clearing first drops earlier results, so only devices that answer this scan are listed.
		devices.clear();
		adapter.notifyDataSetChanged();
		int ret = XlinkAgent.getInstance().scanDevice(new ScanDeviceListener() {
			@Override
			public void onGotDeviceByScan(XDevice xDevice) {
				Log.e(TAG, "扫描到设备 " + xDevice.getMacAddress());
				Device device = new Device(xDevice);
				// The MAC comparison ignores case, and contains relies on Device equality, so a
				// device that answers twice is listed only once.
				if (("debug".equals(DeviceListActivity.mac_wifi) || xDevice.getMacAddress().equalsIgnoreCase(DeviceListActivity.mac_wifi))
						&& !devices.contains(device)) {
					devices.add(device);
					adapter.notifyDataSetChanged();
				}
			}
		});
		// A negative return means the scan did not start, and the list stays empty.
		if (ret < 0)
			XlinkUtils.shortTips("查找设备失败，错误码：" + ret);
	}

	@Override
	public void onClick(View v) {
		scan();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		((DeviceListActivity) getActivity()).openDevicePassword(devices.get(position));
	}
}
