/*
 * Turns RxBus events from the socket layer into view calls on ControlActivity, and sends play and
 * download commands through the SocketHelper singleton. The static flag
 * ControlApplication.isSocketFinish acts as a one-at-a-time gate: playVideo(int) sends a start
 * command only when the flag is true and then clears it, and the connect, file list, play and
 * mode-switch events set it back. File list text is parsed into ListItems whose local paths sit
 * under Constant.OUT_PATH, and synchronizeVideoList checks those paths on disk so that only
 * missing files are requested.
 */
package com.belnetia.control.presenter.impl;

import android.util.Log;

import com.belnetia.control.R;
import com.belnetia.control.activity.impl.ControlActivity;
import com.belnetia.control.base.presenter.BasePresenter;
import com.belnetia.control.constant.Constant;
import com.belnetia.control.constant.RxBusConstant;
import com.belnetia.control.global.ControlApplication;
import com.belnetia.control.mode.Event;
import com.belnetia.control.mode.ListItem;
import com.belnetia.control.presenter.inter.IControlPresenter;
import com.belnetia.control.util.RxBus;
import com.belnetia.control.util.ToastUtils;
import com.belnetia.control.util.socketClient.SocketHelper;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ControlPresenter extends BasePresenter<ControlActivity> implements IControlPresenter {

    @Override
    public void registerRxBus() {
        mCompositeDisposable.add(RxBus.getInstance().toObservable(Event.class).subscribe(new Consumer<Event>() {
            @Override
            public void accept(@NonNull Event event) throws Exception {
                // Event types not listed here are ignored; READ_FILE_SUCCESS expects data whose
                // toString() is the raw list text.
                switch (event.getEventType()) {
                    case RxBusConstant.READ_FILE_SUCCESS: {
                        ControlApplication.isSocketFinish = true;
                        String listData = event.getEventData().toString();
                        List<ListItem> list = getVideoListData(listData);
                        mvpView.readFileListSuccess(list);
                    }
                    break;

                    case RxBusConstant.CONNECT_SUCCESS: {
                        ControlApplication.isSocketFinish = true;
                    }
                    break;

                    case RxBusConstant.CONNECT_FAILED: {
                        ToastUtils.showShort(R.string.tip_connect_failed);
                    }
                    break;

                    case RxBusConstant.PLAYER_VIDEO_SUCCESS: {
                        Log.e("Socket", "发送指令成功");
                        playVideo();
                    }
                    break;

                    case RxBusConstant.PLAYER_VIDEO_FAILED: {
                        ControlApplication.isSocketFinish = true;
                    }
                    break;

                    case RxBusConstant.SYNCHRONIZE_SUCCESS: {
                        if (event.getEventData() instanceof Integer) {
                            mvpView.synchronizeSuccess((Integer) event.getEventData());
                        }
                    }
                    break;

                    case RxBusConstant.SYNCHRONIZE_COMPLETE:
                        mvpView.synchronizeComplete();
                        break;

                    case RxBusConstant.SYNCHRONIZE_FAILED: {
                        if (event.getEventData() instanceof Integer) {
                            mvpView.synchronizeFailed((Integer) event.getEventData());
                        }
                    }
                    break;

                    // Only a true payload fetches the file list and reopens the gate; a false or
                    // non-Boolean payload leaves isSocketFinish unchanged.
                    case RxBusConstant.SWITCH_MODE_SUCCESS: {
                        if (event.getEventData() instanceof Boolean) {
                            if ((Boolean) event.getEventData()) {
                                SocketHelper.getInstance().getFileList();
                                ControlApplication.isSocketFinish = true;
                            }
                        }
                    }
                    break;

                    case RxBusConstant.SWITCH_MODE_FAILED: {
                        ControlApplication.isSocketFinish = true;
                    }
                    break;

                    case RxBusConstant.OPEN_DEVICE_SUCCESS: {
                        playVideo();
                    }
                    break;
                }
            }
        }));
    }

    /**
     * Reopens the gate, waits half a second on the calling thread, then opens the player view and
     * sends pausePlay(true).
     */
    private void playVideo() {
        ControlApplication.isSocketFinish = true;
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mvpView.startPlayer();
        SocketHelper.getInstance().pausePlay(true);
    }

    /**
     * Removes CRLF pairs, splits on commas and takes the fields in groups of name, size and time,
     * dropping leftover fields that do not fill a group. For example, "a.mp4,10,5,b.mp4,20,7,x"
     * gives two items and ignores "x".
     */
    private List<ListItem> getVideoListData(String data) {
        List<ListItem> list = new ArrayList<>();
        Pattern pat = Pattern.compile(",");
        data = data.replace("\r\n", "");
        String[] tempStr = pat.split(data);
        for (int i = 0; i < tempStr.length / 3; i++) {
            ListItem f = new ListItem();
            f.setName(tempStr[i * 3]);
            f.setSize(tempStr[i * 3 + 1]);
            f.setTime(tempStr[i * 3 + 2]);
            f.setPath(localPathFor(f.getName()));
            list.add(f);
        }
        return list;
    }

    /**
     * Keeps the device-supplied name only if it resolves inside OUT_PATH. Otherwise, or if
     * canonicalisation throws, it keeps just the last path part with ".." replaced by "_", so
     * "../x.mp4" becomes OUT_PATH + "x.mp4".
     */
    private static String localPathFor(String name) {
        File base = new File(Constant.OUT_PATH);
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            // Comparing against the base path plus a separator stops a sibling folder that shares
            // the prefix from passing.
            if (new File(base, name).getCanonicalPath().startsWith(basePath)) {
                return Constant.OUT_PATH + name;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Constant.OUT_PATH + new File(name).getName().replace("..", "_");
    }

    /**
     * Marks items already on disk as status 2 with progress 100 and the rest as status 0, then
     * requests the missing indexes in list order. For example, if items 1 and 3 are missing,
     * synchronizeVideo receives [1, 3] and true is returned; with nothing missing, no request is
     * sent and false is returned.
     */
    @Override
    public boolean synchronizeVideoList(List<ListItem> list) {
        List<Integer> indexList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            File file = new File(list.get(i).getPath());
            if (file.exists()) {
                list.get(i).setStatus(2);
                list.get(i).setProgress(100);
            } else {
                indexList.add(i);
                list.get(i).setStatus(0);
            }
        }

        if (indexList.size() > 0) {
            int[] index = new int[indexList.size()];
            for (int i = 0; i < indexList.size(); i++) {
                index[i] = indexList.get(i);
            }
            SocketHelper.getInstance().synchronizeVideo(index);
            return true;
        }
        return false;
    }

    /**
     * Drops the request while an earlier socket command is pending; an event must set
     * isSocketFinish back to true before another start is sent.
     */
    @Override
    public void playVideo(int position) {
        if (ControlApplication.isSocketFinish) {
            ControlApplication.isSocketFinish = false;
            Log.d("Socket", "发送预播放指令");
            SocketHelper.getInstance().startVideo(position);
        }
    }
}
