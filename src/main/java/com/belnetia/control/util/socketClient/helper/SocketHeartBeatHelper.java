package com.belnetia.control.util.socketClient.helper;

/**
 * Heartbeat settings holder; it has no settings yet.
 */
public class SocketHeartBeatHelper {

    public SocketHeartBeatHelper copy() {
        return new SocketHeartBeatHelper();
    }
}
