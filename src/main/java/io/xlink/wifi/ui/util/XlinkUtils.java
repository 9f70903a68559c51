/*
 * Small helpers for toasts, network state, hex dumps, list row views and input checks.
 */
package io.xlink.wifi.ui.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.SparseArray;
import android.view.View;
import android.widget.Toast;

import io.xlink.wifi.ui.MyApp;

public class XlinkUtils {

	public static void shortTips(String tips) {
		// Uses the application context, so it works without an activity, but only after
		// MyApp.onCreate has set the app.
		Toast.makeText(MyApp.getApp(), tips, Toast.LENGTH_SHORT).show();
	}

	public static void longTips(String tips) {
		Toast.makeText(MyApp.getApp(), tips, Toast.LENGTH_LONG).show();
	}

	public static void showShortToast(String tips) {
		shortTips(tips);
	}

	/** 手机当前是否联网 */
	public static boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) MyApp.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

	/** 字节数组转成十六进制字符串，如 "26 41 37" */
	public static String getHexBinString(byte[] bs) {
		StringBuilder sb = new StringBuilder();
		// For example, bytes 0x0A and 0xFF give "0A FF"; trim removes the last space, and an empty
		// array gives "".
		for (byte b : bs)
			sb.append(String.format("%02X ", b));
		return sb.toString().trim();
	}

	/** 列表行的ViewHolder：子View按id缓存在convertView的tag里 */
	@SuppressWarnings("unchecked")
	public static View getAdapterView(View convertView, int id) {
		// The row's tag must hold nothing else, because it is cast to this map.
		SparseArray<View> holder = (SparseArray<View>) convertView.getTag();
		if (holder == null) {
			holder = new SparseArray<View>();
			convertView.setTag(holder);
		}
		View view = holder.get(id);
		if (view == null) {
			view = convertView.findViewById(id);
			holder.put(id, view);
		}
		return view;
	}

	/** 非空字符串 */
	public static boolean isString(String str) {
		return str != null && str.length() > 0;
	}

	/** 中国大陆手机号：1开头的11位数字 */
	public static boolean checkphone(String phone) {
		// matches must cover the whole string: "12345678901" passes, while a 10-digit value or one
		// padded with spaces fails.
		return phone != null && phone.matches("1\\d{10}");
	}
}
