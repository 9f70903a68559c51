/*
 * Runs the control screen for one device, which it looks up by the MAC in the launching intent. On
 * start it registers a broadcast receiver and, when the SDK is already on the outer network,
 * either connects (intent type "config") or just marks the device online. While isOnline is false,
 * sendData only tries connectDevice. Connection callbacks, send callbacks and device broadcasts
 * flip isOnline, show tips or return to the device list. Broadcasts for other MACs are dropped,
 * and pipe and sync payloads are passed to empty public hooks. A title bar, a drop-down menu and
 * dialogs handle renaming, unsubscribing, logout, showing the version and exiting.
 */
package io.xlink.wifi.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.listener.ConnectDeviceListener;
import io.xlink.wifi.sdk.listener.SendPipeListener;
import io.xlink.wifi.sdk.listener.SetDeviceAccessKeyListener;
import io.xlink.wifi.sdk.util.MyLog;
import io.xlink.wifi.ui.Constant;
import io.xlink.wifi.ui.MyApp;
import io.xlink.wifi.ui.R;
import io.xlink.wifi.ui.bean.Device;
import io.xlink.wifi.ui.fragment.DevicePasswordFragment;
import io.xlink.wifi.ui.http.HttpManage;
import io.xlink.wifi.ui.manage.DeviceManage;
import io.xlink.wifi.ui.util.SharedPreferencesUtil;
import io.xlink.wifi.ui.util.XlinkUtils;
import io.xlink.wifi.ui.view.CustomDialog;

import org.apache.http.Header;

public class DeviceActivity extends BaseFragmentActivity implements View.OnClickListener {
	private final String TAG = "DeviceActivity";
	String appVersion;
	/**
	 * Gates sendData: while false, each send attempt becomes a connectDevice call instead. Written
	 * by setDeviceStatus, and directly by initView when no connection is needed.
	 */
	public boolean isOnline;
	public boolean switch_;
	public Device device;
	static String logtext_save;

	/**
	 * True between onResume and onPause; the pipe branch of the receiver checks it after storing
	 * the payload.
	 */
	private boolean isRun;

	private FragmentManager fragmentManager;
	/**
	 * Fragment now shown; replaceFragment hides it before showing another and does nothing when
	 * asked for this same one.
	 */
	Fragment currentFr;
	/**
	 * fragment
	 */
	private DevicePasswordFragment devicePasswordFragment;
	/**
	 * title
	 */
	View title_back;
	View title_more;
	TextView title_text;

	PopupWindow mPopupWindow;
	public String updatename;

	CustomDialog device_name_dialog;
	EditText device_name_edit;
	Button device_name_btn;

