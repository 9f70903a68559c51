/*
 * Base class for the app's fragments that adds a Log helper tagged with the subclass name.
 */
package io.xlink.wifi.ui.fragment;

import android.support.v4.app.Fragment;

import io.xlink.wifi.sdk.util.MyLog;

public class BaseFragment extends Fragment {

	/** 以子类名为tag写日志 */
	protected void Log(String msg) {
		MyLog.e(getClass().getSimpleName(), msg);
	}
}
