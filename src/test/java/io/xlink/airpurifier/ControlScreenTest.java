/*
 * Robolectric tests of AirpurifierActivity for three models, air_valley_o2, air_valley_pro and
 * air_valley_c7, each reached from the app's start by open(). Each test logs in as the user setUp
 * adds, saves one purifier under MAC and taps its list row. The purifier object p then holds the
 * device's state: tests change it to drive the screen's next status, and read it back to check the
 * commands the screen sent. tap, nextStatus and Host.until run the main looper until a condition
 * holds, since replies arrive on other threads. tearDown stops the servers and clears the SDK and
 * app singletons, so the next test starts with none of this test's devices.
 */
package io.xlink.airpurifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.xlink.standin.CloudStandIn;
import io.xlink.standin.PurifierStandIn;
import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.manage.DeviceManager;
import io.xlink.wifi.ui.Accounts;
import io.xlink.wifi.ui.DeviceSteps;
import io.xlink.wifi.ui.Host;
import io.xlink.wifi.ui.MyApp;
import io.xlink.wifi.ui.activity.DeviceListActivity;
import io.xlink.wifi.ui.manage.DeviceManage;

/** The control screen of each model, reached from the start through the login and the device list. */
@RunWith(RobolectricTestRunner.class)
public class ControlScreenTest {
	private static final String MAC = "ACCF23A1B2C3";
	private final CloudStandIn cloud = new CloudStandIn();
	private final PurifierStandIn purifiers = new PurifierStandIn();
	/**
	 * The purifier the running test added. Its fields are the values the device reports and the
	 * commands it has received.
	 */
	private PurifierStandIn.Purifier p;
	private ActivityController<AirpurifierActivity> screen;
	private AirpurifierActivity act;

	@Before
	public void setUp() throws Exception {
		Host.serve(cloud, purifiers);
		cloud.addUser("13800000005", "ann", "secret5");
	}

	@After
	public void tearDown() throws Exception {
		Host.reset(cloud, purifiers);
	}

	/**
	 * Saves a purifier of the model (handed to the SDK as MyApp's start does with saved devices),
	 * logs in and taps its row once online. With netless, the phone has no network until the list
	 * has started, so the list makes no cloud login.
	 */
	private void open(String model, boolean netless) throws Exception {
		p = purifiers.add(MAC, model, 7, "1234");
		DeviceSteps.save(MAC, model, 7);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The connected network Robolectric starts with, kept so it can be put back after the
		// login.
		NetworkInfo net = cm.getActiveNetworkInfo();
		if (netless)
			shadowOf(cm).setActiveNetworkInfo(null);
		DeviceListActivity list = Accounts.logIn(Host.start(), "13800000005", "secret5");
		// Restored before any waiting, so only the list's start sees no network.
		shadowOf(cm).setActiveNetworkInfo(net);
		// In the netless case, app time advances 10 s before the row is tapped; otherwise only
		// tasks already due run.
		Host.idleFor(netless ? 10000 : 0);
		screen = DeviceSteps.open(list, 0);
		act = screen.get();
	}

	/** Opens the model's screen and waits for its first status. */
	private void open(String model, BooleanSupplier status) throws Exception {
		open(model, false);
		Host.until("status", status);
	}

	/** Of the three models' fragments only the shown one was made. */
	private void onlyMade(Fragment shown) {
		// act.frg, b8Frg and c7Frg are the O2, Pro and C7 fragments, as their callers show. The
		// two not shown must stay null.
		for (Fragment f : new Fragment[] { act.frg, act.b8Frg, act.c7Frg })
			if (f != shown)
				assertNull(f);
		assertTrue(shown.isVisible());
	}

	private void tap(int id, String what, BooleanSupplier done) {
		act.findViewById(id).performClick();
		Host.until(what, done);
	}

	private int img(int id) {
		return DeviceSteps.icon(act.findViewById(id));
	}

