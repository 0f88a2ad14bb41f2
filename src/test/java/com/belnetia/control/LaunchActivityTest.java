/*
 * Checks where LaunchActivity sends the user, by the Wi-Fi name when it starts and again on each
 * connectivity broadcast while it is alive. launchOn sets the connected SSID through the
 * WifiManager shadow; wifiChangesTo sets a Wi-Fi NetworkInfo whose extra info carries the name and
 * then broadcasts a connectivity change. Each route is read as the next started activity, and
 * reading it removes it from the shadow's queue, so successive reads see successive starts.
 */
package com.belnetia.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.belnetia.control.activity.impl.ControlActivity;
import com.belnetia.control.activity.impl.LaunchActivity;
import com.belnetia.control.activity.impl.MainActivity;
import com.belnetia.control.global.ControlApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** Routing by Wi-Fi name at launch and on Wi-Fi changes. */
public class LaunchActivityTest extends AppTestBase {

    private String launchOn(String ssid) {
        // With null no connection info is set, so the launch sees the default Wi-Fi state.
        if (ssid != null) {
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setSSID(ssid);
            WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
            shadowOf(wifi).setConnectionInfo(info);
        }
        LaunchActivity activity = open(LaunchActivity.class).get();
        // Lets work the activity posted to the main looper run before the started activity is
        // read.
        idle();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void launchRoutesByWifiName() {
        // The device's name routes to ControlActivity, while HomeWifi and no name at all route to
        // MainActivity.
        assertEquals(ControlActivity.class.getName(), launchOn("Fan_100s_01"));
        assertEquals(MainActivity.class.getName(), launchOn("HomeWifi"));
        assertEquals(MainActivity.class.getName(), launchOn(null));
    }

    private void wifiChangesTo(String name, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected);
        shadowOf(info).setExtraInfo(name);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    @Test
    public void wifiChangesRouteWhileLaunchIsUp() {
        ActivityController<LaunchActivity> controller = open(LaunchActivity.class);
        idle();
        Application app = RuntimeEnvironment.getApplication();
        // Discards the start caused by the launch itself, so later reads only see what the
        // broadcasts start.
        shadowOf(app).getNextStartedActivity();

        wifiChangesTo("Fan_65h_02", true);
        assertEquals(ControlActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // A connected change to a device name also updates the app's device serial and IP statics.
        assertEquals("Fan_65h_02", ControlApplication.mDeviceSn);
        assertEquals("192.168.2.1", ControlApplication.mDeviceIp);

        // The same name while disconnected routes to MainActivity instead.
        wifiChangesTo("Fan_65h_02", false);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        wifiChangesTo("HomeWifi", true);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        controller.destroy();
        // Once destroyed, the activity no longer reacts to the broadcast, so nothing is started.
        wifiChangesTo("Fan_65h_02", true);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
