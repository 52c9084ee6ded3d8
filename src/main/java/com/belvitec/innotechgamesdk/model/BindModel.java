/*
 * Holds two read-only flags telling whether the account is linked to Google and to Facebook; both
 * default to false.
 */
package com.belvitec.innotechgamesdk.model;

/**
 * 账号绑定信息
 */
public class BindModel {
    private boolean google;//是否绑定google
    private boolean facebook;//是否绑定facebook

    public boolean isGoogle() {
        return google;
    }

    public boolean isFacebook() {
        return facebook;
    }
}
