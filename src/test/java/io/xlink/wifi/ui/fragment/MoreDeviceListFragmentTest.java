/*
 * Tests the device list shown after login, using a CloudStandIn and a PurifierStandIn as the
 * network. Three devices are always saved, and only the first n get a purifier that answers.
 * Keep-alive rounds are driven by idling the host 10 000 at a time and counting failed sends on
 * each Device. The tests cover the rows' on and off states, taps on online and offline rows and a
 * lost network. They also cover swipe-to-delete, which unsubscribes in the cloud, and the Back
 * prompt. NetConfig.ackTimeout is lowered for each test and put back to 7 afterwards.
 */
package io.xlink.wifi.ui.fragment;

import static io.xlink.wifi.ui.DeviceSteps.row;
import static io.xlink.wifi.ui.Host.alert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import io.xlink.standin.CloudStandIn;
import io.xlink.standin.PurifierStandIn;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.global.NetConfig;
import io.xlink.wifi.ui.Accounts;
import io.xlink.wifi.ui.DeviceSteps;
import io.xlink.wifi.ui.Host;
import io.xlink.wifi.ui.MyApp;
import io.xlink.wifi.ui.R;
import io.xlink.wifi.ui.activity.DeviceListActivity;
import io.xlink.wifi.ui.bean.Device;
import io.xlink.wifi.ui.manage.DeviceManage;
import io.xlink.wifi.ui.util.SharedPreferencesUtil;
import io.xlink.wifi.ui.view.MumelListview;

/** The device list: saved devices, keep-alive states, taps, swipe-delete and Back. */
@RunWith(RobolectricTestRunner.class)
public class MoreDeviceListFragmentTest {
	/**
	 * MAC and MODEL are paired by index, and device i gets id 101 + i: index 2 is the C7 with id
	 * 103.
	 */
	private static final String[] MAC = { "ACCF23510001", "ACCF23510002", "ACCF23510003" };
	private static final String[] MODEL = { "air_valley_o2", "air_valley_pro", "air_valley_c7" };
	private final CloudStandIn cloud = new CloudStandIn();
	private final PurifierStandIn purifiers = new PurifierStandIn();

	@Before
	public void setUp() throws Exception {
		Host.serve(cloud, purifiers);
		cloud.addUser("13800000001", "tom", "pw1234");
		// Lowered so that a keep-alive send to a silent purifier fails within a single idle round.
		NetConfig.ackTimeout = 1;
	}

	@After
	public void tearDown() throws Exception {
		NetConfig.ackTimeout = 7;
		Host.reset(cloud, purifiers);
	}

	/** Saves the three models; the first n have a purifier that answers. */
	private void save(int n) throws Exception {
		// All three devices are saved whatever n is. For example, save(2) gives answering
		// purifiers for ids 101 and 102 and none for 103.
		for (int i = 0; i < 3; i++) {
			if (i < n)
				purifiers.add(MAC[i], MODEL[i], 101 + i, "8888");
			DeviceSteps.save(MAC[i], MODEL[i], 101 + i);
		}
	}

	private static Device device(int i) {
		return DeviceManage.getInstance().getDevice(MAC[i]);
	}

	/** n keep-alive rounds, 10 s apart, whose sends to device i all fail. */
	private static void failures(int i, int n) {
		// The target count is taken before idling, so the wait below needs exactly n new failures:
		// a count of 3 with n = 4 waits for 7.
		int to = device(i).getTimeout_num() + n;
		for (int k = 0; k < n; k++)
			Host.idleFor(10000);
		// Each 10 000 idle above is one keep-alive round, and the wait lets the failures from
		// those rounds be counted.
		Host.until(n + " failed sends", () -> device(i).getTimeout_num() == to);
	}

