package io.xlink.wifi.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import io.xlink.wifi.sdk.XlinkAgent;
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
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Starts the activity that the given one started last, resolving an action as the system does. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null)
			throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
		String name;
		if (intent.getComponent() != null) {
			name = intent.getComponent().getClassName();
		} else {
			List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
			name = found.get(0).activityInfo.name;
		}
		try {
			return (T) Robolectric.buildActivity((Class<T>) Class.forName(name), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The app's start: the launcher's 3 s splash, then the login screen. */
	public static LoginActiviy start() {
		GuidePager splash = Robolectric.buildActivity(GuidePager.class).setup().get();
		idleFor(3000);
		return next(splash);
	}

	/** Forgets what a test left in the process-wide singletons, as a new process would. */
	public static void reset() throws Exception {
		XlinkAgent.getInstance().stop();
		Field listeners = XlinkAgent.class.getDeclaredField("listeners");
		listeners.setAccessible(true);
		((List<?>) listeners.get(XlinkAgent.getInstance())).clear();
		Field instance = DeviceManage.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}
}
