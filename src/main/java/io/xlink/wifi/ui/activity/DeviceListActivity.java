/*
 * Hosts the device screens as fragments under one title bar and runs Wi-Fi provisioning.
 * configSmartLink shows a progress dialog and starts a 60-second timer. It sets the DeviceConfig
 * flag, then starts a multicast sender thread and a UDP listener on port 5000. When a device reply
 * arrives, the listener records the MAC and clears the flag. It also sets DeviceConfig.isSuccess
 * and dismisses the dialog. The sender then finishes its round and posts 241, which opens device
 * search. A timeout, a dialog cancel or onDestroy stop sending through the same static flag.
 */
package io.xlink.wifi.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.smartlinklib.ModuleInfo;
import com.example.smartlinklib.SmartLinkManipulator;

import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.ui.Constant;
import io.xlink.wifi.ui.MyApp;
import io.xlink.wifi.ui.R;
import io.xlink.wifi.ui.bean.Device;
import io.xlink.wifi.ui.fragment.AddDeviceFragment;
import io.xlink.wifi.ui.fragment.DevicePasswordFragment;
import io.xlink.wifi.ui.fragment.LinkToWifiFragment;
import io.xlink.wifi.ui.fragment.MoreDeviceListFragment;
import io.xlink.wifi.ui.fragment.SearchDeviceFragment;
import io.xlink.wifi.ui.manage.DeviceManage;
import io.xlink.wifi.ui.util.XlinkUtils;
import io.xlink.wifi.ui.view.CustomDialog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class DeviceListActivity extends BaseFragmentActivity implements SmartLinkManipulator.ConnectCallBack,View.OnClickListener{
	
	private final String TAG="DeviceListActivity";
	
	Dialog configDialog;
	Button addDev;
	View title_back;
	/**
	 * This is set to true each time the listener loop starts a receive.
	 */
	public boolean isWaitAck = false;
	public String currentSsidTxt,currentPasswordTxt,strMsg;
	boolean isDestroy;
	/**
	 * Holds the MAC with dashes removed, taken from the device reply, or "debug" in debug mode.
	 */
	public static String mac_wifi;
	public static Thread sendDataThread,ackWaitThread;
	/**
	 * This is non-null only after a non-debug configSmartLink call, and onDestroy relies on that
	 * to decide whether to stop sending.
	 */
	CountDownTimer link_timer;
	public static Activity deviceListAct;
	
	private MoreDeviceListFragment selectFragment;
	private LinkToWifiFragment linkToWifiFg;
	private AddDeviceFragment addDeviceFg;
	private SearchDeviceFragment searchDeviceFg;
	private DevicePasswordFragment dpFg;
	TextView title_text;
	ImageView sanGeDian;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestroy = true;
		// 配置进行中关闭时停止计时和发送
		if (link_timer != null) {
			link_timer.cancel();
			// Clearing the flag lets both worker threads finish on their own.
			DeviceConfig.stopConfig();
		}
	}
	/**
	 * This is created in udpMulticastTask and receives message 241 from the sender thread.
	 */
	public MyHandler myHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		deviceListAct = this;
		isDestroy = false;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xlink_activity_main);
		
		title_back = findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		findViewById(R.id.title_more).setOnClickListener(this);
		title_text = (TextView) findViewById(R.id.title_text);
		addDev = (Button) findViewById(R.id.add_device);
		sanGeDian = (ImageView) findViewById(R.id.title_more);
		addDev.setOnClickListener(this);
		
		
		// The screen starts on the device list if any device is known, otherwise on the add-device
		// page.
		if(DeviceManage.getInstance().isExistDevice()){
			moreDeviceList();
		}else{

	        openAddDevice();
		}
		// Logs in again when the network is up but the agent has no outer-net connection.
		if(XlinkUtils.isConnected() && !XlinkAgent.getInstance().isConnectedOuterNet()){
			MyApp.getApp().login();
		}
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constant.BROADCAST_ON_LOGIN);
		myIntentFilter.addAction(Constant.BROADCAST_DEVICE_CHANGED);
	}
	
	private void setTitleText(String text){
		title_text.setText(text);
	}
	private void showBack(){
		title_back.setVisibility(View.VISIBLE);
	}
	private void gongBack(){
		title_back.setVisibility(View.GONE);
	}
	private void showbtn(){
		// This mode shows the add button and hides the more icon, while gongDian hides both.
		sanGeDian.setVisibility(View.GONE);
		addDev.setVisibility(View.VISIBLE);
	}
	private void showDian(){
		sanGeDian.setVisibility(View.VISIBLE);
		addDev.setVisibility(View.GONE);
	}
	private void gongDian(){
		sanGeDian.setVisibility(View.GONE);
		addDev.setVisibility(View.GONE);
	}
	/**
	 * 打开添加设备Fragment
	 */
	public void openAddDevice(){
		setTitleText("添加设备");
		gongDian();
		showBack();
		if (addDeviceFg == null)
			addDeviceFg = new AddDeviceFragment();
		replaceViewFragment(addDeviceFg, "addDeviceFg");

	}
	public void moreDeviceList(){
		setTitleText("设备列表");
		showbtn();
		gongBack();
		if(selectFragment==null){
			selectFragment = new MoreDeviceListFragment();
		}
		replaceViewFragment(selectFragment, "selectFragment");
	}
	

	/**
	 * 打开连接wifi页面
	 */
	public void openLinkToWifi() {
		showBack();
		gongDian();
		setTitleText("配置设备WIFI");
		
		if (linkToWifiFg == null)
			linkToWifiFg = new LinkToWifiFragment();
		replaceViewFragment(linkToWifiFg, "linkToWifiFg");
	}
	/**
	 * openDevicePassword(连接设备)
	 * @param device
	 */
	public void openDevicePassword(Device device){
		showBack();
		setTitleText("连接设备");
		if(dpFg == null)
			dpFg = new DevicePasswordFragment();
		// The fragment instance is reused, so the device is replaced before each display.
		dpFg.device = device;
		replaceViewFragment(dpFg, "dpFg");
		
	}

	/**
	 * 查找设备
	 */
	public void openSearchDevice(){
		// Starts the local agent if needed and pauses the calling thread for 300 ms before showing
		// search.
		if(!XlinkAgent.getInstance().isConnectedLocal()){
			XlinkAgent.getInstance().start();
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		showBack();
		setTitleText("查找设备");
		if(searchDeviceFg==null){
			searchDeviceFg = new SearchDeviceFragment();
		}
		
		replaceViewFragment(searchDeviceFg, "searchDeviceFg");
	}
	public void openDeviceActivity(Device device){
		// Finishes this activity and opens the device screen with the MAC and a "config" type
		// marker.
		finish();
		Bundle b = new Bundle();
		b.putSerializable("device-mac", device.getMacAddress());
		b.putSerializable("type", "config");
		Intent intent = new Intent();
		intent.putExtras(b);
		intent.setAction(MyApp.DEVICE_ACTIVITY);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		startActivity(intent);
	}

	class MyHandler extends Handler {  
        
        /**
         * The no-argument form binds to the Looper of the thread that constructs it.
         */
        public MyHandler() {  
           
        }  
  
        public MyHandler(Looper L) {  
            super(L);  
        }  
// 子类必须重写此方法,接受数据  
        @Override  
        public void handleMessage(Message msg) {  
            Log.e(TAG, "msg.what -> "+msg.what); 
  
            switch (msg.what) {
            
            // 配置发送结束且成功
            case 241:
            { 
            	// The sender thread posts this only after a round ends with isSuccess set.
            	openSearchDevice();
            }
            break;
            default:
            {
            	Log.e(TAG, "@@@ "+msg.what);
            }
            }
        }  
    }  


	public void udpMulticastTask() throws Exception {
	    // Because the handler binds to the current thread's Looper, this must run on a thread that
	    // has one, such as the main thread.
	    myHandler = new MyHandler();
	    
		sendDataThread = new Thread(new Runnable(){
			public void run(){
				try{	
					// Exceptions from the sender are discarded here.
					DeviceConfig.startConfig(currentSsidTxt,currentPasswordTxt,myHandler);				   				
		        }
			    catch(Exception e){
			    }     
			}
		});
		sendDataThread.start();
	}
	private void waitForAck() throws Exception {
		DatagramSocket datagramSocket;
		try {
			byte[] message = new byte[100];
			// The socket is created unbound so that address reuse can be enabled before binding
			// port 5000.
			datagramSocket = new DatagramSocket(null);
			datagramSocket.setReuseAddress(true);
			SocketAddress socketAddress = new InetSocketAddress(5000);
			datagramSocket.bind(socketAddress);
			datagramSocket.setBroadcast(true);
			// 定时醒来检查配置是否已停止
			datagramSocket.setSoTimeout(1000);
			DatagramPacket datagramPacket = new DatagramPacket(message,
					message.length);
			try {
				// The loop runs while the send flag is set, and a receive timeout just loops back
				// to check the flag again.
				while (DeviceConfig.isConfig()) {
					Log.e(TAG, "start receive");
					isWaitAck = true;
					try {
						datagramSocket.receive(datagramPacket);
					} catch (SocketTimeoutException e) {
						continue;
					}
					strMsg = new String(datagramPacket.getData(),
							datagramPacket.getOffset(),
							datagramPacket.getLength()).trim();
					Log.e(TAG,
							datagramPacket.getAddress().getHostAddress()
									+ ":" + strMsg);

					// 设备回复形如"[xx-xx-xx-xx-xx-xx..."，取出MAC地址
					if (strMsg.startsWith("[") && strMsg.length() >= 18) {
						// Characters 1-17 hold a dashed MAC, so "[AC-CF-23-12-34-56" yields
						// "ACCF23123456".
						mac_wifi = strMsg.substring(1, 18);
						mac_wifi = mac_wifi.replace("-", "");
						// Clearing the flag ends this loop and the sender's loop, and isSuccess
						// makes the sender post 241.
						DeviceConfig.stopConfig();
						DeviceConfig.isSuccess = true;
						Log.e(TAG, "# CheckConfigSuccessful OK ..." + mac_wifi);
						onConnectOk();
						// The loop exits next because the flag is now false.
						datagramSocket.close();
					}
				}
				isWaitAck = false;
				datagramSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(TAG, "error XXX rec : ", e);
				datagramSocket.close();
			}
		} catch (SocketException e) {
			e.printStackTrace();
			Log.e(TAG, "error XXX waitForAck : ", e);
		}
	}
	public void udpReceiveTask() throws Exception {
		ackWaitThread = new Thread(new Runnable() {
			public void run() {
				try {
					waitForAck();
				} catch (Exception e) {
					Log.e("SmartConfig", "error XXX udpReceiveTask : ", e);
				}
			}
		});

		ackWaitThread.start();
	}
	public void configSmartLink(String ssid,String pwd,boolean isDebug) throws Exception{
		if(isDebug){
			// Debug mode skips the whole exchange and goes straight to search.
			mac_wifi = "debug";
			openSearchDevice();
		}else{
			configDialog = createProgressDialog("网络配置", "正在配置网络,请稍后...");
			configDialog.show();
			
			// The timer lasts 60 seconds and its ticks do nothing. On finish it stops sending and
			// reports failure.
			link_timer = new CountDownTimer(60000,1){

				@Override
				public void onFinish() {
					configDialog.dismiss();
					DeviceConfig.stopConfig();
					XlinkUtils.shortTips("配置网络失败，请重新配置");
				}

				@Override
				public void onTick(long arg0) {
					
				}
				
			};
			link_timer.start();
			configDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					link_timer.cancel();
					DeviceConfig.stopConfig();
					XlinkUtils.shortTips("停止配置");
				}
			});
			// The sender thread reads these fields, so they must be set before it starts.
			currentSsidTxt = ssid;
			currentPasswordTxt = pwd;
			// The flag must be set before either thread starts.
			DeviceConfig.setConfig();
			udpMulticastTask();
			udpReceiveTask();
		}
		

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every back event is consumed, but only the first key-down triggers navigation.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				back();
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (this != null) {
				// The menu key asks to confirm logout, then still passes the event to the
				// superclass.
				showTipsDialog("确定退出当前帐号吗？",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								MyApp.getApp().removeUser(
										DeviceListActivity.this);
							}
						});
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	private void back(){
		// Back goes from add-device or Wi-Fi to the list, from password to search, and from search
		// to Wi-Fi. From the list or any other screen it asks to exit.
		if (currentViewFr instanceof AddDeviceFragment){
			moreDeviceList();
		}else if(currentViewFr instanceof LinkToWifiFragment){
			moreDeviceList();
		}else if(currentViewFr instanceof DevicePasswordFragment){
			openSearchDevice();
		}else if(currentViewFr instanceof SearchDeviceFragment){
			openLinkToWifi();
		}else if(currentViewFr instanceof MoreDeviceListFragment ){
			showExitDialog();
		}else {
			showExitDialog();
		}
	}
	public void showExitDialog() {
		AlertDialog.Builder tipsBuilder = new AlertDialog.Builder(this);
		tipsBuilder.setCancelable(false);
		tipsBuilder.setMessage("退出程序吗？");
		tipsBuilder.setTitle("提示");
		tipsBuilder.setNegativeButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The agent is stopped before the activity finishes and the process ends.
						XlinkAgent.getInstance().stop();
						finish();
						System.exit(0);
					}
				});

		tipsBuilder.setNeutralButton("取消", null);
		tipsBuilder.create().show();
	}
	@Override
	public void onConnect(ModuleInfo arg0) {
		MyApp.postToMainThread(new Runnable() {
			@Override
			public void run() {
				// Does nothing once the activity is finishing. Otherwise it stops sending, closes
				// the dialog and opens search.
				if(isFinishing()){
					return;
				}
				DeviceConfig.stopConfig();
				if(configDialog!=null && !isDestroy){
					configDialog.dismiss();
				}
				openSearchDevice();
			}
		});
	}
	@Override
	public void onConnectOk() {
		MyApp.postToMainThread(new Runnable() {
			@Override
			public void run() {
				// This assumes configSmartLink ran in non-debug mode, because link_timer is
				// otherwise null here.
				link_timer.cancel();
				if(configDialog!=null && !isDestroy){
					configDialog.dismiss();
				}
			}
		});
	}
	private void configWifiError(){
		CustomDialog dialog = createTipsDialog("配置失败", "配置超时，未找到设备");
		dialog.show();
	}
	@Override
	public void onConnectTimeOut() {
		MyApp.postToMainThread(new Runnable() {
			@Override
			public void run() {
				if(configDialog!=null && !isDestroy){
					configDialog.dismiss();
				}
				configWifiError();
				XlinkUtils.shortTips("配置超时未找到设备!");
			}
		});
	}
	PopupWindow mPopupWindow;
	
	public void showSetting(View v){
		// The popup is built once and then reused, and its logout row is routed to onClick.
		if(mPopupWindow==null){
			LayoutInflater layoutInflater = LayoutInflater.from(this);
			View myview = layoutInflater.inflate(R.layout.xlink_popup_more, null);
            mPopupWindow = new PopupWindow(myview, myview.getWidth(), myview.getHeight());
            TextView more_tv = (TextView) myview.findViewById(R.id.more_tv);
            myview.findViewById(R.id.more_relative_1).setOnClickListener(this);
            more_tv.setText("退出帐号");
            mPopupWindow.setWindowLayoutMode(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopupWindow.setTouchable(true);
		}
        // Each tap on the more icon toggles the popup.
        if (!mPopupWindow.isShowing()) {
        	mPopupWindow.showAsDropDown(v);
        }else{
        	mPopupWindow.dismiss();
        }
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_back) {
			back();
		} else if (id == R.id.more_relative_1) {
			showTipsDialog("确定退出当前帐号吗？", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					MyApp.getApp().removeUser(DeviceListActivity.this);
				}
			});
		} else if (id == R.id.title_more) {
			showSetting(v);
		} else if (id == R.id.add_device) {
			openLinkToWifi();
		}
	}
	public void showTipsDialog(String msg,DialogInterface.OnClickListener l) {
		AlertDialog.Builder tipsBuilder = new AlertDialog.Builder(this);
		tipsBuilder.setCancelable(false);
		tipsBuilder.setMessage(msg);
		tipsBuilder.setTitle("提示");
		// The confirm action is the negative button, while the neutral "取消" button only closes the
		// dialog.
		tipsBuilder.setNegativeButton("确定",l);
		tipsBuilder.setNeutralButton("取消", null);
		tipsBuilder.create().show();
	}

	
}
