package com.belnetia.control.util.socketClient.helper;

import java.nio.charset.Charset;

/**
 * The bytes of one read; getMessage gives them as text in the client's charset.
 */
public class SocketResponsePacket {

    private final String charsetName;
    private byte[] data;

    public SocketResponsePacket(String charsetName) {
        this.charsetName = charsetName;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return this.data;
    }

    public String getMessage() {
        if (this.data == null) {
            return null;
        }
        return new String(this.data, Charset.forName(this.charsetName));
    }
}