	@Test
	public void savedDevicesShowAfterARestart() throws Exception {
		save(2);
		SharedPreferencesUtil.keepShared(MAC[2], "卧室");
		// Host.reset and a new onCreate act as a restart, so the rows must come back from saved
		// preferences alone.
		Host.reset();
		MyApp.getApp().onCreate();
		ListView lv = Accounts.logIn(Host.start(), "13800000001", "pw1234").findViewById(R.id.devlist);
		Host.until("the answering devices online", () -> row(lv, 1).endsWith("on"));
		// A row reads as name, drawable id and state. The number in brackets follows list
		// position: after deletes Pro becomes (1), and a re-saved O2 becomes (2).
		assertEquals("Air Valley O2(1) " + R.drawable.air_valley_o2 + " on", row(lv, 0));
		assertEquals("Air Valley Pro(2) " + R.drawable.air_valley_pro + " on", row(lv, 1));
		// The name stored under the C7's MAC replaces the model name, and with no purifier the row
		// stays off.
		assertEquals("卧室 " + R.drawable.air_valley_c7 + " off", row(lv, 2));
	}

	@Test
	public void keepAliveMarksAnsweringDevicesOnlineAndFiveFailuresOffline() throws Exception {
		save(2);
		ListView lv = Accounts.logIn(Host.start(), "13800000001", "pw1234").findViewById(R.id.devlist);
		Host.until("both online", () -> row(lv, 0).endsWith("on") && row(lv, 1).endsWith("on"));
		purifiers.get(MAC[1]).configured = false;
		// Four failures in a row are not enough to take the device offline.
		failures(1, 4);
		Host.idleFor(10000);
		assertTrue(row(lv, 1).endsWith("on"));
		// The row turns off only on the round after the fifth failure is counted.
		Host.until("a fifth failed send", () -> device(1).getTimeout_num() == 5);
		Host.idleFor(10000);
		assertTrue(row(lv, 1).endsWith("off"));
		// A failing device does not change the state of the other one.
		assertTrue(row(lv, 0).endsWith("on"));
	}

	@Test
	public void anAnswerAfterOfflineRestartsTheFailureCount() throws Exception {
		save(2);
		ListView lv = Accounts.logIn(Host.start(), "13800000001", "pw1234").findViewById(R.id.devlist);
		Host.until("online", () -> row(lv, 1).endsWith("on"));
		purifiers.get(MAC[1]).configured = false;
		failures(1, 5);
		// A sixth failure, so the row is surely off before the purifier answers again.
		failures(1, 1);
		assertTrue(row(lv, 1).endsWith("off"));
		purifiers.get(MAC[1]).configured = true;
		Host.idleFor(10000);
		Host.until("online again", () -> row(lv, 1).endsWith("on"));
		purifiers.get(MAC[1]).configured = false;
		// Four more failures must leave the row on, which proves the answer reset the count.
		// Otherwise the count would pass five.
		failures(1, 4);
		Host.idleFor(10000);
		assertTrue(row(lv, 1).endsWith("on"));
	}

	@Test
	public void tapOpensTheControlScreenOfAnOnlineDevice() throws Exception {
		save(2);
		DeviceListActivity list = Accounts.logIn(Host.start(), "13800000001", "pw1234");
		ListView lv = list.findViewById(R.id.devlist);
		Host.until("online", () -> row(lv, 1).endsWith("on"));
		lv.performItemClick(lv.getChildAt(2), 2, 2);
		// Row 2 is the C7, which has no purifier, so a tap gives the offline alert instead of the
		// control screen.
		assertEquals("设备不在线", alert(AlertDialog.BUTTON_NEGATIVE));
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// With no active network, a tap on an online row gives a toast and the list stays open.
		// The saved NetworkInfo is put back below.
		shadowOf(cm).setActiveNetworkInfo(null);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
		assertFalse(list.isFinishing());
		shadowOf(cm).setActiveNetworkInfo(net);
		// The C7 gets a purifier, and one keep-alive round brings it online so its control screen
		// can open.
		purifiers.add(MAC[2], MODEL[2], 103, "8888");
		Host.idleFor(10000);
		Host.until("the C7 online", () -> row(lv, 2).endsWith("on"));
		assertEquals(MAC[2], DeviceSteps.open(list, 2).get().device.getMacAddress());
	}

