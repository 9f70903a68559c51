package io.xlink.wifi.ui.activity;

import static io.xlink.wifi.ui.DeviceSteps.started;
import static io.xlink.wifi.ui.Host.alert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.xlink.airpurifier.AirpurifierActivity;
import io.xlink.airpurifier.R;
import io.xlink.standin.CloudStandIn;
import io.xlink.standin.PurifierStandIn;
import io.xlink.wifi.ui.Accounts;
import io.xlink.wifi.ui.DeviceSteps;
import io.xlink.wifi.ui.Host;
import io.xlink.wifi.ui.MyApp;
import io.xlink.wifi.ui.fragment.AddDeviceFragment;
import io.xlink.wifi.ui.manage.DeviceManage;
import io.xlink.wifi.ui.util.SharedPreferencesUtil;

/**
 * The control screen's "more" menu and the ways back to the list. C9 opens the menu with its own
 * button; B8 and C7 hide the title bar whose button opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceMenuTest {
	private static final String MAC = "ACCF23520001";
	private static final String LIST = DeviceListActivity.class.getName();
	private final CloudStandIn cloud = new CloudStandIn();
	private final PurifierStandIn purifiers = new PurifierStandIn();

	@Before
	public void setUp() throws Exception {
		Host.serve(cloud, purifiers);
		cloud.addUser("13800000001", "tom", "pw1234");
	}

	@After
	public void tearDown() throws Exception {
		Host.reset(cloud, purifiers);
	}

	/** From the app's start: the list with one saved purifier of the model, then its control screen. */
	private AirpurifierActivity open(String model) throws Exception {
		// Purifier and saved device share MAC and code 8888, so the list has exactly one row.
		purifiers.add(MAC, model, 101, "8888");
		DeviceSteps.save(MAC, model, 101);
		return open(Accounts.logIn(Host.start(), "13800000001", "pw1234"));
	}

	/** The control screen of the list's purifier, told the network state as the system does. */
	private static AirpurifierActivity open(DeviceListActivity list) {
		AirpurifierActivity act = DeviceSteps.open(list, 0).get();
		// Sends the network state after opening, as the system would.
		DeviceSteps.network();
		return act;
	}

	private static void menu(AirpurifierActivity act, int button, int item) {
		act.findViewById(button).performClick();
		// The menu is a popup window, so it is read from the application's latest popup.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
	}

	/** Saves a name in the rename dialog; whether the dialog stays open. */
	private static boolean rename(String name) {
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.device_edit)).setText(name);
		d.findViewById(R.id.update_save).performClick();
		// Idles 10 ms so the save can apply before the dialog state is read.
		Host.idleFor(10);
		return d.isShowing();
	}

	@Test
	public void o2RenameShowsAtOnceAndIsKeptUnderTheMac() throws Exception {
		AirpurifierActivity act = open("air_valley_o2");
		menu(act, R.id.more, R.id.more_relative_1);
		// Nine characters are refused with a toast and the dialog stays open. Eight are accepted,
		// so the limit is 8 characters.
		assertTrue(rename("客厅空气净化器一号"));
		assertEquals("不能超过8个字", ShadowToast.getTextOfLatestToast());
		assertFalse(rename("客厅空气净化器一"));
		assertEquals("客厅空气净化器一", ((TextView) act.findViewById(R.id.c9_dev_name)).getText().toString());
		// The name is kept in shared preferences under the MAC.
		assertEquals("客厅空气净化器一", SharedPreferencesUtil.queryValue(MAC));
		DeviceSteps.back(act);
		ListView lv = Host.<DeviceListActivity>next(act).findViewById(R.id.devlist);
		// The list row starts with the name followed by a space.
		assertTrue(DeviceSteps.row(lv, 0).startsWith("客厅空气净化器一 "));
	}

	@Test
	public void o2DeleteUnsubscribesAndGoesBackToTheList() throws Exception {
		AirpurifierActivity act = open("air_valley_o2");
		int user = MyApp.getApp().getAppid();
		// Subscribes first, so the delete has a cloud subscription to remove.
		cloud.subscribe(user, 101);
		menu(act, R.id.more, R.id.more_relative_3);
		// The delete is confirmed with the negative button.
		assertEquals("确定删除设备吗", alert(AlertDialog.BUTTON_NEGATIVE));
		Host.until("back to the list", act::isFinishing);
		assertFalse(cloud.isSubscribed(user, 101));
		assertFalse(DeviceManage.getInstance().isExistDevice());
		// With no device left, the list opens on the add-device form.
		assertTrue(Host.<DeviceListActivity>next(act).currentViewFr instanceof AddDeviceFragment);
	}

	@Test
	public void o2VersionDialogAndBothWaysBackToTheList() throws Exception {
		AirpurifierActivity act = open("air_valley_o2");
		menu(act, R.id.more, R.id.more_relative_5);
		assertEquals("明月家居版本号：1.0", alert(AlertDialog.BUTTON_NEGATIVE));
		back(act, R.id.more_dev);
	}

	/** Back, then from the list again the screen's own list button: each opens the list. */
	private static void back(AirpurifierActivity act, int listButton) {
		assertFalse(act.isFinishing());
		DeviceSteps.back(act);
		assertTrue(act.isFinishing());
		assertEquals(LIST, started(act));
		// Reopens the control screen from the list to try its own list button.
		act = open(Host.<DeviceListActivity>next(act));
		act.findViewById(listButton).performClick();
		assertTrue(act.isFinishing());
		assertEquals(LIST, started(act));
	}

	/** B8 and C7 show no name: the rename is kept for the list all the same. */
	private void renameAndBack(String model, int listButton) throws Exception {
		AirpurifierActivity act = open(model);
		// B8 and C7 open the menu with title_more, not more.
		menu(act, R.id.title_more, R.id.more_relative_1);
		assertFalse(rename("书房"));
		assertEquals("书房", SharedPreferencesUtil.queryValue(MAC));
		back(act, listButton);
	}

	@Test
	public void b8RenameIsKeptAndBothWaysBackToTheList() throws Exception {
		renameAndBack("air_valley_pro", R.id.b8devs_backlist);
	}

	@Test
	public void c7RenameIsKeptAndBothWaysBackToTheList() throws Exception {
		renameAndBack("air_valley_c7", R.id.c7_backlist);
	}
}
