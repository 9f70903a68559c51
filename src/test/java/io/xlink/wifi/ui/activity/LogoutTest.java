/*
 * Logs a user out from two places, the device list's popup and a device screen's menu.
 * confirmLogout checks that the old screen finishes, the login form opens, the saved appId and
 * authKey are gone, the app id is 0 and the local connection is closed.
 */
package io.xlink.wifi.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.xlink.standin.CloudStandIn;
import io.xlink.standin.PurifierStandIn;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.ui.Accounts;
import io.xlink.wifi.ui.DeviceSteps;
import io.xlink.wifi.ui.Host;
import io.xlink.wifi.ui.MyApp;
import io.xlink.wifi.ui.R;
import io.xlink.wifi.ui.fragment.LoginFragment;
import io.xlink.wifi.ui.util.SharedPreferencesUtil;

/** Log out from the device list's popup and from a device's menu. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
	private final CloudStandIn cloud = new CloudStandIn();
	private final PurifierStandIn purifier = new PurifierStandIn();

	@Before
	public void setUp() throws Exception {
		Host.serve(cloud, purifier);
		cloud.addUser("13800138000", "张三", "secret1");
	}

	@After
	public void tearDown() throws Exception {
		Host.reset(cloud, purifier);
	}

	/** Confirms the logout question; the account is gone and the login screen opens. */
	private static void confirmLogout(Activity from) {
		// The question is confirmed through the negative button.
		assertEquals("确定退出当前帐号吗？", Host.alert(DialogInterface.BUTTON_NEGATIVE));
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
		// The popup's first entry is the logout entry.
		assertEquals("退出帐号", ((TextView) list.mPopupWindow.getContentView().findViewById(R.id.more_tv)).getText());
		list.mPopupWindow.getContentView().findViewById(R.id.more_relative_1).performClick();
		confirmLogout(list);
	}

	@Test
	public void logOutFromDeviceMenu() throws Exception {
		purifier.add("ACCF23A1B2C3", "air_valley_o2", 5001, "1234");
		// The device is saved with access key 8888 while the purifier's code is 1234; the screen
		// opened belongs to the list's first row.
		DeviceSteps.save("ACCF23A1B2C3", "air_valley_o2", 5001).setAccessKey(8888);
		DeviceActivity device = DeviceSteps.open(Accounts.logIn(Host.start(), "13800138000", "secret1"), 0).get();
		// The more button's id comes from the airpurifier package's R; the entry more_relative_4
		// in that menu logs out.
		device.findViewById(io.xlink.airpurifier.R.id.more).performClick();
		device.mPopupWindow.getContentView().findViewById(R.id.more_relative_4).performClick();
		confirmLogout(device);
	}
}
