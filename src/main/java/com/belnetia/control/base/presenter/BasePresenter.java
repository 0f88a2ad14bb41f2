/*
 * Base presenter that keeps the attached view and casts it to the lifecycle activity or fragment
 * it is. Each attach starts a new CompositeDisposable and detach clears it and drops the view, so
 * subscriptions added between the two end at detach.
 */
package com.belnetia.control.base.presenter;

import com.belnetia.control.base.activity.IMvpView;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.trello.rxlifecycle2.components.support.RxFragment;

import io.reactivex.disposables.CompositeDisposable;

public abstract class BasePresenter<V extends IMvpView> implements IPresenter<V> {
    protected V mvpView;
    protected RxAppCompatActivity mActivity;
    protected RxFragment mFragment;
    protected CompositeDisposable mCompositeDisposable;
    @Override
    public void attachView(V view) {
        mvpView = view;
        if (null != mvpView) {
            if (mvpView instanceof RxAppCompatActivity) {
                mActivity = (RxAppCompatActivity) mvpView;
            } else if (mvpView instanceof RxFragment) {
                mFragment = (RxFragment) mvpView;
            }
        }
        // A fresh container is created on every attach, replacing any earlier one.
        mCompositeDisposable = new CompositeDisposable();
    }
    @Override
    public void detachView(V view) {
        if (null != mCompositeDisposable)
            mCompositeDisposable.clear();
        mvpView = null;
    }
    /**
     * Requires an attached view; after detachView mvpView is null and this throws.
     */
    @Override
    public String getName() {
        return mvpView.getClass().getSimpleName();
    }
}
