/*
 * Shows a single add button that asks the host to open WIFI setup; the host must be
 * DeviceListActivity, because onClick casts to it.
 */
package io.xlink.wifi.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.xlink.wifi.ui.R;
import io.xlink.wifi.ui.activity.DeviceListActivity;

/**
 * 添加设备：点击后进入配置设备WIFI
 */
public class AddDeviceFragment extends BaseFragment implements View.OnClickListener {

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.xlink_add_device_fragment, container, false);
		// Only iv_add gets this listener, so onClick needs no id check.
		view.findViewById(R.id.iv_add).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		((DeviceListActivity) getActivity()).openLinkToWifi();
	}
}
