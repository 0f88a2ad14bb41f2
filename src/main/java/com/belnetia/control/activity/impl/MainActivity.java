/*
 * Searches for devices and connects to the chosen one. A tap on the search view starts
 * SSDPUtils.discoverDevices and the ripple; the results come back as RxBus events in
 * registerRxBus, which refill mList, stop the ripple or show toasts. Choosing an item stores its
 * ip and name in ControlApplication statics, which ControlActivity later reads, and connects
 * through SocketHelper. Each handled event sets ControlApplication.isSocketFinish back to true,
 * and that flag gates the connect call.
 */
package com.belnetia.control.activity.impl;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belnetia.control.R;
import com.belnetia.control.adapter.SSDPAdapter;
import com.belnetia.control.base.activity.BaseActivity;
import com.belnetia.control.base.adapter.divider.BaseDividerItemDecoration;
import com.belnetia.control.constant.RxBusConstant;
import com.belnetia.control.global.ControlApplication;
import com.belnetia.control.mode.Event;
import com.belnetia.control.mode.SsdpDevice;
import com.belnetia.control.util.RxBus;
import com.belnetia.control.util.SSDPUtils;
import com.belnetia.control.util.ToastUtils;
import com.belnetia.control.util.Utils;
import com.belnetia.control.util.socketClient.SocketHelper;
import com.belnetia.control.widget.searchView.RippleAnimationView;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * Device discovery screen. Found devices fill mList, and choosing one connects and then opens
 * ControlActivity on CONNECT_SUCCESS.
 */
public class MainActivity extends BaseActivity implements SSDPAdapter.OnClickListener,
        View.OnClickListener{
    private List<SsdpDevice> mList;
    private SSDPAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private CompositeDisposable mCompositeDisposable;
    private RippleAnimationView mRippleView;
    /**
     * True while a search is running; only toggleRipple sets or clears it, and while it is true
     * new searches are blocked.
     */
    private boolean isSearch = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    @Override
    public void initViews() {
        findViewById(R.id.searchView).setOnClickListener(this);
        this.mRippleView = (RippleAnimationView) findViewById(R.id.rippleView);
        initRecyclerView();
    }

    @Override
    public void initData() {
        registerRxBus();
    }
    @Override
    public void onItemClick(int position, View view) {
        // 获取IP地址与显示分辨率
        SsdpDevice device = this.mList.get(position);
        Utils.resetIPandResolution(device.name);
        // 保存IP地址与设备SN
        ControlApplication.mDeviceIp = device.ip;
        // The name is stored as the serial; ControlActivity.startPlayer checks it to choose where
        // playback starts.
        ControlApplication.mDeviceSn = device.name;
        // The connection is tried only when no socket operation is pending; otherwise the tap only
        // updates the stored ip and serial.
        if (ControlApplication.isSocketFinish) {
            SocketHelper.getInstance().networkModeConn(this);
        }
    }

    /**
     * 初始化视图
     */
    private void initRecyclerView() {
        this.mList = new ArrayList<>();
        this.mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        this.mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.mAdapter = new SSDPAdapter(this.mRecyclerView, this.mList, R.layout.item_ssdp);
        this.mRecyclerView.addItemDecoration(new BaseDividerItemDecoration(this, LinearLayoutManager.VERTICAL,
                R.drawable.divider_gray_1));
        this.mRecyclerView.setAdapter(this.mAdapter);
        this.mAdapter.setOnClickListener(this);
    }

    private void toggleRipple() {
        // Stops the ripple if it is running and starts it otherwise, keeping isSearch equal to
        // that state; a search start and its result event each toggle it once.
        if (this.mRippleView.isRippleRunning()) {
            this.mRippleView.stopRippleAnimation();
            this.isSearch = false;
        } else {
            this.mRippleView.startRippleAnimation();
            this.isSearch = true;
        }
    }

    @SuppressWarnings("unchecked")
    public void registerRxBus() {
        this.mCompositeDisposable = new CompositeDisposable();
        this.mCompositeDisposable.add(RxBus.getInstance().
                toObservable(Event.class).
                subscribe(new Consumer<Event>() {
                    @Override
                    public void accept(@NonNull Event event) throws Exception {
                        // Every handled case sets isSocketFinish back to true, so the next connect
                        // or device command is allowed.
                        switch (event.getEventType()) {
                            case RxBusConstant.CONNECT_SUCCESS://可进行控制任务
                                ControlApplication.isSocketFinish = true;
                                startActivity(new Intent(getApplicationContext(), ControlActivity.class));
                                finish();
                                break;
                            case RxBusConstant.SEARCH_SUCCESS://已找到源
                                ControlApplication.isSocketFinish = true;
                                MainActivity.this.mList.clear();
                                // The event data is cast unchecked to a list of devices. The list
                                // is refilled in place, and the redraw and ripple stop are posted
                                // to mHandler.
                                MainActivity.this.mList.addAll((List<SsdpDevice>)event.getEventData());
                                MainActivity.this.mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        MainActivity.this.mAdapter.notifyDataSetChanged();
                                        MainActivity.this.toggleRipple();
                                    }
                                });
                                break;
                            case RxBusConstant.SEARCH_FAILED://空列表，未找到源
                                ControlApplication.isSocketFinish = true;
                                ToastUtils.showShort("搜索失败");
                                // The failure toast and the ripple stop run directly here, not
                                // through mHandler.
                                MainActivity.this.toggleRipple();
                                break;
                            case RxBusConstant.CONNECT_FAILED://连接失败
                                ControlApplication.isSocketFinish = true;
                                // A failed connect leaves this screen open with its list, so
                                // another device can be chosen.
                                ToastUtils.showShort("连接失败");
                                break;
                        }
                    }
                }));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.searchView:
                // A tap during a running search is ignored; otherwise discovery starts and the
                // ripple begins.
                if (!this.isSearch) {
                    SSDPUtils.discoverDevices(this);
                    toggleRipple();
                }
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the disposables ends the bus subscription, so events after destruction no
        // longer touch this screen's list or start activities.
        if (this.mCompositeDisposable != null) {
            this.mCompositeDisposable.clear();
        }
    }
}
