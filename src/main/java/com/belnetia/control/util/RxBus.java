/*
 * Process-wide event bus over one serialized PublishSubject. post pushes any object, and
 * toObservable filters by class and delivers on the main thread.
 */
package com.belnetia.control.util;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Event bus. Events may be posted from any thread; subscribers get them on the main thread.
 */
public class RxBus {
    private static volatile RxBus mInstance;
    private final Subject<Object> mBus;

    private RxBus() {
        // toSerialized lets post be called from several threads at once without breaking the
        // subject's ordering rules.
        this.mBus = PublishSubject.create().toSerialized();
    }

    public static RxBus getInstance() {
        // Double-checked locking; the volatile field makes the finished instance visible to every
        // thread.
        if (mInstance == null) {
            synchronized (RxBus.class) {
                if (mInstance == null) {
                    mInstance = new RxBus();
                }
            }
        }
        return mInstance;
    }

    public void post(Object event) {
        // A PublishSubject keeps nothing, so events posted before a subscriber exists are lost to
        // it.
        this.mBus.onNext(event);
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        return this.mBus.ofType(eventType).observeOn(AndroidSchedulers.mainThread());
    }
}
