/*
 * Connection callbacks posted to the main thread by SocketClient. onConnected fires on success,
 * and onDisconnected on a failed connect or a lost link, but not after disconnect. onResponse
 * fires for each completed fixed-length read.
 */
package com.belnetia.control.util.socketClient.helper;

import android.support.annotation.NonNull;

import com.belnetia.control.util.socketClient.SocketClient;

/** Connection callbacks, called on the main thread. */
public interface SocketClientDelegate {

    void onConnected(SocketClient client);

    void onDisconnected(SocketClient client);

    void onResponse(SocketClient client, @NonNull SocketResponsePacket responsePacket);
}
