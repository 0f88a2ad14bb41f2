/*
 * Callback for handling an Android Message passed to it.
 */
package com.belnetia.control.base.handler;

import android.os.Message;

public interface IHandler {
    void handleMessage(Message msg);
}
