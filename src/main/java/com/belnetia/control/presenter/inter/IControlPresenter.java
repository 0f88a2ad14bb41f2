/*
 * Presenter contract for the control screen: event subscription, missing-file synchronisation and
 * gated video start.
 */
package com.belnetia.control.presenter.inter;

import com.belnetia.control.mode.ListItem;

import java.util.List;

public interface IControlPresenter {
    void registerRxBus();

    boolean synchronizeVideoList(List<ListItem> list);

    void playVideo(int position);
}
