/*
 * Declares one callback that reports a result code and a message.
 */
package com.belvitec.innotechgamesdk.listeners;

/**
 * SDK通用结果回调
 */
public interface IInnotechSDKListener {
    void onResult(int code, String msg);
}
