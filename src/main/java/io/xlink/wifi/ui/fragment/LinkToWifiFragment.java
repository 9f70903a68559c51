/*
 * Shows the SSID of the phone's current WIFI, takes a password, and passes both to the host
 * DeviceListActivity's configSmartLink when the search button is pressed.
 */
package io.xlink.wifi.ui.fragment;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import io.xlink.wifi.ui.R;
import io.xlink.wifi.ui.activity.DeviceListActivity;

/**
 * 配置设备WIFI：显示手机当前连接的WIFI，输入密码后开始配置
 */
public class LinkToWifiFragment extends BaseFragment implements View.OnClickListener {
	private static final String TAG = "LinkToWifiFragment";
	private TextView tv_ssid;
	private EditText et_pswd;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.xlink_link_to_wifi, container, false);
		tv_ssid = (TextView) view.findViewById(R.id.tv_ssid);
		et_pswd = (EditText) view.findViewById(R.id.et_pswd);
		view.findViewById(R.id.b_search_wifi_device).setOnClickListener(this);
		// The SSID is read once, when the view is created, and its surrounding quotes are
		// stripped; for example, "Home" with quotes becomes Home.
		WifiManager wm = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// getSSID 返回带引号的名字
		tv_ssid.setText(wm.getConnectionInfo().getSSID().replace("\"", ""));
		return view;
	}

	@Override
	public void onClick(View v) {
		// The SSID comes from the label, so it is the network shown at creation; an exception from
		// the cast or from the call is only logged.
		try {
			((DeviceListActivity) getActivity()).configSmartLink(tv_ssid.getText().toString(), et_pswd.getText().toString(), false);
		} catch (Exception e) {
			Log.e(TAG, "configSmartLink: " + e);
		}
	}
}