	/** Each pair: a view's id, then the drawable it shows. */
	private void assertImages(int... idThenDrawable) {
		// The view's resource entry name is the failure message, so a mismatch names the view
		// rather than an index.
		for (int i = 0; i < idThenDrawable.length; i += 2)
			assertEquals(act.getResources().getResourceEntryName(idThenDrawable[i]), idThenDrawable[i + 1], img(idThenDrawable[i]));
	}

	/** Lets the screen's status poll (every poll ms) run and waits until the screen shows the purifier's new values. */
	private void nextStatus(long poll, BooleanSupplier shows) {
		Host.idleFor(poll);
		Host.until("next status", shows);
	}

	/** A view's text; "" for a page of the O2 pager before the first status shows the pager. */
	private String text(int id) {
		TextView v = act.findViewById(id);
		// findViewById returns null for pager pages not yet inflated. Returning "" lets wait
		// conditions keep polling instead of throwing.
		return v == null ? "" : v.getText().toString();
	}

	private boolean shown(int id) {
		return act.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private void confirmResetFilter() {
		// Here the negative button is the one that confirms the reset; afterwards the purifier's
		// filter reads 100.
		Host.alert(DialogInterface.BUTTON_NEGATIVE);
		Host.until("filter reset", () -> p.filter == 100);
	}

	@Test
	public void o2ShowsItsFragmentAndStatus() throws Exception {
		// The first status shows PM "035", which the first checks of all three models agree on.
		open("air_valley_o2", () -> text(R.id.spm_viewone).equals("035"));
		onlyMade(act.frg);
		assertEquals("Air Valley O2", text(R.id.c9_dev_name));
		// view_shi and view_ge show the two digits of humidity: the humidity of 8 set below shows
		// as zero and eight.
		assertImages(R.id.view_shi, R.drawable.four, R.id.view_ge, R.drawable.five,
				R.id.nulles, R.drawable.s_water80);
		assertEquals("停止加水", text(R.id.nullwater));
		assertFalse(shown(R.id.viewone_shajun));
		assertFalse(shown(R.id.guolvqi));
		((ViewPager) act.findViewById(R.id.threes)).setCurrentItem(4);
		Host.idleFor(100);
		assertEquals("90%", text(R.id.filter_text));
		assertEquals(R.drawable.filter1, img(R.id.filter));

		p.pm = 7;
		p.humidity = 8;
		p.water = 5;
		p.filter = 5;
		p.sterilize = 1;
		// O2 polls its status every 60 s, so a minute of app time brings the changed values.
		nextStatus(60000, () -> text(R.id.spm_viewone).equals("007"));
		assertImages(R.id.view_shi, R.drawable.zero, R.id.view_ge, R.drawable.eight,
				R.id.nulles, R.drawable.s_water0);
		assertEquals("请加水", text(R.id.nullwater));
		// Filter 5 shows filter10, the guolvqi warning and a replace-filter toast. Water 5 shows
		// s_water0 and an add-water toast.
		assertEquals(R.drawable.filter10, img(R.id.filter));
		assertTrue(shown(R.id.guolvqi));
		assertTrue(ShadowToast.showedToast("水位不足，请加水"));
		assertTrue(ShadowToast.showedToast("请更换过滤器"));
		assertTrue(shown(R.id.viewone_shajun));
		// Sterilize 1 shows sterilize_view over the pager for 5 s, after which the pager returns.
		assertTrue(shown(R.id.sterilize_view));
		assertFalse(shown(R.id.threes));
		Host.idleFor(5000);
		assertFalse(shown(R.id.sterilize_view));
		assertTrue(shown(R.id.threes));
	}

	@Test
	public void o2ControlsSendTheirCommands() throws Exception {
		open("air_valley_o2", () -> text(R.id.spm_viewone).equals("035"));
		// Before any connectivity broadcast, the screen treats the network as absent, so the first
		// tap only shows a toast.
		act.findViewById(R.id.set).performClick();
		assertEquals("网络未连接，请检查网络", ShadowToast.getTextOfLatestToast());
		DeviceSteps.network();
		assertEquals(R.drawable.lwifi, img(R.id.wifiss));

		tap(R.id.set, "light off", () -> img(R.id.viewonedeng) == R.drawable.lightoff);
		assertEquals(0, p.light);
		tap(R.id.set, "light on", () -> img(R.id.viewonedeng) == R.drawable.lighton);
		tap(R.id.suo, "lock", () -> img(R.id.suo) == R.drawable.lsuo);
		assertEquals(1, p.lock);
		// The first fan tap sets level 1 and moves the pager to page 2. Later taps step through
		// levels 2 to 5.
		tap(R.id.fengli, "fan 1", () -> p.level == 1 && img(R.id.fan) == R.drawable.fun_1);
		assertEquals(2, ((ViewPager) act.findViewById(R.id.threes)).getCurrentItem());
		for (int level = 2; level <= 5; level++) {
			int l = level;
			tap(R.id.fengli, "fan " + l, () -> p.level == l);
		}
		Host.until("fan 5", () -> img(R.id.fan) == R.drawable.fun_5);
		assertFalse(shown(R.id.auto_picture));
		// One tap past level 5 switches to auto mode (mode 1), shown by auto_picture and the
		// auto_fun0 icon.
		tap(R.id.fengli, "auto", () -> shown(R.id.auto_picture));
		assertEquals(1, p.mode);
		assertEquals(R.drawable.auto_fun0, img(R.id.fan));
		tap(R.id.time, "timer", () -> img(R.id.view_time_time) == R.drawable.time1);
		assertEquals(1, p.timer);
		assertEquals(R.drawable.ltimer, img(R.id.timerss));
		// The timer tap shows page 3 for 5 s, then the pager falls back to page 0.
		assertEquals(3, ((ViewPager) act.findViewById(R.id.threes)).getCurrentItem());
		Host.idleFor(5000);
		assertEquals(0, ((ViewPager) act.findViewById(R.id.threes)).getCurrentItem());

		// Lowered so that the reset to 100 in confirmResetFilter is a visible change.
		p.filter = 40;
		((ViewPager) act.findViewById(R.id.threes)).setCurrentItem(4);
		Host.idleFor(100);
		act.findViewById(R.id.filter).performClick();
		confirmResetFilter();

		p.version = "V2.3";
		// help asks the purifier for its version and shows it in a toast.
		tap(R.id.help, "version", () -> "V2.3".equals(ShadowToast.getTextOfLatestToast()));
		tap(R.id.kai, "off", () -> shown(R.id.wait) && !shown(R.id.threes));
		assertEquals(0, p.power);
		p.pm = 88;
		// PM is set before powering on, which shows that power-on brings a fresh status, "088".
		tap(R.id.open_btns, "on", () -> shown(R.id.threes) && text(R.id.spm_viewone).equals("088"));
		assertEquals(1, p.power);
		assertFalse(shown(R.id.wait));
	}

	@Test
	public void proShowsItsFragmentAndStatus() throws Exception {
		// Pro shows PM as three digit images, bai, shi and ge: PM 35 shows as b0, b3, b5, and the
		// 128 set below as b1, b2, b8.
		open("air_valley_pro", () -> img(R.id.b8devs_ge) == R.drawable.b8_all_b5);
		onlyMade(act.b8Frg);
		assertTrue(shown(R.id.b8_two));
		assertFalse(shown(R.id.b8wait));
		assertImages(R.id.b8devs_bai, R.drawable.b8_all_b0, R.id.b8devs_shi, R.drawable.b8_all_b3,
				R.id.b8devs_lights, R.drawable.llight, R.id.b8devs_lock, R.drawable.lock_off,
				R.id.b8devs_low, R.drawable.llow, R.id.b8devs_filter, R.drawable.b8_filter90);

		p.pm = 128;
		p.lock = 1;
		p.mode = 2;
		p.filter = 5;
		// Pro polls every 10 s.
		nextStatus(10000, () -> img(R.id.b8devs_ge) == R.drawable.b8_all_b8);
		assertImages(R.id.b8devs_bai, R.drawable.b8_all_b1, R.id.b8devs_shi, R.drawable.b8_all_b2,
				R.id.b8devs_lock, R.drawable.lock_on, R.id.b8devs_sleep, R.drawable.lsleep,
				R.id.b8devs_filter, R.drawable.b8_filter_change);
		// Filter 5 switches b8devs_filter to the change icon and shows a replace-filter toast.
		assertEquals("请更换过滤器", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void proControlsSendTheirCommands() throws Exception {
		open("air_valley_pro", () -> img(R.id.b8devs_ge) == R.drawable.b8_all_b5);
		// Power-off shows b8wait in place of the b8_two panel; the on button restores the panel.
		tap(R.id.power, "off", () -> shown(R.id.b8wait) && !shown(R.id.b8_two));
		assertEquals(0, p.power);
		tap(R.id.b8open_btns, "on", () -> shown(R.id.b8_two) && !shown(R.id.b8wait));
		assertEquals(1, p.power);
		tap(R.id.b8devs_lock, "lock", () -> p.lock == 1);
		// The lock icon follows the reported status rather than the tap, so the test waits for the
		// next 10 s poll to see it.
		nextStatus(10000, () -> img(R.id.b8devs_lock) == R.drawable.lock_on);
		tap(R.id.b8devs_lock, "unlock", () -> p.lock == 0);
		// b8devs_style steps through modes 1, 2 and 3; b8devs_wind then returns the purifier to
		// mode 0 at level 3.
		tap(R.id.b8devs_style, "smart", () -> p.mode == 1);
		tap(R.id.b8devs_style, "sleep", () -> img(R.id.b8devs_sleep) == R.drawable.lsleep);
		assertEquals(2, p.mode);
		tap(R.id.b8devs_style, "pen", () -> img(R.id.b8devs_pen) == R.drawable.lpen);
		assertEquals(3, p.mode);
		assertEquals(R.drawable.xlpen, img(R.id.b8devs_pens));
		tap(R.id.b8devs_wind, "wind", () -> img(R.id.b8devs_centre) == R.drawable.lcentre);
		assertEquals(0, p.mode);
		assertEquals(3, p.level);
		tap(R.id.b8devs_time, "timer", () -> img(R.id.b8devs_one) == R.drawable.lone);
		assertEquals(1, p.timer);
		// With the light off, the one and centre icons dim as well, to aone and acentre.
		tap(R.id.b8devs_light, "light off", () -> img(R.id.b8devs_lights) == R.drawable.alight);
		assertEquals(0, p.light);
		assertEquals(R.drawable.aone, img(R.id.b8devs_one));
		assertEquals(R.drawable.acentre, img(R.id.b8devs_centre));
		tap(R.id.b8devs_light, "light on", () -> img(R.id.b8devs_lights) == R.drawable.llight);
	}

	@Test
	public void c7ShowsItsFragmentAndStatus() throws Exception {
		// C7 shows PM with c7_number digits: 35 shows as 3, 5, and the 240 set below as 2, 4, 0.
		open("air_valley_c7", () -> img(R.id.c7_ge) == R.drawable.c7_number_5);
		onlyMade(act.c7Frg);
		assertTrue(shown(R.id.c7_two));
		assertFalse(shown(R.id.c7_wait));
		assertImages(R.id.c7_shi, R.drawable.c7_number_3, R.id.c7_light_led, R.drawable.llight,
				R.id.c7_low, R.drawable.flow_twol);
		// Filter 90 shows as " 90%" with a leading space; after the reset it reads "100%".
		assertEquals(" 90%", text(R.id.c7_filter_value));

		p.pm = 240;
		p.mode = 1;
		p.level = 4;
		p.filter = 5;
		// C7 polls every 60 s. Mode 1 lights c7_smart, and level 4 shows flow_fourl.
		nextStatus(60000, () -> img(R.id.c7_ge) == R.drawable.c7_number_0);
		assertImages(R.id.c7_bai, R.drawable.c7_number_2, R.id.c7_shi, R.drawable.c7_number_4,
				R.id.c7_smart, R.drawable.lsmart, R.id.c7_high, R.drawable.flow_fourl);
		assertTrue(shown(R.id.c7_filter_change));
		assertFalse(shown(R.id.c7_filter_normal));
		assertEquals("请更换过滤器", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void c7ControlsSendTheirCommands() throws Exception {
		open("air_valley_c7", () -> img(R.id.c7_ge) == R.drawable.c7_number_5);
		tap(R.id.c7_power, "off", () -> shown(R.id.c7_wait) && !shown(R.id.c7_two));
		tap(R.id.c7_open, "on", () -> shown(R.id.c7_two) && !shown(R.id.c7_wait));
		assertEquals(1, p.power);
		tap(R.id.c7_lock, "lock", () -> img(R.id.c7_lock) == R.drawable.lock_on);
		tap(R.id.c7_lock, "unlock", () -> img(R.id.c7_lock) == R.drawable.lock_off);
		tap(R.id.c7_mode_button, "smart", () -> img(R.id.c7_smart) == R.drawable.lsmart);
		tap(R.id.c7_mode_button, "sleep", () -> img(R.id.c7_sleep) == R.drawable.lsleep);
		tap(R.id.c7_mode_button, "pen", () -> img(R.id.c7_pen) == R.drawable.lpen);
		// After the mode cycle, wind sets mode 0 and shows flow_threel in c7_centre.
		tap(R.id.c7_wind, "wind", () -> img(R.id.c7_centre) == R.drawable.flow_threel);
		assertEquals(0, p.mode);
		tap(R.id.c7_mode_button, "smart again", () -> p.mode == 1);
		tap(R.id.c7_time_button, "timer", () -> img(R.id.c7_time_one) == R.drawable.lone);
		tap(R.id.c7_light_button, "light off", () -> img(R.id.c7_light_led) == R.drawable.alight);
		assertEquals(R.drawable.aone, img(R.id.c7_time_one));
		tap(R.id.c7_light_button, "light on", () -> img(R.id.c7_light_led) == R.drawable.llight);
		p.filter = 40;
		act.findViewById(R.id.c7_filter_value).performClick();
		confirmResetFilter();
		// The text changes once the next 60 s poll reports the reset filter.
		nextStatus(60000, () -> text(R.id.c7_filter_value).equals("100%"));
	}

	/** No cloud login before the screen: it logs in, connects with key 0 (refused), sets 8888, reconnects on the next send. */
	@Test
	public void screenLogsInAndConnectsWithTheDeviceKey() throws Exception {
		// The list made no cloud login, so the screen must log in and connect by itself.
		open("air_valley_c7", true);
		Host.until("key reset", () -> act.device.getAccessKey() == 8888);
		// No dialog may be left open after the key change, and the device is not yet online.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(act.isOnline);
		// This tap only reconnects: lock stays 0 until the second tap below.
		act.findViewById(R.id.c7_lock).performClick();
		Host.until("connected", () -> act.isOnline && img(R.id.c7_ge) == R.drawable.c7_number_5);
		assertEquals(0, p.lock);
		// The new key is also stored in DeviceManage's record of the device.
		assertEquals(8888, DeviceManage.getInstance().getDevice(MAC).getAccessKey());
		tap(R.id.c7_lock, "lock", () -> p.lock == 1);
	}

	/** The O2 status poll goes on after the screen is stopped and shown again, and after one of its sends fails. */
	@Test
	public void o2PollGoesOnAfterStopAndAfterAFailedSend() throws Exception {
		open("air_valley_o2", () -> text(R.id.spm_viewone).equals("035"));
		// Stopping the screen and showing it again must not end its 60 s poll.
		screen.pause().stop().restart().resume();
		p.pm = 7;
		nextStatus(60000, () -> text(R.id.spm_viewone).equals("007"));

		((Map<?, ?>) Host.field(DeviceManager.class, "devices").get(DeviceManager.getInstance())).remove(MAC);
		screen.pause().resume(); // the poll's send fails: the SDK has lost the device, and finds it again
		p.pm = 50;
		// Each check advances app time by 1 s, so the keepalive's timer can fire.
		Host.until("reconnected", () -> { // the keepalive reconnects, and the connect asks for the status
			Host.idleFor(1000);
			return text(R.id.spm_viewone).equals("050");
		});
		p.pm = 88;
		// After the reconnect, the regular 60 s poll still runs.
		nextStatus(60000, () -> text(R.id.spm_viewone).equals("088"));
	}

	/** C9's frame rules, on frames the SDK hands to MyApp. */
	@Test
	public void o2DropsShortAndGarbledFrames() throws Exception {
		open("air_valley_o2", () -> text(R.id.spm_viewone).equals("035"));
		XDevice xd = act.device.getXDevice();
		// A well-formed O2 frame. Its field 99 shows as PM "099" once two more fields are added
		// below.
		String base = "&A7|0|99|0|2|0|1|0|45|0|80|90|1";
		// Each of these is dropped: too short, one field short of base, a non-numeric field, and
		// frames of type A4 and AZ.
		for (String f : new String[] { "&", "&A7", "&A7|0|99|0|2|0|1|0|45|0|80|90", "&A7|0|99|0|2|0|x|0|45|0|80|90|1|0|1", "&A4|1", "&AZ|1" })
			MyApp.getApp().onRecvPipeData(xd, (byte) 0, (f + "\r\n").getBytes());
		// A frame from another MAC must not reach this screen.
		XDevice other = XlinkAgent.JsonToDevice(new JSONObject().put("mac", "ACCF23A1B2C4").put("name", "air_valley_o2"));
		MyApp.getApp().onRecvPipeData(other, (byte) 0, (base + "\r\n").getBytes());
		Host.idleFor(0);
		assertEquals("035", text(R.id.spm_viewone));
		assertFalse(shown(R.id.auto_picture));

		// The two extra fields turn sterilize on. The 98 frame that follows leaves it on, so
		// absent fields change nothing.
		MyApp.getApp().onRecvPipeData(xd, (byte) 0, (base + "|0|1\r\n").getBytes());
		Host.idleFor(0);
		assertEquals("099", text(R.id.spm_viewone));
		assertTrue(shown(R.id.viewone_shajun));
		MyApp.getApp().onRecvPipeData(xd, (byte) 0, (base.replace("|99|", "|98|") + "\r\n").getBytes());
		Host.idleFor(0);
		assertEquals("098", text(R.id.spm_viewone));
		assertTrue(shown(R.id.viewone_shajun));
		// Water -1 and filter 101 each fail their range check with a toast, and the trailing 0
		// turns sterilize off.
		MyApp.getApp().onRecvPipeData(xd, (byte) 0, (base.replace("|80|90|", "|-1|101|") + "|0|0\r\n").getBytes());
		Host.idleFor(0);
		assertTrue(ShadowToast.showedToast("水箱返回数据格式有误"));
		assertEquals("过滤网返回数据格式有误", ShadowToast.getTextOfLatestToast());
		assertFalse(shown(R.id.viewone_shajun));
		// Replacing the 1 after "|2|0|" with 2 shows the wait view and hides the pager, as
		// power-off does.
		MyApp.getApp().onRecvPipeData(xd, (byte) 0, (base.replace("|2|0|1|", "|2|0|2|") + "\r\n").getBytes());
		Host.idleFor(0);
		assertTrue(shown(R.id.wait));
		assertFalse(shown(R.id.threes));
	}
}
