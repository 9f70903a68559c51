package io.xlink.wifi.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import io.xlink.standin.CloudStandIn;
import io.xlink.standin.PurifierStandIn;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.ui.Accounts;
import io.xlink.wifi.ui.Host;
import io.xlink.wifi.ui.MyApp;
import io.xlink.wifi.ui.R;
import io.xlink.wifi.ui.bean.Device;
import io.xlink.wifi.ui.fragment.LoginFragment;
import io.xlink.wifi.ui.manage.DeviceManage;
import io.xlink.wifi.ui.util.SharedPreferencesUtil;

/** Log out from the device list's popup and from a device's menu. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
	private final CloudStandIn cloud = new CloudStandIn();
	private PurifierStandIn purifier;

	@Before
	public void setUp() throws Exception {
		cloud.start();
		cloud.addUser("13800138000", "张三", "secret1");
	}

	@After
	public void tearDown() throws Exception {
		cloud.stop();
		if (purifier != null)
			purifier.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		Host.reset();
	}

	/** Confirms the logout question; the account is gone and the login screen opens. */
	private static void confirmLogout(Activity from) {
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出当前帐号吗？", shadowOf(question).getMessage());
		question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idleFor(10);
		LoginActiviy login = Host.next(from);
		assertTrue(from.isFinishing());
		assertTrue(login.currentViewFr instanceof LoginFragment);
		assertNull(SharedPreferencesUtil.queryValue("appId"));
		assertNull(SharedPreferencesUtil.queryValue("authKey"));
		assertEquals(0, MyApp.getApp().getAppid());
		assertFalse(XlinkAgent.getInstance().isConnectedLocal());
	}

	@Test
	public void logOutFromDeviceListPopup() {
		DeviceListActivity list = Accounts.logIn(Host.start(), "13800138000", "secret1");
		list.findViewById(R.id.title_more).performClick();
		assertEquals("退出帐号", ((TextView) list.mPopupWindow.getContentView().findViewById(R.id.more_tv)).getText());
		list.mPopupWindow.getContentView().findViewById(R.id.more_relative_1).performClick();
		confirmLogout(list);
	}

	@Test
	public void logOutFromDeviceMenu() throws Exception {
		purifier = new PurifierStandIn();
		purifier.add("ACCF23A1B2C3", "air_valley_o2", 5001, "1234");
		purifier.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "18080");
		final Device saved = new Device(XlinkAgent.JsonToDevice(new JSONObject().put("mac", "ACCF23A1B2C3")
				.put("name", "air_valley_o2").put("deviceId", 5001).put("init", true)));
		saved.setAccessKey(8888);
		DeviceManage.getInstance().addDevice(saved);
		XlinkAgent.getInstance().initDevice(saved.getXDevice());
		DeviceListActivity list = Accounts.logIn(Host.start(), "13800138000", "secret1");
		Host.until("the purifier online", () -> saved.getState() == 1);
		shadowOf((ListView) list.findViewById(R.id.devlist)).performItemClick(0);
		DeviceActivity device = Host.next(list);
		device.findViewById(io.xlink.airpurifier.R.id.more).performClick();
		device.mPopupWindow.getContentView().findViewById(R.id.more_relative_4).performClick();
		confirmLogout(device);
	}
}
