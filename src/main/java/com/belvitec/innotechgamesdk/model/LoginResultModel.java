/*
 * Gives the game only the uid, token and username of a UserModel, copied once in the constructor.
 * Later changes to that UserModel do not show up here.
 */
package com.belvitec.innotechgamesdk.model;

/**
 * 返回给游戏的登录结果
 */
public class LoginResultModel {
    private String uid;
    private String token;
    private String username;

    public LoginResultModel(UserModel userModel) {
        this.uid = userModel.getUid();
        this.token = userModel.getToken();
        this.username = userModel.getUsername();
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getUsername() {
        return username;
    }

}
