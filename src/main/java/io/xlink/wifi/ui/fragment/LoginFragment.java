/*
 * Login form that checks the phone and password are filled in, then passes them to the host
 * LoginActiviy's getAppid; the forgot-password link opens that activity's reset screen instead.
 * The fields start with the account last stored in preferences.
 */
package io.xlink.wifi.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import io.xlink.wifi.ui.R;
import io.xlink.wifi.ui.activity.LoginActiviy;
import io.xlink.wifi.ui.util.SharedPreferencesUtil;

public class LoginFragment extends BaseFragment implements View.OnClickListener {
	private EditText et_phone, et_pwd;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.xlink_login_fragment, container, false);
		et_phone = (EditText) view.findViewById(R.id.et_login_email);
		et_pwd = (EditText) view.findViewById(R.id.et_login_password);
		// 注册时保存的账号
		et_phone.setText(SharedPreferencesUtil.queryValue("PHONE_ID"));
		// A missing key returns null, which leaves the field empty.
		et_pwd.setText(SharedPreferencesUtil.queryValue("PASSWD_ID"));
		view.findViewById(R.id.b_login).setOnClickListener(this);
		view.findViewById(R.id.tv_forget_password).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		LoginActiviy act = (LoginActiviy) getActivity();
		// Both clickable views share this listener, so the forgot-password link is handled first
		// and returns before any checks.
		if (v.getId() == R.id.tv_forget_password) {
			act.openForget();
			return;
		}
		String phone = et_phone.getText().toString();
		String pwd = et_pwd.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(act, R.string.phone_input, Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(pwd)) {
			Toast.makeText(act, R.string.password_input, Toast.LENGTH_LONG).show();
		} else {
			// The "86" is the same value ForgetFragment passes to the SMS SDK.
			act.getAppid(phone, pwd, 0, null, LoginActiviy.bdcitydata, "86");
		}
	}
}
