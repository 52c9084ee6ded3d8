/*
 * Adds a main-thread progress dialog to NoProgressSubscriber: onStart shows it, onCompleted or
 * onError hides it, and cancelling it unsubscribes, which ends the request. onNext is inherited,
 * so results reach the listener just as in the parent.
 */
package com.belvitec.innotechgamesdk.subscribers;

import android.content.Context;

import com.belvitec.innotechgamesdk.progress.ProgressCancelListener;
import com.belvitec.innotechgamesdk.progress.ProgressDialogHandler;

/**
 * 请求开始时显示进度框，完成或出错时关闭；取消进度框时取消请求。
 * 结果的传递同NoProgressSubscriber（继承原始类型Subscriber，所以可以传给声明为Subscriber<X>的服务方法，
 * 实际收到的是HttpResultModel<X>）。
 */
public class ProgressSubscriber<T> extends NoProgressSubscriber<T> implements ProgressCancelListener {

    private ProgressDialogHandler mProgressDialogHandler;

    public ProgressSubscriber(SubscriberNextErrorListener<T> mSubscriberNextErrorListener, Context context) {
        super(mSubscriberNextErrorListener, context);
        // Built cancelable, with this object as the listener, so cancelling the dialog calls
        // onCancelProgress.
        mProgressDialogHandler = new ProgressDialogHandler(context, this, true);
    }

    private void showProgressDialog() {
        if (mProgressDialogHandler != null) {
            mProgressDialogHandler.obtainMessage(ProgressDialogHandler.SHOW_PROGRESS_DIALOG).sendToTarget();
        }
    }

    private void dismissProgressDialog() {
        if (mProgressDialogHandler != null) {
            mProgressDialogHandler.obtainMessage(ProgressDialogHandler.DISMISS_PROGRESS_DIALOG).sendToTarget();
            // Dropping the handler makes a second dismiss do nothing and ignores any later show.
            mProgressDialogHandler = null;
        }
    }

    /**
     * 订阅开始时显示进度框
     */
    @Override
    public void onStart() {
        // onStart runs on the subscribing thread; the message moves the dialog work onto the main
        // looper.
        showProgressDialog();
    }

    /**
     * 完成，关闭进度框
     */
    @Override
    public void onCompleted() {
        dismissProgressDialog();
    }

    /**
     * 出错，关闭进度框并通知回调
     */
    @Override
    public void onError(Throwable e) {
        dismissProgressDialog();
        // The dismiss is queued before the listener's onError runs.
        super.onError(e);
    }

    /**
     * 取消进度框时，取消请求
     */
    @Override
    public void onCancelProgress() {
        // Skips the call when the subscription has already ended.
        if (!this.isUnsubscribed()) {
            this.unsubscribe();
        }
    }
}
