/*
 * Base for the MVP screens: setContentView runs the subclass hooks initViews and then initData as
 * soon as the layout is in place, so both can find views. onDestroy detaches mPresenter after the
 * super call, if a subclass assigned one.
 */
package com.belnetia.control.base.activity;

import android.os.Build;
import android.view.WindowManager;

import com.belnetia.control.base.handler.BaseHandler;
import com.belnetia.control.base.presenter.BasePresenter;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

/**
 * Base activity: initViews() and initData() run once the content view is set.
 */
public abstract class BaseActivity extends RxAppCompatActivity implements IMvpView {
    protected final String TAG = getClass().getSimpleName();
    protected BasePresenter mPresenter;
    /**
     * Delivers on the main Looper; its messages go nowhere until an IHandler is set on it.
     */
    protected BaseHandler mHandler = new BaseHandler();

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Only this int overload runs the two hooks, initViews first; a layout set through another
        // setContentView overload skips both.
        initViews();
        initData();
    }

    public abstract void initViews();

    public abstract void initData();

    /**
     * 设置状态栏透明
     */
    protected void setImmersiveStatusBar() {
        // FLAG_TRANSLUCENT_STATUS exists only from KITKAT on; older versions leave the status bar
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.mPresenter != null) {
            // ends the presenter's bus subscription
            this.mPresenter.detachView(this);
        }
    }
}
