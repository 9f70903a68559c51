package io.xlink.wifi.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.xlink.airpurifier.AirpurifierActivity;
import io.xlink.airpurifier.R;
import io.xlink.standin.CloudStandIn;
import io.xlink.standin.PurifierStandIn;
import io.xlink.wifi.sdk.global.NetConfig;
import io.xlink.wifi.ui.Accounts;
import io.xlink.wifi.ui.DeviceSteps;
import io.xlink.wifi.ui.Host;
import io.xlink.wifi.ui.manage.DeviceManage;
import io.xlink.wifi.ui.util.SharedPreferencesUtil;

/**
 * The connection states the control screen handles, on a purifier just added (the screen then
 * connects with the access key): a wrong key (102) is reset to 8888, a lost device (-2) goes back
 * to the list.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionStateTest {
	private static final String MAC = "ACCF23530001";
	private final CloudStandIn cloud = new CloudStandIn();
	private final PurifierStandIn purifiers = new PurifierStandIn();

	@Before
	public void setUp() throws Exception {
		Host.serve(cloud, purifiers);
		cloud.addUser("13800000001", "tom", "pw1234");
		// Shortens the ack timeout so the wrong-key and lost-device states arrive quickly.
		NetConfig.ackTimeout = 1;
	}

	@After
	public void tearDown() throws Exception {
		// Puts back 7 so later tests see that value.
		NetConfig.ackTimeout = 7;
		Host.reset(cloud, purifiers);
	}

	/** Adds a purifier whose access key another phone changed: the key is set back to 8888. */
	private AirpurifierActivity addWithWrongKey(String model) {
		// Access key 1234 differs from the 8888 the app connects with, which gives the wrong-key
		// state (102).
		PurifierStandIn.Purifier p = purifiers.add(MAC, model, 101);
		p.configured = false;
		p.accessKey = 1234;
		AirpurifierActivity act = DeviceSteps.add(Accounts.logIn(Host.start(), "13800000001", "pw1234"));
		// The key must be reset on both the purifier and the stored Device.
		Host.until("the key reset", () -> p.accessKey == 8888 && DeviceManage.getInstance().getDevice(MAC).getAccessKey() == 8888);
		// The reset key is also persisted in the "devices" preference.
		assertTrue(SharedPreferencesUtil.queryValue("devices").contains("\"accessKey\":8888"));
		assertFalse(act.isOnline);
		return act;
	}

	/** Online again with the new key; the purifier then falls silent until the screen's next poll. */
	private void lose(AirpurifierActivity act, long poll) {
		Host.until("online", () -> act.isOnline);
		// An unconfigured purifier falls silent, so the next poll finds the device lost (-2).
		purifiers.get(MAC).configured = false;
		Host.idleFor(poll);
		Host.until("back to the list", act::isFinishing);
		assertEquals(DeviceListActivity.class.getName(), DeviceSteps.started(act));
	}

	@Test
	public void o2WrongKeyIsResetAndALostDeviceGoesBackToTheList() {
		AirpurifierActivity act = addWithWrongKey("air_valley_o2");
		// O2 runs 6 s first, then polls every 6 s. B8 polls every 10 s and C7 every 60 s, each
		// once its open button is pressed.
		Host.idleFor(6000);
		lose(act, 6000);
	}

	@Test
	public void b8WrongKeyIsResetAndALostDeviceGoesBackToTheList() {
		AirpurifierActivity act = addWithWrongKey("air_valley_pro");
		act.findViewById(R.id.b8open_btns).performClick();
		lose(act, 10000);
	}

	@Test
	public void c7WrongKeyIsResetAndALostDeviceGoesBackToTheList() {
		AirpurifierActivity act = addWithWrongKey("air_valley_c7");
		act.findViewById(R.id.c7_open).performClick();
		lose(act, 60000);
	}
}
