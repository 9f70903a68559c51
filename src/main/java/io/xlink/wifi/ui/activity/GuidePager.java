/*
 * Shows a splash screen for three seconds, then opens the login screen or offers an app update.
 * While the delay runs, a worker thread fetches update info into the shared field info; the
 * delayed handler message reads it on the main thread. If the server version is newer, the update
 * path runs in order: dialog, download to external storage, package-name check, system installer,
 * then this process is killed. Any download failure closes the progress dialog and falls back to
 * the login screen. A separate phone-login helper stores the returned credentials in preferences
 * and the application object.
 */
package io.xlink.wifi.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import io.xlink.wifi.ui.MyApp;
import io.xlink.wifi.ui.R;
import io.xlink.wifi.ui.bean.UpdateInfo;
import io.xlink.wifi.ui.http.HttpManage;
import io.xlink.wifi.ui.util.SharedPreferencesUtil;
import io.xlink.wifi.ui.util.UpdateInfoService;
import io.xlink.wifi.ui.util.XlinkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class GuidePager extends Activity {

	/**
	 * 进入主界面
	 */
	private static final int GOTO_MAINACTIVITY = 0;

	/**
	 * 持续时间
	 */
	private static final int TIME = 3000;
	private static final String TAG = "GuidePager";
	private ProgressDialog pBar;
	/**
	 * Written by the worker thread started in onCreate and read by the handler; stays null if that
	 * fetch has not finished within TIME or threw.
	 */
	private UpdateInfo info;
	/**
	 * Recorded once in onCreate and exposed only through getWifiStatus and setWifiStatus.
	 */
	private boolean wifi_stat = false;// 用于判断是否有网络信号
	/**
	 * Login-screen intent reused by the handler and downFailed, so onCreate must assign it before
	 * the delayed message fires.
	 */
	Intent intent;

	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case GOTO_MAINACTIVITY:
				// A missing or late update check does not block startup; the user goes straight to
				// login.
				if (info == null) {
					Log.e("GuidePager", "info为空，收到GOTO_MAINACTIVITY");
					startActivity(intent);
					finish();
				} else {
					Log.e("GuidePager", "info不为空，收到GOTO_MAINACTIVITY");
					if (isNeedUpdate()) {
						showUpdateDialog();
					} else {
						startActivity(intent);
						finish();
					}
				}

				break;

			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shouye);
		if (isNetworkConnected()) {
			wifi_stat = true;
		} else {
			XlinkUtils.shortTips("网络不可用，请检查网络设置");
		}

		// The update lookup does network work, so it runs off the main thread; failures are only
		// logged and leave info null.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					UpdateInfoService updateInfoService = new UpdateInfoService(
							getApplicationContext());
					info = updateInfoService.getUpdateInfo();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

		intent = getXIntent();
		// Starts the countdown that ends in handleMessage.
		mHandler.sendEmptyMessageDelayed(GOTO_MAINACTIVITY, TIME);
		XlinkUtils.longTips("V"
				+ SharedPreferencesUtil.queryValue("VERSION"));
	}

	// 显示更新对话框
	protected void showUpdateDialog() {
		AlertDialog.Builder updateBuilder = new AlertDialog.Builder(this);
		updateBuilder.setMessage("版本更新至" + info.getVersion());
		updateBuilder.setTitle(info.getDescription());
		// With cancel disabled, the positive button is the only way to dismiss the dialog.
		updateBuilder.setCancelable(false);
		updateBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// The APK is written to external storage, so the download only starts when that
				// storage is mounted.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {

					downloadApk(info.getUrl(), info.getAppname());
				} else {
					Toast.makeText(GuidePager.this, "sd卡不可用", Toast.LENGTH_LONG).show();
				}
			}
		});
		updateBuilder.create().show();
	}

	// 下载文件
	protected void downloadApk(final String url, final String app_name) {

		pBar = new ProgressDialog(GuidePager.this);
		pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pBar.setTitle("友情提示");
		pBar.setMessage("正在更新，请稍候...");
		pBar.setProgress(0);
		pBar.setCanceledOnTouchOutside(false);
		pBar.show();
		new Thread() {

			public void run() {
				HttpClient client = new DefaultHttpClient();
				// The download address is the server URL with the file name appended directly,
				// with no separator added.
				HttpGet get = new HttpGet(url + app_name);
				HttpResponse response;
				try {

					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					// getContentLength is negative when the server does not send a length, so the
					// bar's maximum is then not meaningful.
					int length = (int) entity.getContentLength();
					pBar.setMax(length);
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					// The canonical-path check rejects names that climb out of the storage root,
					// such as "../x.apk", before any bytes are written.
					File file = resolveInDirectory(
							Environment.getExternalStorageDirectory(),
							app_name);

					if (is != null) {
						fileOutputStream = new FileOutputStream(file);
						// Copies in 10-byte chunks and advances the bar by the bytes actually read
						// each time.
						byte[] buf = new byte[10];
						int ch = -1;
						int process = 0;
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							process += ch;
							pBar.setProgress(process);
						}
						is.close();
					}
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
					// Only an archive whose package name equals this app's is handed to the
					// installer; anything else is deleted and treated as a failed download.
					if (!isOwnPackageArchive(file)) {
						file.delete();
						throw new IOException("Downloaded package does not match this application");
					}
					down(app_name);

				} catch (ClientProtocolException e) {
					e.printStackTrace();
					downFailed();
				} catch (IOException e) {
					e.printStackTrace();
					downFailed();
				}

			}
		}.start();

	}

	private static File resolveInDirectory(File base, String name)
			throws IOException {
		File file = new File(base, name);
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// Appending the separator makes a sibling such as "/sdcard2" fail when the base is
		// "/sdcard".
		if (!filePath.startsWith(basePath + File.separator)) {
			throw new IOException("Invalid file name: " + name);
		}
		return file;
	}

	private boolean isOwnPackageArchive(File apk) {
		// Parses the downloaded file as a package archive; null means it is not a readable APK.
		PackageInfo pi = getPackageManager().getPackageArchiveInfo(
				apk.getAbsolutePath(), 0);
		return pi != null && getPackageName().equals(pi.packageName);
	}

	protected void down(final String app_name) {
		// The download runs on a worker thread, so the dialog and installer launch are posted back
		// to the main thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {

				pBar.cancel();
				app_upDatas(app_name);
			}
		});
	}

	// 下载失败：关闭进度框，提示后进入登录界面
	protected void downFailed() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				pBar.cancel();
				XlinkUtils.shortTips("更新失败");
				startActivity(intent);
				finish();
			}
		});
	}

	protected void app_upDatas(final String app_name) {
		Intent intents = new Intent(Intent.ACTION_VIEW);
		intents.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		intents.setDataAndType(
				Uri.fromFile(new File(Environment
						.getExternalStorageDirectory(), app_name)),
				"application/vnd.android.package-archive");
		startActivity(intents);
		// Ends this process right after starting the installer, so no screen of the old version
		// stays running.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	protected boolean isNeedUpdate() {
		if (info != null) {
			String serverVersion = info.getVersion();
			String str_local = SharedPreferencesUtil
					.queryValue("VERSION");
			Log.e("GuidePager", "服务器上最新版本" + serverVersion);
			Log.e("GuidePager", "当前软件版本" + str_local);
			Log.e("GuidePager",
					"isNeedUpdate result:" + compareVersion(str_local, serverVersion));
			// Only a strictly newer server version triggers the update; equal or older versions go
			// to login.
			if (compareVersion(str_local, serverVersion) < 0) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	// 按"."分段比较数字，缺的段按0算；本地没有版本时按0算
	private static int compareVersion(String local, String server) {
		// Local "1.2" against server "1.10" gives a=[1,2], b=[1,10]; the second part yields
		// 2-10=-8, so an update is needed, and "1.2" equals "1.2.0" because the missing part
		// counts as 0.
		String[] a = (local == null ? "0" : local).split("\\.");
		String[] b = server.split("\\.");
		for (int i = 0; i < a.length || i < b.length; i++) {
			int d = versionPart(a, i) - versionPart(b, i);
			if (d != 0)
				return d;
		}
		return 0;
	}

	private static int versionPart(String[] parts, int i) {
		// Drops every non-digit first, so "2a" counts as 2 and a part with no digits counts as 0.
		String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}

	private Intent getXIntent() {
		Intent intent = new Intent();
		intent.setClass(this, LoginActiviy.class);
		return intent;
	}
	
	/**
	 * Result arrives through callbacks; an error is only logged and stores nothing.
	 */
	public void getAppid(String phone, String pwd, int c_from) {

		HttpManage.getInstance().loginByPhone(phone, pwd,
				new HttpManage.ResultCallback<Map<String, String>>() {

					@Override
					public void onError(Header[] headers, HttpManage.Error error) {
						Log.e(TAG,
								"Login fail msg: " + error.getMsg() + "code :"
										+ error.getCode());
					}

					@Override
					public void onSuccess(int code, Map<String, String> mapInfo) {

						String authKey = mapInfo.get("authorize");
						String access_token = mapInfo.get("access_token");
						// Integer.parseInt throws if user_id is absent or not numeric, and then
						// none of the values below are stored.
						int appid = Integer.parseInt(mapInfo.get("user_id"));
						SharedPreferencesUtil.keepShared("appId",
								appid);
						SharedPreferencesUtil.keepShared(
								"authKey", authKey);
						MyApp.getApp().setAccessToken(access_token);
						MyApp.getApp().setAppid(appid);
						MyApp.getApp().setAuth(authKey);
						// Runs only after the ID, auth key and token have been set on the
						// application object.
						MyApp.getApp().local_login();

						Log.e(TAG, "accessToken received");

					}

				});
	}

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();

		// Counts a network that is still connecting as available.
		return ni != null && ni.isConnectedOrConnecting();
	}

	public boolean getWifiStatus() {
		return wifi_stat;
	}

	public void setWifiStatus(boolean stat) {
		this.wifi_stat = stat;
	}

}
