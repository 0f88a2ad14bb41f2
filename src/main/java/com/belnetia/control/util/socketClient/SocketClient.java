/*
 * Asynchronous TCP client: connect opens a socket on a daemon thread, sendData queues writes on
 * one single-thread executor, and readDataToLength queues fixed-length reads on another. Every
 * outcome reaches the registered delegates through a main-thread Handler. state and socket change
 * together under the object's lock. Each background task captures the socket it started with, and
 * cancels instead of using a socket that has since been replaced. Every read or write failure goes
 * to linkLost, which tears down the link once and posts one onDisconnected.
 */
package com.belnetia.control.util.socketClient;

import android.os.Handler;
import android.os.Looper;

import com.belnetia.control.util.socketClient.helper.SocketClientAddress;
import com.belnetia.control.util.socketClient.helper.SocketClientDelegate;
import com.belnetia.control.util.socketClient.helper.SocketClientReceivingDelegate;
import com.belnetia.control.util.socketClient.helper.SocketClientSendingDelegate;
import com.belnetia.control.util.socketClient.helper.SocketConfigure;
import com.belnetia.control.util.socketClient.helper.SocketHeartBeatHelper;
import com.belnetia.control.util.socketClient.helper.SocketPacket;
import com.belnetia.control.util.socketClient.helper.SocketPacketHelper;
import com.belnetia.control.util.socketClient.helper.SocketResponsePacket;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * TCP client over java.net.Socket. connect runs on its own thread, writes on one single-thread
 * executor and reads on another; every delegate is called on the main thread.
 */
public class SocketClient {

    /**
     * connect moves Disconnected to Connecting, then to Connected or back to Disconnected.
     * disconnect and linkLost both return to Disconnected.
     */
    public enum State {
        Disconnected, Connecting, Connected
    }

    /**
     * Filled in the constructor with UTF-8 and new address, packet and heartbeat helpers; the
     * getters hand out these same objects.
     */
    private final SocketConfigure socketConfigure = new SocketConfigure();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One thread each, so writes go out in call order and reads finish in call order. A read never
     * waits behind a write.
     */
    private final ExecutorService sendExecutor = Executors.newSingleThreadExecutor(DAEMON);
    private final ExecutorService readExecutor = Executors.newSingleThreadExecutor(DAEMON);

    /**
     * Copy-on-write lists let the main thread iterate while another thread registers a delegate. A
     * delegate added twice is called twice.
     */
    private final List<SocketClientDelegate> socketClientDelegates = new CopyOnWriteArrayList<SocketClientDelegate>();
    private final List<SocketClientSendingDelegate> sendingDelegates = new CopyOnWriteArrayList<SocketClientSendingDelegate>();
    private final List<SocketClientReceivingDelegate> receivingDelegates = new CopyOnWriteArrayList<SocketClientReceivingDelegate>();

    // state 与 socket 只在 synchronized (this) 中修改
    private State state = State.Disconnected;
    private Socket socket;
    /**
     * volatile, so a packet set on one thread is seen by the others.
     */
    private volatile SocketResponsePacket receivingResponsePacket;

    public SocketClient() {
        this.socketConfigure.setCharsetName("UTF-8");
        this.socketConfigure.setAddress(new SocketClientAddress());
        this.socketConfigure.setSocketPacketHelper(new SocketPacketHelper());
        this.socketConfigure.setHeartBeatHelper(new SocketHeartBeatHelper());
    }

    /** The configuration's own address: changes made through it take effect. */
    public SocketClientAddress getAddress() {
        return this.socketConfigure.getAddress();
    }

    /** The configuration's own packet helper: changes made through it take effect. */
    public SocketPacketHelper getSocketPacketHelper() {
        return this.socketConfigure.getSocketPacketHelper();
    }

    public void setCharsetName(String charsetName) {
        this.socketConfigure.setCharsetName(charsetName);
    }

    /**
     * Synchronized, so a caller on any thread sees the value last written under the lock.
     */
    public synchronized State getState() {
        return this.state;
    }

    public boolean isConnected() {
        return getState() == State.Connected;
    }

    public void registerSocketClientDelegate(SocketClientDelegate delegate) {
        this.socketClientDelegates.add(delegate);
    }

    public void registerSocketClientSendingDelegate(SocketClientSendingDelegate delegate) {
        this.sendingDelegates.add(delegate);
    }

    public void registerSocketClientReceiveDelegate(SocketClientReceivingDelegate delegate) {
        this.receivingDelegates.add(delegate);
    }

    /** Only replaces the packet being received; a pending read goes on. */
    public void setReceivingResponsePacket(SocketResponsePacket packet) {
        this.receivingResponsePacket = packet;
    }

