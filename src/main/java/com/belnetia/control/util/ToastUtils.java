/*
 * Shows short toasts from a string resource or from text, always on the main thread.
 */
package com.belnetia.control.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts, callable from any thread: off the main thread they are posted to it.
 */
public class ToastUtils {

    public static void showShort(int resId) {
        showShort(Utils.getApp().getResources().getText(resId));
    }

    public static void showShort(final CharSequence text) {
        // A thread with no Looper gets null here and so takes the posting branch.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(Utils.getApp(), text, Toast.LENGTH_SHORT).show();
        } else {
            // A new Handler is made on each call; the toast appears once the main thread runs the
            // post.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(Utils.getApp(), text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
