package io.xlink.airpurifier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import io.xlink.standin.CloudStandIn;
import io.xlink.standin.PurifierStandIn;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.ui.Host;
import io.xlink.wifi.ui.activity.DeviceListActivity;
import io.xlink.wifi.ui.activity.LoginActiviy;
import io.xlink.wifi.ui.bean.Device;
import io.xlink.wifi.ui.http.GetServerUrl;
import io.xlink.wifi.ui.manage.DeviceManage;

/** The O2 control screen: the weather of the phone's city, and the phone's network state. */
@RunWith(RobolectricTestRunner.class)
public class C9WeatherTest {
	private static final String MAC = "ACCF23A1B2C3";
	private final CloudStandIn cloud = new CloudStandIn();
	private final PurifierStandIn purifier = new PurifierStandIn();
	private String proxyHost, proxyPort;
	private C9ControlFragment frg;

	@Before
	public void setUp() throws Exception {
		proxyHost = System.setProperty("http.proxyHost", "127.0.0.1");
		proxyPort = System.setProperty("http.proxyPort", "" + URI.create(GetServerUrl.getServerUrl()).getPort());
		cloud.addUser("13800000000", "王", "pwd123");
		cloud.setWeather("上海", "21", "65%", "7");
		cloud.setWeather("杭州", "18", "80%", "123");
		cloud.start();
		purifier.add(MAC, "air_valley_o2", 1001, "1234");
		purifier.start();
	}

	@After
	public void tearDown() throws Exception {
		cloud.stop();
		purifier.stop();
		restore("http.proxyHost", proxyHost);
		restore("http.proxyPort", proxyPort);
		field(null, C9ControlFragment.class, "bdcitydata").set(null, "上海");
		Host.reset();
	}

	private static void restore(String key, String value) {
		if (value == null)
			System.clearProperty(key);
		else
			System.setProperty(key, value);
	}

	private static Field field(Object o, Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** From the app's start: log in, then tap the saved purifier's row in the device list. */
	private ActivityController<AirpurifierActivity> open() throws Exception {
		Device device = new Device(XlinkAgent.JsonToDevice(new JSONObject().put("mac", MAC)
				.put("name", "air_valley_o2").put("deviceId", 1001).put("init", true)));
		device.setAccessKey(8888);
		DeviceManage.getInstance().addDevice(device);
		XlinkAgent.getInstance().initDevice(device.getXDevice()); // as MyApp.onCreate does with saved devices
		LoginActiviy login = Host.start();
		((TextView) login.findViewById(R.id.et_login_email)).setText("13800000000");
		((TextView) login.findViewById(R.id.et_login_password)).setText("pwd123");
		login.findViewById(R.id.b_login).performClick();
		Host.until("device list", () -> {
			Host.idleFor(100);
			return shadowOf(login).peekNextStartedActivity() != null;
		});
		DeviceListActivity list = Host.next(login);
		Host.until("purifier online", () -> device.getState() == 1);
		ListView rows = (ListView) list.findViewById(R.id.devlist);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(AirpurifierActivity.class.getName(),
				list.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		ActivityController<AirpurifierActivity> screen = Robolectric.buildActivity(AirpurifierActivity.class, intent).setup();
		frg = screen.get().frg;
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
		Host.idleFor(60000);
		Host.until("weather of 上海", () -> frg.c.getText().toString().equals("21"));
		assertWeather("21", "65", "007");

		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(30.27);
		fix.setLongitude(120.16);
		shadowOf((LocationManager) screen.get().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		Address address = new Address(Locale.CHINA);
		address.setLocality("杭州市");
		address.setAddressLine(0, "浙江省杭州市西湖区");
		Object client = field(frg, C9ControlFragment.class, "mloctionclient").get(frg);
		shadowOf((Geocoder) field(client, client.getClass(), "geocoder").get(client)).setFromLocation(Arrays.asList(address));
		screen.pause().stop().restart().resume(); // back on the screen: it locates again
		Host.until("weather of 杭州", () -> frg.c.getText().toString().equals("18"));
		assertWeather("18", "80", "123");

		cloud.stop();
		screen.pause().stop().restart().resume();
		Host.until("failed fetch", () -> ShadowLog.getLogsForTag("C9ControlFragment").stream()
				.anyMatch(l -> l.msg.equals("获取天气数据失败")));
		assertWeather("18", "80", "123");
	}

	@Test
	public void networkLossSwitchesIconAndBlocksControls() throws Exception {
		AirpurifierActivity screen = open().get();
		ImageView wifi = (ImageView) field(frg, C9ControlFragment.class, "network").get(frg);
		ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
		screen.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.until("Wi-Fi icon", () -> shadowOf(wifi.getDrawable()).getCreatedFromResId() == R.drawable.lwifi);
		frg.view.findViewById(R.id.kai).performClick();
		Host.until("power off", () -> purifier.get(MAC).power == 0);

		shadowOf(cm).setActiveNetworkInfo(null);
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI })
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		screen.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.until("no Wi-Fi icon", () -> shadowOf(wifi.getDrawable()).getCreatedFromResId() == R.drawable.awifi);
		frg.view.findViewById(R.id.open_btns).performClick();
		assertEquals("网络未连接，请检查网络", ShadowToast.getTextOfLatestToast());
	}
}
