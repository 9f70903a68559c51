/*
 * Checks the phone and the new password, asks the SMS SDK for a code and, once the SDK confirms
 * the submitted code, asks the account server to set the new password. SDK callbacks arrive in eh,
 * which forwards them to handler as Constant.handler_message_result ordinals. handler then calls
 * resetPassword or shows a tip. The pass flag blocks submission until a code has been sent, and on
 * success the phone and password are stored so LoginFragment can prefill them.
 */
package io.xlink.wifi.ui.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.utils.SMSLog;

import io.xlink.wifi.ui.Constant;
import io.xlink.wifi.ui.R;
import io.xlink.wifi.ui.http.HttpManage;
import io.xlink.wifi.ui.util.SharedPreferencesUtil;
import io.xlink.wifi.ui.util.XlinkUtils;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 忘记密码：短信验证码验证手机号后，由服务器修改密码
 */
public class ForgetFragment extends BaseFragment implements View.OnClickListener {
	private static final String TAG = "ForgetFragment";
	private EditText et_phone, et_code, et_pwd, et_repwd;
	private Button getcode, count;
	private View forget_layout, success_layout;
	private CountDownTimer timer;
	/**
	 * Set when the SDK reports that a code was sent; onClick refuses to submit a code before that.
	 */
	private boolean pass = false;
	/**
	 * Kept from the last click so that resetPassword, which runs later from handler, uses the
	 * values that were just checked.
	 */
	private String phone, pwd;

	/**
	 * Bound to the looper of the thread that creates the fragment; eh posts here so SDK results
	 * are handled on that thread rather than inside the SDK callback.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (Constant.handler_message_result.values()[msg.what]) {
			case RESULT_SUBMIT_CODE:
				resetPassword();
				break;
			case RESULT_GET_CODE:
				pass = true;
				Toast.makeText(getActivity(), R.string.vcode_sended, Toast.LENGTH_LONG).show();
				break;
			default:
				// Reached by RESULT_LOCAL_BACK, whose arg1 is a string resource id.
				Toast.makeText(getActivity(), msg.arg1, Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	private final EventHandler eh = new EventHandler() {
		@Override
		public void afterEvent(int event, int result, Object data) {
			if (result == SMSSDK.RESULT_COMPLETE) {
				// A completed submit means the code was accepted; any other completed event is
				// treated as the code having been sent.
				handler.sendEmptyMessage((event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE
						? Constant.handler_message_result.RESULT_SUBMIT_CODE
						: Constant.handler_message_result.RESULT_GET_CODE).ordinal());
				return;
			}
			int status = 0;
			try {
				// A failed event carries a Throwable whose message is JSON; if parsing fails,
				// status stays 0.
				status = new JSONObject(((Throwable) data).getMessage()).optInt("status");
			} catch (Exception e) {
				SMSLog.getInstance().w(e);
			}
			// Looks up a string named smssdk_error_desc_ plus the status, for example
			// smssdk_error_desc_5 for status 5; if no such string exists, no tip is shown.
			int resId = com.mob.tools.utils.R.getStringRes(getActivity(), "smssdk_error_desc_" + status);
			if (resId > 0)
				handler.obtainMessage(Constant.handler_message_result.RESULT_LOCAL_BACK.ordinal(), resId, 0)
						.sendToTarget();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		SMSSDK.initSDK(getActivity(), "YOUR_SMSSDK_APPKEY", "YOUR_SMSSDK_APPSECRET");
		View view = inflater.inflate(R.layout.xlink_forget_fragment, container, false);
		et_phone = (EditText) view.findViewById(R.id.et_forget_phone);
		et_code = (EditText) view.findViewById(R.id.forget_code);
		et_pwd = (EditText) view.findViewById(R.id.forget_new_password);
		et_repwd = (EditText) view.findViewById(R.id.forget_news_password);
		getcode = (Button) view.findViewById(R.id.forget_getcode);
		count = (Button) view.findViewById(R.id.forget_count);
		forget_layout = view.findViewById(R.id.forget_layout);
		success_layout = view.findViewById(R.id.forget_success_layout);
		getcode.setOnClickListener(this);
		view.findViewById(R.id.change_password).setOnClickListener(this);
		// Runs 60 s with a tick each second and shows the whole seconds left; for example, 42500
		// ms remaining shows 42.
		timer = new CountDownTimer(60000, 1000) {
			public void onTick(long millisUntilFinished) {
				getcode.setVisibility(View.GONE);
				count.setVisibility(View.VISIBLE);
				count.setText(millisUntilFinished / 1000 + "秒");
			}

			public void onFinish() {
				getcode.setVisibility(View.VISIBLE);
				count.setVisibility(View.GONE);
			}
		};
		// Paired with the unregister call in onDestroy.
		SMSSDK.registerEventHandler(eh);
		return view;
	}

	@Override
	public void onClick(View v) {
		phone = et_phone.getText().toString();
		// Both buttons need a valid phone first; an empty field gets a different tip than a
		// malformed one.
		if (!XlinkUtils.checkphone(phone)) {
			Toast.makeText(getActivity(), TextUtils.isEmpty(phone) ? R.string.phone_input : R.string.phone_check_err,
					Toast.LENGTH_LONG).show();
		} else if (v == getcode) {
			// The countdown starts as soon as the request is made, before the SDK answers.
			timer.start();
			SMSSDK.getVerificationCode("86", phone);
		} else {
			String code = et_code.getText().toString();
			pwd = et_pwd.getText().toString();
			// The checks run in order and stop at the first failure: a password of at least 6
			// characters, a match with the repeat field, a code that is present, and a code that
			// was sent.
			if (TextUtils.isEmpty(pwd) || pwd.length() < 6) {
				Toast.makeText(getActivity(), "请输入至少6位的新密码", Toast.LENGTH_LONG).show();
			} else if (!pwd.equals(et_repwd.getText().toString())) {
				Toast.makeText(getActivity(), R.string.forget_pwd_differ, Toast.LENGTH_LONG).show();
			} else if (TextUtils.isEmpty(code)) {
				Toast.makeText(getActivity(), R.string.forget_vcode_empty, Toast.LENGTH_LONG).show();
			} else if (!pass) {
				Toast.makeText(getActivity(), R.string.forget_vcode_first, Toast.LENGTH_LONG).show();
			} else {
				SMSSDK.submitVerificationCode("86", phone, code);
			}
		}
	}

	private void resetPassword() {
		HttpManage.getInstance().resetPassword(phone, pwd, new HttpManage.ResultCallback<String>() {
			@Override
			public void onSuccess(int code, String response) {
				// LoginFragment reads these two keys to prefill its fields.
				SharedPreferencesUtil.keepShared("PHONE_ID", phone);
				SharedPreferencesUtil.keepShared("PASSWD_ID", pwd);
				forget_layout.setVisibility(View.GONE);
				success_layout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onError(Header[] headers, HttpManage.Error error) {
				Log.e(TAG, "resetPassword fail:" + error.getCode() + ",msg:" + error.getMsg());
				// 4041011 is the server's code for no such user; any other failure, including no
				// connection, shows the network error text.
				Toast.makeText(getActivity(), error.getCode() == 4041011 ? "该手机号未注册，请先注册"
						: getString(R.string.xlaccount_err_desc_net), Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops ticks that would otherwise update views that have been destroyed.
		timer.cancel();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		SMSSDK.unregisterEventHandler(eh);
	}
}
