package io.xlink.wifi.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import io.xlink.standin.CloudStandIn;
import io.xlink.wifi.ui.Accounts;
import io.xlink.wifi.ui.Host;
import io.xlink.wifi.ui.R;
import io.xlink.wifi.ui.activity.LoginActiviy;

/** Forgot password, from the login form: an SMS code and the new password twice. */
@RunWith(RobolectricTestRunner.class)
public class ForgetFragmentTest {
	private final CloudStandIn cloud = new CloudStandIn();

	@After
	public void tearDown() throws Exception {
		Host.reset(cloud);
	}

	@Test
	public void newPasswordReplacesOldOne() throws Exception {
		Host.serve(cloud);
		cloud.addUser("13800138000", "张三", "secret1");
		LoginActiviy login = Host.start();
		login.findViewById(R.id.tv_forget_password).performClick();
		Host.idleFor(10);
		Accounts.type(login, R.id.et_forget_phone, "13800138000");
		login.findViewById(R.id.forget_getcode).performClick();
		// The code field is filled only once the latest toast is the vcode_sended text, so
		// Accounts.smsCode() is read after a code was asked for.
		Host.until("the SMS code", () -> login.getString(R.string.vcode_sended).equals(ShadowToast.getTextOfLatestToast()));
		Accounts.type(login, R.id.forget_code, Accounts.smsCode());
		Accounts.type(login, R.id.forget_new_password, "newpass1");
		Accounts.type(login, R.id.forget_news_password, "newpass1");
		login.findViewById(R.id.change_password).performClick();
		Host.until("the new password", () -> login.findViewById(R.id.forget_success_layout).isShown());
		assertEquals("newpass1", cloud.getPassword("13800138000"));
		login.findViewById(R.id.title_back).performClick();
		Host.idleFor(10);
		assertTrue(login.currentViewFr instanceof LoginFragment);
		// The old password must now fail with the wrong-password message, which shows the reset
		// replaced it.
		assertEquals("用户密码错误，请重新输入", Accounts.loginError(login, "13800138000", "secret1"));
		Accounts.logIn(login, "13800138000", "newpass1");
	}
}
