/*
 * Two callbacks: a typed result on success and a failure signal with no arguments.
 */
package com.belvitec.innotechgamesdk.subscribers;

/**
 * 请求结果回调：onNext收到服务器返回，onError为请求失败
 */
public interface SubscriberNextErrorListener<T> {
    void onNext(T t);

    void onError();
}
