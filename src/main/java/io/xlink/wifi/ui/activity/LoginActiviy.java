/*
 * Hosts the sign-in, registration, forgotten-password and registration-success screens in one
 * activity, swapping fragments and reconfiguring the shared title bar for each. A Baidu location
 * client started in onCreate stores the latest network-located address and city in static fields,
 * and the login flow later sends that address with the user record. getAppid logs in by phone,
 * saves the returned id, auth key and token to shared preferences and MyApp, then opens either the
 * device list or the success screen. After that, a chain of HTTP callbacks checks for an
 * ENL_USER_V2 record, reads the older airuser record if needed, and writes a V2 record through
 * PutUserDate.
 */
package io.xlink.wifi.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.loopj.android.http.TextHttpResponseHandler;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.ui.MyApp;
import io.xlink.wifi.ui.R;
import io.xlink.wifi.ui.bean.Device;
import io.xlink.wifi.ui.fragment.ForgetFragment;
import io.xlink.wifi.ui.fragment.LoginFragment;
import io.xlink.wifi.ui.fragment.RegisterFragment;
import io.xlink.wifi.ui.fragment.RegisterSuccessFragment;
import io.xlink.wifi.ui.http.HttpAgent;
import io.xlink.wifi.ui.http.HttpManage;
import io.xlink.wifi.ui.manage.DeviceManage;
import io.xlink.wifi.ui.util.SharedPreferencesUtil;
import io.xlink.wifi.ui.view.CustomDialog;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActiviy extends BaseFragmentActivity implements View.OnClickListener{
	protected static final String TAG = "LoginActiviy";
	private TextView title_more_tv;
	private View title_back;
	private TextView title_text;;
	private LoginFragment loginFg;
	private RegisterFragment registerFg;
	private RegisterSuccessFragment regSuccessFg;
	private ForgetFragment forgetFg;
	public Dialog regDialog;
	public Dialog loginDialog;
	private LocationClient mloctionclient;
	InputMethodManager manager;
	/**
	 * Final, so the instance registered in getLocationData is the same one onStop unregisters and
	 * onRestart registers again.
	 */
	private final MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Static, so these values outlive this activity instance. They stay null until a qualifying
	 * fix arrives, and getAppid reads bdaddress at login time whatever its state.
	 */
	public static String bdaddress;
	public static String bdcitydata;
	
	   
	/**
	 * Location lookup starts in onCreate, before any layout exists, so a fix can arrive while the
	 * user is still typing. onStop unregisters the listener and stops the client; onRestart
	 * registers and starts it again.
	 */
	private void getLocationData() {
		mloctionclient = new LocationClient(this);
		mloctionclient.registerLocationListener(myListener);
		setLocationOption();
		mloctionclient.start();   
	}
	
	/**
	 * Requests the full address ("all") in bd09ll coordinates with the cache disabled. The
	 * listener needs the address because it drops any fix whose getAddrStr is null.
	 */
	private void setLocationOption(){
		LocationClientOption option = new LocationClientOption();
		option.setAddrType("all");
		option.setOpenGps(true);
		option.disableCache(true);
		option.setCoorType("bd09ll");
		mloctionclient.setLocOption(option);
		
	}
	
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location){
				String citydata = null;
				if (location == null)
					return;
          // Fixes marked as a server error, or carrying no address string, change nothing.
          if ((location != null && location.getLocType() != BDLocation.TypeServerError &&(location.getAddrStr() != null)))	{
        	  
        	  Log.e(TAG, "onReceiveLocation:city:" + location.getCity());
        	  Log.e(TAG, "onReceiveLocation:getCityCode:" + location.getCityCode());
        	  Log.e(TAG, "onReceiveLocation:getCountry:" + location.getCountry());
        	  Log.e(TAG, "onReceiveLocation:getCountryCode:" + location.getCountryCode());

      		// Only a network-based fix updates the fields, so a GPS fix that has an address still
      		// leaves bdaddress and bdcitydata unchanged.
      		if (location.getLocType() == BDLocation.TypeNetWorkLocation){
      		    citydata = location.getCity();
      		    bdaddress = location.getAddrStr();
      		  
      		  }
      		// A null city keeps the previous bdcitydata instead of clearing it.
      		if(citydata != null){
      			bdcitydata = citydata;
      		
            
      		}
          }
	}
	}	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Started before setContentView because the client needs only the context, which gives the
		// fix the most time to arrive before login.
		getLocationData();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView( R.layout.xlink_activity_main);    
		title_more_tv = (TextView) findViewById(R.id.title_more_tv);
		findViewById( R.id.title_more).setVisibility(View.GONE);
		title_text = (TextView) findViewById(R.id.title_text);
		title_back = findViewById( R.id.title_back);
		title_back.setOnClickListener( this);
		title_more_tv.setOnClickListener( this);
		title_more_tv.setVisibility( View.VISIBLE);

		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		
		// The activity always opens on the login screen.
		openLogin();
	}
	
	private void setTitleText( String text){
		title_text.setText(text);
	}
	private void showBack(){
		title_back.setVisibility(View.VISIBLE);
	}
	private void gongBack(){
		title_back.setVisibility(View.GONE);
	}
	private void showMore(){
		title_more_tv.setVisibility(View.VISIBLE);
	}
	private void gongMore(){
		title_more_tv.setVisibility(View.GONE);
	}
	
	/**
	 * Created on first use and reused afterwards, so the title and detail text are fixed at
	 * creation.
	 */
	public void showRegDialog(){
		if( regDialog == null)
			regDialog = createProgressDialog(getResources().getString( R.string.text_register), getResources().getString( R.string.text_registering_detail));
		regDialog.show();
	}
	
	private void showLoginDialog(){
		if( loginDialog == null)
			loginDialog = createProgressDialog(getResources().getString( R.string.text_login_title), getResources().getString( R.string.text_login_detail));
		loginDialog.show();
	}
	
	/**
	 * On the login screen the title-more text links to registration and the back arrow is hidden.
	 * loginFg is kept and reused rather than rebuilt.
	 */
	public void openLogin(){
		showMore();
		gongBack();
		setTitleText(getResources().getString( R.string.text_login));
		title_more_tv.setText(getResources().getString( R.string.text_register));
		title_more_tv.setTextColor( Color.WHITE);
		if( loginFg == null)
			loginFg = new LoginFragment();
		replaceViewFragment(loginFg, "loginFg");
	}
	
	public void openRegister(){
		showBack();
		gongMore();
		setTitleText(getResources().getString( R.string.text_register));
		// A new RegisterFragment is built on every visit, unlike loginFg.
		registerFg = new RegisterFragment();
		replaceViewFragment(registerFg, "registerFg",false);
	}
	
	public void openForget(){
		showBack();
		gongMore();
		setTitleText(getResources().getString( R.string.text_forget_password));
		forgetFg = new ForgetFragment();
		replaceViewFragment(forgetFg, "forgetFg",false);
		
	}
	
	
	
	/**
	 * Dismisses loginDialog, not regDialog, because the only shown caller is getAppid, which has
	 * already shown loginDialog.
	 */
	public void openRegisterSuccess( String uid,int appid, String appauth){
		loginDialog.dismiss();
		
		if( regSuccessFg == null)
			regSuccessFg = new RegisterSuccessFragment();
		// The phone number used to log in is passed as the first argument of setEmail.
		regSuccessFg.setEmail(uid,appid,appauth);
		replaceViewFragment(regSuccessFg, "regSuccessFg");
		gongBack();
		gongMore();
		setTitleText("注册成功");
	}
	
	/**
	 * Maps a login status to a message. 404 and 403 use literal text, each listed code uses its
	 * own string resource, and any other code gets the network-error text and is logged. For
	 * example, status 403 shows a tips dialog titled text_login_err containing the password
	 * literal.
	 */
	private void showLoginError( int status,String tips){
		loginDialog.dismiss();
		String t = getResources().getString(R.string.text_login_err);
		String msg = "";
		switch( status){
		case 404:	
			msg = "该手机号未注册，请先注册";
			break;
		case 403:	
			msg = "用户密码错误，请重新输入";
			break;
		case 4001001: 
			msg = getResources().getString( R.string.xlaccount_err_desc_4001001);
			break;
		case 4001005:
			msg = getResources().getString( R.string.xlaccount_err_desc_4001005);
			break;
		case 4001007: 
			msg = getResources().getString( R.string.xlaccount_err_desc_4001007);
			break;
		case 4001008: 
			msg = getResources().getString( R.string.xlaccount_err_desc_4001008);
			break;

		case 4001030: 
			msg = getResources().getString( R.string.xlaccount_err_desc_4001030);
			break;
		case 4001061: 
			msg = getResources().getString( R.string.xlaccount_err_desc_4001061);
			break;
		case 4041011: 
			msg = getResources().getString( R.string.xlaccount_err_desc_4041011);
			break;
		default:
			msg = getResources().getString( R.string.xlaccount_err_desc_net); 
			Log.e(TAG, "login err:" + status +",msg:" + msg);
		
			break;
		
			}
		CustomDialog cd =createTipsDialog(t, msg);
		cd.show();
	}
	
					
	/**
	 * Shows the login dialog and calls loginByPhone. On error, showLoginError dismisses the
	 * dialog. On success, c_from chooses between the normal login path and the post-registration
	 * path.
	 */
	public void getAppid(final String user,final String pwd, final int c_from, final String regisname,final String regiscity,final String currentCode){
																
		showLoginDialog();					
		
		HttpManage.getInstance().loginByPhone( user, pwd, new HttpManage.ResultCallback<Map<String, String>>() {
			@Override
			public void onError(Header[] header, HttpManage.Error error) {
				Log.e(TAG, "Login fail msg: " + error.getMsg()+"code :" + error.getCode() );
				showLoginError( error.getCode(),error.getMsg());
				
			}
			@Override
			public void onSuccess(int code, Map<String, String> response) {
				// The response map must hold authorize, access_token and user_id. user_id is
				// parsed as a decimal int.
				final String authKey = response.get("authorize");
				final String accessToken = response.get("access_token");
				final int appid =Integer.parseInt( response.get("user_id"));
				// appId and authKey are persisted as well as set on MyApp. accessToken is set only
				// on MyApp.
				SharedPreferencesUtil.keepShared("appId", appid);
				SharedPreferencesUtil.keepShared("authKey", authKey);
				MyApp.getApp().setAccessToken(accessToken);
				MyApp.getApp().setAppid(appid);
				MyApp.getApp().setAuth(authKey);
				Log.e(TAG, "accessToken received");
			
				// c_from 0 is a plain login, which moves to the device list and then checks the
				// stored user record. Any other value is treated as the end of a registration and
				// writes the record directly with regisname.
				if( c_from == 0){
				  openDeviceList(appid,authKey);
				  // bdaddress is whatever the location listener last stored, and is null if no
				  // network fix has arrived yet.
				  CheckUserDate(user,appid,currentCode,regiscity,bdaddress);
			  
				}
				else{
					openRegisterSuccess(user,appid, authKey);
					PutUserDate(user,Integer.toString(appid),currentCode,regisname,regiscity,bdaddress);
						
				  
			     
				}

					
	
			}
		});	
	}
	
	/**
	 * Queries ENL_USER_V2 data for the phone number. The record is rebuilt through UpdataData_toV2
	 * only when the error code is 4041017 or when the success response reports a count of 0.
	 */
	public void CheckUserDate(final String phone,final int appid, final String countryCode,final String city,final String address) {
		HttpManage.getInstance().getUserDatas( phone, "ENL_USER_V2",
		new HttpManage.ResultCallback<String>() {
			@Override
			public void onError(Header[] header, HttpManage.Error error) {
				Log.e(TAG, "CheckUserDate fail:"+ error.getCode());
				// Any other error code is only logged, and no record is written.
				if(4041017 == error.getCode()){
					UpdataData_toV2(phone,appid,countryCode,city,address);
				}
			}

			@Override
			public void onSuccess(int code, String response) {
				Log.e(TAG, "CheckUserDate success:" + response);
				JSONObject object;
				 // count starts at 0, so a response that fails to parse also leads to
				 // UpdataData_toV2. For example, {"count":1} writes nothing, while {"count":0}
				 // rebuilds the record.
				 int count = 0;
					try {
						object = new JSONObject(response);
						count =	object.getInt("count");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					  if(count == 0){
						  UpdataData_toV2(phone,appid,countryCode,city,address);
					  }
					
			}
		});
	}
	
	
	/**
	 * Fetches the airuser record for the phone and copies it into ENL_USER_V2 through PutUserDate.
	 * Fields missing from that record are filled from the city and address arguments.
	 */
	private void UpdataData_toV2(final String phone,final int appid, final String countryCode,final String city,final String address){
		HttpAgent.getInstance().getData("airuser", new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				JSONObject object;
				JSONObject result;
				try {
					object = new JSONObject(responseString);
					String str = object.getString("results");	
					Log.e(TAG, "V1 CheckUserDate success:" + str);
					// A results value of "0" means there is no older record, so a V2 record is
					// written with uname "NULL" and the caller's city and address.
					if(str.equals("0")){
						PutUserDate(phone,Integer.toString(appid),countryCode,"NULL",city,address);
					}
					else{
						result = new JSONObject(str);
						String ucity;
						String uname;
						String uaddress;
						String uid;
						// Whether a key is present is tested by a substring search on the raw
						// results text, so a key name that appears anywhere in the text counts as
						// present.
						if(str.indexOf("ucity")<0){
							ucity = city;
						}
						else{
							ucity = result.getString("ucity");
						}
						if(str.indexOf("uname")<0){
							uname = "NULL";
						}
						else{
							uname = result.getString("uname");
						}
						if(str.indexOf("uaddress")<0){
							uaddress = address;
						}
						else{
							uaddress = result.getString("uaddress");
							// A stored uaddress of "NULL" is replaced by the current address. For
							// example, {"uid":"7","uaddress":"NULL"} yields ucity=city,
							// uname="NULL" and uaddress=address.
							if(uaddress.equals("NULL")){
							uaddress = address;
							}
						}
						
						// uid is required: if it is absent, getString throws, the catch logs the
						// error and nothing is written. Its value is only logged, because the V2
						// record uses appid.
						uid = result.getString("uid");
						Log.e(TAG, "put ucity:" + ucity + ",uname:" + uname + ",uaddress:"
								+ uaddress + ",uid:" + uid);
						PutUserDate(phone,Integer.toString(appid),countryCode,uname,ucity,uaddress);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {

				Log.e(TAG, "CheckUserDate fail:"
						+ statusCode + ";arg1:" + headers + ";arg2:" + responseString);
			}
		}, phone);
	}
	
	/**
	 * The parameter order here differs from addUserData's order (uid, phone, name, city, country,
	 * address), so callers must pass the phone first and the id second.
	 */
	private void PutUserDate(String uphone, String uid, String ucountry,String uname,String ucity,String uaddress){
		HttpManage.getInstance().addUserData(uid,uphone,uname,ucity,ucountry,uaddress,"ENL_USER_V2",
				new HttpManage.ResultCallback<Map<String, String>>() {
					@Override
					public void onError(Header[] headers, HttpManage.Error error) {
						Log.e(TAG, "PutUserDate fail msg: " + error.getMsg()+",code:"+error.getCode());
					}
					@Override
					public void onSuccess( int code,Map<String, String> response) {
						Log.e(TAG, "PutUserDate success,code:"+code+ "resp:"+ response);
					}
				});
		
	}
	
	
	/**
	 * Builds an airuser JSON body from the city, name, id and address, and sends it with putData
	 * keyed by the phone. The outcome is only logged.
	 */
	private void UpdataUserData(String uphone,String uid, String uname,String ucity,String uaddress){
		JSONObject data = new JSONObject();
		
			try {
				data.put("ucity", ucity);
				data.put("uname", uname);
				data.put("uid", uid);
				data.put("uaddress", uaddress);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			HttpAgent.getInstance().putData("airuser", data, new TextHttpResponseHandler() {

				@Override
				public void onSuccess(int arg0, Header[] arg1, String ms) {
					Log.e(TAG, "putDate success," + "返回码是：" + ms);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString,
						Throwable throwable) {
					Log.e(TAG, "putDate error," + "返回码是：" + headers);
				}
			}, uphone);
		}
	

	/**
	 * Dismissing the dialog, starting DeviceListActivity and finishing this activity all run
	 * inside a Runnable posted through MyApp.postToMainThreads with a 1000L argument, not inline.
	 */
	public void openDeviceList(final int appid,final String auth){
		
		MyApp.postToMainThreads(new Runnable() {
			@Override
			public void run() {
				loginDialog.dismiss();

				Intent intent = new Intent( LoginActiviy.this, DeviceListActivity.class);
				startActivity(intent);
				LoginActiviy.this.finish();
			}
		}, 1000L);
		
	}
	
	/**
	 * Looks up dev_list by queryValue. Unless results is "0", it builds an XDevice from the
	 * results object, wraps it in a Device with its password, adds it to DeviceManage and
	 * initialises it in XlinkAgent. Failures are ignored.
	 */
	private void getXlinkDevice(String queryValue){
			HttpAgent.getInstance().getData("dev_list", new TextHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					try {
						JSONObject xlinkdev = new JSONObject(responseString);
						Log.e("getXlinkDevice", "Cloud Json = " + xlinkdev);
						if(!xlinkdev.getString("results").equals("0")){
							JSONObject xlinkdevda = xlinkdev.getJSONObject("results");
							String pwd = xlinkdevda.getString("password");
							XDevice xd = XlinkAgent.JsonToDevice(xlinkdevda);
							Device device = new Device(xd);
							device.setxDevice(xd);
							device.setPassword( pwd);
							DeviceManage.getInstance().addDevice(device);
							XlinkAgent.getInstance().initDevice(device.getXDevice());
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, String arg2,
						Throwable arg3) {
					
				}
			}, queryValue);
	
		}
	
	/**
	 * Consumes every Back key event, but acts only on the first ACTION_DOWN with no repeat. All
	 * other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if( event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			if( event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0){
				back();
			}
		}else{
			return super.onKeyDown( keyCode, event);
		}
		return true;
	}
	/**
	 * From the forgot-password, register or registration-success screens, Back returns to login.
	 */
	private void back(){
		if( currentViewFr instanceof ForgetFragment){
			forgetFg.onDestroy();
			openLogin();
		}else if( currentViewFr instanceof RegisterFragment){
			registerFg.onDestroy();
			openLogin();
		}
		else if( currentViewFr instanceof RegisterSuccessFragment){
			openLogin();
		}
		else{
			// From the login screen, Back stops the XlinkAgent, finishes the activity and ends the
			// process with System.exit(0).
			XlinkAgent.getInstance().stop();
			finish();
			System.exit(0);
		}
			
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The same title-more view toggles between screens: from login it opens registration, and
		// from any other screen it returns to login.
		if( id == R.id.title_more_tv){
			if( currentViewFr instanceof LoginFragment){
				openRegister();
			}else{
				openLogin();
			}
		}else if( id == R.id.title_back){
			back();
		}
	}
	
	
	/**
	 * Activity.onTouchEvent receives only touches that no view consumed, so pressing on empty
	 * space hides the soft keyboard for the focused view. Without a focused window token, it falls
	 * through to the default handling.
	 */
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
        	if (getCurrentFocus() == null || getCurrentFocus().getWindowToken() == null) {
				return super.onTouchEvent(event);
			}
        	manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return super.onTouchEvent(event);
      }
	@Override
	protected void onRestart() {
		super.onRestart();
		mloctionclient.registerLocationListener(myListener);
		mloctionclient.start();
	}
	@Override
	protected void onStop() {
		mloctionclient.unRegisterLocationListener(myListener);
		mloctionclient.stop();
		super.onStop();
	}


}
