/*
 * Declares the payment callback, which receives a result code, a message and a PayResultModel.
 */
package com.belvitec.innotechgamesdk.listeners;

import com.belvitec.innotechgamesdk.model.PayResultModel;

/**
 * 支付结果回调，失败时payResultModel为null
 */
public interface IInnotechSDKPayListener {
    void onPay(int code, String msg, PayResultModel payResultModel);
}
