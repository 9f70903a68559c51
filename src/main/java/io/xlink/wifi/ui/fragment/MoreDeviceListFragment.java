/*
 * Shows the devices held by DeviceManage in a list and keeps their online state current. On
 * resume, the Runnable check is posted on the fragment's Handler and sends a "ka" pipe message to
 * each device every 10 seconds through sendData. The SendPipeListener callback and the immediate
 * return code adjust each Device's state and timeout counter, and each state change rebinds the
 * list through updataDeviceListView. onPause and onDestroyView remove the check, so it runs only
 * while the fragment is resumed. Tapping an online device finishes DeviceListActivity and opens
 * the control activity.
 */
package io.xlink.wifi.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.listener.ConnectDeviceListener;
import io.xlink.wifi.sdk.listener.SendPipeListener;
import io.xlink.wifi.sdk.listener.SubscribeDeviceListener;
import io.xlink.wifi.sdk.util.MyLog;
import io.xlink.wifi.ui.MyApp;
import io.xlink.wifi.ui.R;
import io.xlink.wifi.ui.activity.DeviceListActivity;
import io.xlink.wifi.ui.adapter.MoreDevListAdapter;
import io.xlink.wifi.ui.bean.Device;
import io.xlink.wifi.ui.http.HttpManage;
import io.xlink.wifi.ui.manage.DeviceManage;
import io.xlink.wifi.ui.util.SharedPreferencesUtil;
import io.xlink.wifi.ui.util.XlinkUtils;
import io.xlink.wifi.ui.view.CustomDialog;
import io.xlink.wifi.ui.view.MumelListview;

import java.util.ArrayList;

import org.apache.http.Header;

