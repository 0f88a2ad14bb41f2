package com.belnetia.control.global;

import android.app.Application;

import com.belnetia.control.util.Utils;

/**
 * Application: holds the shared socket state and the chosen device, and inits Utils.
 */
public class ControlApplication extends Application {
    // true when no socket operation is pending
    public static boolean isSocketFinish = true;
    public static String mDeviceIp = "";
    public static String mDeviceSn = "";

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
    }
}
