/*
 * Bundles the send and read settings as plain fields with chainable setters, each returning this
 * so calls can be strung together. Segmenting and the send timeout each have a value plus a
 * separate enabled flag, and nothing here checks one against the other, so a length or timeout is
 * kept even while its flag is off. copy builds a new instance with all five fields carried over,
 * so later setters on the copy leave the original untouched.
 */
package com.belnetia.control.util.socketClient.helper;

/**
 * Send and read settings of a SocketClient.
 */
public class SocketPacketHelper {

    /** Manually: nothing is read until readDataToLength is called. */
    public enum ReadStrategy {
        Manually
    }

    /**
     * Zero until setSendSegmentLength is called, like the other numeric field here.
     */
    private int sendSegmentLength;
    private boolean sendSegmentEnabled;
    private long sendTimeout;
    private boolean sendTimeoutEnabled;
    /**
     * The only field with a non-default initial value; Manually is also the enum's only constant.
     */
    private ReadStrategy readStrategy = ReadStrategy.Manually;

    public SocketPacketHelper setSendSegmentLength(int sendSegmentLength) {
        this.sendSegmentLength = sendSegmentLength;
        return this;
    }

    public int getSendSegmentLength() {
        return this.sendSegmentLength;
    }

    public SocketPacketHelper setSendSegmentEnabled(boolean sendSegmentEnabled) {
        this.sendSegmentEnabled = sendSegmentEnabled;
        return this;
    }

    public boolean isSendSegmentEnabled() {
        return this.sendSegmentEnabled;
    }

    public SocketPacketHelper setSendTimeout(long sendTimeout) {
        this.sendTimeout = sendTimeout;
        return this;
    }

    public long getSendTimeout() {
        return this.sendTimeout;
    }

    public SocketPacketHelper setSendTimeoutEnabled(boolean sendTimeoutEnabled) {
        this.sendTimeoutEnabled = sendTimeoutEnabled;
        return this;
    }

    public boolean isSendTimeoutEnabled() {
        return this.sendTimeoutEnabled;
    }

    public SocketPacketHelper setReadStrategy(ReadStrategy readStrategy) {
        this.readStrategy = readStrategy;
        return this;
    }

    public SocketPacketHelper copy() {
        SocketPacketHelper helper = new SocketPacketHelper();
        helper.sendSegmentLength = this.sendSegmentLength;
        helper.sendSegmentEnabled = this.sendSegmentEnabled;
        helper.sendTimeout = this.sendTimeout;
        helper.sendTimeoutEnabled = this.sendTimeoutEnabled;
        // Enum constants are singletons, so sharing the reference is enough for an independent
        // copy.
        helper.readStrategy = this.readStrategy;
        return helper;
    }
}
