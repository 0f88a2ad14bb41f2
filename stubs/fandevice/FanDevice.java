/*
 * Plain stand-in for the hologram fan device, for runs and tests; it is not the device's firmware.
 * It answers the SSDP search on UDP 1900, takes the password and commands on TCP 8000 and sends
 * files on TCP 8006, all on one given address (127.0.0.1 for runs and tests).
 * Start: java fandevice.FanDevice <name> <password> <folder> <address>
 */
package fandevice;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FanDevice implements Closeable {

    public static final int SSDP_PORT = 1900;
    public static final int CMD_PORT = 8000;
    public static final int FILE_PORT = 8006;

    private final String mName;
    private final String mPassword;
    private final String mAddress;
    private final List<File> mFiles = new ArrayList<>();   // the device's list, made from the folder at start
    private final Set<Closeable> mSockets = new HashSet<>();
    private final List<Thread> mThreads = new ArrayList<>();
    private volatile boolean mRunning;
    /** Each command received, as printed, e.g. "command 0x08 value 2". */
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    public FanDevice(String name, String password, File folder, String address) {
        this.mName = name;
        this.mPassword = password;
        this.mAddress = address;
        File[] files = folder.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                if (f.isFile()) {
                    mFiles.add(f);
                }
            }
        }
    }

    public synchronized void start() throws IOException {
        mRunning = true;
        try {
            DatagramSocket udp = new DatagramSocket(null);
            udp.setReuseAddress(true);
            track(udp);
            udp.bind(new InetSocketAddress(mAddress, SSDP_PORT));
            ServerSocket cmd = listen(CMD_PORT);
            ServerSocket file = listen(FILE_PORT);
            spawn(() -> searchLoop(udp));
            spawn(() -> acceptLoop(cmd, true));
            spawn(() -> acceptLoop(file, false));
        } catch (IOException e) {
            stop();
            throw e;
        }
        System.out.println("FanDevice " + mName + " on " + mAddress + ", " + mFiles.size() + " files");
    }

    /** Closes every socket and waits for the threads to end. */
    public void stop() {
        mRunning = false;
        List<Closeable> sockets;
        List<Thread> threads;
        synchronized (this) {
            sockets = new ArrayList<>(mSockets);
            threads = new ArrayList<>(mThreads);
        }
        for (Closeable c : sockets) {
            closeQuietly(c);
        }
        for (Thread t : threads) {
            try {
                t.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void close() {
        stop();
    }

    private ServerSocket listen(int port) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        track(server);
        server.bind(new InetSocketAddress(mAddress, port));
        return server;
    }

    private void searchLoop(DatagramSocket udp) {
        byte[] buf = new byte[2048];
        while (mRunning) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                udp.receive(p);
                String s = new String(p.getData(), 0, p.getLength(), "UTF-8");
                if (s.contains("ST: ssdp:belnetia_client")) {
                    byte[] answer = ("HTTP/1.1 200 OK\r\nSERVER:" + mName + "\r\nLOCATION:" + mAddress
                            + "\r\nST:ssdp:belnetia_client\r\n\r\n").getBytes("UTF-8");
                    udp.send(new DatagramPacket(answer, answer.length, p.getSocketAddress()));
                    System.out.println("search answered to " + p.getSocketAddress());
                }
            } catch (IOException e) {
                // socket closed by stop(), or one bad datagram
            }
        }
    }

    private void acceptLoop(ServerSocket server, boolean command) {
        while (mRunning) {
            try {
                Socket s = server.accept();
                track(s);
                spawn(() -> {
                    try {
                        if (command) {
                            serveCommands(s);
                        } else {
                            serveFiles(s);
                        }
                    } catch (IOException e) {
                        // client gone, or socket closed by stop()
                    } finally {
                        closeQuietly(s);
                        synchronized (this) {
                            mSockets.remove(s);
                        }
                    }
                });
            } catch (IOException e) {
                // server socket closed by stop()
            }
        }
    }

    private void serveCommands(Socket s) throws IOException {
        DataInputStream in = new DataInputStream(s.getInputStream());
        DataOutputStream out = new DataOutputStream(s.getOutputStream());
        byte[] cmd = new byte[8];
        int n = in.read(cmd);
        if (n <= 0) {
            return;
        }
        // A link over the device's own Wi-Fi (AP mode) starts with a command, not a password.
        boolean ok = cmd[0] == 0x05;
        if (!ok) {
            ok = new String(cmd, 0, n, "US-ASCII").equals(mPassword);
            out.write(ok ? 0x31 : 0x30);
            out.flush();
            System.out.println("password " + (ok ? "right" : "wrong"));
            n = 0;
        } else if (n < 6) {
            in.readFully(cmd, n, 6 - n);
        }
        while (ok && mRunning) {
            if (n == 0) {
                in.readFully(cmd, 0, 6);
            }
            n = 0;
            int id = cmd[3] & 0xff;
            int value = ((cmd[4] & 0xff) << 8) | (cmd[5] & 0xff);
            String command = String.format("command 0x%02X value %d", id, value);
            System.out.println(command);
            received.add(command);
            out.write(new byte[]{0x35, (byte) 0xA4, (byte) id});
            synchronized (this) {
                if (id == 0x0B) {
                    StringBuilder sb = new StringBuilder();
                    for (File f : mFiles) {
                        sb.append(sb.length() > 0 ? "," : "").append(f.getName()).append(',')
                                .append(f.length()).append(',').append(f.lastModified() / 1000);
                    }
                    byte[] list = sb.toString().getBytes("UTF-8");
                    out.writeInt(list.length);
                    out.write(list);
                } else if (id == 0x04 && value < mFiles.size()) {
                    mFiles.remove(value);
                } else if (id == 0x05) {
                    mFiles.clear();
                }
            }
            out.flush();
        }
    }

    private void serveFiles(Socket s) throws IOException {
        DataInputStream in = new DataInputStream(s.getInputStream());
        DataOutputStream out = new DataOutputStream(s.getOutputStream());
        byte[] indexes = new byte[in.readUnsignedByte()];
        in.readFully(indexes);
        for (byte b : indexes) {
            int index = b & 0xff;
            File f;
            synchronized (this) {
                f = index < mFiles.size() ? mFiles.get(index) : null;
            }
            if (f == null) {
                System.out.println("file index " + index + " not in the list, skipped");
                continue;
            }
            byte[] name = f.getName().getBytes("UTF-8");
            long length = f.length();
            out.writeInt((int) (8 + name.length + length));
            out.writeInt(name.length);
            out.write(name);
            try (InputStream fis = new FileInputStream(f)) {
                byte[] buf = new byte[8192];
                int r;
                while ((r = fis.read(buf)) != -1) {
                    out.write(buf, 0, r);
                }
            }
            out.flush();
            System.out.println("sent file " + index + " " + f.getName() + " " + length + " bytes");
            if (in.read() == -1) {
                return;
            }
        }
    }

    private synchronized void track(Closeable c) throws IOException {
        if (!mRunning) {
            c.close();
            throw new IOException("stopped");
        }
        mSockets.add(c);
    }

    private synchronized void spawn(Runnable r) {
        mThreads.removeIf(t -> !t.isAlive());
        Thread t = new Thread(r, "FanDevice");
        t.setDaemon(true);
        mThreads.add(t);
        t.start();
    }

    private static void closeQuietly(Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
            // nothing to do
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 4) {
            System.out.println("usage: java fandevice.FanDevice <name> <password> <folder> <address>");
            System.exit(2);
        }
        FanDevice device = new FanDevice(args[0], args[1], new File(args[2]), args[3]);
        device.start();
        Runtime.getRuntime().addShutdownHook(new Thread(device::stop));
        Thread.currentThread().join();
    }
}