	/**
	 * Action of the broadcast sent after a rename or a device deletion, carrying the "updatename"
	 * extra.
	 */
	public static final String AIRMINGZI = "MYNAME";
	/**
	 * Set only when onCreate starts its own login; the first login broadcast with a status other
	 * than 2 clears it, closes loginDialog and may connect the device.
	 */
	boolean isShowLoginDialog = false;
	private Dialog loginDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Cleared before anything else so the connect callback, which checks isDestroy before
		// dismissing connectDialog, sees a live activity.
		isDestroy = false;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xlink_activity_main);
		Log("onCreate");

		// Without an outer-network connection, a login is started and a progress dialog shown; the
		// BROADCAST_ON_LOGIN handler later closes it and connects.
		if (!XlinkAgent.getInstance().isConnectedOuterNet()) {
			MyApp.getApp().login();
			isShowLoginDialog = true;
			showLoginDialog();
		}
		title_back = findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		title_text = (TextView) findViewById(R.id.title_text);
		title_more = findViewById(R.id.title_more);
		title_more.setOnClickListener(this);

		fragmentManager = getSupportFragmentManager();

		// If the intent has no extras, b is null and b.getString throws; the catch then shows a
		// tip, finishes and ends the process, and the return keeps initView from running.
		try {
			Bundle b = getIntent().getExtras();

			device = DeviceManage.getInstance().getDevice(b.getString("device-mac"));
			appVersion = SharedPreferencesUtil.queryValue("VERSION");
			Log.e(TAG, "APP版本号=" + appVersion);
		} catch (Exception e) {
			XlinkUtils.shortTips("读取设备出错");
			finish();
			System.exit(0);
			return;
		}

		initView();
	}

	public Dialog alterProgressDialog;

	/**
	 * The progress dialog is created on first use and reused by every later call.
	 */
	public void showAlterDialog() {

		if (alterProgressDialog == null) {
			alterProgressDialog = createProgressDialog("修改授权码", "正在修改授权码...");
		}
		alterProgressDialog.show();
	}

	/** 显示登录框 */
	private void showLoginDialog() {
		if (loginDialog == null) {
			loginDialog = createProgressDialog("登录", "正在登录服务器...");
		}
		loginDialog.show();
	}

	/**
	 * Setting a title also reveals the "more" button, so any screen that sets a title gets the
	 * menu.
	 */
	protected void setTitleText(String data_str) {
		title_text.setText(data_str);
		title_more.setVisibility(View.VISIBLE);
	}

	private void showBack() {
		title_back.setVisibility(View.VISIBLE);
	}

	private void gongBack() {
		title_back.setVisibility(View.GONE);
	}

	/**
	 * Only hides the back button; called from initView, the title back click and after a
	 * successful authorization.
	 */
	public void openDeviceFragment() {
		gongBack();
	}

	/**
	 * "设置" "更多"菜单
	 * 
	 * @param v
	 */
	protected void showMore(View v) {
		showSetting(v, true, true);
	}

	/**
	 * Reuses one fragment instance, but resets its listener and target device on every call before
	 * replaceFragment shows it.
	 */
	public void openDevicePasswordFg(Device device) {
		setTitleText("认证设备");
		gongBack();
		if (devicePasswordFragment == null) {
			devicePasswordFragment = new DevicePasswordFragment();
		}

		devicePasswordFragment.setDevicePasswordlistener(authorizeListener);
		devicePasswordFragment.device = device;
		replaceFragment(devicePasswordFragment, "devicePasswordFragment");
	}

	/**
	 * Authorization code 0 opens the device view; every other code is ignored here.
	 */
	DevicePasswordFragment.FragmentDeviceAuthorizeListener authorizeListener = new DevicePasswordFragment.FragmentDeviceAuthorizeListener() {
		@Override
		public void onSetLocalDeviceAuthorizeCode(XDevice device, int code) {
			if (code == 0) {
				openDeviceFragment();
			}
		}
	};

	/**
	 * Throttle for connectDevice: 0 means no attempt is pending; a real SDK call sets it to 1, and
	 * callbacks or most immediate errors put it back to 0.
	 */
	private int connect_flg = 0;

	/**
	 * 连接设备
	 */
	private void connectDevice() {

		Log.e(TAG, "connectDevice " + connect_flg);
		// Trace: at 0 the call goes through and sets 1. While pending, each call adds one and
		// returns, so from 1 the next nine calls are skipped (raising it to 10) and the tenth
		// calls the SDK again.
		if (connect_flg == 0 || connect_flg >= 10) {
			connect_flg = 1;
		} else {
			connect_flg++;
			return;
		}

		Log.e(TAG, "connectDevice " + device.getXDevice());

		// A negative return means the SDK refused at once; otherwise the outcome arrives later in
		// connectDeviceListener.
		int ret = XlinkAgent.getInstance().connectDevice(device.getXDevice(), device.getAccessKey(), connectDeviceListener);
		if (ret < 0) {
			// Most refusals reset connect_flg so the next call retries immediately; -7 leaves it,
			// keeping the throttle. -6 re-initializes the device, and -4 restarts the SDK and logs
			// in again when XlinkUtils.isConnected() holds.
			switch (ret) {
				case -10:
					connect_flg = 0;
					XlinkUtils.shortTips("当前网络不可用,无法连接设备");
					break;
				case -9:
					connect_flg = 0;
					XlinkUtils.shortTips("无效的设备ID，请先联网激活设备");
					break;
				case -7:
					Log.e(TAG, "重复调用连接设备接口");
					break;
				case -6:
					connect_flg = 0;
					XlinkUtils.shortTips("未找到设备");
					XlinkAgent.getInstance().initDevice(device.getXDevice());
					break;
				case -4:
					connect_flg = 0;
					XlinkUtils.shortTips("连接设备失败，手机未连接服务器");
					if (XlinkUtils.isConnected()) {
						XlinkAgent.getInstance().start();
						MyApp.getApp().login();
					}
					break;
				default:
					connect_flg = 0;
					XlinkUtils.shortTips("连接设备:" + device.getMacAddress() + "失败:" + ret);
					break;
			}
		}
	}

	private CustomDialog oldTipsDialog;

	/**
	 * 连接失败弹窗
	 */
	private void connectDeviceTipsDialog(String msg) {
		// Keeps at most one tips dialog on screen: the previous one is dismissed before the new
		// one is shown and remembered.
		if (oldTipsDialog != null && oldTipsDialog.isShowing()) {
			oldTipsDialog.dismiss();
		}
		CustomDialog dialog = CustomDialog.createErrorDialog(this, "连接设备", msg, null);
		dialog.show();
		oldTipsDialog = dialog;
	}

	/** 连接设备返回 */
	private ConnectDeviceListener connectDeviceListener = new ConnectDeviceListener() {

		@Override
		public void onConnectDevice(XDevice xDevice, int errorCode) {
			// Any result, success or failure, clears the throttle so the next connectDevice call
			// reaches the SDK.
			connect_flg = 0;
			if (connectDialog != null && !isDestroy) {
				connectDialog.dismiss();
			}
			String str;
			// Codes 0 and 1 both mark the device online, update the stored device and send
			// "&A7|0"; 0 also sends a probe first. Code 110 sets state 0 and leaves for the device
			// list, 200 only marks offline, and unknown codes show the code in a dialog.
			switch (errorCode) {
				case 0:
					device.setState(1);
					setDeviceStatus(true);
					DeviceManage.getInstance().updateDevice(xDevice);
					str = "正在局域网控制设备(" + xDevice.getMacAddress() + ")";
					Log.e(TAG, str);
					XlinkAgent.getInstance().sendProbe(xDevice);
					// setDeviceStatus(true) runs first, so this sendData goes to sendPipeData
					// instead of looping back into connectDevice.
					sendData("&A7|0".getBytes());
					break;
				case 1:
					device.setState(1);
					setDeviceStatus(true);
					DeviceManage.getInstance().updateDevice(xDevice);
					str = "正在通过云端控制设备(" + xDevice.getMacAddress() + ")";
					Log.e(TAG, str);
					sendData("&A7|0".getBytes());
					break;
				case 111:
					setDeviceStatus(false);
					connectDeviceTipsDialog("连接设备失败，当前无云端环境");
					break;
				case 104:
					setDeviceStatus(false);
					connectDeviceTipsDialog("连接设备失败，服务器内部错误");
					break;
				case 200:
					setDeviceStatus(false);
					break;
				case 110:
					device.setState(0);
					setDeviceStatus(false);
					onKeyCodeBack();
					break;
				case 102:// 设备认证失败时改回默认密码
					setDevicePassword(8888);
					setDeviceStatus(false);
					Log.e(TAG, "Device:" + xDevice.getMacAddress() + " 设备认证失败");
					break;
				default:
					setDeviceStatus(false);
					connectDeviceTipsDialog("连接设备失败，其他错误码:" + errorCode);
					break;
			}
		}
	};

	/**
	 * 设置设备状态 true 在线 false 离线
	 * 
	 * @param state
	 */
	protected void setDeviceStatus(boolean state) {
		// Only isOnline changes; device.setState is left to the callers.
		isOnline = state;
	}

	private void initView() {

		openDeviceFragment();

		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constant.BROADCAST_RECVPIPE);
		myIntentFilter.addAction(Constant.BROADCAST_ON_LOGIN);
		myIntentFilter.addAction(Constant.BROADCAST_DEVICE_CHANGED);
		myIntentFilter.addAction(Constant.BROADCAST_DEVICE_SYNC);
		myIntentFilter.addAction(Constant.BROADCAST_EXIT);
		// Marks the receiver as registered so onDestroy unregisters only after this point was
		// reached; the onCreate error path returns before it.
		isRegisterBroadcast = true;
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);

		String type = getIntent().getExtras().getString("type");
		// Nothing happens here without an outer-network connection; in that case the login
		// broadcast later calls connectDevice, because isOnline is still false and
		// isShowLoginDialog is true.
		if (XlinkAgent.getInstance().isConnectedOuterNet()) {
			if (type.equals("config")) {
				connectDevice();
				DeviceManage.getInstance().setSavetocloud(true);
			} else {
				isOnline = true;
				device.setState(1);
			}
		}
	}

	private boolean isDestroy;

	/**
	 * Called with every received intent before any filtering, including intents for other devices
	 * and login broadcasts.
	 */
	public void broadcastReceiver(Intent intent) {

	}

	/**
	 * 广播接收 子类可封装
	 * 
	 * @param intent
	 * @param data
	 * @param mac
	 */
	public void broadcastReceiverPipe(Intent intent, byte[] data, String mac) {

	}

	/**
	 * @param intent
	 * @param key
	 * @param type
	 * @param data
	 */
	public void broadcastReceiverSync(Intent intent, int key, int type, Object data) {

	}

	public int ledcode = -1, wind = -1, temp = -1, humidity = -1;
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			broadcastReceiver(intent);

			if (action.equals(Constant.BROADCAST_ON_LOGIN)) {
				int status = intent.getIntExtra("status", -1);
				// A status of 2 is ignored entirely; any other status closes the login dialog.
				if (status != 2) {

					// Connects only after the login that onCreate started, and only while offline.
					if (!isOnline && isShowLoginDialog)
						connectDevice();

					if (isShowLoginDialog) {
						loginDialog.dismiss();
						isShowLoginDialog = false;
					}
				}
			} else {

				String mac = intent.getStringExtra("device-mac");

				// Every other action but exit applies only to this activity's device, so broadcasts
				// with no MAC or another MAC are dropped.
				if (!action.equals(Constant.BROADCAST_EXIT) && (mac == null || !mac.equals(device.getMacAddress())))
					return;

				if (action.equals(Constant.BROADCAST_RECVPIPE)) {

					byte[] data = intent.getByteArrayExtra("data");

					broadcastReceiverPipe(intent, data, mac);
					// pipeData keeps the latest payload for this device; it is stored after the
					// hook runs and whether or not the activity is resumed.
					pipeData = data;
					if (!isRun)
						return;

				}
				/*
				 * 设备状态改变
				 */
				else if (action.equals(Constant.BROADCAST_DEVICE_CHANGED)) {
					// Status -1 returns to the list; -3 marks the device online and sends "&A7|0";
					// -2 marks it offline, returns to the list and clears the connect throttle.
					// Other values are ignored.
					int status = intent.getIntExtra("status", -1);
					if (status == -1) {
						onKeyCodeBack();
					} else if (status == -3) {
						setDeviceStatus(true);
						sendData("&A7|0".getBytes());
					} else if (status == -2) {
						setDeviceStatus(false);
						Log.e(TAG, "设备已离线");
						onKeyCodeBack();
						connect_flg = 0;
					}
				} else if (action.equals(Constant.BROADCAST_DEVICE_SYNC)) {

					// type picks the getter for the "data" extra; a missing extra yields false or
					// 0, and an unknown type passes null to the hook.
					int pipeID = intent.getIntExtra("key", -1);
					int type = intent.getIntExtra("type", -1);
					Object data = null;
					switch (type) {
						case 1:// boolean
							data = intent.getBooleanExtra("data", false);
							break;
						case 2: // byte
							data = intent.getByteExtra("data", (byte) 0);
							break;
						case 3: // short
							data = intent.getShortExtra("data", (short) 0);
							break;
						case 4: // int
							data = intent.getIntExtra("data", 0);
							break;
					}
					broadcastReceiverSync(intent, pipeID, type, data);

				} else if (action.equals(Constant.BROADCAST_EXIT)) {
					finish();
				}

			}

		}
	};
	private Dialog connectDialog;
	byte[] pipeData;
	private boolean isRegisterBroadcast;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is always consumed, but onKeyCodeBack runs only on the first ACTION_DOWN of a
		// press, so holding the key doesn't start the list screen repeatedly.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				onKeyCodeBack();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Opens DeviceListActivity and finishes this one; used for the back key and whenever the
	 * device is reported offline or gone.
	 */
	protected void onKeyCodeBack() {

		Intent intent = new Intent();
		intent.setClass(this, DeviceListActivity.class);
		startActivity(intent);
		finish();

	}

	public void showExitDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setMessage("退出程序吗？");
		builder.setTitle("提示");
		// On confirm: the exitCallBack hook runs, then the SDK stops, the activity finishes and
		// the process exits.
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				exitCallBack();
				XlinkAgent.getInstance().stop();
				finish();
				System.exit(0);
			}
		});
		builder.setNeutralButton("取消", null);
		builder.create().show();
	}

	protected void exitCallBack() {

	}

	public void showTipsDialog(String msg, DialogInterface.OnClickListener okClick) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setMessage(msg);
		builder.setTitle("提示");
		builder.setNegativeButton("确定", okClick);
		builder.setNeutralButton("取消", null);
		builder.create().show();
	}

	@Override
	protected void onDestroy() {
		// Set before teardown so a late connect callback skips touching connectDialog.
		isDestroy = true;
		super.onDestroy();
		// unregisterReceiver throws IllegalArgumentException for a receiver that was never
		// registered, hence the flag check.
		if (isRegisterBroadcast)
			unregisterReceiver(mBroadcastReceiver);
		Log("onDestroy");
	}

	/**
	 * Returns true only when sendPipeData accepted the data (ret >= 0). It returns false when
	 * offline, where a throttled connect is tried instead, and on refusal. The delivery result
	 * arrives later in the listener and does not affect the return value.
	 */
	public boolean sendData(byte[] data) {
		boolean flag = false;
		if (!isOnline) {
			connectDevice();
		} else {
			int ret = XlinkAgent.getInstance().sendPipeData(device.getXDevice(), data, new SendPipeListener() {
				@Override
				public void onSendLocalPipeData(XDevice xdevice, int errorCode, int msgId) {
					// Delivery code 0 marks online; 1 and unknown codes mark offline; 10 marks
					// offline and leaves for the list; 5 requests a reconnect, subject to the
					// throttle; -100 only logs.
					switch (errorCode) {
						case 0:
							if (!isOnline) {
								setDeviceStatus(true);
							}
							Log(xdevice.getMacAddress() + " 发送数据" + XlinkUtils.getHexBinString(data) + "成功");
							break;
						case -100:
							Log(xdevice.getMacAddress() + " 发送数据超时：" + XlinkUtils.getHexBinString(data));
							break;
						case 1:// 连接设备参数错误
							Log("连接设备参数错误：" + errorCode);
							setDeviceStatus(false);
							break;
						case 10:
							Log.e(TAG, "设备不在线");
							setDeviceStatus(false);
							onKeyCodeBack();
							break;
						case 5:
							Log("控制设备失败,当前帐号未订阅此设备，请重新订阅");
							connectDevice();
							break;
						default:
							XlinkUtils.shortTips("控制设备其他错误码:" + errorCode);
							Log("控制设备其他错误码:" + errorCode);
							setDeviceStatus(false);
							break;
					}
				}
			});
			// Any immediate refusal marks the device offline, so the next sendData goes through
			// connectDevice first.
			if (ret < 0) {
				setDeviceStatus(false);
				flag = false;
				switch (ret) {
					case -10:
						XlinkUtils.shortTips("当前网络不可用,发送数据失败");
						break;
					case -6:
						XlinkUtils.shortTips("未找到设备");
						XlinkAgent.getInstance().initDevice(device.getXDevice());
						break;
					case -4:
						XlinkUtils.shortTips("发送数据失败，手机未连接服务器");
						break;
					default:
						XlinkUtils.shortTips("发送数据失败，错误码：" + ret);
						break;
				}
				Log("发送数据失败，错误码：" + ret);
			} else {
				flag = true;
			}

		}
		return flag;
	}

	private void Log(String str) {
		MyLog.e(TAG, str);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log("-----onNewIntent()");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log("onResume");
		MyApp.getApp().setCurrentActivity(this);
		// Together with onPause, isRun is true only while the activity is in the foreground.
		isRun = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isRun = false;
		Log("onPause");
	}

	/***************************************************************************/
	/** 操作fragment **/
	/***************************************************************************/
	public void replaceFragment(Fragment fragment, String tag) {
		Log.e(TAG, "切换fragment " + tag);
		// Hides the current fragment, then shows the target if already added or adds it to ll_main
		// under tag. commitAllowingStateLoss avoids the IllegalStateException that commit raises
		// after the state is saved.
		if (fragment != currentFr) {
			FragmentTransaction mFragmentTransaction = fragmentManager.beginTransaction();
			mFragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
			if (currentFr != null) {
				mFragmentTransaction.hide(currentFr);
			}

			if (fragment.isAdded()) {
				mFragmentTransaction.show(fragment);
			} else {
				mFragmentTransaction.add(R.id.ll_main, fragment, tag);
			}

			currentFr = fragment;
			mFragmentTransaction.commitAllowingStateLoss();
		}

	}

	public void showSetting(View v, boolean name, boolean switch_) {
		// The popup is built once, so the name flag only has an effect on the first call; later
		// calls reuse that layout.
		if (mPopupWindow == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(this);
			View popupView = layoutInflater.inflate(R.layout.device_popup_more, null);

			mPopupWindow = new PopupWindow(popupView, popupView.getWidth(), popupView.getHeight());

			View more_relative_1 = popupView.findViewById(R.id.more_relative_1);
			if (name)
				more_relative_1.setOnClickListener(this);
			else
				more_relative_1.setVisibility(View.GONE);

			popupView.findViewById(R.id.more_relative_3).setOnClickListener(this);
			popupView.findViewById(R.id.more_relative_4).setOnClickListener(this);
			popupView.findViewById(R.id.more_relative_5).setOnClickListener(this);

			mPopupWindow.setWindowLayoutMode(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOutsideTouchable(true);
			// A background drawable with outside-touchable lets a touch outside the popup dismiss
			// it on older platform versions.
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.setTouchable(true);
		}

		// Each call toggles the popup: show below v if hidden, otherwise dismiss.
		if (!mPopupWindow.isShowing()) {
			mPopupWindow.showAsDropDown(v, 0, v.getHeight());
		} else {
			mPopupWindow.dismiss();
		}

	}

	private void updateName() {

		// A new rename dialog is built on each call; its save button routes to onClick under
		// update_save.
		device_name_dialog = CustomDialog.createMicroDialog(this, R.layout.update_device_name);

		device_name_edit = (EditText) device_name_dialog.findViewById(R.id.device_edit);
		device_name_dialog.findViewById(R.id.update_save).setOnClickListener(this);
		device_name_btn = (Button) device_name_dialog.findViewById(R.id.update_save);

		device_name_dialog.show();

	}

	protected void updateNameCallBack() {

	}

	public void showUnsubscribeDialog() {
		if (unsubscribeDialog == null) {
			unsubscribeDialog = createProgressDialog("删除设备", "正在删除设备...");
		}
		unsubscribeDialog.show();
	}

	private Dialog unsubscribeDialog;

	/**
	 * Unsubscribes through HTTP using the app id as a string and the device id. Success removes
	 * the device locally and opens the device list. Error code 4001034 also removes it locally,
	 * but the screen stays open.
	 */
	private void unsubscribeDevice() {
		String appid = Integer.toString(MyApp.getApp().getAppid());
		showUnsubscribeDialog();
		HttpManage.getInstance().unsubscribe(appid, device.getXDevice().getDeviceId(), new HttpManage.ResultCallback<String>() {

			@Override
			public void onSuccess(int statusCode, String response) {
				unsubscribeDialog.dismiss();
				Log.e(TAG, "unsubscribeDevice success:" + statusCode);
				XlinkUtils.shortTips("解绑设备成功。");
				updatename = "";
				DeviceManage.getInstance().removeDevice(device.getXDevice());
				openDeviceListActivity();
			}

			@Override
			public void onError(Header[] headers, HttpManage.Error error) {
				unsubscribeDialog.dismiss();
				Log.e(TAG, "unsubscribeDevice fail:" + error.getCode() + "msg:" + error.getMsg());
				if (4001034 == error.getCode()) {
					XlinkUtils.shortTips("解绑设备成功。");
					updatename = "";
					DeviceManage.getInstance().removeDevice(device.getXDevice());
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Any click first closes the menu popup, whichever view was clicked.
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
		int id = v.getId();
		if (id == R.id.update_save) {

			updatename = device_name_edit.getText().toString();
			// length counts UTF-16 chars: a 9-character name is rejected with a tip, and 8 is
			// accepted.
			if (updatename.length() > 8) {
				XlinkUtils.shortTips("不能超过8个字");
			} else {
				device_name_dialog.dismiss();
				device.setName(updatename);
				Intent intent = new Intent();
				intent.putExtra("updatename", updatename);
				intent.setAction(AIRMINGZI);
				// The new name goes out as an AIRMINGZI broadcast, and updateNameCallBack runs
				// afterwards for screen-specific handling.
				sendBroadcast(intent);
				updateNameCallBack();
			}
		} else if (id == R.id.title_back) {
			openDeviceFragment();
		} else if (id == R.id.title_more) {
			showMore(v);
		} else if (id == R.id.more_relative_1) { // 修改名字
			updateName();
		} else if (id == R.id.more_relative_5) { // 应用版本
			AlertDialog.Builder yl_version = new AlertDialog.Builder(this);
			yl_version.setMessage("明月家居版本号：" + appVersion);
			yl_version.setTitle("软件版本");
			yl_version.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			yl_version.setCancelable(false).show();
		} else if (id == R.id.more_relative_4) { // 退出当前帐号
			showTipsDialog("确定退出当前帐号吗？", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					MyApp.getApp().removeUser(DeviceActivity.this);
				}
			});
		} else if (id == R.id.more_relative_3) { // 删除设备
			showTipsDialog("确定删除设备吗", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// unsubscribeDevice only starts the request, so this broadcast carries
					// updatename as it is now, before the callback sets it to "".
					unsubscribeDevice();
					Intent intent = new Intent();
					intent.putExtra("updatename", updatename);
					intent.setAction(AIRMINGZI);
					sendBroadcast(intent);
				}
			});
		}
	}

	private void openDeviceListActivity() {
		finish();
		startActivity(new Intent(this, DeviceListActivity.class));
	}

	public void showTitle(boolean show) {
		if (show)
			findViewById(R.id.title_layout).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.title_layout).setVisibility(View.GONE);
	}

	/**
	 * The access key is stored locally only when the SDK callback reports 0; an immediate negative
	 * return or a callback error is only logged.
	 */
	private void setDevicePassword(final int accessKey) {
		int ret = XlinkAgent.getInstance().setDeviceAccessKey(device.getXDevice(), accessKey, new SetDeviceAccessKeyListener() {

			@Override
			public void onSetLocalDeviceAccessKey(XDevice xdevice, int errorCode, int msgId) {
				switch (errorCode) {
					case 0:
						device.setAccessKey(accessKey);
						DeviceManage.getInstance().updateDevice(device);
						break;
					default:
						Log("设置密码失败:" + errorCode);
						break;
				}
				Log("设置默认密码:" + errorCode);
			}
		});

		if (ret < 0) {
			Log("修改密码失败" + ret);
		}
	}

}
