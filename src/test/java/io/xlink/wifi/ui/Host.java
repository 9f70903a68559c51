package io.xlink.wifi.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.smssdk.SMSSDK;
import io.xlink.airpurifier.C9ControlFragment;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.manage.DeviceManager;
import io.xlink.wifi.ui.activity.GuidePager;
import io.xlink.wifi.ui.activity.LoginActiviy;
import io.xlink.wifi.ui.manage.DeviceManage;

/**
 * Runs the app as its host does: from the launcher, one screen after another, while the stand-ins
 * answer on 127.0.0.1 from their own threads.
 */
public final class Host {

	/** Runs the main looper until the condition holds; background threads get 10 s to answer. */
	public static void until(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			// Runs what is due on the main looper, then sleeps so those threads can reply.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets the app's own clock run, for its delays and timers. */
	public static void idleFor(long ms) {
		// Advances the looper's clock, not real time; posts due within ms run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Starts the activity that the given one started last, resolving an action as the system does. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> screen(Activity from) {
		// Takes the intent off the queue, so each started activity is opened once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null)
			throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
		String name;
		if (intent.getComponent() != null) {
			name = intent.getComponent().getClassName();
		} else {
			// An implicit intent goes to the first activity that matches.
			List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
			name = found.get(0).activityInfo.name;
		}
		try {
			// setup takes the activity through create, start and resume.
			return Robolectric.buildActivity((Class<T>) Class.forName(name), intent).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The activity {@link #screen} starts. */
	public static <T extends Activity> T next(Activity from) {
		return Host.<T>screen(from).get();
	}

	/** The app's start: the launcher's 3 s splash, then the login screen. */
	public static LoginActiviy start() {
		GuidePager splash = Robolectric.buildActivity(GuidePager.class).setup().get();
		// The splash moves on after 3 s of app time.
		idleFor(3000);
		return next(splash);
	}

	/** The message of the alert dialog shown last; presses its button when one is given (not 0). */
	public static String alert(int button) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		String msg = shadowOf(d).getMessage().toString();
		// Android's BUTTON_* constants are negative, so 0 never names a button.
		if (button != 0) {
			d.getButton(button).performClick();
			idleFor(10);
		}
		return msg;
	}

	/** Puts the phone at a network fix; the address a Geocoder gives for it, with the city and line. */
	public static Address locate(String city, String line) {
		// The coordinates only give LocationManager a fix; the city comes from the address
		// returned.
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(30.27);
		fix.setLongitude(120.16);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		Address address = new Address(Locale.CHINA);
		address.setLocality(city);
		address.setAddressLine(0, line);
		return address;
	}

	/** Starts the stand-ins (CloudStandIn, PurifierStandIn) that answer the app. */
	public static void serve(Object... standIns) throws Exception {
		each("start", standIns);
	}

	/**
	 * Stops the given stand-ins and forgets what a test left in the process-wide singletons (the
	 * SDK's agent and device registry, the app's devices, SMS handlers and located places), as a new
	 * process would.
	 */
	public static void reset(Object... standIns) throws Exception {
		each("stop", standIns);
		XlinkAgent.getInstance().stop();
		((List<?>) field(XlinkAgent.class, "listeners").get(XlinkAgent.getInstance())).clear();
		((Map<?, ?>) field(DeviceManager.class, "devices").get(DeviceManager.getInstance())).clear();
		field(DeviceManage.class, "instance").set(null, null);
		((List<?>) field(SMSSDK.class, "handlers").get(null)).clear();
		LoginActiviy.bdcitydata = null;
		LoginActiviy.bdaddress = null;
		// The weather city goes back to 上海, the one C9WeatherTest expects first.
		field(C9ControlFragment.class, "bdcitydata").set(null, "上海");
	}

	private static void each(String method, Object[] standIns) throws Exception {
		for (Object s : standIns)
			s.getClass().getMethod(method).invoke(s);
	}

	/** A field of the app's code, made accessible. */
	public static Field field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
