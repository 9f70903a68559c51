package io.xlink.wifi.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import io.xlink.airpurifier.AirpurifierActivity;
import io.xlink.standin.CloudStandIn;
import io.xlink.standin.PurifierStandIn;
import io.xlink.wifi.sdk.manage.DeviceManager;
import io.xlink.wifi.ui.Accounts;
import io.xlink.wifi.ui.Host;
import io.xlink.wifi.ui.R;
import io.xlink.wifi.ui.bean.Device;
import io.xlink.wifi.ui.fragment.DevicePasswordFragment;
import io.xlink.wifi.ui.fragment.LinkToWifiFragment;
import io.xlink.wifi.ui.fragment.SearchDeviceFragment;
import io.xlink.wifi.ui.manage.DeviceManage;
import io.xlink.wifi.ui.util.SharedPreferencesUtil;
import io.xlink.wifi.ui.view.CustomDialog;

/** Adding a purifier: Wi-Fi link by DeviceConfig's multicast, search, authorize code, connect. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {
	/**
	 * A fresh pair for each test, since JUnit makes a new instance per test; setUp hands both to
	 * Host.
	 */
	private final CloudStandIn cloud = new CloudStandIn();
	private final PurifierStandIn purifiers = new PurifierStandIn();

	@Before
	public void setUp() throws Exception {
		Host.serve(cloud, purifiers);
		cloud.addUser("13800000004", "tom", "secret4");
		WifiInfo info = ShadowWifiInfo.newInstance();
		// Android reports a named SSID in double quotes; the first test expects HomeNet without
		// them, so the app strips them before use.
		shadowOf(info).setSSID("\"HomeNet\"");
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	@After
	public void tearDown() throws Exception {
		// The config's threads and heard MAC are static, so without this they would carry into the
		// next test.
		endConfig();
		Host.reset(cloud, purifiers);
	}

	/** Ends a config as a new process would have none: its threads end once it has stopped. */
	private static void endConfig() throws Exception {
		// Stopping comes first so the sender and the ack wait see it and return. Each join is
		// bounded at 5 s so a thread that never ends cannot hang the run, and the fields are
		// cleared whether or not it ended.
		DeviceConfig.stopConfig();
		if (DeviceListActivity.sendDataThread != null)
			DeviceListActivity.sendDataThread.join(5000);
		if (DeviceListActivity.ackWaitThread != null)
			DeviceListActivity.ackWaitThread.join(5000);
		DeviceListActivity.ackWaitThread = DeviceListActivity.sendDataThread = null;
		DeviceListActivity.mac_wifi = null;
		DeviceConfig.isSuccess = false;
	}

	private static void answer(String msg) throws Exception {
		try (DatagramSocket s = new DatagramSocket()) {
			// getBytes uses the platform charset while the length counts chars; the two agree here
			// because every answer sent is ASCII.
			s.send(new DatagramPacket(msg.getBytes(), msg.length(), InetAddress.getLoopbackAddress(), 5000));
		}
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String message(Dialog d) {
		return ((TextView) d.findViewById(R.id.dialog_msg)).getText().toString();
	}

	/** From the add-device screen: links to Wi-Fi and waits for the purifier found by the search. */
	private ListView linkAndSearch(DeviceListActivity list) {
		// iv_add opens the add flow and idleFor(0) runs what it posted; the Wi-Fi password is
		// typed before the search button starts the config, and the two waits cover the switch to
		// the search screen and the first row found.
		list.findViewById(R.id.iv_add).performClick();
		Host.idleFor(0);
		Accounts.type(list, R.id.et_pswd, "pass1234");
		list.findViewById(R.id.b_search_wifi_device).performClick();
		Host.until("search", () -> list.currentViewFr instanceof SearchDeviceFragment);
		ListView lv = (ListView) list.findViewById(R.id.lv_device);
		Host.until("found", () -> lv.getCount() > 0);
		return lv;
	}

	@Test
	public void newPurifierIsLinkedFoundAuthorizedAndConnected() throws Exception {
		// configured false marks the purifier still to be linked; the second is already on the
		// network, so the SDK hears it but the list shows only the first, as the count of 1 below
		// checks.
		purifiers.add("ACCF23440001", "air_valley_o2", 41).configured = false;
		purifiers.add("ACCF23440002", "air_valley_pro", 42);
		DeviceListActivity list = Accounts.logIn(Host.start(), "13800000004", "secret4");
		ListView lv = linkAndSearch(list);
		assertEquals("HomeNet", list.currentSsidTxt);
		assertEquals("pass1234", list.currentPasswordTxt);
		// The MAC is kept without the dashes of the purifier's answer.
		assertEquals("ACCF23440001", DeviceListActivity.mac_wifi);
		Host.until("other purifier answered", () -> DeviceManager.getInstance().getDevice("ACCF23440002") != null);
		// Once the other purifier is known, idling lets the search finish: its progress dialog is
		// closed and the list still holds one row.
		Host.idleFor(0);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, lv.getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		// The row shows a display name for the model key air_valley_o2.
		assertEquals("Air Valley O2", text(row, R.id.device_text));

		// Tapping the row opens the code screen, which tries the default code 8888 by itself; the
		// purifier and the saved device both hold that code before the control screen starts.
		lv.performItemClick(row, 0, 0);
		Host.idleFor(0);
		assertTrue(list.currentViewFr instanceof DevicePasswordFragment);
		Host.until("authorized", () -> shadowOf(list).peekNextStartedActivity() != null);
		assertEquals("8888", purifiers.get("ACCF23440001").authCode);
		Device device = DeviceManage.getInstance().getDevice("ACCF23440001");
		assertEquals("8888", device.getPassword());

		AirpurifierActivity air = Host.next(list);
		// The control screen is told it comes from a config.
		assertEquals("config", air.getIntent().getStringExtra("type"));
		// Each poll idles 1 s so the connection's timers can run; once online, the access key
		// reads as the number 8888.
		Host.until("connected", () -> {
			Host.idleFor(1000);
			return air.isOnline;
		});
		assertEquals(8888, device.getAccessKey());
		assertTrue(device.isConnect());
	}

	@Test
	public void searchKeepsTheNameTheUserGaveThePurifier() throws Exception {
		purifiers.add("ACCF23440004", "air_valley_o2", 44).configured = false;
		// The name 卧室 is saved under the MAC before the search; the row still shows the model's
		// name, and the saved name is left unchanged.
		SharedPreferencesUtil.keepShared("ACCF23440004", "卧室");
		ListView lv = linkAndSearch(Accounts.logIn(Host.start(), "13800000004", "secret4"));
		// Child views exist only after layout, which the 10 ms idles let run.
		Host.until("the row shown", () -> {
			Host.idleFor(10);
			return lv.getChildCount() > 0;
		});
		assertEquals("Air Valley O2", text(lv.getChildAt(0), R.id.device_text));
		assertEquals("卧室", SharedPreferencesUtil.queryValue("ACCF23440004"));
	}

	/**
	 * title_back then add_device reaches the Wi-Fi step. The first round runs out at 60 s: still
	 * configuring at 59 s, stopped at 60 s with the dialog closed and a failure toast. The second
	 * round is cancelled through its dialog: it stops at once with its own toast, a further minute
	 * brings no failure toast, and the screen stays on the Wi-Fi step.
	 */
	@Test
	public void configStopsAfterAMinuteOrWhenCancelled() throws Exception {
		DeviceListActivity list = Accounts.logIn(Host.start(), "13800000004", "secret4");
		list.findViewById(R.id.title_back).performClick();
		Host.idleFor(0);
		list.findViewById(R.id.add_device).performClick();
		Host.idleFor(0);
		assertTrue(list.currentViewFr instanceof LinkToWifiFragment);
		list.findViewById(R.id.b_search_wifi_device).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		Host.until("waiting for the answer", () -> list.isWaitAck);
		Host.idleFor(59000);
		assertTrue(DeviceConfig.isConfig());
		Host.idleFor(1000);
		assertFalse(DeviceConfig.isConfig());
		assertFalse(progress.isShowing());
		assertTrue(ShadowToast.showedToast("配置网络失败，请重新配置"));
		assertAckWaitEnds();
		// Clears the static threads so the second click starts new ones.
		endConfig();

		list.findViewById(R.id.b_search_wifi_device).performClick();
		Host.until("waiting for the answer", () -> list.isWaitAck);
		ShadowDialog.getLatestDialog().cancel();
		Host.idleFor(0);
		assertFalse(DeviceConfig.isConfig());
		assertEquals("停止配置", ShadowToast.getTextOfLatestToast());
		Host.idleFor(60000);
		assertEquals("停止配置", ShadowToast.getTextOfLatestToast());
		assertTrue(list.currentViewFr instanceof LinkToWifiFragment);
		assertAckWaitEnds();
	}

	/** With no answer, the wait on port 5000 ends once the config has stopped. */
	private static void assertAckWaitEnds() throws Exception {
		// Waits up to 3 s; the thread must have ended by then.
		DeviceListActivity.ackWaitThread.join(3000);
		assertFalse(DeviceListActivity.ackWaitThread.isAlive());
	}

	@Test
	public void closingTheListEndsItsConfig() throws Exception {
		// Built without login; setup runs create, start and resume. Destroying the screen while it
		// waits must stop the config, end the ack wait and keep the minute's timeout from later
		// showing its failure toast.
		ActivityController<DeviceListActivity> screen = Robolectric.buildActivity(DeviceListActivity.class).setup();
		screen.get().configSmartLink("HomeNet", "pass1234", false);
		Host.until("waiting for the answer", () -> screen.get().isWaitAck);
		screen.pause().stop().destroy();
		assertFalse(DeviceConfig.isConfig());
		assertAckWaitEnds();
		Host.idleFor(60000);
		assertFalse(ShadowToast.showedToast("配置网络失败，请重新配置"));
	}

	@Test
	public void initialisedPurifierTakesTypedCode() throws Exception {
		// The purifier already holds code 1234, so the automatic 8888 is refused with error 1. An
		// empty field is rejected by a toast before any try. A wrong typed code gets a second
		// refusal and saves no device. 1234 is then saved as the device's password.
		purifiers.add("ACCF23440003", "air_valley_c7", 43, "1234").configured = false;
		DeviceListActivity list = Accounts.logIn(Host.start(), "13800000004", "secret4");
		ListView lv = linkAndSearch(list);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		Host.until("default code refused", () -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
		Dialog refused = ShadowDialog.getLatestDialog();
		assertEquals("设备认证失败,错误码：1", message(refused));

		list.findViewById(R.id.b_device_password_next).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		Accounts.type(list, R.id.et_device_password, "0000");
		list.findViewById(R.id.b_device_password_next).performClick();
		// Waits for a new dialog, since the first refusal stays the latest until another is shown.
		Host.until("typed code refused", () -> ShadowDialog.getLatestDialog() != refused);
		assertEquals("设备认证失败,错误码：1", message(ShadowDialog.getLatestDialog()));
		assertNull(DeviceManage.getInstance().getDevice("ACCF23440003"));

		Accounts.type(list, R.id.et_device_password, "1234");
		list.findViewById(R.id.b_device_password_next).performClick();
		Host.until("authorized", () -> shadowOf(list).peekNextStartedActivity() != null);
		assertEquals("1234", DeviceManage.getInstance().getDevice("ACCF23440003").getPassword());
	}

	@Test
	public void waitForAckTakesTheMacOfABracketedAnswer() throws Exception {
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		list.configSmartLink("HomeNet", "pass1234", false);
		Host.until("waiting for the answer", () -> list.isWaitAck);
		// Neither an answer without the leading bracket nor a bracketed one cut short sets the
		// MAC, and the config goes on; strMsg holding the second shows both were read.
		answer("AC-CF-23-44-00-05");
		answer("[AC-CF-23-44");
		Host.until("answers read", () -> "[AC-CF-23-44".equals(list.strMsg));
		assertNull(DeviceListActivity.mac_wifi);
		assertTrue(DeviceConfig.isConfig());
		// A full answer yields ACCF23440005: the bracket, the dashes and the text from the bar on
		// are dropped, the search screen opens and the ack wait ends.
		answer("[AC-CF-23-44-00-05|1.0");
		Host.until("search", () -> list.currentViewFr instanceof SearchDeviceFragment);
		assertEquals("ACCF23440005", DeviceListActivity.mac_wifi);
		assertFalse(DeviceListActivity.ackWaitThread.isAlive());
	}
}
