/*
 * Write-only holder for a payment id, with a setter and no getter.
 */
package com.belvitec.innotechgamesdk.model;

/**
 * MOL支付结果，以json发给服务器
 */
public class MolResultModel {
    private String paymentId;

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }
}
