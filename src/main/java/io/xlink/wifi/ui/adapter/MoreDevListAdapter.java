/*
 * Binds a list of devices to rows that show a label, a model icon and a connection status, plus a
 * delete button. A row's label is the name stored under the device's MAC address when one exists
 * and differs from the model default; otherwise it is the default label with a 1-based position
 * suffix, and that default is stored. Delete unsubscribes through HTTP, then drops the device
 * locally and from DeviceManage, reloads the list from DeviceManage and clears the stored name.
 * Rows not in the connected state start a connect attempt from getView, and connectDeviceListener
 * updates state and redraws once a connection succeeds.
 */
package io.xlink.wifi.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.listener.ConnectDeviceListener;
import io.xlink.wifi.ui.MyApp;
import io.xlink.wifi.ui.R;
import io.xlink.wifi.ui.bean.Device;
import io.xlink.wifi.ui.http.HttpManage;
import io.xlink.wifi.ui.manage.DeviceManage;
import io.xlink.wifi.ui.util.SharedPreferencesUtil;
import io.xlink.wifi.ui.util.XlinkUtils;
import io.xlink.wifi.ui.view.CustomDialog;
import io.xlink.wifi.ui.view.MumelListview;

import java.util.ArrayList;

import org.apache.http.Header;

public class MoreDevListAdapter extends BaseAdapter {
    private String TAG = "MoreDevListAdapter";
    private Context mcontext;
    private ArrayList<Device> devices;
	private MumelListview dev_listview;
	/**
	 * Holds the device of the row bound most recently, since getView overwrites it on every bind;
	 * the delete path and the listener use their own locals instead.
	 */
	Device device;
	/**
	 * Matched against Device.getDName in getView; a device whose DName matches none of these five
	 * gets no label or icon set there.
	 */
	private String getdevName_o2= "air_valley_o2";
	private String getdevName_pro= "air_valley_pro";
	private String getdevName_c7 = "air_valley_c7";
	private String getdevName_p6 = "air_valley_p6";
	private String getdevName_s9 = "air_valley_s9";

	/**
	 * Labels shown and stored when a device has no custom name; the P6 and S9 labels carry the
	 * same text as the Pro label.
	 */
	private String airValleyO2Label = "Air Valley O2";
	private String airValleyProLabel = "Air Valley Pro";
	private String airValleyC7Label = "Air Valley 婴儿方";
	private String airValleyP6Label = "Air Valley Pro";
	private String airValleyS9Label = "Air Valley Pro";

	public MoreDevListAdapter(Context context, ArrayList<Device> device, MumelListview dev_listview) {
        super();
        this.mcontext = context;
        this.devices = device;
        this.dev_listview = dev_listview;
    }

	public Context getContext() {
		return mcontext;
	}


	public void setContext(Context context) {
		this.mcontext = context;
	}

	public ArrayList<Device> getDevice() {
		return devices;
	}