public class MoreDeviceListFragment extends BaseFragment implements
		DialogInterface.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = "MoreDeviceListFragment";
	private View moredevlistview;
	private MumelListview dev_listview;
	private MoreDevListAdapter moreAdapter;
	/**
	 * Shared with the adapter: onItemClick indexes this list by row position, so it must stay the
	 * same list the adapter shows, which is why updataDeviceListView replaces both together.
	 */
	ArrayList<Device> dev;
	SearchDeviceFragment searchDevFg;
	/**
	 * Created lazily on first use and reused for every later unsubscribe.
	 */
	private Dialog unsubscribeDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		moredevlistview = inflater.inflate(R.layout.more_dev_list, container,
				false);
		dev_listview = (MumelListview) moredevlistview
				.findViewById(R.id.devlist);
		dev_listview.setOnItemClickListener(this);
		dev = DeviceManage.getInstance().getDevices();
		moreAdapter = new MoreDevListAdapter(getActivity(), dev, dev_listview);
		dev_listview.setAdapter(moreAdapter);

		return moredevlistview;
	}

	/**
	 * Returns true only when the agent accepts the message (ret >= 0); the real outcome arrives
	 * later in onSendLocalPipeData, which resets the timeout counter on error 0 and adds one on
	 * unlisted error codes.
	 */
	public boolean sendData(final byte[] bs, final Device dev) {

		int ret = XlinkAgent.getInstance().sendPipeData(dev.getXDevice(), bs,
				new SendPipeListener() {

					@Override
					public void onSendLocalPipeData(XDevice xDevice, int error,
							int messageId) {
						// The device is looked up again through the manager instead of using the
						// dev parameter, so state changes land on the object the list currently
						// holds.
						Device device = DeviceManage.getInstance().getDevice(
								xDevice);
						switch (error) {
						case 0:
							Log(xDevice.getMacAddress() + "->发送数据:"
									+ XlinkUtils.getHexBinString(bs) + "成功");
							// Redraws only when the state actually flips, so a successful
							// keep-alive to an already online device does not trigger
							// notifyDataSetChanged.
							if (device != null && 1 != device.getState()) {
								device.setState(1);
								updataDeviceListView(DeviceManage.getInstance()
										.getDevices());
							}
							// Every success resets the timeout counter, so only failures in a
							// row add up to the keep-alive loop's limit.
							if (device != null)
								device.setTimeout_num(0);
							break;
						case 5:

							// Error 5 is answered by subscribing the device again and does not
							// count as a timeout. A device the manager no longer holds is left.
							if (device != null)
								subscribeDevice(device);

							break;

						case 10:

							Log(xDevice.getMacAddress() + "->发送数据："
									+ XlinkUtils.getHexBinString(bs) + "云端离线");

							// Error 10 marks the device offline at once but leaves the timeout
							// counter unchanged.
							if (device != null && device.getState() != 0) {
								device.setState(0);
								updataDeviceListView(DeviceManage.getInstance()
										.getDevices());
							}
							break;
						default:

							Log(xDevice.getMacAddress() + "->发送数据："
									+ XlinkUtils.getHexBinString(bs)
									+ ",其他错误码:" + error);
							if (device != null) {
								device.setTimeout_num(device.getTimeout_num() + 1);
							}
						}
					}

				});
		// A negative return means the send was refused, so the counter is bumped right away; the
		// keep-alive loop reads it immediately after this call.
		if (ret < 0) {
			dev.setTimeout_num(dev.getTimeout_num() + 1);
			// With only a default branch, every negative code is logged and gives false.
			switch (ret) {
			default:
				Log(dev.getMacAddress() + "->发送数据失败，错误码：" + ret);
				return false;
			}

		} else {
			return true;
		}
	}

	/**
	 * Passes the device's access key; a refused call (ret < 0) is handled below, and an accepted
	 * one is resolved in onConnectDevice.
	 */
	private void connectDevice(final Device device) {
		Log.e(TAG, "connectDevice " + device.getXDevice());
		int ret = XlinkAgent.getInstance().connectDevice(device.getXDevice(),
				device.getAccessKey(), new ConnectDeviceListener() {

					@Override
					public void onConnectDevice(XDevice xDevice, int error) {
						Device device = DeviceManage.getInstance().getDevice(
								xDevice);
						String tips;
						switch (error) {
						// For -4, if the phone has a network connection, the agent is restarted
						// and the app logs in again, and the device is shown offline.
						case -4:
							tips = "连接设备:" + xDevice.getMacAddress()
									+ "失败，手机未连接服务器";

							if (XlinkUtils.isConnected()) {
								XlinkAgent.getInstance().start();
								MyApp.getApp().login();
							}
							if (device.getState() != 0) {
								device.setState(0);
								updataDeviceListView(DeviceManage.getInstance()
										.getDevices());
							}
							break;

						// Codes 0 and 1 are both treated as connected: the manager's copy is
						// refreshed, a probe is sent and the device is marked online.
						case 0:
						case 1:
							DeviceManage.getInstance().updateDevice(xDevice);
							tips = "正在(" + error + ")控制设备("
									+ xDevice.getMacAddress() + ")";
							XlinkAgent.getInstance().sendProbe(xDevice);
							if (1 != device.getState()) {
								device.setState(1);
								updataDeviceListView(DeviceManage.getInstance()
										.getDevices());
							}

							break;
						default:
							tips = "连接设备:" + xDevice.getMacAddress()
									+ "失败,其他错误码:" + error;

							if (device.getState() != 0) {
								device.setState(0);
								updataDeviceListView(DeviceManage.getInstance()
										.getDevices());
							}
							break;
						}
						Log.e(TAG, tips);

					}
				});
		// The device is forced offline before the code-specific handling, so every refused connect
		// leaves it shown as offline.
		if (ret < 0) {
			if (device.getState() != 0) {
				device.setState(0);

				updataDeviceListView(DeviceManage.getInstance().getDevices());
			}
			switch (ret) {
			case -7:
				Log.e(TAG, "重复调用连接设备接口");
				break;
			case -9:
				XlinkUtils.shortTips("无效的设备ID，请先联网激活设备");
				break;
			case -10:
				XlinkUtils.shortTips("当前网络不可用,无法连接设备");
				break;

			case -6:
				XlinkUtils.shortTips("未找到设备");
				// After the "not found" tip, the device is initialised again in the agent.
				XlinkAgent.getInstance().initDevice(device.getXDevice());
				break;
			case -4:

				if (XlinkUtils.isConnected()) {
					XlinkAgent.getInstance().start();
					MyApp.getApp().login();
				}
				break;
			default:
				XlinkUtils.shortTips("连接设备:" + device.getMacAddress() + "失败:" + ret);
				break;
			}

		}
	}

	public void showUnsubscribeDialog() {
		if (unsubscribeDialog == null) {
			unsubscribeDialog = CustomDialog.createProgressDialog(
					getActivity(), "删除设备", "正在删除设备...");
		}
		unsubscribeDialog.show();
	}

	private void unsubscribeDevice(final Device device) {

		// The app id is sent as its decimal string form, e.g. 1234 becomes "1234".
		final String userId = Integer.toString(MyApp.getApp().getAppid());
		showUnsubscribeDialog();
		HttpManage.getInstance().unsubscribe(userId,
				device.getXDevice().getDeviceId(),
				new HttpManage.ResultCallback<String>() {

					@Override
					public void onError(Header[] header, HttpManage.Error error) {
						unsubscribeDialog.dismiss();
						Log.e(TAG,
								"unsubscribeDevice fail:" + error.getCode()
										+ "msg:" + error.getMsg());
						// Code 4001034 gets the same handling as onSuccess: the device is removed,
						// the list is redrawn and its stored preference is cleared; any other code
						// only shows a failure tip.
						if (4001034 == error.getCode()) {
							XlinkUtils.shortTips("解绑设备成功。");
							DeviceManage.getInstance().removeDevice(
									device.getXDevice());
							updataDeviceListView(DeviceManage.getInstance()
									.getDevices());
							// Keeps an empty string under the device's MAC address as the
							// preferences key.
							SharedPreferencesUtil.keepShared(
									device.getMacAddress(), "");
						} else {
							XlinkUtils.shortTips("解绑设备失败，网络不稳定。");
						}

					}

					@Override
					public void onSuccess(int statusCode, String response) {
						unsubscribeDialog.dismiss();
						Log.e(TAG, "subscribeDevice success:" + statusCode);
						XlinkUtils.shortTips("解绑设备成功。");
						DeviceManage.getInstance().removeDevice(
								device.getXDevice());
						updataDeviceListView(DeviceManage.getInstance()
								.getDevices());
						SharedPreferencesUtil.keepShared(
								device.getMacAddress(), "");

					}
				});

	}

	/**
	 * Subscribes with the fixed value 8888. The result is only logged and the device state is not
	 * touched.
	 */
	private void subscribeDevice(final Device device) {
		Log.e(TAG, "subscribeDevice:" + device.getMacAddress());
		int ret = XlinkAgent.getInstance().subscribeDevice(device.getXDevice(),
				8888, new SubscribeDeviceListener() {

					@Override
					public void onSubscribeDevice(XDevice xDevice, int error) {
						String tips = "";
						switch (error) {
						case 0:
							break;
						default:
							tips = "网络不稳定，请稍后重试" + error;
							break;
						}
						// On success tips stays empty, so an empty line is logged.
						Log(tips);
					}
				});
		if (ret < 0) {
			Log.e(TAG, "subscribeDevice ret = " + ret);

		}

	}

	/**
	 * Either builds the adapter, if none exists yet, or hands the new list to the existing one, so
	 * dev and the adapter's data always point at the same list.
	 */
	public void updataDeviceListView(ArrayList<Device> devices) {

		dev = devices;

		if (moreAdapter == null) {
			moreAdapter = new MoreDevListAdapter(getActivity(), dev,
					dev_listview);
			dev_listview.setAdapter(moreAdapter);
		} else {
			moreAdapter.setDevices(devices);
			moreAdapter.notifyDataSetChanged();
		}

	}

	Handler handler = new Handler();
	// Sends a keep-alive to every device every 10 seconds and marks
	// devices with too many timeouts as offline
	Runnable check = new Runnable() {

		@Override
		public void run() {

			// Without a network the pass sends nothing and only reschedules, so timeout counters
			// stay frozen until connectivity returns.
			if (XlinkUtils.isConnected()) {
				for (Device device : DeviceManage.getInstance().getDevices()) {
					if(device == null){
						return;
					}
					MyLog.e(TAG, "alive device:" + device.getMacAddress() + " "
							+ device.getTimeout_num());
					// Failures reported by the callback are counted later, so they are seen on a
					// later pass. An immediate refusal is counted now: a counter at 4 plus a
					// refused send becomes 5 and marks the device offline in this same pass.
					sendData("ka".getBytes(), device);
					// At one keep-alive per 10 seconds, five failures in a row take about 50
					// seconds.
					if (device.getTimeout_num() >= 5) {
					 // The state is set without redrawing; the single updataDeviceListView after
					 // the loop shows all changes from this pass.
					 device.setState(0);
					}
				}
				updataDeviceListView(DeviceManage.getInstance().getDevices());
				// Each run posts the next one, so there is only one chain at a time as long as
				// onResume posts once after onPause has removed it.
				handler.postDelayed(check, 10 * 1000);
			} else {
				handler.postDelayed(check, 10 * 1000);
			}
		}
	};

	@Override
	public void onDestroyView() {
		handler.removeCallbacks(check);
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		handler.removeCallbacks(check);
		super.onPause();

	}

	@Override
	public void onResume() {
		// Runs the first check immediately on resume instead of waiting 10 seconds.
		handler.post(check);
		super.onResume();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}

	/**
	 * The dialog cannot be dismissed by back or an outside tap, so the single button and its
	 * listener are the only way out.
	 */
	public void showTipsDialog(String message, DialogInterface.OnClickListener lis) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setCancelable(false);
		builder.setMessage(message);
		builder.setTitle("提示");
		builder.setNegativeButton("确定", lis);

		builder.create().show();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (dev_listview.canClick()) {
			if (!XlinkUtils.isConnected()) {
				XlinkUtils.shortTips( "网络不可用，请检查网络设置");
				
			}else
				if (dev.get(position).getState() != 1) {
					showTipsDialog("设备不在线", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
				} else {
					toControlDeviceActivity(dev.get(position));
				}
		}

	}

	private void toControlDeviceActivity(Device device) {

		// Finishes the list activity through its static reference before starting the control
		// activity by action name; the extras carry the MAC address and the "dev_list" origin
		// type.
		DeviceListActivity.deviceListAct.finish();
		Bundle b = new Bundle();
		b.putSerializable("device-mac", device.getMacAddress());
		b.putSerializable("type", "dev_list");
		Intent i = new Intent();
		i.putExtras(b);
		i.setAction(MyApp.DEVICE_ACTIVITY);

		startActivity(i);
	}

}
