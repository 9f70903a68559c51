package io.xlink.wifi.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import io.xlink.airpurifier.AirpurifierActivity;
import io.xlink.standin.CloudStandIn;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.ui.activity.DeviceListActivity;
import io.xlink.wifi.ui.activity.LoginActiviy;
import io.xlink.wifi.ui.bean.Device;
import io.xlink.wifi.ui.manage.DeviceManage;

/** The steps through the app's screens that the device list and device screen tests share. */
public final class DeviceSteps {

	/** Saves a purifier as the add flow leaves it: in DeviceManage, and known to the SDK. */
	public static void save(String mac, String model, int deviceId) throws Exception {
		Device d = new Device(XlinkAgent.JsonToDevice(new JSONObject().put("mac", mac).put("name", model)
				.put("deviceId", deviceId).put("init", true)));
		d.setPassword("8888");
		DeviceManage.getInstance().addDevice(d);
		XlinkAgent.getInstance().initDevice(d.getXDevice());
	}

	/** From the app's start, logs a user of the cloud in through the login form: the device list. */
	public static DeviceListActivity login(CloudStandIn cloud) {
		cloud.addUser("13800000001", "tom", "pw1234");
		LoginActiviy login = Host.start();
		((EditText) login.findViewById(R.id.et_login_email)).setText("13800000001");
		((EditText) login.findViewById(R.id.et_login_password)).setText("pw1234");
		login.findViewById(R.id.b_login).performClick();
		Host.until("the device list", () -> {
			Host.idleFor(100);
			return shadowOf(login).peekNextStartedActivity() != null;
		});
		return Host.next(login);
	}

	/** Taps a row of the list; the system then tells the control screen the network state. */
	public static AirpurifierActivity open(DeviceListActivity list, int row) {
		ListView lv = list.findViewById(R.id.devlist);
		lv.performItemClick(lv.getChildAt(row), row, row);
		return network(Host.next(list));
	}

	/** Adds the purifier that waits for its Wi-Fi settings, from the list: its control screen. */
	public static AirpurifierActivity add(DeviceListActivity list) {
		list.findViewById(R.id.iv_add).performClick();
		Host.idleFor(10);
		list.findViewById(R.id.b_search_wifi_device).performClick();
		Host.until("the purifier found", () -> {
			Host.idleFor(10);
			ListView lv = list.findViewById(R.id.lv_device);
			return lv != null && lv.getChildCount() > 0;
		});
		ListView lv = list.findViewById(R.id.lv_device);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Host.until("the control screen", list::isFinishing);
		return network(Host.next(list));
	}

	private static AirpurifierActivity network(AirpurifierActivity act) {
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.idleFor(10);
		return act;
	}

	public static void back(Activity a) {
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** The message of the dialog shown last; presses its button when one is given (not 0). */
	public static String alert(int button) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		String msg = shadowOf(d).getMessage().toString();
		if (button != 0) {
			d.getButton(button).performClick();
			Host.idleFor(10);
		}
		return msg;
	}

	/** A row as it shows: its name, model icon and state icon ("on"/"off"). */
	public static String row(ListView lv, int i) {
		View v = lv.getChildAt(i);
		return ((TextView) v.findViewById(R.id.item_tv)).getText() + " " + icon(v.findViewById(R.id.dev_icon))
				+ (icon(v.findViewById(R.id.item_status)) == R.drawable.right_index_on ? " on" : " off");
	}

	private static int icon(View v) {
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	/** The class of the activity the given one started last. */
	public static String started(Activity a) {
		return shadowOf(a).peekNextStartedActivity().getComponent().getClassName();
	}

	/** The weather host that C9 asks is answered by the cloud stand-in. */
	public static void proxy(boolean on) {
		if (on) {
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", "18080");
		} else {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}
}
