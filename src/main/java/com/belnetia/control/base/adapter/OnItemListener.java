/*
 * Callback reporting a clicked row's position and view.
 */
package com.belnetia.control.base.adapter;

import android.view.View;

public interface OnItemListener {
    void onItemClick(int position, View view);
}
