/*
 * Read-side callbacks posted to the main thread by SocketClient for each readDataToLength call:
 * begin, then end with the filled packet, or cancel. A length of 0 gives begin and end at once; a
 * negative length while connected gives only cancel.
 */
package com.belnetia.control.util.socketClient.helper;

import com.belnetia.control.util.socketClient.SocketClient;

/** Receive callbacks, called on the main thread. */
public interface SocketClientReceivingDelegate {

    void onReceivePacketBegin(SocketClient client, SocketResponsePacket packet);

    void onReceivingPacketInProgress(SocketClient client, SocketResponsePacket packet, float percent, int receivedBytes);

    void onReceivePacketEnd(SocketClient client, SocketResponsePacket packet);

    void onReceivePacketCancel(SocketClient client, SocketResponsePacket packet);
}
