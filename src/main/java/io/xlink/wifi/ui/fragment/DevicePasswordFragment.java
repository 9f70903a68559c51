/*
 * Sends a user-entered authorization code for a device through XlinkAgent.setDeviceAuthorizeCode.
 * A negative return is shown at once as a toast. Otherwise the SDK callback goes either to
 * SUCCEED, which stores the device with the accepted code in DeviceManage and then opens it or
 * tells the listener, or to fail, which shows a tip dialog. The public device field must be set
 * before the view is created, because initWidget already sends a code for it.
 */
package io.xlink.wifi.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.listener.SetDeviceAuthorizeListener;
import io.xlink.wifi.ui.R;
import io.xlink.wifi.ui.activity.BaseFragmentActivity;
import io.xlink.wifi.ui.activity.DeviceListActivity;
import io.xlink.wifi.ui.bean.Device;
import io.xlink.wifi.ui.manage.DeviceManage;
import io.xlink.wifi.ui.util.XlinkUtils;
import io.xlink.wifi.ui.view.CustomDialog;

/**
 * 设置或认证设备授权码
 */
public class DevicePasswordFragment extends BaseFragment implements
		View.OnClickListener {
	protected static final String TAG = "DevicePasswordFragment";
	private FragmentDeviceAuthorizeListener listener;
	public Device device;
	private Dialog progressDialog;
	private EditText et_device_password;

	/**
	 * Used only when the host activity is not a DeviceListActivity; DeviceListActivity instead
	 * opens the device directly.
	 */
	public interface FragmentDeviceAuthorizeListener {
		public void onSetLocalDeviceAuthorizeCode(XDevice xDevice, int status);

		//xDevice 需要设置授权码的设备
		//statu 0表示成功
	}

	public void setDevicePasswordlistener(FragmentDeviceAuthorizeListener l) {
		this.listener = l;
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.xlink_device_password_fragment,
				container, false);
		initWidget(view);
		return view;
	}

	/**
	 * The return of the default code is not checked here; its result goes to SUCCEED or fail. The
	 * progress dialog is only created, not shown.
	 */
	private void initWidget(View view) {
		et_device_password = (EditText) view.findViewById(R.id.et_device_password);
		view.findViewById(R.id.b_device_password_next).setOnClickListener(this);
		setDevicePassword("8888");
		progressDialog = ((BaseFragmentActivity) getActivity())
				.createProgressDialog("提示", "努力加载中...");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.b_device_password_next) {
			String password = et_device_password.getText().toString().trim();
			// The input is trimmed first, so input made only of spaces is rejected the same way as
			// empty input.
			if (!XlinkUtils.isString(password)) {
				XlinkUtils.showShortToast("请输入密码");
				return;
			}
			int state = setDevicePassword(password);
			// A synchronous failure appends the raw code to the toast; for example, -2 on an
			// initialized device shows "认证设备失败-2". isInit picks between the authenticate wording
			// and the set-initial-code wording.
			if (state<0) {
				String tips="";
				if (device.getXDevice().isInit()) {
					tips = "认证设备失败" +state;
				}else{
					tips = "设置初始密码失败" +state;
				}
				XlinkUtils.showShortToast(tips);
				return;
			}
			String title = "";
			String message = "";
			if (device.getXDevice().isInit()) {
				title = "认证设备";
				message = "正在认证设备授权码,请稍后...";
				// This replaces the dialog made in initWidget with one whose title and text match
				// the device's isInit state. It is created but not shown here.
				progressDialog = ((BaseFragmentActivity) getActivity())
						.createProgressDialog(title,message );
			} else {
				title = "设置初始授权码";
				message = "正在设置初始授权码,请稍后...";
				progressDialog = ((BaseFragmentActivity) getActivity())
						.createProgressDialog(title,message );
			}
		}
	}

	// 返回值小于0表示失败，设备的结果交给SUCCEED(0)或fail
	private int setDevicePassword(final String password) {
		// The callback keeps the password it was sent with, so SUCCEED stores exactly the code the
		// device accepted.
		return XlinkAgent.getInstance().setDeviceAuthorizeCode(device.getXDevice(), password, new SetDeviceAuthorizeListener() {
			@Override
			public void onSetLocalDeviceAuthorizeCode(XDevice xd, int result, int msgId) {
				if (result == 0)
					SUCCEED(xd, password);
				else
					fail(result);
			}
		});
	}

	private void SUCCEED(XDevice xd, String pwd) {
		// The XDevice from the callback replaces the old one before the device is saved, so
		// DeviceManage holds the SDK's latest object.
		device.setxDevice(xd);
		device.setPassword(pwd);
		DeviceManage.getInstance().addDevice(device);
		// When hosted by DeviceListActivity, the listener is skipped even if one has been set.
		if (getActivity() instanceof DeviceListActivity) {
			((DeviceListActivity) getActivity()).openDeviceActivity(device);
		} else {
			if (listener != null) {
				listener.onSetLocalDeviceAuthorizeCode(xd,0);
			}
		}
	}

	private void fail(int result) {
		String message = null;
		if (getActivity() instanceof DeviceListActivity) {
			if (device.getXDevice().isInit()) {
				message = "设备认证失败,错误码：" + result;
			}else{
				message = "设置初始密码失败,错误码：" + result;
			}
		} else {
			// Outside DeviceListActivity, the message always uses the authentication wording,
			// whatever the isInit state.
			message = "设备认证失败,错误码：" + result;
		}
		linkDeviceError(message);

	}

	private void linkDeviceError(String message) {
		CustomDialog customDialog = ((BaseFragmentActivity) getActivity())
				.createTipsDialog("设备认证", message);
		customDialog.show();
	}

}