	/** Swipes row i left as a finger does, then taps the delete button it shows. */
	private static void delete(ListView lv, int i) {
		View row = lv.getChildAt(i);
		// The swipe runs through the vertical middle of the row, so it hits that row and no other.
		swipe(lv, row.getTop() + row.getHeight() / 2f);
		row.findViewById(R.id.delete).performClick();
	}

	/** Swipes the list left at the height y as a finger does. */
	private static void swipe(ListView lv, float y) {
		// The swipe starts 10 pixels in from the right edge and moves 200 pixels left in two steps
		// over 150 ms. It ends with ACTION_UP, as a real finger would.
		float x = lv.getWidth() - 10;
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 100, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x - 200, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x - 200, y, 0));
	}

	@Test
	public void aSwipeBelowTheLastRowOpensNoRow() throws Exception {
		// save(1) still puts three rows on the list, and only the first answers.
		save(1);
		ListView lv = Accounts.logIn(Host.start(), "13800000001", "pw1234").findViewById(R.id.devlist);
		View last = lv.getChildAt(2);
		// Half a row below the last row's bottom, where there is no row. canClick must stay true,
		// so no row was opened, and a later delete still works.
		swipe(lv, last.getBottom() + last.getHeight() / 2f);
		assertTrue(((MumelListview) lv).canClick());
		delete(lv, 2);
		Host.until("the row deleted", () -> DeviceManage.getInstance().getDevices().size() == 2);
	}

	@Test
	public void swipeDeleteUnsubscribesAndRemovesTheDevice() throws Exception {
		save(3);
		ListView lv = Accounts.logIn(Host.start(), "13800000001", "pw1234").findViewById(R.id.devlist);
		int user = MyApp.getApp().getAppid();
		// Only device 101 is subscribed in the cloud, so the second delete meets a device that is
		// not subscribed.
		cloud.subscribe(user, 101);
		delete(lv, 0);
		Host.until("unsubscribed", () -> DeviceManage.getInstance().getDevices().size() == 2);
		assertFalse(cloud.isSubscribed(user, 101));
		assertEquals("解绑设备成功。", ShadowToast.getTextOfLatestToast());
		// After the first delete, row 1 is the C7 (id 103). The cloud answers "not subscribed",
		// yet the device must still be removed.
		delete(lv, 1);
		Host.until("not subscribed counts as done", () -> DeviceManage.getInstance().getDevices().size() == 1);
		Host.idleFor(10);
		assertEquals(1, lv.getChildCount());
		assertTrue(row(lv, 0).startsWith("Air Valley Pro(1) "));
		// The saved device list keeps only the Pro.
		String saved = SharedPreferencesUtil.queryValue("devices");
		assertTrue(saved.contains(MAC[1]) && !saved.contains(MAC[0]) && !saved.contains(MAC[2]));
		DeviceSteps.save(MAC[0], MODEL[0], 101);
		Host.idleFor(10000);
		// The re-saved O2 is added after the Pro, at row 1, and takes the number 2.
		assertTrue(row(lv, 1), row(lv, 1).startsWith("Air Valley O2(2) "));
	}

	@Test
	public void backAsksBeforeLeavingAndCancelKeepsTheApp() throws Exception {
		save(1);
		DeviceListActivity list = Accounts.logIn(Host.start(), "13800000001", "pw1234");
		DeviceSteps.back(list);
		// Back asks for confirmation first. The cancel path must leave the activity open and the
		// local connection up.
		assertEquals("退出程序吗？", alert(AlertDialog.BUTTON_NEUTRAL));
		assertFalse(list.isFinishing());
		assertTrue(XlinkAgent.getInstance().isConnectedLocal());
	}
}
