/*
 * Chooses the start screen from the current Wi-Fi connection. The SSID goes to
 * Utils.resetIPandResolution, and the resulting mode event is posted on RxBus and received by this
 * activity's own subscriber, which opens ControlActivity for AP_MODE or MainActivity for
 * STATION_MODE and then finishes. A WifiChangedReceiver listens for connectivity changes while
 * this screen exists, and onDestroy removes it and clears the bus subscription.
 */
package com.belnetia.control.activity.impl;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.belnetia.control.R;
import com.belnetia.control.constant.RxBusConstant;
import com.belnetia.control.mode.Event;
import com.belnetia.control.receiver.WifiChangedReceiver;
import com.belnetia.control.util.LogUtils;
import com.belnetia.control.util.RxBus;
import com.belnetia.control.util.Utils;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

public class LaunchActivity extends AppCompatActivity {
    private WifiChangedReceiver mWifiReceiver;
    private CompositeDisposable mCompositeDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        registerReceiver();
        this.mCompositeDisposable = new CompositeDisposable();
        // The subscription is added before the post below so the mode event has a listener when it
        // is sent; other event types are ignored.
        this.mCompositeDisposable.add(RxBus.getInstance().
                toObservable(Event.class).
                subscribe(new Consumer<Event>() {
                    @Override
                    public void accept(@NonNull Event event) throws Exception {
                        switch (event.getEventType()) {
                            case RxBusConstant.STATION_MODE:
                                LogUtils.d("进入Sta模式");
                                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                                finish();
                                break;
                            case RxBusConstant.AP_MODE:
                                LogUtils.d("进入Ap模式");
                                startActivity(new Intent(getApplicationContext(), ControlActivity.class));
                                finish();
                                break;
                        }
                    }
                }));

        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // A null connection info, or a false result from resetIPandResolution, goes to the
        // STATION_MODE path (MainActivity). A true result posts AP_MODE (ControlActivity).
        if (wifiInfo!=null && Utils.resetIPandResolution(wifiInfo.getSSID())) {
            RxBus.getInstance().post(new Event(RxBusConstant.AP_MODE, null));
        } else {
            RxBus.getInstance().post(new Event(RxBusConstant.STATION_MODE, null));
        }
    }

    private void registerReceiver() {
        this.mWifiReceiver = new WifiChangedReceiver();
        // Registered in onCreate and removed in onDestroy, so it listens only while this screen
        // exists.
        registerReceiver(this.mWifiReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void unregisterReceiver() {
        unregisterReceiver(this.mWifiReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
        // Clearing disposes the bus subscription, so later mode events no longer start activities
        // from this finished screen.
        if (this.mCompositeDisposable != null) {
            this.mCompositeDisposable.clear();
        }
    }
}
