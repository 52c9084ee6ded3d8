/*
 * Forwards each emitted item to a SubscriberNextErrorListener. An error becomes a log call
 * followed by the listener's onError with no arguments, and completion does nothing. The cast to T
 * is unchecked, so a mismatched T fails only where the listener uses the value.
 */
package com.belvitec.innotechgamesdk.subscribers;

import android.content.Context;

import com.belvitec.innotechgamesdk.util.L;

import rx.Subscriber;

/**
 * 不显示进度框的请求订阅者，用于后台请求（刷新token、心跳、上报等）。
 * 继承原始类型Subscriber，所以可以传给声明为Subscriber<X>的服务方法，实际收到的是HttpResultModel<X>。
 */
public class NoProgressSubscriber<T> extends Subscriber {

    private SubscriberNextErrorListener<T> mSubscriberNextErrorListener;

    public NoProgressSubscriber(SubscriberNextErrorListener<T> mSubscriberNextErrorListener, Context context) {
        this.mSubscriberNextErrorListener = mSubscriberNextErrorListener;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        L.e("onError: " + e);
        // A null listener is allowed; results are then dropped.
        if (mSubscriberNextErrorListener != null) {
            mSubscriberNextErrorListener.onError();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onNext(Object t) {
        if (mSubscriberNextErrorListener != null) {
            mSubscriberNextErrorListener.onNext((T) t);
        }
    }
}
