/*
 * Read-only holder for the order id the server created.
 */
package com.belvitec.innotechgamesdk.model;

/**
 * 服务器生成的订单
 */
public class ITOrderModel {
    private String orderid;//订单号

    public String getOrderid() {
        return orderid;
    }
}
