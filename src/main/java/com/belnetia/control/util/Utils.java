/*
 * Static helpers: an application holder that must be initialised before getApp is used, byte-order
 * conversions, and a parser that turns a Wi-Fi name into device settings. resetIPandResolution
 * writes ControlApplication.mDeviceIp, Util_Resolution and Util_bitRate, which other code reads
 * afterwards.
 */
package com.belnetia.control.util;

import android.annotation.SuppressLint;
import android.app.Application;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.belnetia.control.global.ControlApplication;

public class Utils {

    @SuppressLint("StaticFieldLeak")
    private static Application mApplication;
    /**
     * Default values, kept until resetIPandResolution recognises a name.
     */
    public static String Util_Resolution = "512" ;
    public static String Util_bitRate = "1M";

    /**
     * Init utils.
     * <p>Init it in the class of Application.</p>
     *
     * @param app application
     */
    public static void init(@NonNull final Application app) {
        Utils.mApplication = app;
    }

    /**
     * Return the context of Application object.
     *
     * @return the context of Application object
     */
    public static Application getApp() {
        if (mApplication != null) return mApplication;
        throw new NullPointerException("u should init first");
    }


    /**
     * Reads the first four bytes big-endian, so {0,0,1,2} gives 258; fewer than four bytes throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int byteArrayToInt(byte[] b) {
        int i = 0;
        for (int j = 0; j < 4; j++) {
            i += (b[j] & 0xff) << (8 * (3 - j));
        }
        return i;
    }

    /**
     * Writes the low size bytes little-endian, least significant first, so 258 with size 2 gives
     * {2,1}.
     */
    public static byte[] longToByteArray(long res, int size) {
        byte[] buff = new byte[size];
        for (int i = 0; i < size; i++) {
            int offset = 8 * i;
            buff[i] = (byte) ((res >> offset) & 0xFF);
        }
        return buff;
    }

    /**
     * Writes big-endian, the opposite order to longToByteArray, so 258 gives {1,2}.
     */
    public static byte[] shortToByteArray(short s) {
        byte[] targets = new byte[2];
        for (int i = 0; i < 2; i++) {
            int offset = (targets.length - 1 - i) * 8;
            targets[i] = (byte) ((s >>> offset) & 0xff);
        }
        return targets;
    }

    public static boolean resetIPandResolution(String wifiName) {
        if (TextUtils.isEmpty(wifiName)) {
            return false;
        }
        String[] infos = wifiName.split("_");
        // Reset on every non-empty name, so only the 65h case leaves 2M in place.
        Util_bitRate = "1M";
        boolean flag;
        if (infos != null && infos.length >= 2) {
            switch (infos[1].toLowerCase()) {
                case "50z":
                    ControlApplication.mDeviceIp = "192.168.2.1";
                    Util_Resolution = "512";
                    flag = true;
                    break;
                case "65z":
                    ControlApplication.mDeviceIp = "192.168.2.1";
                    Util_Resolution = "512";
                    flag = true;
                    break;
                case "100z":
                case "1m768":
                    ControlApplication.mDeviceIp = "192.168.0.1";
                    Util_Resolution = "768";
                    flag = true;
                    break;
                case "65s":
                    ControlApplication.mDeviceIp = "192.168.2.1";
                    Util_Resolution = "720";
                    flag = true;
                    break;
                case "65h":
                    ControlApplication.mDeviceIp = "192.168.2.1";
                    Util_Resolution = "720";
                    Util_bitRate = "2M";
                    flag = true;
                    break;
                case "100s":
                case "1m1024":
                case "1m1024v2":
                    ControlApplication.mDeviceIp = "192.168.0.1";
                    Util_Resolution = "1024";
                    flag = true;
                    break;
                case "50s":
                    ControlApplication.mDeviceIp = "192.168.2.1";
                    Util_Resolution = "512";
                    flag = true;
                    break;
                case "100h":
                    ControlApplication.mDeviceIp = "192.168.43.1";
                    Util_Resolution = "1024";
                    flag = true;
                    break;
                default:
                    flag = false;
            }
        } else {
            flag = false;
        }
        return flag;
    }

}
