/*
 * Presenter contract for attaching a view, detaching it, and reporting a name.
 */
package com.belnetia.control.base.presenter;

public interface IPresenter<V> {
    void attachView(V mvpView);
    void detachView(V mvpView);
    String getName();
}
