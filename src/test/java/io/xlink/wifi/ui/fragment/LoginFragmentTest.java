/*
 * Logs in through LoginActiviy against a CloudStandIn served before each test. A good login must
 * finish the login screen, open the device list on AddDeviceFragment and store the user id and an
 * auth key. It must also connect the SDK and leave a record for the phone in the table
 * ENL_USER_V2. Bad input must be refused with a message and store nothing. A record in the table
 * airuser must be copied into ENL_USER_V2, and a record already there must be left as it was.
 */
package io.xlink.wifi.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import io.xlink.standin.CloudStandIn;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.ui.Accounts;
import io.xlink.wifi.ui.Host;
import io.xlink.wifi.ui.MyApp;
import io.xlink.wifi.ui.R;
import io.xlink.wifi.ui.activity.DeviceListActivity;
import io.xlink.wifi.ui.activity.LoginActiviy;
import io.xlink.wifi.ui.util.SharedPreferencesUtil;

/** Log in by phone and password: the device list, the stored account, the user's record. */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {
	private final CloudStandIn cloud = new CloudStandIn();

	@Before
	public void setUp() throws Exception {
		Host.serve(cloud);
	}

	@After
	public void tearDown() throws Exception {
		Host.reset(cloud);
	}

	@Test
	public void logInOpensDeviceListAndLeavesUserRecord() throws Exception {
		int id = cloud.addUser("13800138000", "张三", "secret1");
		LoginActiviy login = Host.start();
		DeviceListActivity list = Accounts.logIn(login, "13800138000", "secret1");
		assertTrue(login.isFinishing());
		assertTrue(list.currentViewFr instanceof AddDeviceFragment);
		// The preference holds the id as decimal text: the first user added gets 10001, so "10001"
		// is stored.
		assertEquals("" + id, SharedPreferencesUtil.queryValue("appId"));
		assertNotNull(SharedPreferencesUtil.queryValue("authKey"));
		assertEquals(id, MyApp.getApp().getAppid());
		Host.until("the SDK's login", () -> XlinkAgent.getInstance().isConnectedOuterNet());
		// The record is written after login, so the test waits for it before reading its fields.
		Host.until("the user's record", () -> cloud.getData("ENL_USER_V2", "13800138000") != null);
		JSONObject record = cloud.getData("ENL_USER_V2", "13800138000");
		assertEquals("" + id, record.getString("uid"));
		assertEquals("86", record.getString("ucountry"));
		// The record holds the literal text "NULL" as uname, not the account name 张三.
		assertEquals("NULL", record.getString("uname"));
	}

	@Test
	public void wrongPasswordUnknownPhoneAndEmptyFieldsAreRefused() {
		cloud.addUser("13800138000", "张三", "secret1");
		LoginActiviy login = Host.start();
		assertEquals("用户密码错误，请重新输入", Accounts.loginError(login, "13800138000", "secret2"));
		assertEquals("该手机号未注册，请先注册", Accounts.loginError(login, "13900139000", "secret1"));
		// Cleared so the assertNull at the end proves that neither empty-field click opened a
		// login dialog.
		login.loginDialog = null;
		Accounts.type(login, R.id.et_login_email, "");
		login.findViewById(R.id.b_login).performClick();
		// An empty phone is refused first, with a toast and no request.
		assertEquals(login.getString(R.string.phone_input), ShadowToast.getTextOfLatestToast());
		Accounts.type(login, R.id.et_login_email, "13800138000");
		Accounts.type(login, R.id.et_login_password, "");
		login.findViewById(R.id.b_login).performClick();
		assertEquals(login.getString(R.string.password_input), ShadowToast.getTextOfLatestToast());
		assertNull(login.loginDialog);
		// No refused attempt may leave a stored user id.
		assertNull(SharedPreferencesUtil.queryValue("appId"));
	}

	@Test
	public void userDataCheckMovesOldRecordAndKeepsNewOne() throws Exception {
		cloud.addUser("13800138000", "张三", "secret1");
		cloud.addUser("13700137000", "李四", "secret1");
		// An older record kept under the table airuser, which the login of 13800138000 is expected
		// to carry over.
		cloud.putData("airuser", "13800138000", new JSONObject().put("uid", "7").put("uname", "张三").put("ucity", "苏州"));
		cloud.putData("ENL_USER_V2", "13700137000", new JSONObject().put("uname", "李四").put("ucity", "南京"));
		// The user who already has a new-table record logs in first, so its record must survive a
		// login untouched.
		Accounts.logIn(Host.start(), "13700137000", "secret1");
		Accounts.logIn(Host.start(), "13800138000", "secret1");
		Host.until("the moved record", () -> cloud.getData("ENL_USER_V2", "13800138000") != null);
		JSONObject moved = cloud.getData("ENL_USER_V2", "13800138000");
		assertEquals("张三", moved.getString("uname"));
		assertEquals("苏州", moved.getString("ucity"));
		// Compared as exact text, so any field added to or removed from the existing record fails
		// the test.
		assertEquals("{\"uname\":\"李四\",\"ucity\":\"南京\"}", cloud.getData("ENL_USER_V2", "13700137000").toString());
	}
}
