/*
 * A registration screen inside the login activity that collects a username, phone number,
 * password, its confirmation, a city and an SMS verification code. Tapping the code button starts
 * a 60-second countdown and asks the SMS SDK to send a code to the phone. The SDK's callbacks post
 * enum-ordinal messages to registerHandler, which shows toasts or, once a submitted code is
 * accepted, calls registerUser to post the account to the server. On a status 200 reply the phone
 * and password are saved to shared preferences and the host activity's getAppid continues the
 * flow. The pass flag and the regis* fields are shared between the click handler and these later
 * callbacks.
 */
package io.xlink.wifi.ui.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.utils.SMSLog;

import com.loopj.android.http.TextHttpResponseHandler;

import io.xlink.wifi.ui.Constant;
import io.xlink.wifi.ui.R;
import io.xlink.wifi.ui.activity.LoginActiviy;
import io.xlink.wifi.ui.http.HttpAgent;
import io.xlink.wifi.ui.http.HttpManage;
import io.xlink.wifi.ui.util.SharedPreferencesUtil;
import io.xlink.wifi.ui.util.XlinkUtils;
import io.xlink.wifi.ui.view.ClearableEditText;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves both the verification-code button and the register button, told apart by
 * comparing the clicked view against the fields.
 */
public class RegisterFragment extends BaseFragment implements View.OnClickListener {
	
	private static final String TAG = "RegisterFragment";
	/**
	 * getcode is the input box for the received SMS code, not a button.
	 */
	ClearableEditText edt_refg_username, edt_refg_phone, edt_refg_pwd,
			edt_refg_repwd, getcode;
	Button validation, validation_time;
	CountDownTimer register_timer;
	Button btn_reg;
	/**
	 * These regis* fields are filled when the register button is tapped. registerUser and the HTTP
	 * callbacks read them later, so they hold the values from that tap.
	 */
	private String regisname;
	private String regispwd;
	private String regisrepwd;
	private String regiscity;
	public String regisphone;

	private AutoCompleteTextView edittext_cityname;
	private ArrayAdapter<CharSequence> cityAdapter;

	/**
	 * Overwritten by each server reply in registerUserByPhone and otherwise only logged.
	 */
	private JSONObject regResult;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Returns null only if both lookups fail. When the MCC is empty or unmatched, it falls back to
	 * the country with DEFAULT_COUNTRY_ID. Callers read index 1 as the dialling code.
	 */
	private String[] getCurrentCountry() {
		String mcc = getMCC();
		String[] country = null;
		if (!TextUtils.isEmpty(mcc)) {
			country = SMSSDK.getCountryByMCC(mcc);
		}

		if (country == null) {
			Log.w("SMSSDK", "no country found by MCC: " + mcc);
			country = SMSSDK.getCountry(DEFAULT_COUNTRY_ID);
		}
		return country;
	}

	/**
	 * May return an empty string when neither the network nor the SIM gives an operator;
	 * getCurrentCountry checks for that.
	 */
	private String getMCC() {
		TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(getActivity().TELEPHONY_SERVICE);
		// 当前注册网络运营商的MCC+MNC
		String mcc = tm.getNetworkOperator();
		if (!TextUtils.isEmpty(mcc)) {
			return mcc;
		}
		// 取不到时使用SIM卡运营商的MCC+MNC
		return tm.getSimOperator();
	}

	// 填写从短信SDK应用后台注册得到的APPKEY
	private static String APPKEY = "YOUR_SMSSDK_APPKEY";
	// 填写从短信SDK应用后台注册得到的APPSECRET
	private static String APPSECRET = "YOUR_SMSSDK_APPSECRET";

	private Spinner spinnerCardNumber;
	/**
	 * Country code sent with every SMS request and passed to getAppid. It changes on spinner
	 * selection and on country detection in onCreateView. The value "86" also turns on the local
	 * phone-format check in onClick.
	 */
	private String currentCode = "86";
	private static final String DEFAULT_COUNTRY_ID = "42";

