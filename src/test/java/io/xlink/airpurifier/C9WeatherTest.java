/*
 * Robolectric tests of the O2 control fragment's weather and network views, driven from the app's
 * start through login and the device list. setUp serves cloud and purifier with weather for 上海 and
 * 杭州, and open() brings up the screen. Each test then changes location, connectivity or the cloud
 * and waits with Host.until for the fragment to show the result. tearDown resets the process-wide
 * state, including the fragment's city back to 上海.
 */
package io.xlink.airpurifier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import io.xlink.standin.CloudStandIn;
import io.xlink.standin.PurifierStandIn;
import io.xlink.wifi.ui.Accounts;
import io.xlink.wifi.ui.DeviceSteps;
import io.xlink.wifi.ui.Host;

/** The O2 control screen: the weather of the phone's city, and the phone's network state. */
@RunWith(RobolectricTestRunner.class)
public class C9WeatherTest {
	private static final String MAC = "ACCF23A1B2C3";
	private final CloudStandIn cloud = new CloudStandIn();
	private final PurifierStandIn purifier = new PurifierStandIn();
	private C9ControlFragment frg;

	@Before
	public void setUp() throws Exception {
		cloud.addUser("13800000000", "王", "pwd123");
		// The values after the city come back in views c, sd and pms: "65%" shows as "65" and "7"
		// as "007", as assertWeather checks below.
		cloud.setWeather("上海", "21", "65%", "7");
		cloud.setWeather("杭州", "18", "80%", "123");
		purifier.add(MAC, "air_valley_o2", 1001, "1234");
		Host.serve(cloud, purifier);
	}

	@After
	public void tearDown() throws Exception {
		Host.reset(cloud, purifier);
	}

	/** From the app's start: log in, then tap the saved purifier's row in the device list. */
	private ActivityController<AirpurifierActivity> open() throws Exception {
		DeviceSteps.save(MAC, "air_valley_o2", 1001).setAccessKey(8888);
		ActivityController<AirpurifierActivity> screen = DeviceSteps.open(Accounts.logIn(Host.start(), "13800000000", "pwd123"), 0);
		assertEquals(AirpurifierActivity.class, screen.get().getClass());
		frg = screen.get().frg;
		// Status and weather arrive on other threads, so waiting for isOnline keeps later
		// assertions from racing the connect.
		Host.until("purifier connected", () -> screen.get().isOnline);
		return screen;
	}

	private void assertWeather(String wendu, String shidu, String pm) {
		assertEquals(wendu, frg.c.getText().toString());
		assertEquals(shidu, frg.sd.getText().toString());
		assertEquals(pm, frg.pms.getText().toString());
	}

	@Test
	public void weatherOfLocatedCityElseShanghai() throws Exception {
		ActivityController<AirpurifierActivity> screen = open();
		Host.until("weather of 上海", () -> frg.c.getText().toString().equals("21"));
		assertWeather("21", "65", "007");

		// Reaches the fragment's location client and its Geocoder through private fields, so the
		// next lookup yields the 杭州 address instead of the default city.
		Object client = Host.field(C9ControlFragment.class, "mloctionclient").get(frg);
		shadowOf((Geocoder) Host.field(client.getClass(), "geocoder").get(client))
				.setFromLocation(Arrays.asList(Host.locate("杭州市", "浙江省杭州市西湖区")));
		screen.pause().stop().restart().resume(); // back on the screen: it locates again
		Host.until("weather of 杭州", () -> frg.c.getText().toString().equals("18"));
		assertWeather("18", "80", "123");

		// With the cloud stopped, the next lookup's fetch fails. The fragment logs the failure and
		// keeps the 杭州 values rather than blanking them.
		cloud.stop();
		screen.pause().stop().restart().resume();
		Host.until("failed fetch", () -> ShadowLog.getLogsForTag("C9ControlFragment").stream()
				.anyMatch(l -> l.msg.equals("获取天气数据失败")));
		assertWeather("18", "80", "123");
	}

	/** A reply whose first line ends inside a tag: the values that line holds still show. */
	@Test
	public void weatherLineCutInsideATag() throws Exception {
		// The trailing newline in the PM value is what cuts the reply's first line. The
		// temperature and humidity come before the cut and must still show.
		cloud.setWeather("上海", "21", "65%", "7\n");
		open();
		Host.until("weather of 上海", () -> frg.c.getText().toString().equals("21"));
		assertEquals("65", frg.sd.getText().toString());
	}

	@Test
	public void networkLossSwitchesIconAndBlocksControls() throws Exception {
		AirpurifierActivity screen = open().get();
		View wifi = (View) Host.field(C9ControlFragment.class, "network").get(frg);
		ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The sticky connectivity broadcast makes the fragment read the network state. With
		// Robolectric's default connected network, it shows the lit Wi-Fi icon.
		DeviceSteps.network();
		Host.until("Wi-Fi icon", () -> DeviceSteps.icon(wifi) == R.drawable.lwifi);
		frg.view.findViewById(R.id.kai).performClick();
		Host.until("power off", () -> purifier.get(MAC).power == 0);

		// Both the active network and the mobile and Wi-Fi entries are set disconnected, so
		// neither the active network nor any per-type entry reports a connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI })
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		DeviceSteps.network();
		Host.until("no Wi-Fi icon", () -> DeviceSteps.icon(wifi) == R.drawable.awifi);
		// With no network, the power-on button shows a toast instead of sending a command.
		frg.view.findViewById(R.id.open_btns).performClick();
		assertEquals("网络未连接，请检查网络", ShadowToast.getTextOfLatestToast());
	}

	/** A Wi-Fi-only tablet has no mobile network info. */
	@Test
	public void tabletWithoutMobileNetworkShowsItsWifi() throws Exception {
		AirpurifierActivity screen = open().get();
		View wifi = (View) Host.field(C9ControlFragment.class, "network").get(frg);
		ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null mobile entry must not stop the fragment from showing the Wi-Fi state.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		for (NetworkInfo.State state : new NetworkInfo.State[] { NetworkInfo.State.CONNECTED, NetworkInfo.State.DISCONNECTED }) {
			// DetailedState also has constants named CONNECTED and DISCONNECTED, so valueOf maps
			// each State across by name.
			shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.valueOf(state.name()), ConnectivityManager.TYPE_WIFI, 0, true, state));
			DeviceSteps.network();
			int icon = state == NetworkInfo.State.CONNECTED ? R.drawable.lwifi : R.drawable.awifi;
			Host.until("Wi-Fi " + state, () -> DeviceSteps.icon(wifi) == icon);
		}
	}
}
