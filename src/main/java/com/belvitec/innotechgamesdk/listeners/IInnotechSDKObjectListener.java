/*
 * Declares a generic callback carrying a result code, a message and a typed payload.
 */
package com.belvitec.innotechgamesdk.listeners;

/**
 * 带返回对象的结果回调
 */
public interface IInnotechSDKObjectListener<T> {
    void onResult(int code, String msg, T object);
}
