/*
 * User data from the server: identity (uid, username, token, time), a flag that picks the payment
 * route, and a list of order ids still to be delivered. LoginResultModel copies uid, token and
 * username out of it for the game.
 */
package com.belvitec.innotechgamesdk.model;

import java.util.ArrayList;

/**
 * 服务器返回的用户信息
 */
public class UserModel {
    private String uid;
    private String username;
    private String token;
    private String time;
    private boolean mol_pay_switch;//true-支付窗口充值，false-Google支付
    /**
     * Null when never filled; the getter hands out this same list, so a caller's changes affect
     * this object.
     */
    private ArrayList<String> order_repair;//未发货的订单号

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isMol_pay_switch() {
        return mol_pay_switch;
    }

    public ArrayList<String> getOrder_repair() {
        return order_repair;
    }
}
