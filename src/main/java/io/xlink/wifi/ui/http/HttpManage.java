package io.xlink.wifi.ui.http;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account server: login, register, password, user data tables and subscriptions. Answers come
 * back on the caller's looper. An error carries the server's code from the JSON body, else the
 * HTTP status (0 when the server cannot be reached).
 */
public class HttpManage {
	private static final String TAG = "HttpManage";
	private static HttpManage instance;
	private final AsyncHttpClient client = new AsyncHttpClient();

	public static HttpManage getInstance() {
		if (instance == null)
			instance = new HttpManage();
		return instance;
	}

	public interface ResultCallback<T> {
		/**
		 * T is a String, or a Map<String, String> for calls made with asMap true.
		 */
		void onSuccess(int code, T response);

		void onError(Header[] headers, Error error);
	}

	public static class Error {
		private final int code;
		private final String msg;

		Error(int code, String msg) {
			this.code = code;
			this.msg = msg;
		}

		public int getCode() {
			return code;
		}

		public String getMsg() {
			return msg;
		}
	}

	/**
	 * Answers the keys user_id, access_token and authorize. An unknown phone is 404, a wrong
	 * password 403.
	 */
	public void loginByPhone(String phone, String pwd, ResultCallback<Map<String, String>> callback) {
		// asMap is true, so the JSON body arrives as a map of strings.
		client.post(url("user_auth"), params("phone", phone, "password", pwd), handler(callback, true));
	}

	/**
	 * vcode is not sent: the SMS service has checked it before. 4001005: the phone is taken.
	 */
	public void registerUserByPhone(String uid, String name, String pwd, String vcode, ResultCallback<String> callback) {
		client.post(url("user_register"), params("phone", uid, "name", name, "password", pwd), handler(callback, false));
	}

	/**
	 * 4041011: no such user.
	 */
	public void resetPassword(String phone, String pwd, ResultCallback<String> callback) {
		client.post(url("user/password/reset"), params("phone", phone, "password", pwd), handler(callback, false));
	}

	/**
	 * Answers JSON with "count" and "list". 4041017: the table holds no records.
	 */
	public void getUserDatas(String phone, String table, ResultCallback<String> callback) {
		client.get(url("user_data"), params("table", table, "phone", phone), handler(callback, false));
	}

	public void addUserData(String uid, String uphone, String uname, String ucity, String ucountry, String uaddress,
			String table, ResultCallback<Map<String, String>> callback) {
		client.post(url("user_data"), params("table", table, "uid", uid, "uphone", uphone, "uname", uname,
				"ucity", ucity, "ucountry", ucountry, "uaddress", uaddress), handler(callback, true));
	}

	/**
	 * 4001034: the user is not subscribed to the device.
	 */
	public void unsubscribe(String appid, int deviceId, ResultCallback<String> callback) {
		// appid is sent as user_id, and deviceId as its decimal text.
		client.post(url("user/unsubscribe"), params("user_id", appid, "device_id", Integer.toString(deviceId)),
				handler(callback, false));
	}

	private static String url(String path) {
		return GetServerUrl.getServerUrl() + "v2/" + path;
	}

	/**
	 * Pairs of key and value; a null value is left out.
	 */
	static RequestParams params(String... kv) {
		RequestParams params = new RequestParams();
		// kv must hold an even count; with an odd count the last key throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < kv.length; i += 2)
			params.put(kv[i], kv[i + 1]);
		return params;
	}

	private static <T> TextHttpResponseHandler handler(final ResultCallback<T> callback, final boolean asMap) {
		return new TextHttpResponseHandler() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(int code, Header[] headers, String body) {
				// Unchecked cast: T must be String here, or the caller fails with
				// ClassCastException where it uses the value.
				if (!asMap) {
					callback.onSuccess(code, (T) body);
					return;
				}
				Map<String, String> map = new HashMap<String, String>();
				try {
					JSONObject object = new JSONObject(body);
					for (Iterator<String> keys = object.keys(); keys.hasNext();) {
						String key = keys.next();
						// Non-string values are turned into text, so a number 5 becomes "5".
						map.put(key, object.getString(key));
					}
				} catch (JSONException e) {
					// A successful response whose body is not a JSON object is reported as an
					// error carrying the HTTP status.
					callback.onError(headers, new Error(code, e.getMessage()));
					return;
				}
				callback.onSuccess(code, (T) map);
			}

			@Override
			public void onFailure(int code, Header[] headers, String body, Throwable e) {
				Log.e(TAG, "request fail:" + code + "," + body);
				Error error;
				try {
					JSONObject object = new JSONObject(body);
					// Prefers the body's "code" and falls back to the HTTP status; msg is empty
					// when absent.
					error = new Error(object.optInt("code", code), object.optString("msg"));
				} catch (Exception ex) {
					// Catches Exception rather than JSONException, because a null body makes the
					// JSONObject constructor throw NullPointerException.
					error = new Error(code, String.valueOf(e));
				}
				callback.onError(headers, error);
			}
		};
	}
}
