/*
 * Holds the settings for a socket client: charset name, address, packet helper and heartbeat
 * helper. Every setter returns the same instance so calls can be chained, and the getters hand
 * back the stored objects directly.
 */
package com.belnetia.control.util.socketClient.helper;

public class SocketConfigure {

    private String                      charsetName;

    private SocketClientAddress         address;
    private SocketPacketHelper          socketPacketHelper;
    private SocketHeartBeatHelper       heartBeatHelper;

    /**
     * Always refers to this instance; the setters write through it and return it for chaining.
     */
    final SocketConfigure               self;

    public SocketConfigure() {
        self                                = this;
    }

    public SocketConfigure setCharsetName(String charsetName) {
        self.charsetName = charsetName;
        return self;
    }

    public String getCharsetName() {
        return charsetName;
    }

    public SocketConfigure setAddress(SocketClientAddress address) {
        // The stored value is whatever copy() returns, not the argument itself; a null argument
        // throws NullPointerException here, as do the two helper setters below.
        self.address = address.copy();
        return self;
    }

    public SocketClientAddress getAddress() {
        return address;
    }

    public SocketConfigure setSocketPacketHelper(SocketPacketHelper socketPacketHelper) {
        self.socketPacketHelper = socketPacketHelper.copy();
        return self;
    }

    public SocketPacketHelper getSocketPacketHelper() {
        return socketPacketHelper;
    }

    /**设置心跳包配置参数辅助实体*/
    public SocketConfigure setHeartBeatHelper(SocketHeartBeatHelper heartBeatHelper) {
        self.heartBeatHelper = heartBeatHelper.copy();
        return self;
    }

    /**获取心跳包配置参数辅助实体*/
    public SocketHeartBeatHelper getHeartBeatHelper() {
        return heartBeatHelper;
    }
}
