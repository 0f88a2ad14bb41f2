/*
 * Client wraps SocketClient so that one object holds the remote address, the socket settings and
 * the forwarding of events to a SocketDoer. The constructor or setAddress sets the IP, the port
 * and a timeout given in seconds, and InitSettings then registers the connection, sending and
 * receiving delegates. These delegates call socketDoer directly, so setSocketDoer and InitSettings
 * belong before socketGetconnected. Outgoing packets are sent in segments under a send timeout,
 * and reading is set to the Manually strategy.
 */
package com.belnetia.control.util.socketClient;

import android.support.annotation.NonNull;
import android.util.Log;

import com.belnetia.control.util.socketClient.helper.SocketClientDelegate;
import com.belnetia.control.util.socketClient.helper.SocketClientReceivingDelegate;
import com.belnetia.control.util.socketClient.helper.SocketClientSendingDelegate;
import com.belnetia.control.util.socketClient.helper.SocketPacket;
import com.belnetia.control.util.socketClient.helper.SocketPacketHelper;
import com.belnetia.control.util.socketClient.helper.SocketResponsePacket;

/**
 * Events reach callers only through the SocketDoer; the onResponse delegate and the receive begin,
 * progress and cancel delegates do nothing.
 */
public class Client extends SocketClient {
    private static final String TAG = "Client";
    private SocketDoer socketDoer;

    /**
     * Set to true just before connect() in socketGetconnected and cleared only in onConnected, so
     * it stays true while an attempt is pending and after an attempt that never connects.
     */
    public boolean isConnAction = false;

    /**
     * time is in seconds, so time = 3 gives a connection timeout of 3000 ms; the charset is set
     * only here.
     */
    public Client(String ip, int port, int time) {
        this.getAddress().setRemoteIP(ip);
        this.getAddress().setRemotePortWithInteger(port);
        this.setCharsetName("UTF-8");
        this.getAddress().setConnectionTimeout(1000 * time);
    }

    public void setSocketDoer(SocketDoer doer) {
        this.socketDoer = doer;
    }

    /**
     * Same address and timeout steps as the constructor, leaving the charset untouched; the new
     * values apply to the next connect.
     */
    public void setAddress(String ip, int port, int time) {
        this.getAddress().setRemoteIP(ip);
        this.getAddress().setRemotePortWithInteger(port);
        this.getAddress().setConnectionTimeout(1000 * time);
    }

    public boolean socketIsConnected() {
        Log.d(TAG, "socketIsConnected:" + this.getState());
        return (this.getState()) == State.Connected;
    }

    /**
     * An existing connection is dropped first, so every call starts a fresh connect attempt with
     * the current address.
     */
    public void socketGetconnected() {
        if (this.getState() == State.Connected) {
            this.disconnect();
        }
        isConnAction = true;
        this.connect();
    }


    /**
     * The three delegate registrations come before the packet settings; the send segment length
     * comes from segmentLength, which is 1024 unless changed.
     */
    public void InitSettings() {
        this.setClientDetegate();
        this.setClientSendDetegate();
        this.setClientRecvDetegete();
        this.setClientSendPacket(segmentLength);
        this.setClientRecvPacket();
    }

    //设置socket接口
    public void setClientDetegate() {
        this.registerSocketClientDelegate(new SocketClientDelegate() {
            @Override
            public void onConnected(SocketClient client) {
                // The pending-attempt flag is cleared before the doer is told about the
                // connection.
                isConnAction = false;
                socketDoer.onConnected(client);
            }

            @Override
            public void onDisconnected(SocketClient client) {
                socketDoer.onDisconnected(client);
            }

            @Override
            public void onResponse(SocketClient client, @NonNull SocketResponsePacket responsePacket) {
            }
        });
    }

    //发送数据接口
    public void setClientSendDetegate() {
        this.registerSocketClientSendingDelegate(new SocketClientSendingDelegate() {
            @Override
            public void onSendPacketBegin(SocketClient client, SocketPacket packet) {
                Log.d(TAG, "onSendPacketEnd");
            }

            @Override
            public void onSendingPacketInProgress(SocketClient client, SocketPacket packet, float percent, int sendedBytes) {
            }

            @Override
            public void onSendPacketEnd(SocketClient client, SocketPacket packet) {
                Log.d(TAG, "onSendPacketEnd");
                socketDoer.onSendPacketEnd(client, packet);
            }

            @Override
            public void onSendPacketCancel(SocketClient client, SocketPacket packet) {
                socketDoer.onSendPacketCancel(client, packet);
            }
        });
    }

    //收数据设定
    private void setClientRecvDetegete() {
        this.registerSocketClientReceiveDelegate(new SocketClientReceivingDelegate() {
            @Override
            public void onReceivePacketBegin(SocketClient client, SocketResponsePacket packet) {

            }

            @Override
            public void onReceivingPacketInProgress(SocketClient client, SocketResponsePacket packet, float percent, int receivedBytes) {

            }

            @Override
            public void onReceivePacketEnd(SocketClient client, SocketResponsePacket packet) {
                socketDoer.onReceivePacketEnd(client, packet);
            }

            @Override
            public void onReceivePacketCancel(SocketClient client, SocketResponsePacket packet) {

            }
        });
    }

    //清除数据
    public void clearRecvPacket() {
        // Passing null discards whatever response packet is currently being assembled.
        this.setReceivingResponsePacket(null);
    }

    //发数据设定
    private int segmentLength = 1024;

    /**
     * len is the send segment size, and segmenting is switched on with it; the send timeout is
     * fixed at 5000 and enabled on every call.
     */
    public void setClientSendPacket(int len) {
        this.getSocketPacketHelper().setSendSegmentLength(len);
        this.getSocketPacketHelper().setSendSegmentEnabled(true);
        this.getSocketPacketHelper().setSendTimeout(5000);
        this.getSocketPacketHelper().setSendTimeoutEnabled(true);
    }

    //手动读取数据
    public void setClientRecvPacket() {
        // Incoming data is read with the Manually strategy instead of a split rule, and finished
        // packets arrive through onReceivePacketEnd.
        this.getSocketPacketHelper().setReadStrategy(SocketPacketHelper.ReadStrategy.Manually);
    }

}
