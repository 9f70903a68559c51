package io.xlink.wifi.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import java.util.List;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import io.xlink.wifi.ui.activity.DeviceListActivity;
import io.xlink.wifi.ui.activity.LoginActiviy;
import io.xlink.wifi.ui.view.CustomDialog;

/** The account forms as a user fills them in. */
public final class Accounts {

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The code of the last text message the SMS stand-in sent. */
	public static String smsCode() {
		// Searched from the newest entry back, so the latest code wins.
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
		for (int i = logs.size() - 1; i >= 0; i--)
			if (logs.get(i).msg.contains("验证码"))
				return logs.get(i).msg.replaceAll(".* ", "");
		throw new AssertionError("no SMS sent");
	}

	private static void submit(LoginActiviy login, String phone, String pwd) {
		type(login, R.id.et_login_email, phone);
		type(login, R.id.et_login_password, pwd);
		login.findViewById(R.id.b_login).performClick();
	}

	/** Logs in on the login form and returns the device list it opens. */
	public static DeviceListActivity logIn(LoginActiviy login, String phone, String pwd) {
		submit(login, phone, pwd);
		Host.until("the device list", () -> {
			// Each check lets 100 ms of the app's clock pass so delayed login steps run.
			Host.idleFor(100);
			return shadowOf(login).peekNextStartedActivity() != null;
		});
		return Host.next(login);
	}

	/** Logs in on the login form and returns the message of the tips dialog that answers, closing it. */
	public static String loginError(LoginActiviy login, String phone, String pwd) {
		// Only a dialog newer than this one counts, and only a CustomDialog, so an earlier tips
		// box or the progress dialog is not taken.
		Dialog before = ShadowDialog.getLatestDialog();
		submit(login, phone, pwd);
		Host.until("the login error", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof CustomDialog);
		Dialog tips = ShadowDialog.getLatestDialog();
		String msg = ((TextView) tips.findViewById(R.id.dialog_msg)).getText().toString();
		tips.findViewById(R.id.dialog_cancel).performClick();
		return msg;
	}
}
