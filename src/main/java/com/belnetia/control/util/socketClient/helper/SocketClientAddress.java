/*
 * Mutable settings for one connection target: IP, port and connection timeout in milliseconds.
 * Setters return this so calls can be chained. copy gives a separate instance with the same three
 * values.
 */
package com.belnetia.control.util.socketClient.helper;

/**
 * Remote address and connection timeout (milliseconds) of a SocketClient.
 */
public class SocketClientAddress {

    private String remoteIP;
    private int remotePort;
    /**
     * 15 seconds by default, handed to Socket.connect by SocketClient; 0 means no limit.
     */
    private int connectionTimeout = 15 * 1000;

    public SocketClientAddress setRemoteIP(String remoteIP) {
        this.remoteIP = remoteIP;
        return this;
    }

    public String getRemoteIP() {
        return this.remoteIP;
    }

    public SocketClientAddress setRemotePortWithInteger(int remotePort) {
        this.remotePort = remotePort;
        return this;
    }

    public int getRemotePort() {
        return this.remotePort;
    }

    public SocketClientAddress setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
        return this;
    }

    public int getConnectionTimeout() {
        return this.connectionTimeout;
    }

    /**
     * Changes to the copy don't reach the original, which SocketClient reads again at each
     * connect.
     */
    public SocketClientAddress copy() {
        SocketClientAddress address = new SocketClientAddress();
        address.remoteIP = this.remoteIP;
        address.remotePort = this.remotePort;
        address.connectionTimeout = this.connectionTimeout;
        return address;
    }
}
