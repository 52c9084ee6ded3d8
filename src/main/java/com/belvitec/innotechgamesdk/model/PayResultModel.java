/*
 * Holds a payment outcome: server order id, partner order id, currency and an amount kept as a
 * string. Only the partner order id can be changed through a setter; the other fields are
 * read-only from outside.
 */
package com.belvitec.innotechgamesdk.model;

/**
 * 支付结果
 */
public class PayResultModel {
    private String orderid;//订单号
    private String partner_orderid;//合作方订单号
    private String currency;//币种
    private String amount;//金额

    public String getOrderid() {
        return orderid;
    }

    public String getPartner_orderid() {
        return partner_orderid;
    }

    public void setPartner_orderid(String partner_orderid) {
        this.partner_orderid = partner_orderid;
    }

    public String getCurrency() {
        return currency;
    }

    public String getAmount() {
        return amount;
    }
}
