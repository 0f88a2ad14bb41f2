/*
 * Lets the app drive a networked playback device over two TCP channels. A lazily created singleton
 * owns one Client on the command port. Each command method installs a fresh SocketDoer and then
 * sends a six-byte frame through sendControl. That doer's callbacks read the fixed-size reply,
 * check it for the 0x35 0xA4 header plus the echoed command id, and report through RxBus events,
 * toasts and the ControlApplication.isSocketFinish flag. Connecting runs through networkModeConn,
 * which sends a stored or typed password and retries once on disconnect. File download runs
 * separately on a background thread over a raw socket to the file port.
 */
package com.belnetia.control.util.socketClient;

import android.app.Activity;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.belnetia.control.R;
import com.belnetia.control.constant.Constant;
import com.belnetia.control.constant.RxBusConstant;
import com.belnetia.control.global.ControlApplication;
import com.belnetia.control.mode.Event;
import com.belnetia.control.util.FileUtils;
import com.belnetia.control.util.OnLoadCallBack;
import com.belnetia.control.util.RxBus;
import com.belnetia.control.util.SPUtils;
import com.belnetia.control.util.ToastUtils;
import com.belnetia.control.util.Utils;
import com.belnetia.control.util.socketClient.helper.SocketPacket;
import com.belnetia.control.util.socketClient.helper.SocketResponsePacket;
import com.belnetia.control.widget.CustomDialog;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketHelper {

    private static final String TAG = "SocketHelper";
    /**
     * Created on first getInstance call and reused afterwards; resetClient and closeSocket reach
     * the client through this reference.
     */
    private static SocketHelper mInstance;
    /**
     * Command-channel client shared by every command method; each method replaces its SocketDoer,
     * so only the most recently installed callbacks see a reply.
     */
    public Client normalClient;
    private static Object mLock = new Object();
    /**
     * Passed unchanged to the Client constructor and to setAddress, so reconnects use the same
     * timeout setting.
     */
    private static int connectTimeout = 3;
    private OnLoadCallBack onLoadCallBack;
    /**
     * Allows exactly one automatic reconnect in networkModeConn: the first disconnect clears it
     * and retries, and a later disconnect reports failure.
     */
    boolean isFirst=true;

    public OnLoadCallBack getOnLoadCallBack() {
        return onLoadCallBack;
    }

    public void setOnLoadCallBack(OnLoadCallBack onLoadCallBack) {
        this.onLoadCallBack = onLoadCallBack;
    }

    /**
     * The client is built for the device IP held in ControlApplication when the singleton is first
     * created; resetClient re-targets it if that IP changes later.
     */
    private SocketHelper() {

        normalClient = new Client(ControlApplication.mDeviceIp, Constant.COMMAND_PORT, connectTimeout);
        normalClient.InitSettings();
    }

    /**
     * Double-checked locking on mLock, so concurrent first calls construct only one instance.
     */
    public static SocketHelper getInstance() {
        if (null == mInstance) {
            synchronized (mLock) {
                if (null == mInstance) {
                    mInstance = new SocketHelper();
                }
            }
        }
        return mInstance;
    }

    /**
     * 底层socket连接服务器开启新的线程处理  防止阻塞主线程
     *
     * @param indexArray
     */
    public void synchronizeVideo(final int... indexArray) {
        // Runs on its own thread because connecting and reading whole files block.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Socket fileSocket = new Socket();
                InetSocketAddress fileAddress = new InetSocketAddress(ControlApplication.mDeviceIp, Constant.FILE_PORT);//这里的目标ip和端口号 要根据实际情况去修改
                try {
                    // If connect throws, the outer catch only logs it and no synchronization event
                    // is posted.
                    fileSocket.connect(fileAddress);
                    // The finally block below closes the socket, so isClosed becomes true and the
                    // body runs once.
                    while (fileSocket.isConnected() && !fileSocket.isClosed()) {
                        try {
                            //发送服务器端需要下载的所有文件
                            DataInputStream is = new DataInputStream(fileSocket.getInputStream());
                            OutputStream os = fileSocket.getOutputStream();
                            // The request is one count byte followed by one byte per requested
                            // index, built by sendFileCount.
                            os.write(sendFileCount(indexArray));//发送要下载的所有文件下标给服务端
                            int count = indexArray.length;//要下载的文件数量
                            Log.d(TAG, "要下载的文件数量：" + count);
                            // Files arrive in the same order as indexArray, so indexArray[i] tags
                            // progress and result events for the i-th file received.
                            for (int i = 0; i < count; i++) {

                                // This four-byte buffer is reused for both length headers that
                                // precede each file.
                                byte[] data = new byte[4];//媒体文件字节数组默认长度为4

                                // readFully blocks until all four bytes arrive or throws
                                // EOFException if the stream ends, which aborts the remaining
                                // files through the catch below.
                                is.readFully(data);

                                // fileLength counts the two four-byte headers and the name as well
                                // as the body.
                                int fileLength = Utils.byteArrayToInt(data);//媒体文件字节总长度

                                Log.d(TAG, "第" + i + "次,总长度：" + fileLength);

                                is.readFully(data);
                                int nameLength = Utils.byteArrayToInt(data);//媒体文件名字节长度

                                Log.d(TAG, "第" + i + "次,文件名长度：" + nameLength);

                                // A name length read from the stream sizes this array; a negative
                                // value makes the allocation throw, which ends the transfer
                                // through the catch.
                                byte[] byte_name = new byte[nameLength];//媒体文件名字节数组

                                is.readFully(byte_name, 0, nameLength);

                                Log.d(TAG, "第" + i + "次,文件名内容长度：" + byte_name.length);

                                // The name is decoded as UTF-8 so non-ASCII file names come
                                // through intact.
                                String filename = new String(byte_name, "UTF-8");//正确处理中文名称

                                Log.d(TAG, "第" + i + "次,文件名为：" + filename);
                                // The body length is derived by subtracting both headers and the
                                // name. For example, fileLength 1000 with nameLength 12 leaves
                                // 1000 - 8 - 12 = 980 bytes to write. A name that resolves outside
                                // the output directory throws here and stops all later files.
                                long writeFile = FileUtils.writeFileFromIS(resolveOutputPath(filename), is, fileLength - 8 - nameLength, onLoadCallBack, indexArray[i]);//写入

                                Log.d(TAG, "写入文件长度:" + writeFile);
                                // Success means the full body was written; any shortfall counts as
                                // failure for this file, but the loop still moves on to the next
                                // one.
                                if (writeFile == fileLength - 8 - nameLength) {
                                    // OutputStream.write(int) sends only the low eight bits, so
                                    // the acknowledgement byte is the request count modulo 256.
                                    os.write(count);
                                    Log.d(TAG, "文件同步成功");

                                    RxBus.getInstance().post(new Event(RxBusConstant.SYNCHRONIZE_SUCCESS, indexArray[i]));
                                } else {
                                    // A zero byte tells the device that this file was not fully
                                    // received.
                                    os.write(0);
                                    RxBus.getInstance().post(new Event(RxBusConstant.SYNCHRONIZE_FAILED, indexArray[i]));
                                    Log.d(TAG, "文件同步失败");
                                }
                            }
                        } catch (Exception e) {
                            // Any failure here, including a bad name or a short stream, abandons
                            // every file not yet processed.
                            e.printStackTrace();
                            Log.d(TAG, "文件写入异常：" + e.getMessage());
                        } finally {
                            // SYNCHRONIZE_COMPLETE is posted after the transfer attempt whether it
                            // succeeded or failed, so listeners can end their waiting state.
                            RxBus.getInstance().post(new Event(RxBusConstant.SYNCHRONIZE_COMPLETE, null));
                            // Input and output are shut down before close; close sits in the inner
                            // finally so the socket is still closed if a shutdown call throws.
                            if (fileSocket.isConnected()) {
                                try {
                                    fileSocket.shutdownInput();
                                    fileSocket.shutdownOutput();
                                } finally {
                                    fileSocket.close();
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    // Also catches IOExceptions thrown by the shutdown or close calls in the
                    // finally block above.
                    Log.d(TAG, "Socket连接异常：" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * 拼接媒体文件的保存路径，保存路径必须位于输出目录之内
     *
     * @param filename
     * @return
     */
    private static String resolveOutputPath(String filename) throws IOException {
        // Both paths are made canonical so "..", "." and symbolic links are resolved before
        // comparing. For example, a name such as "../x" resolves to the parent of the output
        // directory, fails the prefix test and throws.
        String basePath = new File(Constant.OUT_PATH).getCanonicalPath();
        // The trailing separator keeps a sibling directory whose name merely starts with the base
        // name from passing the prefix test.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        String targetPath = new File(Constant.OUT_PATH + filename).getCanonicalPath();
        if (!targetPath.startsWith(prefix)) {
            throw new IOException("Invalid file name: " + filename);
        }
        // The path returned is the plain concatenation, not the canonical one; the canonical form
        // is used only for the check.
        return Constant.OUT_PATH + filename;
    }

    /**
     * 发送服务端要下载的文件数量以及下标给服务器端
     *
     * @param indexArray
     * @return
     */
    private byte[] sendFileCount(int[] indexArray) {
        // The frame is length + 1 bytes, with the count first and then the indices. Each value
        // keeps only its low eight bits, so a count of 300 is sent as 44 and an index of 200 as
        // the byte 0xC8.
        byte[] sendBuf = new byte[indexArray.length + 1];
        byte count = (byte) indexArray.length;
        sendBuf[0] = count;
        for (int i = 0; i < indexArray.length; i++) {
            sendBuf[i + 1] = (byte) indexArray[i];
        }
        return sendBuf;
    }

    /**
     * Static so it can re-target the existing client after the device IP changes. It does nothing
     * if the singleton has not yet been created.
     */
    public static void resetClient() {

        if (mInstance != null && mInstance.normalClient != null) {
            mInstance.normalClient.disconnect();
            // The address is re-read from ControlApplication each time, so the next connect uses
            // the current device IP.
            mInstance.normalClient.setAddress(ControlApplication.mDeviceIp, Constant.COMMAND_PORT, connectTimeout);
        }
    }

    /**
     * Works through the static instance rather than this, matching resetClient.
     */
    public void closeSocket() {
        if (mInstance != null && mInstance.normalClient != null) {

            mInstance.normalClient.disconnect();
        }
    }

    /**
     * The doer is installed before sending so that the reply to this command reaches these
     * callbacks and not those of an earlier command.
     */
    public void openDevice() {
        normalClient.setSocketDoer(new SocketDoer() {

            @Override
            public void onSendPacketEnd(SocketClient client, SocketPacket sendPacket) {

                // Old buffered bytes are discarded, then exactly three reply bytes are requested:
                // header 0x35 0xA4 plus the echoed command id.
                normalClient.clearRecvPacket();
                client.readDataToLength(3);
            }

            @Override
            public void onReceivePacketEnd(SocketClient client, SocketResponsePacket response) {
                byte[] data = response.getData();
                // Success requires at least three bytes with an echo of command 0x01; a different
                // reply raises no event but still marks the exchange finished.
                if (data != null && data.length > 2 && data[0] == 0x35 && data[1] == (byte) 0xA4 && data[2] == 0x01) {
                    RxBus.getInstance().post(new Event(RxBusConstant.OPEN_DEVICE_SUCCESS, null));
                }
                // Set on every reply, matching or not, so callers waiting on isSocketFinish are
                // released.
                ControlApplication.isSocketFinish = true;
            }
        });

        if (normalClient.socketIsConnected()) {
            sendControl((byte) 0x01, (short) 0x00);
        } else {
            // Unlike getFileList, this command does not attempt to connect; it fails at once with
            // CONNECT_FAILED.
            ControlApplication.isSocketFinish = true;
            RxBus.getInstance().post(new Event(RxBusConstant.CONNECT_FAILED, null));
        }
    }

    public void closeDevice() {
        normalClient.setSocketDoer(new SocketDoer() {

            @Override
            public void onSendPacketEnd(SocketClient client, SocketPacket sendPacket) {

                normalClient.clearRecvPacket();
                client.readDataToLength(3);
            }

            @Override
            public void onReceivePacketEnd(SocketClient client, SocketResponsePacket response) {
                byte[] data = response.getData();
                // Command 0x02 must be echoed for CLOSE_DEVICE to be posted.
                if (data != null && data.length > 2 && data[0] == 0x35 && data[1] == (byte) 0xA4 && data[2] == 0x02) {
                    RxBus.getInstance().post(new Event(RxBusConstant.CLOSE_DEVICE, null));
                }
                ControlApplication.isSocketFinish = true;
            }
        });

        if (normalClient.socketIsConnected()) {
            sendControl((byte) 0x02, (short) 0x00);
        } else {
            ControlApplication.isSocketFinish = true;
            RxBus.getInstance().post(new Event(RxBusConstant.CONNECT_FAILED, null));
        }

    }

    public void pausePlay(final boolean isPause) {
        // 0x07 pauses and 0x06 resumes; the value field is unused and sent as zero.
        final int order = isPause ? 0x07 : 0x06;

        normalClient.setSocketDoer(new SocketDoer() {

            @Override
            public void onSendPacketEnd(SocketClient client, SocketPacket sendPacket) {
                normalClient.clearRecvPacket();
                client.readDataToLength(3);

            }

            @Override
            public void onReceivePacketEnd(SocketClient client, SocketResponsePacket response) {
                // The reply content is not checked; any three-byte reply ends the exchange.
                ControlApplication.isSocketFinish = true;
            }
        });

        if (normalClient.socketIsConnected()) {
            sendControl((byte) order, (short) 0x00);
        } else {
            ControlApplication.isSocketFinish = true;
            RxBus.getInstance().post(new Event(RxBusConstant.CONNECT_FAILED, null));
        }

    }

    //外部删除
    public void deleteFile(final int index) {
        normalClient.setSocketDoer(new SocketDoer() {

            @Override
            public void onSendPacketEnd(SocketClient client, SocketPacket sendPacket) {
                normalClient.clearRecvPacket();
                client.readDataToLength(3);
            }

            @Override
            public void onReceivePacketEnd(SocketClient client, SocketResponsePacket response) {
                byte[] data = response.getData();
                // DELETE_VIDEO is posted only when the device echoes command 0x04.
                if (data != null && data.length > 2 && data[0] == 0x35 && data[1] == (byte) 0xA4 && data[2] == 0x04) {
                    RxBus.getInstance().post(new Event(RxBusConstant.DELETE_VIDEO, null));
                }
                ControlApplication.isSocketFinish = true;
            }
        });

        if (normalClient.socketIsConnected()) {
            sendControl((byte) 0x04, (short) index);
        } else {
            ControlApplication.isSocketFinish = true;
            RxBus.getInstance().post(new Event(RxBusConstant.CONNECT_FAILED, null));
        }
    }

    //外部删除
    public void clearList() {
        normalClient.setSocketDoer(new SocketDoer() {

            @Override
            public void onSendPacketEnd(SocketClient client, SocketPacket sendPacket) {
                normalClient.clearRecvPacket();
                client.readDataToLength(3);
            }

            @Override
            public void onReceivePacketEnd(SocketClient client, SocketResponsePacket response) {
                byte[] data = response.getData();
                if (data != null && data.length > 2 && data[0] == 0x35 && data[1] == (byte) 0xA4 && data[2] == 0x05) {
                    RxBus.getInstance().post(new Event(RxBusConstant.CLEAR_LIST, null));
                }
                ControlApplication.isSocketFinish = true;
            }
        });

        if (normalClient.socketIsConnected()) {
            sendControl((byte) 0x05, (short) 0x00);
        } else {
            ControlApplication.isSocketFinish = true;
            RxBus.getInstance().post(new Event(RxBusConstant.CONNECT_FAILED, null));
        }
    }

    /**
     * Sends command 0x08 with the playlist position as its value.
     */
    public void startVideo(final int position) {
        normalClient.setSocketDoer(new SocketDoer() {

            @Override
            public void onSendPacketEnd(SocketClient client, SocketPacket sendPacket) {

                normalClient.clearRecvPacket();
                client.readDataToLength(3);
            }

            @Override
            public void onReceivePacketEnd(SocketClient client, SocketResponsePacket response) {
                byte[] data = response.getData();
                // This reply handler posts a failure event on any mismatch and, unlike the others,
                // leaves isSocketFinish unchanged.
                if (data != null && data.length > 2 && data[0] == 0x35 && data[1] == (byte) 0xA4 && data[2] == 0x08) {
                    RxBus.getInstance().post(new Event(RxBusConstant.PLAYER_VIDEO_SUCCESS, null));
                } else {
                    RxBus.getInstance().post(new Event(RxBusConstant.PLAYER_VIDEO_FAILED, null));
                }
            }
        });
        if (normalClient.socketIsConnected()) {
            sendControl((byte) 0x08, (short) position);
        } else {
            ControlApplication.isSocketFinish = true;
            RxBus.getInstance().post(new Event(RxBusConstant.CONNECT_FAILED, null));
        }
    }

    /**
     * Reading the list takes two steps: a seven-byte header carrying the body length, then a
     * second read of that many bytes.
     */
    public void getFileList() {

        normalClient.setSocketDoer(new SocketDoer() {

            /**
             * 如果连接上后自动发送 获取列表的命令
             **/
            @Override
            public void onConnected(SocketClient client) {
                Log.d(TAG, "connected");

                // Sends the list request once a connection made by socketGetconnected below comes
                // up.
                sendControl((byte) 0x0B, (short) 0x00);
            }

            @Override
            public void onSendPacketEnd(SocketClient client, SocketPacket sendPacket) {
                Log.d(TAG, "sendPacketEnd");

                normalClient.clearRecvPacket();
                Log.d(TAG, "getFileList SendPacketEnd");
                // The header is 0x35 0xA4 0x0B followed by a four-byte body length, seven bytes in
                // all.
                client.readDataToLength(7);
            }

            @Override
            public void onReceivePacketEnd(SocketClient client, SocketResponsePacket response) {
                Log.d(TAG, "onReceivePacketEnd");

                byte[] data = response.getData();
                // The first callback matches the header and starts the body read. The body's
                // callback lands in the else branch, as long as the body itself does not begin
                // with the same three header bytes.
                if (data != null && data.length > 6 && data[0] == 0x35 && data[1] == (byte) 0xA4 && data[2] == 0x0b) {
                    byte[] datalength = new byte[]{data[3], data[4], data[5], data[6]};
                    normalClient.clearRecvPacket();
                    Log.d(TAG, "getFileList receiveEnd1");
                    // Utils.byteArrayToInt turns the four length bytes into the byte count to read
                    // next.
                    client.readDataToLength(Utils.byteArrayToInt(datalength));
                } else {
                    Log.d(TAG, "getFileList receiveEnd2");
                    // The body is delivered as the response message, with null mapped to an empty
                    // string.
                    RxBus.getInstance().post(new Event(RxBusConstant.READ_FILE_SUCCESS, response.getMessage() == null ? "" : response.getMessage()));
                }
            }
        });

        if (normalClient.socketIsConnected()) {
            sendControl((byte) 0x0B, (short) 0x00);
        } else {
            // When not connected, the command is deferred to onConnected instead of failing.
            normalClient.socketGetconnected();
        }
    }

    public void switchControlMode(final boolean open) {
        normalClient.setSocketDoer(new SocketDoer() {

            /**
             * 如果连接上后自动发送 切换控制模式的命令
             **/
            @Override
            public void onConnected(SocketClient client) {
                Log.d(TAG, "connected");

                // A value of 1 turns the control mode on and 0 turns it off; the same mapping is
                // used below on the connected path.
                sendControl((byte) 0x32, open ? (short) 0x01 : (short) 0x00);
            }

            @Override
            public void onSendPacketEnd(SocketClient client, SocketPacket sendPacket) {
                Log.d(TAG, "sendPacketEnd");

                normalClient.clearRecvPacket();
                Log.d(TAG, "getFileList SendPacketEnd");
                client.readDataToLength(3);
            }

            @Override
            public void onReceivePacketEnd(SocketClient client, SocketResponsePacket response) {
                Log.d(TAG, "onReceivePacketEnd");

                byte[] data = response.getData();
                if (data != null && data.length > 2 && data[0] == 0x35 && data[1] == (byte) 0xA4 && data[2] == 0x32) {
                    // Both the success and failure events carry the requested state, so listeners
                    // know which switch was attempted.
                    RxBus.getInstance().post(new Event(RxBusConstant.SWITCH_MODE_SUCCESS, open));
                } else {
                    RxBus.getInstance().post(new Event(RxBusConstant.SWITCH_MODE_FAILED, open));
                }
            }
        });

        if (normalClient.socketIsConnected()) {
            sendControl((byte) 0x32, open ? (short) 0x01 : (short) 0x00);
        } else {
            normalClient.socketGetconnected();
        }
    }

    /**
     * Command 0x03 carries the brightness value as its 16-bit field; results are shown as toasts,
     * not bus events.
     */
    public void lightChange(int value) {
        normalClient.setSocketDoer(new SocketDoer() {
            @Override
            public void onDisconnected(SocketClient client) {
                // The toast appears only while the client's isConnAction flag is set.
                if (normalClient.isConnAction) {
                    ToastUtils.showShort(R.string.connect_failed);
                }
            }

            @Override
            public void onSendPacketEnd(SocketClient client, SocketPacket sendPacket) {

                normalClient.clearRecvPacket();
                client.readDataToLength(3);
            }

            @Override
            public void onReceivePacketEnd(SocketClient client, SocketResponsePacket response) {
                byte[] data = response.getData();
                if (data != null && data.length > 2 && data[0] == 0x35 && data[1] == (byte) 0xA4 && data[2] == 0x03) {
                    ToastUtils.showShort(R.string.setPageSetSuccess);
                } else {
                    ToastUtils.showShort(R.string.setPageSetFailed);
                }
                ControlApplication.isSocketFinish = true;
            }
        });

        if (normalClient.socketIsConnected()) {
            sendControl((byte) 0x03, (short) value);
        } else {
            ControlApplication.isSocketFinish = true;
            ToastUtils.showShort(R.string.connect_failed);
        }
    }

    /**
     * Same exchange as lightChange, but with command 0x11.
     */
    public void angleChange(int value) {
        normalClient.setSocketDoer(new SocketDoer() {
            @Override
            public void onDisconnected(SocketClient client) {
                if (normalClient.isConnAction) {
                    ToastUtils.showShort(R.string.connect_failed);
                }
            }

            @Override
            public void onSendPacketEnd(SocketClient client, SocketPacket sendPacket) {

                normalClient.clearRecvPacket();
                client.readDataToLength(3);
            }

            @Override
            public void onReceivePacketEnd(SocketClient client, SocketResponsePacket response) {
                byte[] data = response.getData();
                if (data != null && data.length > 2 && data[0] == 0x35 && data[1] == (byte) 0xA4 && data[2] == 0x11) {
                    ToastUtils.showShort(R.string.setPageSetSuccess);
                } else {
                    ToastUtils.showShort(R.string.setPageSetFailed);
                }
                ControlApplication.isSocketFinish = true;
            }
        });

        if (normalClient.socketIsConnected()) {
            sendControl((byte) 0x11, (short) value);
        } else {
            ControlApplication.isSocketFinish = true;
            ToastUtils.showShort(R.string.connect_failed);
        }
    }


    /**
     * 网络模式连接
     *
     * @param activity
     */
    public void networkModeConn(final Activity activity) {

        // Re-armed on each call so that every connection attempt gets one automatic retry.
        isFirst=true;

        // Drops any current connection and re-targets the client to the current device IP before
        // connecting.
        resetClient();

        normalClient.setSocketDoer(new SocketDoer() {

            /**
             * 连接成功回调函数
             **/
            @Override
            public void onConnected(SocketClient client) {
                Log.d(TAG, "connected");
                // On connect, no command frame is sent; the first bytes sent are the password.
                sendPassword(activity);
            }

            /**
             * 断开连接回调函数
             **/
            @Override
            public void onDisconnected(SocketClient client) {

                if (normalClient.isConnAction) {

                  // The first disconnect triggers one reconnect; a second one posts CONNECT_FAILED
                  // and forgets the stored password for this device serial, so the next attempt
                  // prompts for it again.
                  if (isFirst){
                      isFirst=false;
                      normalClient.socketGetconnected();
                  }else {
                      RxBus.getInstance().post(new Event(RxBusConstant.CONNECT_FAILED, null));
                      SPUtils.getInstance(Constant.SP_NAME).remove(ControlApplication.mDeviceSn);
                  }
                }
            }

            /**
             * 发送数据包回调函数
             **/
            @Override
            public void onSendPacketEnd(SocketClient client, SocketPacket sendPacket) {

                normalClient.clearRecvPacket();
                // The password reply is a single byte.
                client.readDataToLength(1);

            }

            @Override
            public void onReceivePacketEnd(SocketClient client, SocketResponsePacket response) {
                Log.d(TAG, "onReceivePacketEnd");

                byte[] receive = response.getData();
                // Only 0x31 means the password was accepted; any other byte drops the saved
                // password.
                if (receive != null && receive[0] == 0x31) {

                    RxBus.getInstance().post(new Event(RxBusConstant.CONNECT_SUCCESS, null));

                } else {
                    RxBus.getInstance().post(new Event(RxBusConstant.CONNECT_FAILED, null));
                    SPUtils.getInstance(Constant.SP_NAME).remove(ControlApplication.mDeviceSn);
                }

            }
        });

        normalClient.socketGetconnected();


    }

    private void sendPassword(Activity activity) {
        // Saved passwords are keyed by device serial in the shared-preferences file
        // Constant.SP_NAME.
        String prePass = SPUtils.getInstance(Constant.SP_NAME).getString(ControlApplication.mDeviceSn);
        if (!TextUtils.isEmpty(prePass)) {

            // The saved password is sent raw, using the platform default charset and without the
            // sendControl framing.
            byte[] sendData = prePass.getBytes();
            normalClient.sendData(sendData);

            SPUtils.getInstance(Constant.SP_NAME).put(ControlApplication.mDeviceSn, prePass);

        } else {

            // With no saved password, a dialog asks for one; sending waits until the positive
            // button is pressed.
            final View editView = View.inflate(activity, R.layout.dialog_file_name, null);

            final CustomDialog customDialog = new CustomDialog(activity);
            customDialog.setTitle(R.string.hint_input_pwd);
            customDialog.setView(editView);
            customDialog.builder().showDialog();

            final EditText passwordEdit = editView.findViewById(R.id.filename);
            passwordEdit.setHint("");
            // The input type restricts entry to digits.
            passwordEdit.setInputType(InputType.TYPE_CLASS_NUMBER);

            customDialog.setOnPositiveButton(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    String password = passwordEdit.getText().toString();
                    // Only an eight-character entry is sent; any other length shows an error toast
                    // and sends nothing.
                    if (!TextUtils.isEmpty(password) && password.length() == 8) {

                        byte[] sendData = password.getBytes();
                        normalClient.sendData(sendData);

                        // Stored before the device replies; onReceivePacketEnd removes it again if
                        // the reply is not 0x31.
                        SPUtils.getInstance(Constant.SP_NAME).put(ControlApplication.mDeviceSn, password);

                    } else {
                        ToastUtils.showShort(R.string.tip_pwd_error);
                    }
                }
            });
        }
    }

    private void sendControl(byte firstId, short value) {
        // Frame layout: a first byte of 5, equal to the number of bytes after it, then 0x35 0xA4,
        // the command id, and the two bytes of value from Utils.shortToByteArray. Replies echo the
        // same 0x35 0xA4 header and command id.
        byte[] sendData = new byte[6];
        sendData[0] = (byte) 5;
        sendData[1] = (byte) 0x35;
        sendData[2] = (byte) 0xA4;
        sendData[3] = firstId;
        byte[] order = Utils.shortToByteArray(value);
        sendData[4] = order[0];
        sendData[5] = order[1];
        normalClient.sendData(sendData);
    }
}
