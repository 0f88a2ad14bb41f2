/*
 * Write-side callbacks posted to the main thread by SocketClient for each sendData call. They are
 * begin, progress after each written segment, and then end, or cancel if the link was gone or a
 * write failed.
 */
package com.belnetia.control.util.socketClient.helper;

import com.belnetia.control.util.socketClient.SocketClient;

/** Send callbacks, called on the main thread. */
public interface SocketClientSendingDelegate {

    void onSendPacketBegin(SocketClient client, SocketPacket packet);

    void onSendingPacketInProgress(SocketClient client, SocketPacket packet, float percent, int sendedBytes);

    void onSendPacketEnd(SocketClient client, SocketPacket packet);

    void onSendPacketCancel(SocketClient client, SocketPacket packet);
}
