/*
 * Confirms a registration: shows the account id and, when the start button is pressed, opens the
 * device list with the app id and auth key it was given.
 */
package io.xlink.wifi.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.xlink.wifi.ui.R;
import io.xlink.wifi.ui.activity.LoginActiviy;

public class RegisterSuccessFragment extends BaseFragment {
	private String uid;
	private int appid;
	private String appauth;

	/**
	 * Must be called before the view is created; otherwise the label is empty, appid is 0 and
	 * appauth is null.
	 */
	public void setEmail(String uid, int appid, String appauth) {
		this.uid = uid;
		this.appid = appid;
		this.appauth = appauth;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.xlink_register_success_fragment, container, false);
		((TextView) view.findViewById(R.id.tv_reg_success_email)).setText(uid);
		view.findViewById(R.id.b_reg_success_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((LoginActiviy) getActivity()).openDeviceList(appid, appauth);
			}
		});
		return view;
	}
}
