package io.xlink.wifi.ui.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import org.json.JSONObject;

/**
 * The data server: one record per table and key, and the register call.
 */
public class HttpAgent {
	private static HttpAgent instance;
	private final AsyncHttpClient client = new AsyncHttpClient();

	public static HttpAgent getInstance() {
		if (instance == null)
			instance = new HttpAgent();
		return instance;
	}

	/**
	 * Answers {"results":"0"} when there is no record, else {"results":<record>}.
	 */
	public void getData(String table, TextHttpResponseHandler handler, String key) {
		// Table and key go as query parameters.
		client.get(GetServerUrl.getServerUrl() + "data", HttpManage.params("table", table, "key", key), handler);
	}

	public void putData(String table, JSONObject data, TextHttpResponseHandler handler, String key) {
		// data is sent as its JSON text in one form field; a null data throws here.
		client.post(GetServerUrl.getServerUrl() + "data",
				HttpManage.params("table", table, "key", key, "data", data.toString()), handler);
	}

	/**
	 * Answers {"status":200} when the user is made, {"status":201} when the phone is taken.
	 */
	public void onRegister(String phone, String name, String pwd, TextHttpResponseHandler handler) {
		// Uses the plain "register" path, not HttpManage's "v2/" paths.
		client.post(GetServerUrl.getServerUrl() + "register",
				HttpManage.params("phone", phone, "name", name, "password", pwd), handler);
	}
}
