package cn.smssdk;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the SMS verification SDK (a sign-in service). No text message is sent: the code
 * made for a phone is written to the log under the tag "SMSSDK" ("+86 13800138000 验证码 1234"),
 * where a test reads it. Events reach the registered handlers on a new thread, as the SDK's own.
 * A wrong code answers with a Throwable whose message is {"status":468,"detail":""}.
 */
public class SMSSDK {
	private static final String TAG = "SMSSDK";
	public static final int RESULT_COMPLETE = -1;
	public static final int RESULT_ERROR = 0;
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
	private static final String[] CHINA = { "中国", "86" };
	private static final List<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();
	private static final Map<String, String> codes = new HashMap<String, String>();

	/** The stand-in needs no app key. */
	public static void initSDK(Context context, String appkey, String appSecret) {
	}

	public static void registerEventHandler(EventHandler handler) {
		handlers.add(handler);
	}

	public static void unregisterEventHandler(EventHandler handler) {
		handlers.remove(handler);
	}

	public static void getVerificationCode(String country, String phone) {
		String code = String.format("%04d", new Random().nextInt(10000));
		synchronized (codes) {
			codes.put(country + phone, code);
		}
		Log.i(TAG, "+" + country + " " + phone + " 验证码 " + code);
		afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
	}

	public static void submitVerificationCode(String country, String phone, String code) {
		boolean right;
		synchronized (codes) {
			right = code.equals(codes.get(country + phone));
			if (right)
				codes.remove(country + phone);
		}
		if (right)
			afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, null);
		else
			afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable("{\"status\":468,\"detail\":\"\"}"));
	}

	/** {name, code} of the country of a mobile country code; only China (460) is known. */
	public static String[] getCountryByMCC(String mcc) {
		return mcc.startsWith("460") ? CHINA : null;
	}

	/** {name, code} of a country by the SDK's id; only China ("42") is known. */
	public static String[] getCountry(String id) {
		return "42".equals(id) ? CHINA : null;
	}

	private static void afterEvent(final int event, final int result, final Object data) {
		new Thread() {
			public void run() {
				for (EventHandler handler : handlers)
					handler.afterEvent(event, result, data);
			}
		}.start();
	}
}
