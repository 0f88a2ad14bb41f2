/*
 * Holds one discovered device's SSDP SERVER text as its name and LOCATION text as its ip, and maps
 * the name to a resolution.
 */
package com.belnetia.control.mode;

public class SsdpDevice {


    public String name;
    public String ip;

    public SsdpDevice(String name, String ip) {
        super();
        this.name = name;
        this.ip = ip;
    }

    /**
     * Reads the second underscore-separated token of the name: "X_100s" gives 1024, "X_65s" 720
     * and "X_100z" 768, while a name with no underscore or any other token gives 512.
     */
    public int getResolution() {
        int resolution = 512;
        String[] res = name.split("_");
        if (res.length >= 2) {
            if ("50z".equals(res[1])) {
                resolution = 512;
            } else if ("65z".equals(res[1])) {
                resolution = 512;
            } else if ("100z".equals(res[1])) {
                resolution = 768;
            } else if ("65s".equals(res[1])) {
                resolution = 720;
            } else if ("100s".equals(res[1])) {
                resolution = 1024;
            } else {
                resolution = 512;
            }
        }
        return resolution;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
