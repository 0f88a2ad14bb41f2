package com.belnetia.control.base.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Main-Looper Handler that hands its messages to the IHandler set by setHandler.
 */
public class BaseHandler extends Handler {
    private IHandler mHandler;

    public BaseHandler() {
        super(Looper.getMainLooper());
    }

    public void setHandler(IHandler handler) {
        this.mHandler = handler;
    }

    @Override
    public void handleMessage(Message msg) {
        if (this.mHandler != null) {
            this.mHandler.handleMessage(msg);
        }
    }
}
