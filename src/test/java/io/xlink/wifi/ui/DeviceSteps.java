package io.xlink.wifi.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import io.xlink.airpurifier.AirpurifierActivity;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.ui.activity.DeviceListActivity;
import io.xlink.wifi.ui.bean.Device;
import io.xlink.wifi.ui.manage.DeviceManage;

/** The steps through the app's screens that the device list and device screen tests share. */
public final class DeviceSteps {

	/** Saves a purifier as the add flow leaves it: in DeviceManage, and known to the SDK. */
	public static Device save(String mac, String model, int deviceId) throws Exception {
		// Mac, model name and id go in as the JSON the SDK reads a device from.
		Device d = new Device(XlinkAgent.JsonToDevice(new JSONObject().put("mac", mac).put("name", model)
				.put("deviceId", deviceId).put("init", true)));
		d.setPassword("8888");
		DeviceManage.getInstance().addDevice(d);
		XlinkAgent.getInstance().initDevice(d.getXDevice());
		return d;
	}

	/** Taps a row of the list once its device is online: the control screen it opens. */
	public static ActivityController<AirpurifierActivity> open(DeviceListActivity list, int row) {
		ListView lv = list.findViewById(R.id.devlist);
		// State 1 is online.
		Host.until("row " + row + " online", () -> ((Device) lv.getItemAtPosition(row)).getState() == 1);
		// The row must be on screen: getChildAt counts only laid-out rows.
		lv.performItemClick(lv.getChildAt(row), row, row);
		return Host.screen(list);
	}

	/** The system's sticky network state broadcast, as a screen that listens for it gets it. */
	public static void network() {
		// Sticky, so a receiver registered later still gets it; 10 ms lets the delivery run.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.idleFor(10);
	}

	/** Adds the purifier that waits for its Wi-Fi settings, from the list: its control screen. */
	public static AirpurifierActivity add(DeviceListActivity list) {
		list.findViewById(R.id.iv_add).performClick();
		Host.idleFor(10);
		list.findViewById(R.id.b_search_wifi_device).performClick();
		Host.until("the purifier found", () -> {
			Host.idleFor(10);
			ListView lv = list.findViewById(R.id.lv_device);
			// The device list of the add flow may not exist until the search has run, hence the
			// null check.
			return lv != null && lv.getChildCount() > 0;
		});
		ListView lv = list.findViewById(R.id.lv_device);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		// The list finishes once it has started the control screen.
		Host.until("the control screen", list::isFinishing);
		AirpurifierActivity act = Host.next(list);
		network();
		return act;
	}

	public static void back(Activity a) {
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** A row as it shows: its name, model icon and state icon ("on"/"off"). */
	public static String row(ListView lv, int i) {
		View v = lv.getChildAt(i);
		// Example: "name 2131165300 on", the middle being the model drawable's resource id.
		return ((TextView) v.findViewById(R.id.item_tv)).getText() + " " + icon(v.findViewById(R.id.dev_icon))
				+ (icon(v.findViewById(R.id.item_status)) == R.drawable.right_index_on ? " on" : " off");
	}

	/** The drawable an image view shows. */
	public static int icon(View v) {
		// The resource id the drawable was made from; the view must be an ImageView.
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	/** The class of the activity the given one started last. */
	public static String started(Activity a) {
		return shadowOf(a).peekNextStartedActivity().getComponent().getClassName();
	}
}