	/**
	 * Only swaps the list reference and does not call notifyDataSetChanged, so the caller must
	 * trigger the redraw.
	 */
	public void setDevice(ArrayList<Device> device) {
		this.devices = device;
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Created lazily on first delete and reused afterwards; both unsubscribe callbacks dismiss it.
	 */
	private Dialog unsubscribeDialog;

	public void showUnsubscribeDialog() {
		if (unsubscribeDialog == null) {
			unsubscribeDialog = CustomDialog.createProgressDialog(mcontext, "删除设备",
					"正在删除设备...");
		}
		unsubscribeDialog.show();
	}


	private void unsubscribeDevice(int position) {
		// position is captured for the callbacks. If the list changes before the server replies,
		// it may point at a different row.
		final Device device = devices.get(position);
		// The app id as a decimal string is what the unsubscribe request sends as the user id.
		String userId = Integer.toString(MyApp.getApp().getAppid());
		showUnsubscribeDialog();
		HttpManage.getInstance().unsubscribe(userId,
				device.getXDevice().getDeviceId(), new HttpManage.ResultCallback<String>() {
					@Override
					public void onError(Header[] headers, final HttpManage.Error e) {
						unsubscribeDialog.dismiss();
						Log.e(TAG,"unsubscribeDevice fail:"+e.getCode()+"msg:"+e.getMsg());
						// this error code is handled the same way as a successful unsubscribe
						if(4001034 == e.getCode()){
							XlinkUtils.shortTips("解绑设备成功。");
							devices.remove(position);
							dev_listview.turnToNormal();
							DeviceManage.getInstance().removeDevice(device.getXDevice());
							// The list is reloaded from DeviceManage after its removeDevice call,
							// so from here on the adapter shows the manager's list rather than the
							// one it was given.
							devices = DeviceManage.getInstance().getDevices();
							notifyDataSetChanged();
							SharedPreferencesUtil.keepShared(device.getXDevice().getMacAddress(),"");
						}else{
							XlinkUtils.shortTips("解绑设备失败，网络不稳定。");
						}

					}
					@Override
					public void onSuccess(int statusCode, String response) {
						unsubscribeDialog.dismiss();
						Log.e(TAG,"unsubscribeDevice success:"+statusCode);
						XlinkUtils.shortTips("解绑设备成功。");
						// Same steps as the 4001034 branch of onError: local removal, leaving
						// delete mode, manager removal, reload, redraw, then clearing the stored
						// name.
						devices.remove(position);
						dev_listview.turnToNormal();
						DeviceManage.getInstance().removeDevice(device.getXDevice());
						devices = DeviceManage.getInstance().getDevices();
						notifyDataSetChanged();
						SharedPreferencesUtil.keepShared(device.getXDevice().getMacAddress(),"");
					}
				});
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mcontext).inflate(R.layout.more_dev_list_adapter_item, parent, false);
		}
		TextView textView = (TextView) XlinkUtils.getAdapterView(convertView, R.id.item_tv);
		ImageView imageview = (ImageView) XlinkUtils.getAdapterView(convertView, R.id.dev_icon);
		ImageView imageview_status = (ImageView) XlinkUtils.getAdapterView(convertView, R.id.item_status);
		TextView delItem = (TextView) XlinkUtils.getAdapterView(convertView,R.id.delete);
		// A new listener is attached on every bind, so a recycled row view deletes the position it
		// currently shows.
		delItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				unsubscribeDevice(position);
			}
		});
		device = devices.get(position);
		// Custom names live in shared preferences under the MAC address, the same key the defaults
		// below are written to.
		String dev_name = SharedPreferencesUtil.queryValue(device.getMacAddress());
		// The empty name a delete leaves counts as unnamed.
		if(!XlinkUtils.isString(dev_name)) dev_name = null;
		if(getdevName_o2.equals(device.getDName())){
			// Example: stored "Bedroom" shows "Bedroom". With nothing stored, or the stored value
			// equal to "Air Valley O2", the row at position 2 shows "Air Valley O2(3)", while the
			// device name and the stored value stay the bare label, so the suffix exists only on
			// screen.
			if(dev_name!=null&&!dev_name.equals(airValleyO2Label)){
				device.setName(dev_name);
				textView.setText(dev_name);
			}else{
				device.setName(airValleyO2Label);
				textView.setText(airValleyO2Label+"("+(position+1)+")");
				SharedPreferencesUtil.keepShared(device.getMacAddress(), airValleyO2Label);
			}
			imageview.setImageResource(R.drawable.air_valley_o2);
		}else if(getdevName_pro.equals(device.getDName())){
			if(dev_name!=null&&!dev_name.equals(airValleyProLabel)){
				device.setName(dev_name);
				textView.setText(dev_name);
			}else{
				device.setName(airValleyProLabel);
				textView.setText(airValleyProLabel+"("+(position+1)+")");
				SharedPreferencesUtil.keepShared(device.getMacAddress(), airValleyProLabel);
			}
			imageview.setImageResource(R.drawable.air_valley_pro);
		}else if(getdevName_c7.equals(device.getDName())){
			if(dev_name!=null&&!dev_name.equals(airValleyC7Label)){
				device.setName(dev_name);
				textView.setText(dev_name);
			}else{
				device.setName(airValleyC7Label);
				textView.setText(airValleyC7Label+"("+(position+1)+")");
				SharedPreferencesUtil.keepShared(device.getMacAddress(), airValleyC7Label);
			}
			imageview.setImageResource(R.drawable.air_valley_c7);
		} 
		else if(getdevName_p6.equals(device.getDName()))
		{
			if(dev_name!=null && !dev_name.equals(airValleyP6Label))
			{
				device.setName(dev_name);
				textView.setText(dev_name);
			}
			else
			{
				device.setName(airValleyP6Label);
				textView.setText(airValleyP6Label+"("+(position+1)+")");
				SharedPreferencesUtil.keepShared(device.getMacAddress(), airValleyP6Label);
			}
			imageview.setImageResource(R.drawable.air_valley_p6);
		} 
		else if(getdevName_s9.equals(device.getDName()))
		{
			if(dev_name!=null && !dev_name.equals(airValleyS9Label))
			{
				device.setName(dev_name);
				textView.setText(dev_name);
			}
			else
			{
				device.setName(airValleyS9Label);
				textView.setText(airValleyS9Label+"("+(position+1)+")");
				SharedPreferencesUtil.keepShared(device.getMacAddress(), airValleyS9Label);
			}
			imageview.setImageResource(R.drawable.air_valley_s9);
		}
		
		// State 1 is what connectDeviceListener sets after a LAN or cloud connection; any other
		// value counts as offline here.
		if(device.getState() == 1){
			imageview_status.setImageResource(R.drawable.right_index_on);
		}else{
			imageview_status.setImageResource(R.drawable.right_index);
			// An offline row retries the connection on every bind while the phone has a network,
			// if the device id is still 0 or the agent reports no outer-net connection.
			if(XlinkUtils.isConnected() 
					&& (device.getXDevice().getDeviceId() == 0 || !XlinkAgent.getInstance().isConnectedOuterNet())){
                int ret = XlinkAgent.getInstance().connectDevice(device.getXDevice(), 8888, connectDeviceListener);
                // A negative return means the attempt failed at once; otherwise the outcome
                // arrives later through connectDeviceListener.
                if(ret < 0){
                	// -4: the phone is not connected to the server, restart the agent and log in again
                	if(ret == -4){
                		if(XlinkUtils.isConnected()){
                			XlinkAgent.getInstance().start();
                			MyApp.getApp().login();
                		}
                	}
                	Log.e(TAG, "onConnectDevice:" + device.getMacAddress() + " ret " + ret );
                }
            }
		}
		return convertView;
	}

	/**
	 * Shared by every row. The result code decides the outcome: 0 is a LAN connection and also
	 * sends a probe, 1 is a cloud connection, and both mark the device connected. -4 restarts the
	 * agent and logs in again when the network is up. Any other code marks the device offline.
	 */
	private ConnectDeviceListener connectDeviceListener = new ConnectDeviceListener() {
        @Override
        public void onConnectDevice(XDevice xDevice, int result) {
            String msg = "";
            // The Device is looked up from DeviceManage rather than the adapter list, and can be
            // null, hence the null checks before changing its state.
            Device device = DeviceManage.getInstance().getDevice(xDevice);
            switch (result) {
                case 0:
                    DeviceManage.getInstance().updateDevice(xDevice);
                    msg = "正在局域网控制设备(" + xDevice.getMacAddress() + ")";
                    XlinkAgent.getInstance().sendProbe(xDevice);
                    if (device != null) {
						device.setState(1);
					}
                    break;
                case 1:
                    DeviceManage.getInstance().updateDevice(xDevice);
                    msg = "正在通过云端控制设备(" + xDevice.getMacAddress() + ")";
                    if (device != null) {
						device.setState(1);
					}
                    break;
                case -4:
                    msg = "连接设备:" + xDevice.getMacAddress()  + "失败，手机未连接服务器";
                    if(XlinkUtils.isConnected()){
            			XlinkAgent.getInstance().start();
            			MyApp.getApp().login();
            		}
                    break;
                default:
                	if (device != null) {
						device.setState(0);
					}
                    msg = "连接设备:" + xDevice.getMacAddress() + "失败,其他错误码:" + result;
                    break;
            }

			// A redraw happens only for the two success codes; a state of 0 set on failure shows
			// up only at the next bind.
			if(result == 1 || result == 0)
			MoreDevListAdapter.this.notifyDataSetChanged();
            Log.e(TAG, msg);
        }
    };

	/**
	 * Same as setDevice: replaces the list without redrawing.
	 */
	public void setDevices(ArrayList<Device> devices) {
		this.devices = devices;
	}
}
