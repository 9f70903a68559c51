/*
 * Static wrapper over one private preferences file named "xlink". init must run before any other
 * call, because sp is null until then.
 */
package io.xlink.wifi.ui.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地键值存储，数字也按字符串保存，queryValue可读出任何键
 */
public class SharedPreferencesUtil {
	private static SharedPreferences sp;

	/** MyApp.onCreate中调用 */
	public static void init(Context context) {
		sp = context.getSharedPreferences("xlink", Context.MODE_PRIVATE);
	}

	/** value为null时删除该键 */
	public static void keepShared(String key, String value) {
		// commit writes synchronously, so the value is stored by the time this returns.
		sp.edit().putString(key, value).commit();
	}

	public static void keepShared(String key, int value) {
		keepShared(key, String.valueOf(value));
	}

	/** 不存在时返回null */
	public static String queryValue(String key) {
		return sp.getString(key, null);
	}
}
