package io.xlink.wifi.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import io.xlink.standin.CloudStandIn;
import io.xlink.wifi.ui.Host;
import io.xlink.wifi.ui.util.SharedPreferencesUtil;

/** The splash's update check against updata.txt of the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GuidePagerUpdateTest {
	/** An archive of this app's package, as the build makes it. */
	private static final File APK = new File("target/resources.ap_");
	private final CloudStandIn cloud = new CloudStandIn();
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		Host.serve(cloud);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() throws Exception {
		Host.reset(cloud);
	}

	/** Starts the splash and lets its 3 s run out once the update check has its answer. */
	private GuidePager splash() throws Exception {
		// setup runs the screen through create, start and resume; info stays null until the check
		// has answered, and only then is the 3 s delay idled away.
		GuidePager splash = Robolectric.buildActivity(GuidePager.class).setup().get();
		Field info = Host.field(GuidePager.class, "info");
		Host.until("update check", () -> {
			try {
				return info.get(splash) != null;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		Host.idleFor(3000);
		return splash;
	}

	@Test
	public void newerVersionIsDownloadedAndInstalled() throws Exception {
		cloud.setUpdate("1.1", "发现新版本", APK);
		GuidePager splash = splash();
		assertEquals("发现新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Nothing is started while the prompt shows; pressing its positive button starts the
		// download.
		assertNull(shadowOf(splash).peekNextStartedActivity());
		assertEquals("版本更新至1.1", Host.alert(AlertDialog.BUTTON_POSITIVE));
		Host.until("install", () -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent install = shadowOf(splash).getNextStartedActivity();
		// The download is named after the served file and lands in the external storage root. The
		// intent opens it as a package archive with the same bytes, and the app's own process is
		// then killed.
		File file = new File(Environment.getExternalStorageDirectory(), APK.getName());
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(file), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(Files.readAllBytes(APK.toPath()), Files.readAllBytes(file.toPath()));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void foreignDownloadIsDeletedAndNotInstalled() throws Exception {
		// A file that is no package is downloaded in full and then deleted: the bar reaches its
		// maximum, the file is gone, a failure toast shows and the login screen opens, with the
		// process left alive.
		File other = tmp.newFile("other.apk");
		Files.write(other.toPath(), "not a package".getBytes());
		cloud.setUpdate("1.1", "发现新版本", other);
		GuidePager splash = splash();
		Host.alert(AlertDialog.BUTTON_POSITIVE);
		ProgressDialog bar = (ProgressDialog) ShadowDialog.getLatestDialog();
		File file = new File(Environment.getExternalStorageDirectory(), other.getName());
		Host.until("download checked", () -> bar.getMax() > 0 && bar.getProgress() == bar.getMax() && !file.exists());
		Host.until("login", () -> shadowOf(splash).peekNextStartedActivity() != null);
		assertEquals(LoginActiviy.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertFalse(bar.isShowing());
		assertTrue(ShadowToast.showedToast("更新失败"));
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void versionsCompareByTheirNumbers() throws Exception {
		// Versions compare by their numbers, so 1.10 is newer than the saved 1.9, where text order
		// would rank it lower.
		cloud.setUpdate("1.10", "发现新版本", APK);
		SharedPreferencesUtil.keepShared("VERSION", "1.9");
		splash();
		assertEquals("版本更新至1.10", Host.alert(0));
		cloud.setUpdate("1.0", "发现新版本", APK);
		SharedPreferencesUtil.keepShared("VERSION", null);
		splash();
		assertEquals("版本更新至1.0", Host.alert(0));
	}

	@Test
	public void sameOrOlderVersionOrNoNetworkGoesOnToLogin() throws Exception {
		// 1.0 and 0.9 are not newer and lead straight to login. In the offline case no network is
		// active, so a toast takes the place of the check. The assertion message names the case,
		// and no case may have shown a prompt.
		for (String version : new String[] { "1.0", "0.9", "offline" }) {
			if (version.equals("offline"))
				shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
						.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
			else
				cloud.setUpdate(version, "旧版本", APK);
			GuidePager splash = splash();
			assertEquals(version, LoginActiviy.class.getName(),
					shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(ShadowToast.showedToast("网络不可用，请检查网络设置"));
	}
}
