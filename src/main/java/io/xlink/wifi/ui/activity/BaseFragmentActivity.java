/*
 * Shows one fragment at a time in the R.id.ll_main container and tracks it in currentViewFr.
 * replaceViewFragment switches between fragments, and the dialog helpers wrap CustomDialog.
 */
package io.xlink.wifi.ui.activity;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import io.xlink.wifi.ui.R;
import io.xlink.wifi.ui.view.CustomDialog;

public class BaseFragmentActivity extends FragmentActivity {
	private static final String TAG = "BaseFragmentActivity";
	/** 当前显示的fragment */
	public Fragment currentViewFr;

	public void replaceViewFragment(Fragment fragment, String tag) {
		replaceViewFragment(fragment, tag, true);
	}

	/**
	 * reuse为true时隐藏当前fragment，显示(或加入)目标fragment，保留其界面；
	 * 为false时fragment每次新建，直接替换
	 */
	public void replaceViewFragment(Fragment fragment, String tag, boolean reuse) {
		Log.e(TAG, "切换fragment " + tag);
		// Asking for the fragment already shown does nothing, so no empty transaction is
		// committed.
		if (fragment == currentViewFr)
			return;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (!reuse) {
			ft.replace(R.id.ll_main, fragment, tag);
		} else {
			if (currentViewFr != null)
				ft.hide(currentViewFr);
			// A hidden fragment keeps its views and is shown again; showing it triggers
			// onHiddenChanged, which SearchDeviceFragment uses to rescan.
			if (fragment.isAdded())
				ft.show(fragment);
			else
				ft.add(R.id.ll_main, fragment, tag);
		}
		currentViewFr = fragment;
		// Allows switching after the activity's state is saved without throwing, but the change
		// can be lost if the activity is later restored.
		ft.commitAllowingStateLoss();
	}

	public Dialog createProgressDialog(String title, String msg) {
		return CustomDialog.createProgressDialog(this, title, msg);
	}

	public CustomDialog createTipsDialog(String title, String msg) {
		return CustomDialog.createErrorDialog(this, title, msg, null);
	}
}
