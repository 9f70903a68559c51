package io.xlink.wifi.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Address;
import android.location.Geocoder;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import io.xlink.standin.CloudStandIn;
import io.xlink.wifi.ui.Accounts;
import io.xlink.wifi.ui.DeviceSteps;
import io.xlink.wifi.ui.Host;
import io.xlink.wifi.ui.R;
import io.xlink.wifi.ui.activity.DeviceListActivity;
import io.xlink.wifi.ui.activity.LoginActiviy;

/** Register by phone with an SMS code, from the login screen's register link. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RegisterFragmentTest.CityGeocoder.class)
public class RegisterFragmentTest {
	/** The Geocoder's answer for any place: the addresses a test sets. */
	@Implements(Geocoder.class)
	public static class CityGeocoder {
		/**
		 * This list is static, so it is shared across tests and cleared in tearDown.
		 */
		static final List<Address> addresses = new ArrayList<Address>();

		@Implementation
		protected static boolean isPresent() {
			// Reports a Geocoder as present, since LocationClient skips the address lookup when
			// none is present.
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			// Ignores the coordinates and the maximum and returns every address set by the test.
			return addresses;
		}
	}

	private final CloudStandIn cloud = new CloudStandIn();
	private LoginActiviy login;

	@Before
	public void setUp() throws Exception {
		Host.serve(cloud);
	}

	@After
	public void tearDown() throws Exception {
		CityGeocoder.addresses.clear();
		Host.reset(cloud);
	}

	/** The register form from the login form, with an SMS code asked for this country and phone. */
	private void openForm(int country, String phone) {
		// Opens the register form.
		login.findViewById(R.id.title_more_tv).performClick();
		Host.idleFor(10);
		((Spinner) login.findViewById(R.id.spiner_bit)).setSelection(country);
		Host.idleFor(10);
		Accounts.type(login, R.id.et_reg_phone, phone);
		// The toast count is taken before the click, so the wait sees a new toast even when its
		// text matches an earlier one.
		int toasts = ShadowToast.shownToastCount();
		login.findViewById(R.id.validation).performClick();
		Host.until("the SMS code", () -> ShadowToast.shownToastCount() > toasts);
		assertEquals(login.getString(R.string.vcode_sended), ShadowToast.getTextOfLatestToast());
	}

	private void fill(String pwd, String repwd, String code) {
		Accounts.type(login, R.id.edt_refg_username, "张三");
		Accounts.type(login, R.id.edt_refg_pwd, pwd);
		Accounts.type(login, R.id.edt_refg_repwd, repwd);
		Accounts.type(login, R.id.inputcodes, code);
		login.findViewById(R.id.btn_refg).performClick();
	}

	@Test
	public void registerLogsInAndLeavesRecord() throws Exception {
		// Set before start so the first location lookup finds this city and address.
		CityGeocoder.addresses.add(Host.locate("杭州", "浙江省杭州市西湖区文三路1号"));
		login = Host.start();
		Host.until("the city", () -> LoginActiviy.bdcitydata != null);
		// Country entry 1 in the spinner is stored as ucountry "852". The other tests use entry 0.
		openForm(1, "13800138000");
		assertEquals("杭州", Accounts.text(login, R.id.city_editext));
		fill("secret1", "secret1", Accounts.smsCode());
		Host.until("the success screen", () -> login.currentViewFr instanceof RegisterSuccessFragment);
		Host.idleFor(10);
		assertEquals("13800138000", Accounts.text(login, R.id.tv_reg_success_email));
		assertEquals("secret1", cloud.getPassword("13800138000"));
		Host.until("the user's record", () -> cloud.getData("ENL_USER_V2", "13800138000") != null);
		JSONObject record = cloud.getData("ENL_USER_V2", "13800138000");
		assertEquals("张三", record.getString("uname"));
		assertEquals("杭州", record.getString("ucity"));
		assertEquals("852", record.getString("ucountry"));
		assertEquals("浙江省杭州市西湖区文三路1号", record.getString("uaddress"));
		login.findViewById(R.id.b_reg_success_start).performClick();
		Host.idleFor(1000);
		DeviceListActivity list = Host.next(login);
		assertTrue(list.currentViewFr instanceof AddDeviceFragment);
	}

	@Test
	public void differingPasswordsWrongCodeAndTakenPhoneAreRefused() {
		cloud.addUser("13700137000", "李四", "secret9");
		login = Host.start();
		openForm(0, "13800138000");
		String code = Accounts.smsCode();
		fill("secret1", "secret2", code);
		assertEquals(login.getString(R.string.forget_pwd_differ), ShadowToast.getTextOfLatestToast());
		// The wrong code is chosen so that it can never equal the code actually sent.
		fill("secret1", "secret1", code.equals("0000") ? "1111" : "0000");
		Host.until("the SMS error", () -> login.getString(R.string.smssdk_error_desc_468).equals(ShadowToast.getTextOfLatestToast()));
		// A code the SMS service rejects must create no account.
		assertNull(cloud.getPassword("13800138000"));
		login.findViewById(R.id.title_back).performClick();
		Host.idleFor(10);
		openForm(0, "13700137000");
		fill("secret1", "secret1", Accounts.smsCode());
		Host.until("the taken phone", () -> login.getString(R.string.xlaccount_err_desc_4001005).equals(ShadowToast.getTextOfLatestToast()));
		// The taken phone keeps its old password, and the form stays open.
		assertEquals("secret9", cloud.getPassword("13700137000"));
		assertTrue(login.currentViewFr instanceof RegisterFragment);
	}

	@Test
	public void aLateReplyToALeftFormIsDropped() {
		login = Host.start();
		openForm(0, "13800138000");
		synchronized (cloud) { // the server answers late
			fill("secret1", "secret1", Accounts.smsCode());
			Host.until("the register dialog", () -> login.regDialog != null && login.regDialog.isShowing());
			// Dismisses the wait dialog and leaves the form while the first request is still held.
			login.regDialog.onBackPressed();
			DeviceSteps.back(login);
			Host.idleFor(10);
			openForm(0, "13900139000");
		}
		fill("secret2", "secret2", Accounts.smsCode());
		Host.until("the success screen", () -> login.currentViewFr instanceof RegisterSuccessFragment);
		// The held request still reaches the server once the block ends, as the stored password
		// shows. The success screen for the second phone must appear regardless.
		assertEquals("secret1", cloud.getPassword("13800138000"));
		assertEquals("secret2", cloud.getPassword("13900139000"));
	}
}