    /**
     * Connects in the background with a new Socket; onConnected on success, onDisconnected on
     * failure. Does nothing unless disconnected.
     */
    public void connect() {
        // Created outside the lock; if the state check fails it is dropped without being connected
        // or closed.
        final Socket s = new Socket();
        synchronized (this) {
            if (this.state != State.Disconnected) {
                return;
            }
            // Storing s marks which attempt is current. The thread below compares against it to
            // learn whether disconnect or a later connect has replaced it.
            this.state = State.Connecting;
            this.socket = s;
        }
        // Address values are read once here, so changing the address during an attempt only
        // affects the next connect.
        final String ip = getAddress().getRemoteIP();
        final int port = getAddress().getRemotePort();
        final int timeout = getAddress().getConnectionTimeout();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocks for up to timeout milliseconds, so with the default 15000 a silent
                    // host fails after 15 seconds. A timeout of 0 waits without limit.
                    s.connect(new InetSocketAddress(ip, port), timeout);
                } catch (Exception e) {
                    synchronized (SocketClient.this) {
                        // disconnect() 已放弃这次连接时不通知
                        if (socket != s) {
                            return;
                        }
                        state = State.Disconnected;
                        socket = null;
                    }
                    close(s);
                    postDisconnected();
                    return;
                }
                synchronized (SocketClient.this) {
                    // disconnect ran while connecting: the new connection is closed quietly and no
                    // delegate hears of it.
                    if (socket != s) {
                        close(s);
                        return;
                    }
                    state = State.Connected;
                }
                postConnected();
            }
        }, "SocketClient-connect");
        // Daemon, so a pending connect does not keep the process alive.
        thread.setDaemon(true);
        thread.start();
    }

    /** Closes the socket on request; no delegate is called. */
    public void disconnect() {
        // Clears the state first, then closes outside the lock. Closing makes blocked reads or
        // writes on that socket throw; their linkLost call then finds no matching socket and posts
        // nothing. When already disconnected, s is null and close returns at once.
        Socket s;
        synchronized (this) {
            s = this.socket;
            this.socket = null;
            this.state = State.Disconnected;
        }
        close(s);
    }

    /** Sends on the write executor, in segments when enabled. Does nothing when not connected. */
    public void sendData(byte[] data) {
        final Socket s;
        synchronized (this) {
            // A null array is ignored just like a call while not connected; neither reports
            // anything to delegates.
            if (this.state != State.Connected || data == null) {
                return;
            }
            s = this.socket;
        }
        final SocketPacket packet = new SocketPacket(data);
        SocketPacketHelper helper = getSocketPacketHelper();
        // For example, 10000 bytes in segments of 4096 go out as 4096, 4096 and 1808, each flushed
        // and reported. With segmenting off, or a length of 0 or less, the whole array is one
        // write.
        final int segment = helper.isSendSegmentEnabled() && helper.getSendSegmentLength() > 0
                ? helper.getSendSegmentLength() : data.length;
        // Zero turns the watchdog off. Otherwise its timer starts when the task begins on the
        // executor, not at this call.
        final long timeout = helper.isSendTimeoutEnabled() ? helper.getSendTimeout() : 0;
        // a send still blocked after the timeout drops the link, which ends the write
        final Runnable timeoutAction = new Runnable() {
            @Override
            public void run() {
                linkLost(s);
            }
        };
        this.sendExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The link may have dropped or been replaced while this task waited in the queue.
                if (!isCurrent(s)) {
                    postSendCancel(packet);
                    return;
                }
                postSendBegin(packet);
                byte[] bytes = packet.getData();
                if (timeout > 0) {
                    // Watchdog on the main thread: if the writes are still running when it fires,
                    // linkLost closes the socket and the blocked write throws.
                    mainHandler.postDelayed(timeoutAction, timeout);
                }
                try {
                    OutputStream os = s.getOutputStream();
                    int sent = 0;
                    while (sent < bytes.length) {
                        int n = Math.min(segment, bytes.length - sent);
                        os.write(bytes, sent, n);
                        os.flush();
                        sent += n;
                        // percent is a fraction from 0 to 1, e.g. 4096 of 10000 bytes gives
                        // 0.4096; sent is the running byte count.
                        postSendProgress(packet, sent / (float) bytes.length, sent);
                    }
                } catch (IOException e) {
                    postSendCancel(packet);
                    linkLost(s);
                    return;
                } finally {
                    // Removed on success and on failure alike, so a finished send can't later drop
                    // the link.
                    mainHandler.removeCallbacks(timeoutAction);
                }
                postSendEnd(packet);
            }
        });
    }

    /**
     * Reads exactly length bytes on the read executor into one packet. Length 0 gives an empty
     * packet at once. Does nothing when not connected.
     */
    public void readDataToLength(final int length) {
        // Built before the state check, so the length-0 path can report it even while
        // disconnected.
        final SocketResponsePacket packet = new SocketResponsePacket(this.socketConfigure.getCharsetName());
        // Zero length reports begin, end and onResponse right away with an empty array, without
        // touching the socket or needing a connection.
        if (length == 0) {
            packet.setData(new byte[0]);
            postReceiveBegin(packet);
            postReceiveEnd(packet);
            return;
        }
        final Socket s;
        synchronized (this) {
            if (this.state != State.Connected) {
                return;
            }
            s = this.socket;
        }
        // Checked only after the connection check, so while disconnected a negative length is
        // silently ignored rather than cancelled.
        if (length < 0) {
            postReceiveCancel(packet);
            return;
        }
        this.readExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (!isCurrent(s)) {
                    postReceiveCancel(packet);
                    return;
                }
                postReceiveBegin(packet);
                // Sized to the exact length asked for; the whole buffer is allocated up front.
                byte[] buffer = new byte[length];
                try {
                    InputStream is = s.getInputStream();
                    int read = 0;
                    while (read < length) {
                        // read may return fewer bytes than asked, so the loop goes on from offset
                        // read. For example, 100 bytes arriving as 60 and then 40 fill the buffer
                        // in two calls.
                        int n = is.read(buffer, read, length - read);
                        if (n < 0) {
                            // The peer closing before length bytes arrive is handled as a lost
                            // link, the same as an I/O error.
                            throw new EOFException();
                        }
                        read += n;
                    }
                } catch (IOException e) {
                    postReceiveCancel(packet);
                    linkLost(s);
                    return;
                }
                packet.setData(buffer);
                postReceiveEnd(packet);
            }
        });
    }

    /**
     * True only for the socket still held while Connected; a task holding an older socket gets
     * false.
     */
    private synchronized boolean isCurrent(Socket s) {
        return this.socket == s && this.state == State.Connected;
    }

    /** A read/write error or end of stream: only the first one for this socket notifies. */
    private void linkLost(Socket s) {
        // Check and clear happen under one lock. When a read, a write and the watchdog fail
        // together, only the first caller closes the socket and posts onDisconnected.
        synchronized (this) {
            if (this.socket != s || this.state != State.Connected) {
                return;
            }
            this.socket = null;
            this.state = State.Disconnected;
        }
        close(s);
        postDisconnected();
    }

    /**
     * A null socket is skipped, and close errors are only printed.
     */
    private static void close(Socket s) {
        if (s == null) {
            return;
        }
        try {
            s.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every delegate call goes through the main Looper in posting order. For one packet, begin,
     * progress and end are all posted from one thread, so they arrive in that order.
     */
    private void post(Runnable runnable) {
        this.mainHandler.post(runnable);
    }

    private void postConnected() {
        post(new Runnable() {
            @Override
            public void run() {
                for (SocketClientDelegate delegate : socketClientDelegates) {
                    delegate.onConnected(SocketClient.this);
                }
            }
        });
    }

    private void postDisconnected() {
        post(new Runnable() {
            @Override
            public void run() {
                for (SocketClientDelegate delegate : socketClientDelegates) {
                    delegate.onDisconnected(SocketClient.this);
                }
            }
        });
    }

    private void postSendBegin(final SocketPacket packet) {
        post(new Runnable() {
            @Override
            public void run() {
                for (SocketClientSendingDelegate delegate : sendingDelegates) {
                    delegate.onSendPacketBegin(SocketClient.this, packet);
                }
            }
        });
    }

    private void postSendProgress(final SocketPacket packet, final float percent, final int sendedBytes) {
        post(new Runnable() {
            @Override
            public void run() {
                for (SocketClientSendingDelegate delegate : sendingDelegates) {
                    delegate.onSendingPacketInProgress(SocketClient.this, packet, percent, sendedBytes);
                }
            }
        });
    }

    private void postSendEnd(final SocketPacket packet) {
        post(new Runnable() {
            @Override
            public void run() {
                for (SocketClientSendingDelegate delegate : sendingDelegates) {
                    delegate.onSendPacketEnd(SocketClient.this, packet);
                }
            }
        });
    }

    private void postSendCancel(final SocketPacket packet) {
        post(new Runnable() {
            @Override
            public void run() {
                for (SocketClientSendingDelegate delegate : sendingDelegates) {
                    delegate.onSendPacketCancel(SocketClient.this, packet);
                }
            }
        });
    }

    private void postReceiveBegin(final SocketResponsePacket packet) {
        post(new Runnable() {
            @Override
            public void run() {
                for (SocketClientReceivingDelegate delegate : receivingDelegates) {
                    delegate.onReceivePacketBegin(SocketClient.this, packet);
                }
            }
        });
    }

    private void postReceiveEnd(final SocketResponsePacket packet) {
        post(new Runnable() {
            @Override
            public void run() {
                for (SocketClientReceivingDelegate delegate : receivingDelegates) {
                    delegate.onReceivePacketEnd(SocketClient.this, packet);
                }
                // After the receiving delegates, each connection delegate also gets the same
                // packet through onResponse.
                for (SocketClientDelegate delegate : socketClientDelegates) {
                    delegate.onResponse(SocketClient.this, packet);
                }
            }
        });
    }

    private void postReceiveCancel(final SocketResponsePacket packet) {
        post(new Runnable() {
            @Override
            public void run() {
                for (SocketClientReceivingDelegate delegate : receivingDelegates) {
                    delegate.onReceivePacketCancel(SocketClient.this, packet);
                }
            }
        });
    }

    private static final ThreadFactory DAEMON = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "SocketClient");
            thread.setDaemon(true);
            return thread;
        }
    };
}
