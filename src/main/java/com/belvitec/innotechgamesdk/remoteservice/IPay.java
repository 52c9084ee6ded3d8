/*
 * Payment component interface whose single call starts a payment with the given parameters.
 */
package com.belvitec.innotechgamesdk.remoteservice;

import com.belvitec.innotechgamesdk.model.PayParamsModel;

/**
 * 支付组件
 */
public interface IPay {
    void pay(PayParamsModel data);
}
