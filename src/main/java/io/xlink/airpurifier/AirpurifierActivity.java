/*
 * Hosts the control screen for an air purifier, choosing one of three control fragments by the
 * device's name and passing device pipe data to them. Fragments are created on first use in
 * openDeviceFragment and kept in fields, so later calls and pipe forwarding reuse the same
 * instances. onCreate registers a network-change receiver and a rename receiver, and onDestroy
 * unregisters both. The static airpurifierAct exposes the live instance to other code. Network
 * state and renames reach only the C9 fragment.
 */
package io.xlink.airpurifier;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import io.xlink.wifi.ui.activity.DeviceActivity;
import io.xlink.wifi.ui.util.SharedPreferencesUtil;

public class AirpurifierActivity extends DeviceActivity {
    private String TAG = "AirpurifierActivity";

    C9ControlFragment frg;

    B8ControlFragment b8Frg;
    C7ControlFragment c7Frg;

    // 更改名字广播请求代码
    public final static String AIRMINGZI = "MYNAME";
    public TextView textview;
    public String values;

    /**
     * Set in onCreate to the most recently created instance; onDestroy clears it if it still holds
     * that instance.
     */
    public static AirpurifierActivity airpurifierAct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        airpurifierAct = this;

        // 监听网络变化
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Both receivers registered here are unregistered in onDestroy; unregistering a receiver
        // that was never registered throws IllegalArgumentException, so the two methods must stay
        // paired.
        this.registerReceiver(connectionReceiver, intentFilter);

        // 动态注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(AIRMINGZI);
        registerReceiver(mReceiver, filter);

        // frg is assigned only in openDeviceFragment, so this branch runs only if that method has
        // already been called on this instance.
        if (frg != null) {
            frg.updataUI(device.getName());
        }

    }

    @Override
    public void broadcastReceiver(Intent intent) {
        super.broadcastReceiver(intent);
    }

    @Override
    public void broadcastReceiverPipe(Intent intent, byte[] data, String from) {
        super.broadcastReceiverPipe(intent, data, from);
        // Each fragment that has been created gets the same raw bytes and does its own parsing.
        if (frg != null)
            frg.receiverPipe(data);
        if (b8Frg != null)
            b8Frg.receiverPipe(data);
        if (c7Frg != null)
            c7Frg.receiverPipe(data);
    }

    @Override
    protected void showMore(View view) {
        super.showMore(view);
    }

    @Override
    public void broadcastReceiverSync(Intent intent, int devID, int functionID,
                                      Object obj) {
        super.broadcastReceiverSync(intent, devID, functionID, obj);
    }

    @Override
    public void openDeviceFragment() {
        super.openDeviceFragment();

        // The title is hidden even when no name matches; a name outside the three below leaves no
        // control fragment shown, and a null getDName() throws here.
        showTitle(false);
        if (device.getDName().equals("air_valley_o2")) {
            if (frg == null)
                frg = new C9ControlFragment();
            replaceFragment(frg, "frg");
        }
        else if (device.getDName().equals("air_valley_pro")) {
            if (b8Frg == null)
                b8Frg = new B8ControlFragment();
            replaceFragment(b8Frg, "b8Frg");
        }
        else if (device.getDName().equals("air_valley_c7")) {
            if (c7Frg == null)
                c7Frg = new C7ControlFragment();
            replaceFragment(c7Frg, "c7Frg");
        }

    }

    // 复位滤网确认对话框
    public void ResetFilterDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(getResources().getString(R.string.reset_filter_message));
        builder.setTitle(getResources().getString(R.string.reset_filter_title));
        // Confirm sits in the negative slot and cancel in the neutral one; confirm sends the same
        // command as cloud_wifi_tool.retfilter. The dialog cannot be dismissed by tapping outside
        // it, so the user must pick a button.
        builder.setNegativeButton(getResources().getString(R.string.dialog_btn_confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendData("&A6|1".getBytes());
                    }
                });
        builder.setNeutralButton(getResources().getString(R.string.dialog_btn_cancel), null);
        builder.create().show();
    }

    @Override
    protected void onKeyCodeBack() {
        super.onKeyCodeBack();
    }

    // 名字修改
    BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            // getExtras() returns null for an intent without extras, which would throw here. The
            // name is stored under the device's MAC address as its key.
            String name = intent.getExtras().getString("updatename");
            SharedPreferencesUtil.keepShared(device.getMacAddress(), name);
            // Only the C9 fragment shows the name; with B8 or C7 shown, frg is null and only the
            // saved name changes.
            if (frg != null)
                frg.airname.setText(name);
            Log.e(TAG, "收到需要更改的名字 =" + name);
        }
    };


    BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo mobNetInfo = connectMgr
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetInfo = connectMgr
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Only the C9 fragment gets network state; with B8 or C7 shown, the change is ignored.
            if (null != frg) {

                // getNetworkInfo returns null on devices without that network type, such as a
                // Wi-Fi-only tablet; that type then counts as not connected.
                if ((mobNetInfo == null || !mobNetInfo.isConnected())
                        && (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
                    // Message 128 means neither link is up and 129 that at least one is. For
                    // example, mobile connected with Wi-Fi off sends 129.
                    frg.handxml.sendEmptyMessage(128);
                    Log.e(TAG, "已经发送没网络广播监听");
                } else {
                    frg.handxml.sendEmptyMessage(129);
                    Log.e(TAG, "已经发送有网络广播监听");
                }

            }
        }

    };

    @Override
    protected void onDestroy() {
        Log.e(TAG, "onDestroy");
        super.onDestroy();
        // super.onDestroy() runs first; each receiver was registered exactly once in onCreate, so
        // each is unregistered once here.
        unregisterReceiver(connectionReceiver);
        unregisterReceiver(mReceiver);
        // The identity check keeps a newer instance's reference when that instance was created
        // before this one is destroyed.
        if (airpurifierAct == this)
            airpurifierAct = null;

    }
}
