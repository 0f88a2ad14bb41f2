/*
 * Wraps the byte array of one send; getData returns that same array reference, not a copy.
 */
package com.belnetia.control.util.socketClient.helper;

/**
 * The bytes of one send.
 */
public class SocketPacket {

    private final byte[] data;

    public SocketPacket(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return this.data;
    }
}
