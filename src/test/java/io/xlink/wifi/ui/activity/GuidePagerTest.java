package io.xlink.wifi.ui.activity;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.xlink.wifi.ui.Host;
import io.xlink.wifi.ui.R;

/** The app's start: the launcher's splash, then the login form. No update server answers. */
@RunWith(RobolectricTestRunner.class)
public class GuidePagerTest {

	@After
	public void tearDown() throws Exception {
		Host.reset();
	}

	@Test
	public void splashOpensLoginForm() {
		// Starts from the launcher. With no cloud served, the update check gets no answer, yet the
		// login form still opens.
		LoginActiviy login = Host.start();
		assertTrue(login.findViewById(R.id.et_login_email).isShown());
		assertTrue(login.findViewById(R.id.et_login_password).isShown());
		assertTrue(login.findViewById(R.id.b_login).isShown());
	}
}
