package io.xlink.wifi.ui.http;

/**
 * Where the app's servers lie. The base address is the setting "airpurifier.server".
 */
public class GetServerUrl {

	public static String getServerUrl() {
		// Callers append paths directly, so the base must end with a slash.
		return System.getProperty("airpurifier.server", "http://127.0.0.1:18080/");
	}

	/**
	 * updata.txt and the update file lie here.
	 */
	public static String getTxtUrl() {
		return getServerUrl() + "app/";
	}
}
