package io.xlink.wifi.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.xlink.wifi.ui.R;

/** The app's start: the launcher's splash, then the login form. No update server answers. */
@RunWith(RobolectricTestRunner.class)
public class GuidePagerTest {

	@Test
	public void splashOpensLoginForm() {
		GuidePager splash = Robolectric.buildActivity(GuidePager.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(LoginActiviy.class.getName(), next.getComponent().getClassName());

		LoginActiviy login = Robolectric.buildActivity(LoginActiviy.class, next).setup().get();
		assertTrue(login.findViewById(R.id.et_login_email).isShown());
		assertTrue(login.findViewById(R.id.et_login_password).isShown());
		assertTrue(login.findViewById(R.id.b_login).isShown());
	}
}
