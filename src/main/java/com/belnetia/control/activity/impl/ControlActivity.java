/*
 * Runs the control screen: a horizontal pager of videos and a side popup listing the same files,
 * both built on one list that is refilled when a file list arrives. Switch, menu, repeat and sync
 * taps go through onClick, device commands go out through the SocketHelper singleton, and player
 * asks ControlPresenter to play an item. Callbacks update list entries and post message codes,
 * which handleMessage turns into redraws, progress updates and the start of playback.
 * ControlApplication.isSocketFinish and the local isSynchronize flag gate the switch, sync and
 * item taps, and a Home press finishes the activity.
 */
package com.belnetia.control.activity.impl;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.VideoView;

import com.belnetia.control.R;
import com.belnetia.control.activity.inter.IControlView;
import com.belnetia.control.adapter.ControlAdapter;
import com.belnetia.control.adapter.FileAdapter;
import com.belnetia.control.base.activity.BaseActivity;
import com.belnetia.control.base.adapter.OnItemListener;
import com.belnetia.control.base.handler.IHandler;
import com.belnetia.control.constant.Constant;
import com.belnetia.control.constant.RxBusConstant;
import com.belnetia.control.global.ControlApplication;
import com.belnetia.control.mode.Event;
import com.belnetia.control.mode.ListItem;
import com.belnetia.control.presenter.impl.ControlPresenter;
import com.belnetia.control.util.FileUtils;
import com.belnetia.control.util.LogUtils;
import com.belnetia.control.util.OnLoadCallBack;
import com.belnetia.control.util.RxBus;
import com.belnetia.control.util.ScreenUtils;
import com.belnetia.control.util.ToastUtils;
import com.belnetia.control.util.socketClient.SocketHelper;
import com.belnetia.control.widget.BasePopupWindow;
import com.belnetia.control.widget.viewpager.OnViewPagerListener;
import com.belnetia.control.widget.viewpager.ViewPagerLayoutManager;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class ControlActivity extends BaseActivity implements View.OnClickListener, OnViewPagerListener, IControlView,
        IHandler, OnLoadCallBack, OnItemListener {
    /**
     * Message codes for handleMessage: REFRESH_LIST redraws both adapters, LOAD_PROGRESS updates
     * one item's download percent, and LOAD_COMPLETE ends the sync and plays item 0.
     */
    private static final int REFRESH_LIST = 1;
    private static final int LOAD_PROGRESS = 2;
    private static final int LOAD_COMPLETE = 3;
    /**
     * Static field set in initPopup; it holds the application context, not this activity.
     */
    public static Context mContext;
    //监听系统 Home 键广播
    private HomeWatcherReceiver mHomeWatcherReceiver;
    /**
     * Decides whether the next toggle sends openDevice or closeDevice, and which switch image is
     * shown.
     */
    private boolean isOpen = false; // 开关状态：关闭
    private ControlPresenter mControlPresenter;
    /**
     * True from the moment synchronizeVideoList reports a started sync until LOAD_COMPLETE is
     * handled; while true, the switch, sync and item taps are refused.
     */
    private boolean isSynchronize; // 是否在同步状态
    /**
     * Position last passed to player; it is -1 before anything has been played, so the first page
     * selection always counts as new.
     */
    private int mCurrentIndex = -1;
    private ImageView mSwitchView; // 开关按钮
    private BasePopupWindow mMenuPopup; // 菜单弹出窗
    /**
     * One list object is given to both the pager adapter and the menu's file adapter; it is
     * refilled in place rather than replaced, so that object stays the same one.
     */
    private List<ListItem> mVideoList; // 视频列表
    private RecyclerView mRecyclerView;
    private ControlAdapter mAdapter;
    private FileAdapter mFileAdapter;
    private ViewPagerLayoutManager mLayoutManager;
    private View mParent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//屏幕常亮
        setContentView(R.layout.activity_control);
        setImmersiveStatusBar();//设置状态栏透明
    }



    @Override
    public void initViews() {
        this.mParent = findViewById(R.id.parent);
        this.mSwitchView = (ImageView) findViewById(R.id.iv_switch);
        this.mSwitchView.setOnClickListener(this);
        findViewById(R.id.iv_menu).setOnClickListener(this);
        findViewById(R.id.icon_repeat).setOnClickListener(this);
        // initRecyclerView must run before initPopup because it creates mVideoList, which
        // initPopup hands to the FileAdapter.
        initRecyclerView();
        initPopup();
    }

    @Override
    public void initData() {
        // 初始化Presenter
        this.mPresenter = this.mControlPresenter = new ControlPresenter();
        this.mControlPresenter.attachView(this);
        // 请求权限
        requestPermissions();
        // 注册消息事件
        this.mControlPresenter.registerRxBus();
        // 初始化处理类
        mHandler.setHandler(this);
        // 设置回调接口
        SocketHelper.getInstance().setOnLoadCallBack(this);
        // Registers the Home watcher; onDestroy unregisters it.
        registerReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //通知源进入控制模式
        LogUtils.d("ControlActivity onResume");
        // This runs on every resume, so coming back to the screen re-enters control mode; onStop
        // sends the matching false.
        SocketHelper.getInstance().switchControlMode(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.d("ControlActivity onStop");
        //通知源退出控制模式
        SocketHelper.getInstance().switchControlMode(false);
    }

    private void registerReceiver() {
        mHomeWatcherReceiver = new HomeWatcherReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(mHomeWatcherReceiver, filter);
    }

    // 初始化菜单弹出窗
    private void initPopup() {
        View menuView = View.inflate(this, R.layout.popup_menu, null);
        // The popup is four tenths of the screen width, dividing by 10 first: a 1080 px screen
        // gives 108 * 4 = 432 px, and integer division drops any remainder.
        this.mMenuPopup = new BasePopupWindow(menuView, ScreenUtils.getScreenWidth() / 10 * 4, LayoutParams
                .MATCH_PARENT, R.style.AnimationRightFade);
        RecyclerView recyclerView = (RecyclerView) menuView.findViewById(R.id.recyclerView);
        menuView.findViewById(R.id.tv_synchronize).setOnClickListener(this);
        menuView.findViewById(R.id.iv_synchronize).setOnClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.mFileAdapter = new FileAdapter(recyclerView, this.mVideoList, R.layout.item_file);
        this.mFileAdapter.setOnItemListener(this);
        recyclerView.setAdapter(this.mFileAdapter);
        mContext = getApplicationContext();
    }

    private void initRecyclerView() {
        this.mVideoList = new ArrayList<>();
        this.mRecyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Horizontal pager layout; its page callbacks come back to onPageRelease and
        // onPageSelected.
        this.mLayoutManager = new ViewPagerLayoutManager(this, LinearLayoutManager.HORIZONTAL);
        this.mLayoutManager.setOnViewPagerListener(this);
        this.mAdapter = new ControlAdapter(this, this.mVideoList);
        this.mRecyclerView.setLayoutManager(this.mLayoutManager);
        this.mRecyclerView.setAdapter(this.mAdapter);
    }

    /**
     * 暂停视频
     */
    private void pausePlayer() {
        // Only the first attached child is paused; if no child is attached, nothing happens.
        View itemView = this.mRecyclerView.getChildAt(0);
        if (itemView != null) {
            VideoView videoView = (VideoView) itemView.findViewById(R.id.video_view);
            videoView.pause();
        }
    }

    /**
     * 拖拽释放Video资源
     */
    private void releaseVideo(int index) {
        // index is a position among the child views currently attached, not an adapter position;
        // onPageRelease passes 0 or 1.
        View itemView = this.mRecyclerView.getChildAt(index);
        if (itemView != null) {
            VideoView videoView = (VideoView) itemView.findViewById(R.id.video_view);
            ImageView imgThumb = (ImageView) itemView.findViewById(R.id.img_thumb);
            ImageView imgPlay = (ImageView) itemView.findViewById(R.id.img_play);

            // Stopping playback, fading the thumbnail in and fading the play icon out returns the
            // page to its not-playing look.
            videoView.stopPlayback();
            imgThumb.animate().alpha(1f).start();
            imgPlay.animate().alpha(0f).start();
        }
    }

    /**
     * 切换开关状态
     */
    public void toggleSwitch() {
        // A toggle runs only when no socket operation is pending and no sync is running.
        // isSocketFinish is cleared before the command is sent, so further taps only show the busy
        // toast until the flag is set true again.
        if (ControlApplication.isSocketFinish && !this.isSynchronize) {
            ControlApplication.isSocketFinish = false;
            //开–》关
            if (this.isOpen) {
                this.isOpen = false;
                this.mSwitchView.setImageResource(R.mipmap.switch_off);
                // 关闭设备
                SocketHelper.getInstance().closeDevice();
                // 暂停播放器
                pausePlayer();
            } else {
                this.isOpen = true;
                this.mSwitchView.setImageResource(R.mipmap.switch_on);
                // 打开设备
                SocketHelper.getInstance().openDevice();
            }
        } else {
            ToastUtils.showShort(R.string.tip_operation_now);
        }
    }

    private void requestPermissions() {
        RxPermissions rxPermission = new RxPermissions(this);
        // requestEach emits one Permission result for each requested permission; the results are
        // only logged, and nothing here depends on them.
        rxPermission.requestEach(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.INTERNET,
                Manifest.permission.CAMERA)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            // 用户已经同意该权限
                            Log.d(TAG, permission.name + " is granted.");
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // 用户拒绝了该权限，没有选中『不再询问』（Never ask again）,那么下次再次启动时，还会提示请求权限的对话框
                            Log.d(TAG, permission.name + " is denied. More info should be provided.");
                        } else {
                            // 用户拒绝了该权限，并且选中『不再询问』
                            Log.d(TAG, permission.name + " is denied.");
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_switch: // 开关按钮
                toggleSwitch();
                break;
            case R.id.iv_menu: // 打开菜单侧边栏
                // The menu button toggles the side popup: it is shown at the right edge of
                // mParent, or dismissed if it is already showing.
                if (!this.mMenuPopup.isShowing()) {
                    this.mMenuPopup.showAtLocation(this.mParent, Gravity.RIGHT, 0, 0);
                } else {
                    this.mMenuPopup.dismiss();
                }
                break;
            case R.id.icon_repeat: // 切换重复模式
                // The adapter switches its own mode first; the icon is then set from the mode it
                // reports.
                this.mAdapter.toggleRepeatMode();
                // List repeat shows the list-repeat icon. Any other mode shows single-repeat.
                if (this.mAdapter.getRepeatMode() == Constant.LIST_REPEAT_MODE) {
                    ((ImageView) view).setImageResource(R.mipmap.icon_list_repeat);
                } else {
                    ((ImageView) view).setImageResource(R.mipmap.icon_single_repeat);
                }
                break;
            case R.id.iv_synchronize: // 同步界面同步按钮
            case R.id.tv_synchronize:
                // The popup is dismissed in either case; the file list is requested only when no
                // socket operation is pending and no sync is running.
                this.mMenuPopup.dismiss();
                if (ControlApplication.isSocketFinish && !this.isSynchronize) {
                    SocketHelper.getInstance().getFileList();
                } else {
                    ToastUtils.showShort(R.string.tip_operation_now);
                }
                break;
        }
    }

    @Override
    public void onInitComplete() {

    }

    @Override
    public void onPageRelease(boolean isNext, int position) {
        Log.e(this.TAG, "释放位置:" + position + " 下一页:" + isNext);
        // Moving forward releases attached child 0 and moving back releases child 1; the adapter
        // position is only logged.
        int index = 0;
        if (!isNext) {
            index = 1;
        }
        releaseVideo(index);
    }

    @Override
    public void onPageSelected(int position, boolean isLast) {
        Log.e(this.TAG, "选中位置:" + position + "  是否是滑动到最后:" + isLast);
        // Plays the selected page unless it is already current. For example, with mCurrentIndex 2,
        // selecting position 2 does nothing and selecting 3 calls player(3); the size check always
        // passes while mCurrentIndex is -1.
        if (this.mVideoList.size() > this.mCurrentIndex && this.mCurrentIndex != position) {
            player(position);
        }
    }

    @Override
    public void readFileListSuccess(List<ListItem> fileList) {
        // A null list is ignored. Otherwise the shared list is refilled, the sync step runs, and
        // the redraw is posted instead of being done here.
        if (fileList != null) { // 接收到文件列表
            this.mVideoList.clear();
            this.mVideoList.addAll(fileList);
            synchronizeData();
            this.mHandler.sendEmptyMessage(REFRESH_LIST);
        }
    }

    private void synchronizeData() {
        // The presenter's return value says whether a sync started, and it becomes isSynchronize.
        // When a sync starts, the popup is opened and a syncing toast is shown; a call made while
        // a sync is already running only shows the toast.
        if (!this.isSynchronize) { //开启同步任务
            this.isSynchronize = mControlPresenter.synchronizeVideoList(this.mVideoList);
            if (this.isSynchronize) {
                if (!this.mMenuPopup.isShowing()) {
                    this.mMenuPopup.showAtLocation(this.mParent, Gravity.RIGHT, 0, 0);
                }
                ToastUtils.showShort(R.string.tip_synchronizing);
            } else { // 资源已经是最新的
                // SYNCHRONIZE_COMPLETE is posted with no data only in the already-up-to-date branch.
                RxBus.getInstance().post(new Event(RxBusConstant.SYNCHRONIZE_COMPLETE, null));
                ToastUtils.showShort(R.string.tip_synchronize_complete);
            }
        } else {// 同步任务正在进行
            ToastUtils.showShort(R.string.tip_synchronizing);
        }
    }

    @Override
    public void startPlayer() {
        View itemView = this.mRecyclerView.getChildAt(0);
        if (itemView != null) {
            VideoView videoView = (VideoView) itemView.findViewById(R.id.video_view);
            // The seek start depends on the serial that MainActivity saved. If it contains 100z or
            // 100s at an index above 0, playback starts 350 ms in, otherwise at 0. Only the first
            // attached child is started.
            if (ControlApplication.mDeviceSn.indexOf("100z") > 0 || ControlApplication.mDeviceSn.indexOf("100s") > 0) {
                videoView.seekTo(350);
            } else {
                videoView.seekTo(0);
            }
            videoView.start();
        }
    }

    @Override
    public void synchronizeSuccess(int position) {
        // position indexes mVideoList, so a value outside the list throws. Success sets status 2,
        // failure sets status 1, and both post a redraw.
        this.mVideoList.get(position).setStatus(2);
        this.mHandler.sendEmptyMessage(REFRESH_LIST);
    }

    @Override
    public void synchronizeFailed(int position) {
        this.mVideoList.get(position).setStatus(1);
        this.mHandler.sendEmptyMessage(REFRESH_LIST);
        // After the item is marked as failed, the file at its path is deleted.
        FileUtils.deleteFile(this.mVideoList.get(position).getPath());
    }

    @Override
    public void synchronizeComplete() {
        // This only posts LOAD_COMPLETE; the flag reset and the first playback happen in
        // handleMessage.
        this.mHandler.sendEmptyMessage(LOAD_COMPLETE);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case REFRESH_LIST:
                this.mAdapter.notifyDataSetChanged();
                this.mFileAdapter.notifyDataSetChanged();
                break;
            case LOAD_PROGRESS:
                int position = (int) msg.obj;
                double currSize = msg.arg2;
                double totalSize = msg.arg1;
                // The percent is current over total times 100, rounded: arg2 512 and arg1 2048
                // give 25. Only that one popup row is redrawn.
                double percent = currSize / totalSize * 100;
                this.mVideoList.get(position).setProgress((int) Math.round(percent));
                this.mFileAdapter.notifyItemChanged(position);
                Log.d(this.TAG, "当前要更新的Item位置：" + position);
                break;
            case LOAD_COMPLETE:
                this.isSynchronize = false;
                // An empty list leaves mCurrentIndex and playback unchanged; otherwise item 0 is
                // selected, played and scrolled to.
                if (this.mVideoList.size() > 0) {
                    this.mCurrentIndex = 0;
                    player(this.mCurrentIndex);
                    this.mRecyclerView.scrollToPosition(this.mCurrentIndex);
                }
                break;
        }
    }

    @Override
    public void onProgress(int position, long totalSize, long currentSize) {
        // Progress is packed into a message: total goes into arg1 and current into arg2, each cast
        // from long to int, and the position is boxed into obj. handleMessage reads them back from
        // the same slots.
        Message message = this.mHandler.obtainMessage();
        message.what = LOAD_PROGRESS;
        message.arg1 = (int) totalSize;
        message.arg2 = (int) currentSize;
        message.obj = position;
        this.mHandler.sendMessage(message);
    }

    @Override
    public void onItemClick(int position, View view) {
        // Items cannot be chosen while a sync is running. Otherwise the pager scrolls to the item
        // and player selects and plays it.
        if (!this.isSynchronize) {
            this.mRecyclerView.scrollToPosition(position);
            player(position);
        } else {
            ToastUtils.showShort(R.string.tip_synchronizing);
        }
    }

    public void player(int position) {
        // The order is popup selection, then presenter playback, then mCurrentIndex, which
        // onPageSelected compares against to skip the current page.
        this.mFileAdapter.setSelect(position);
        this.mControlPresenter.playVideo(position);
        this.mCurrentIndex = position;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //监听系统 Home 键广播
        if (mHomeWatcherReceiver != null) {
            // The Home receiver is unregistered only if registerReceiver has run; the socket is
            // closed on every destroy.
            unregisterReceiver(mHomeWatcherReceiver);
        }
        SocketHelper.getInstance().closeSocket();
    }

    /**
     * 广播接收者，监听home键
     */
    public class HomeWatcherReceiver extends BroadcastReceiver {
        /**
         * The extra key and value that a close-system-dialogs broadcast carries for a Home press.
         */
        private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
        private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only a close-system-dialogs broadcast whose reason extra equals homekey finishes the
            // activity; any other reason is ignored.
            if (TextUtils.equals(action, Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (TextUtils.equals(SYSTEM_DIALOG_REASON_HOME_KEY, reason)) {
                    //表示按了home键,程序到了后台
                    finish();
                }
            }
        }
    }
}
