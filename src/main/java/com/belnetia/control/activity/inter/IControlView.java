/*
 * Callbacks a control screen receives: the loaded file list, per-position synchronize success or
 * failure, overall completion, and a request to start playback.
 */
package com.belnetia.control.activity.inter;

import com.belnetia.control.base.activity.IMvpView;
import com.belnetia.control.mode.ListItem;

import java.util.List;

public interface IControlView extends IMvpView {
    void readFileListSuccess(List<ListItem> lists);
    void synchronizeSuccess(int position);
    void synchronizeFailed(int position);
    void synchronizeComplete();
    void startPlayer();
}
