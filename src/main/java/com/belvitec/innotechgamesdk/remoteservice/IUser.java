/*
 * Third-party login component interface whose single call takes no arguments.
 */
package com.belvitec.innotechgamesdk.remoteservice;

/**
 * 第三方登录组件
 */
public interface IUser {
    void login();
}