	/**
	 * Runs on the thread that built the fragment, so SMS SDK callbacks reach the UI only through
	 * this handler. msg.what is an ordinal of Constant.handler_message_result, so the enum order
	 * must match the ordinals sent from ehs.
	 */
	Handler registerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 处理短信SDK回调结果
			super.handleMessage(msg);
			Log.e(TAG, "msg.what=" + msg.what);
			String desc = (String) msg.obj;
			 Constant.handler_message_result messageResult =
			 Constant.handler_message_result
					.values()[msg.what];
			switch (messageResult) {
			case RESULT_SUBMIT_CODE:
				registerUser();
				break;
			case RESULT_GET_CODE:
				Toast.makeText(registergetAct(), getResources().getString(
						R.string.vcode_sended), Toast.LENGTH_LONG).show();
				break;
			case RESULT_SERVER_BACK:
				Toast.makeText(registergetAct(), desc,
						Toast.LENGTH_LONG).show();
				break;
			case RESULT_LOCAL_BACK:
				// desc carries a string resource id as decimal text. For example, "123" parses to
				// 123, which picks Toast's resource-id overload rather than showing the digits.
				int rdes = Integer.parseInt(desc);
				Toast.makeText(registergetAct(), rdes, Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	/**
	 * pass turns true only after the SDK confirms a code was sent. The register path refuses to
	 * submit a code until then.
	 */
	boolean pass = false;
	boolean comitpass = false;
	private Message message;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 初始化短信SDK
		SMSSDK.initSDK(registergetAct(), APPKEY, APPSECRET);
		View view = inflater.inflate(R.layout.xlink_register_fragment,
				container, false);
		initWidget(view);
		// 适配城市的adapter
		cityAdapter = ArrayAdapter.createFromResource(registergetAct(),
				R.array.city, R.layout.city_list);
		edittext_cityname.setAdapter(cityAdapter);

		spinnerCardNumber
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Each country_list entry is comma-separated, and field 1 is taken as the
						// code: "Name,44" gives "44". The spinner position must line up with this
						// array's order.
						String[] countries = getResources().getStringArray(
								R.array.country_list);
						String[] country_info = countries[position].split(",");
						currentCode = country_info[1];
						Log.e(TAG, "currentCode:" + currentCode);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}

				});

		// afterEvent only builds and posts messages and never touches views, leaving all UI work
		// to registerHandler.
		ehs = new EventHandler() {

			@Override
			public void afterEvent(int event, int result, Object data) {
				if (result == SMSSDK.RESULT_COMPLETE) {
					// 回调完成
					if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
						// 提交验证码成功
						Log.e(TAG, "提交验证码成功");
						message = registerHandler.obtainMessage(
								Constant.handler_message_result.RESULT_SUBMIT_CODE
										.ordinal());
						message.sendToTarget();
					} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
						// 获取验证码成功
						Log.e(TAG, "获取验证码成功");
						pass = true;
						message = registerHandler
								.obtainMessage(Constant.handler_message_result.
										RESULT_GET_CODE
										.ordinal());
						message.sendToTarget();
					}
				} else {
					((Throwable) data).printStackTrace();
					Log.e(TAG, "获取验证码错误 = " + result + "event = " + event);
					int status = 0;
					try {
						Throwable throwable = (Throwable) data;
						JSONObject object = new JSONObject(
								throwable.getMessage());
						String des = object.optString("detail");
						status = object.optInt("status");
						Log.e(TAG, "des:" + des + ";status:" + status);
						// A non-empty server detail is shown as is and ends the callback, so the
						// resource lookup below is skipped.
						if (!TextUtils.isEmpty(des)) {
							message = registerHandler
									.obtainMessage(Constant.handler_message_result.RESULT_SERVER_BACK
											.ordinal());

							message.obj = des;
							message.sendToTarget();
							return;
						}
					} catch (Exception e) {
						SMSLog.getInstance().w(e);
					}
					// 按状态码查找对应的错误提示资源
					int resId = status >= 400 ?
							com.mob.tools.utils.R.getStringRes(registergetAct(), "smssdk_error_desc_" + status)
							: com.mob.tools.utils.R.getStringRes(registergetAct(), "smssdk_network_error");
					// Only a positive resource id is posted, so an unmatched name shows no toast.
					if (resId > 0) {
						message = registerHandler
								.obtainMessage(Constant.handler_message_result.
										RESULT_LOCAL_BACK
										.ordinal());
						message.obj = Integer.toString(resId);
						message.sendToTarget();
					}
				}
			}
		};

		SMSSDK.registerEventHandler(ehs); // 注册短信回调

		// Lasts 60 s with 1 s ticks. Each tick hides the code button and shows the remaining
		// seconds, for example 59000 ms gives "59秒". onFinish restores the button.
		register_timer = new CountDownTimer(60000, 1000) {
			public void onTick(long millisUntilFinished) {

				validation.setClickable(false);
				validation.setVisibility(View.GONE);
				validation_time.setVisibility(View.VISIBLE);
				validation_time.setText(millisUntilFinished / 1000 + "秒");
			}

			public void onFinish() {
				validation.setClickable(true);
				validation.setVisibility(View.VISIBLE);
				validation_time.setVisibility(View.GONE);
			}
		};

		// 获取当前手机的国家
		String[] country = getCurrentCountry();
		if (null != country) {
			// The detected country replaces the default "86" before the user touches the spinner.
			currentCode = country[1];
			Log.e(TAG, "1:" + country[0] + ";2:" + country[1]);
		}

		// 把登录页获得的城市填入城市输入框
		edittext_cityname.setText(LoginActiviy.bdcitydata);

		return view;
	}

	/**
	 * Only the four account fields get clearableText; the code box and city box do not.
	 */
	private void initWidget(View view) {
		tv_reg_info = (TextView) view.findViewById(R.id.tv_reg_info);
		edt_refg_username = (ClearableEditText) view
				.findViewById(R.id.edt_refg_username);
		edt_refg_phone = (ClearableEditText) view
				.findViewById(R.id.et_reg_phone);
		edt_refg_phone.setInputType(InputType.TYPE_CLASS_PHONE);
		edt_refg_pwd = (ClearableEditText) view.findViewById(R.id.edt_refg_pwd);
		edt_refg_repwd = (ClearableEditText) view
				.findViewById(R.id.edt_refg_repwd);
		btn_reg = (Button) view.findViewById(R.id.btn_refg);
		getcode = (ClearableEditText) view.findViewById(R.id.inputcodes);
		getcode.setInputType(InputType.TYPE_CLASS_PHONE);
		validation = (Button) view.findViewById(R.id.validation);
		validation_time = (Button) view.findViewById(R.id.validation_time);
		btn_reg.setOnClickListener(this);
		edittext_cityname = (AutoCompleteTextView) view
				.findViewById(R.id.city_editext);
		validation.setOnClickListener(this);
		edt_refg_username.clearableText();
		edt_refg_phone.clearableText();
		edt_refg_pwd.clearableText();
		edt_refg_repwd.clearableText();

		spinnerCardNumber = (Spinner) view.findViewById(R.id.spiner_bit);
	}

	/**
	 * Returns null once the fragment is detached, which is why the HTTP callbacks check it before
	 * use.
	 */
	private LoginActiviy registergetAct() {
		return (LoginActiviy) this.getActivity();
	}

	public void onDestroyView() {
		super.onDestroyView();
		edt_refg_username = null;
		edt_refg_phone = null;
		edt_refg_pwd = null;
		edt_refg_repwd = null;
		getcode = null;
		validation = null;
		validation_time = null;
		edittext_cityname = null;
		// Cancelling here keeps onTick from touching validation buttons that have just been
		// nulled.
		register_timer.cancel();
		SMSSDK.unregisterEventHandler(ehs); // 与onCreateView中的注册成对，视图重建时不留旧回调
	}


	@Override
	public void onClick(View v) {
		// An empty phone shows a prompt. The format check runs only for code "86"; other codes go
		// straight to getVerifycode.
		if (v == validation) {
			// 获取验证码
			if (TextUtils.isEmpty(edt_refg_phone.getText().toString())) {
				Toast.makeText(
						registergetAct(),
						getResources().getString(
								R.string.phone_input),
						Toast.LENGTH_LONG).show();

			} else {
				if(currentCode.equals("86")){
					if (XlinkUtils.checkphone(edt_refg_phone.getText().toString())) {
						getVerifycode(edt_refg_phone.getText().toString());
					} else {
						Toast.makeText(
								registergetAct(),
								getResources().getString(
										R.string.phone_check_err),
								Toast.LENGTH_LONG).show();
					}
				}else{
					getVerifycode(edt_refg_phone.getText().toString());
				}
			}
		}
		// Checks run in order: all fields filled and a password of at least 6 characters, then
		// matching passwords, then a non-empty code, then pass. Registration itself waits for the
		// SDK's RESULT_SUBMIT_CODE message.
		if (v == btn_reg) {
			regisname = edt_refg_username.getText().toString();
			regisphone = edt_refg_phone.getText().toString();
			regispwd = edt_refg_pwd.getText().toString();
			regisrepwd = edt_refg_repwd.getText().toString();
			// City is optional, and regiscity keeps its last value if the view was nulled.
			if (edittext_cityname != null) {
				regiscity = edittext_cityname.getText().toString();
			}

			if (TextUtils.isEmpty(regisname) || TextUtils.isEmpty(regispwd)
					|| (regispwd.length() < 6)
					|| TextUtils.isEmpty(regisphone)
					|| TextUtils.isEmpty(regisrepwd)) {

				Toast.makeText(registergetAct(), "请填写完整信息", Toast.LENGTH_LONG)
						.show();
				return;
			} else {
				if (regispwd.equals(regisrepwd)) {
					if(!TextUtils.isEmpty(getcode.getText().toString())){
						if (pass) {
							

							 SMSSDK.submitVerificationCode(currentCode,
							 edt_refg_phone.getText().toString(),
							 getcode.getText().toString());
							Log.e(TAG, "短信验证码是="+getcode.getText().toString());

						} else {
							Toast.makeText(registergetAct(),
									getResources().getString(
											R.string.forget_vcode_first), Toast.LENGTH_LONG)
									.show();

						}
					}else{
						Toast.makeText(registergetAct(),
								getResources().getString(
										R.string.forget_vcode_empty), Toast.LENGTH_LONG)
								.show();
						
					}

				} else {
					Toast.makeText(registergetAct(), getResources().getString(
							R.string.forget_pwd_differ), Toast.LENGTH_LONG).show();
				}

			}
		}
	}

	TextView tv_reg_info;

	/**
	 * Guarded because the view may already be gone when this is called.
	 */
	public void setInfo(String str) {
		if (tv_reg_info != null) {
			tv_reg_info.setText(str);
		}
	}

	/**
	 * Shows the dialog that every branch of the HTTP callbacks dismisses.
	 */
	public void registerUser() {
		registergetAct().showRegDialog();
		registerUserByPhone(regisphone, regisname,
				regispwd);
	}

	/**
	 * JSON status 200 saves the credentials and hands off to getAppid with type 1. Status 201
	 * shows the 4001005 text, and any other status shows the generic text followed by the number.
	 * An unparseable body gets the network message.
	 */
	public void registerUserByPhone(String uphone, String name, String pwd) {
		HttpAgent.getInstance().onRegister(uphone, name, pwd,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						// 用户已离开注册页，fragment已分离
						if (registergetAct() == null)
							return;
						try {
							regResult = new JSONObject(responseString);
							Log.e(TAG, "object = " + regResult + ";arg0 = "
									+ statusCode + ";arg1 = " + headers);
							Log.e(TAG, "msg" + responseString);
							int status = regResult.getInt("status");
							if (status == 200) {
								registergetAct().regDialog.dismiss();
								SharedPreferencesUtil.keepShared(
										"PHONE_ID", uphone);
								SharedPreferencesUtil.keepShared(
										"PASSWD_ID", pwd);
								registergetAct().getAppid(uphone, pwd,
										1, regisname,
										regiscity,currentCode);

							} else if (status == 201) {
								registergetAct().regDialog.dismiss();
								Toast.makeText(
										registergetAct(),
										getResources().getString(
												R.string.xlaccount_err_desc_4001005),
										Toast.LENGTH_SHORT).show();
							} else {
								registergetAct().regDialog.dismiss();
								Toast.makeText(
										registergetAct(),
										getResources().getString(
												R.string.xlaccount_err_desc_other)
												+ status, Toast.LENGTH_LONG)
										.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							registergetAct().regDialog.dismiss();
							Toast.makeText(registergetAct(), getResources().getString(
									R.string.xlaccount_err_desc_net), Toast.LENGTH_LONG).show();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						if (registergetAct() == null)
							return;
						registergetAct().regDialog.dismiss();
						Log.e(TAG, "registerUserByPhone error:" + headers + ";2:"
								+ responseString + ";0:" + statusCode);
						Toast.makeText(
								registergetAct(),
								getResources().getString(
										R.string.xlaccount_err_desc_net),
								Toast.LENGTH_SHORT).show();
					}

				});
	}

	/**
	 * This overload goes through HttpManage and also shows the dialog itself. On error, only code
	 * 4001005 gets a toast, though the dialog is dismissed either way.
	 */
	public void registerUserByPhone(String uid, String name, String pwd,
			String vcode) {
		registergetAct().showRegDialog();
		HttpManage.getInstance().registerUserByPhone(uid, name, pwd, vcode,
				new HttpManage.ResultCallback<String>() {

					@Override
					public void onError(Header[] headers, HttpManage.Error error) {
						if (registergetAct() == null)
							return;
						registergetAct().regDialog.dismiss();
						Log.e(TAG, "registerUser fail msg: " + error.getMsg()
								+ ",code:" + error.getCode());
						if (4001005 == error.getCode()) {
							Toast.makeText(
									registergetAct(),
									getResources().getString(
											R.string.xlaccount_err_desc_4001005),
									Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onSuccess(int status, String result) {
						if (registergetAct() == null)
							return;
						registergetAct().regDialog.dismiss();
						SharedPreferencesUtil.keepShared(
								"PHONE_ID", uid);
						SharedPreferencesUtil.keepShared(
								"PASSWD_ID", pwd);
						registergetAct().getAppid(uid,
								pwd, 1, regisname,
								regiscity,currentCode);
					}
				});
	}

	private void getVerifycode(String phone) {
		// The countdown starts at once, before the SDK reports whether sending succeeded.
		register_timer.start();
		SMSSDK.getVerificationCode(currentCode,edt_refg_phone
				.getText().toString());
	}

	EventHandler ehs;

	public void onDestroy() {
		super.onDestroy();
		// Unregisters again at destroy, matching the unregister in onDestroyView.
		SMSSDK.unregisterEventHandler(ehs);
	}

}
