/*
 * Runs one SSDP M-SEARCH on an AsyncTask background thread. It sends the query to SEARCH_HOST port
 * 1900 from local port 1901, collects replies for about five seconds and posts the resulting
 * SsdpDevice list on the RxBus. Callers get results only through that event, not through
 * discoverDevices' return value.
 */
package com.belnetia.control.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.belnetia.control.constant.RxBusConstant;
import com.belnetia.control.mode.Event;
import com.belnetia.control.mode.SsdpDevice;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SSDPUtils extends AsyncTask {
	private static final String TAG = "SSDPUtils"; 
	// Where the search is sent; tests point it at 127.0.0.1.
	public static String SEARCH_HOST = "239.255.255.250";
	Context ctx;
    /**
     * Stops the same LOCATION from being added twice within one run.
     */
    private Set<String> deviceNames = new HashSet<>();
	/**
	 * Filled during doInBackground and posted by reference in the SEARCH_SUCCESS event.
	 */
	public  ArrayList<SsdpDevice> addresses = new ArrayList<>();

	
	public SSDPUtils(Context context) {
		this.ctx = context;
	}
	
	@Override
	protected Object doInBackground(Object[] objects) {
		WifiManager wifi = (WifiManager) this.ctx.getSystemService(Context.WIFI_SERVICE);
		addresses.clear();
        deviceNames.clear();

		if (wifi != null){

			Log.d(TAG, "run doInBackground");
			WifiManager.MulticastLock lock = wifi.createMulticastLock("The Lock");
			lock.acquire();

			DatagramSocket socket = null;
			try {
				InetAddress group = InetAddress.getByName(SEARCH_HOST);
				int port = 1900;
                String query =
                        "M-SEARCH * HTTP/1.1\r\n" + "HOST: 239.255.255.250:1900\r\n" + "MAN: \"ssdp:discover\"\r\n" + "MX: 5\r\n" + "ST: ssdp:belnetia_client\r\n" + "\r\n";


				socket = new DatagramSocket(port+1);
				socket.setReuseAddress(true);

				// Using the character count as the length matches the byte count because the query
				// is all ASCII.
				DatagramPacket dgram = new DatagramPacket(query.getBytes(), query.length(), group, port);
				socket.send(dgram);
				long time = System.currentTimeMillis();
				long curTime = System.currentTimeMillis();

				// Each receive blocks for up to five seconds, and the loop ends on a timeout or on
				// a reply arriving after the window, so a search can last up to about ten seconds.
				while ( curTime - time < 5000) {
					DatagramPacket p = new DatagramPacket(new byte[1024], 1024);
                    socket.setSoTimeout(5000);
					socket.receive(p);
					String s = new String(p.getData(), 0, p.getLength());
					Log.d(TAG, "find str " + s);
					parseStr(s);
					curTime = System.currentTimeMillis();
				}
				RxBus.getInstance().post(new Event(RxBusConstant.SEARCH_SUCCESS, addresses));
			} catch (UnknownHostException e) {
                RxBus.getInstance().post(new Event(RxBusConstant.SEARCH_SUCCESS, addresses));
				e.printStackTrace();
			} catch (SocketTimeoutException e) {
                RxBus.getInstance().post(new Event(RxBusConstant.SEARCH_SUCCESS, addresses));
				e.printStackTrace();
			} catch (IOException e) {
                RxBus.getInstance().post(new Event(RxBusConstant.SEARCH_FAILED, null));
				e.printStackTrace();
			} finally {
				if (socket != null) {
					socket.close();
				}
			}
			lock.release();
		}
		return null;
	}


    /**
     * Starts the search asynchronously and always returns null; listen for SEARCH_SUCCESS or
     * SEARCH_FAILED instead.
     */
    public static ArrayList<SsdpDevice> discoverDevices(Context ctx) {
        Log.d(TAG, "run discoverDevices");
        SSDPUtils discover = new SSDPUtils(ctx);
        discover.execute();
        return null;
    }

	/**
	 * Reads only 200 OK replies. A device is added at the ST line using the SERVER and LOCATION
	 * values seen so far, so header order matters. A LOCATION already recorded in this run ends
	 * parsing of that reply.
	 */
	private void parseStr(String str) {
		if (str.startsWith("HTTP/1.1 200 OK")) {
			if (TextUtils.isEmpty(str)) {
				return;
			}
			String[] lines = str.split("\r\n");
			String location = "";
			String server = "";

			for (String line : lines) {
				if (line.startsWith("LOCATION:")) {
					location = line.replace("LOCATION:", "");
                    if (!deviceNames.add(location)) {
                        return;
                    }
				} else if (line.startsWith("SERVER:")) {
					server = line.replace("SERVER:", "");
				} else if (line.startsWith("ST:")) {
					if ("ST:ssdp:belnetia_client".equals(line)) {
						addresses.add(new SsdpDevice(server, location));
					}
				}
			}
		}
	}
}
