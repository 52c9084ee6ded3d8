/*
 * Declares the login callback, which receives a result code, a message and a LoginResultModel.
 */
package com.belvitec.innotechgamesdk.listeners;

import com.belvitec.innotechgamesdk.model.LoginResultModel;

/**
 * 登录结果回调，失败时result为null
 */
public interface IInnotechSDKLoginListener {
    void onLogin(int code, String msg, LoginResultModel result);
}
