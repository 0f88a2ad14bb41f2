/*
 * SocketDoer receives the events that Client's delegates forward: connect, disconnect, send end or
 * cancel, and receive end. Every method is empty except onDisconnected, which reports the loss
 * through RxBus, so a subclass overrides the others to act on them.
 */
package com.belnetia.control.util.socketClient;

import com.belnetia.control.constant.RxBusConstant;
import com.belnetia.control.mode.Event;
import com.belnetia.control.util.RxBus;
import com.belnetia.control.util.socketClient.helper.SocketPacket;
import com.belnetia.control.util.socketClient.helper.SocketResponsePacket;

public class SocketDoer {

    public void onConnected(SocketClient client) {
    }

    public void onDisconnected(SocketClient client) {
        // Every disconnect is posted on RxBus as CONNECT_FAILED with no payload.
        RxBus.getInstance().post(new Event(RxBusConstant.CONNECT_FAILED, null));
    }

    public void onSendPacketEnd(SocketClient client, SocketPacket packet) {
    }

    public void onSendPacketCancel(SocketClient client, SocketPacket packet) {

    }

    /**
     * Called once per finished incoming packet; override it to read the response.
     */
    public void onReceivePacketEnd(SocketClient client, SocketResponsePacket responsePacket) {

    }

}
