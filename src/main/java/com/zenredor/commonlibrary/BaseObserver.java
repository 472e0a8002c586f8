/*
 * Adapts RxJava's Observer to onStart, onSuccess and onFailure. onComplete is ignored, so nothing
 * runs when the stream ends without error.
 */
package com.zenredor.commonlibrary;

import com.zenredor.commonlibrary.utils.ToastUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * An Observer with the app's callback names. A failure that onFailure does not take (false) is
 * shown here as a toast.
 */
public abstract class BaseObserver<T> implements Observer<T> {

    public abstract void onStart(Disposable d);

    public abstract void onSuccess(T value);

    public abstract boolean onFailure(Throwable throwable);

    @Override
    public void onSubscribe(Disposable d) {
        // The Disposable is passed on so the caller can hand it to addDisposable.
        onStart(d);
    }

    @Override
    public void onNext(T value) {
        onSuccess(value);
    }

    @Override
    public void onError(Throwable e) {
        if (!onFailure(e)) {
            ToastUtils.show("网络异常，加载失败");
        }
    }

    @Override
    public void onComplete() {
    }
}
