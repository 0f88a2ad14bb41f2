/*
 * On each broadcast, decides whether the connected Wi-Fi has a name that Utils recognises, and
 * announces AP_MODE or STATION_MODE on the RxBus.
 */
package com.belnetia.control.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.belnetia.control.constant.RxBusConstant;
import com.belnetia.control.global.ControlApplication;
import com.belnetia.control.mode.Event;
import com.belnetia.control.util.RxBus;
import com.belnetia.control.util.Utils;
import com.belnetia.control.util.socketClient.SocketHelper;

public class WifiChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            String wifiName = wifiNetInfo != null ? wifiNetInfo.getExtraInfo() : null;
            // AP_MODE needs a connected Wi-Fi whose extra info is non-empty and matches a known
            // model token; resetIPandResolution also sets the device IP, resolution and bit rate
            // as a side effect.
            if (wifiNetInfo != null && wifiNetInfo.isConnected() && !TextUtils.isEmpty(wifiName) && Utils.resetIPandResolution(wifiName)) {
                ControlApplication.mDeviceSn = wifiName;
                // The extra info is stored as the device serial, and the socket client is reset
                // only after the IP has been updated.
                SocketHelper.resetClient();
                RxBus.getInstance().post(new Event(RxBusConstant.AP_MODE, null));
            } else {
                RxBus.getInstance().post(new Event(RxBusConstant.STATION_MODE, null));
            }
        } else {
            // Any other broadcast action is also reported as STATION_MODE.
            RxBus.getInstance().post(new Event(RxBusConstant.STATION_MODE, null));
        }
    }
}
