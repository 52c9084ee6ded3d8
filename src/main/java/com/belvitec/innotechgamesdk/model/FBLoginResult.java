/*
 * Captures the parts of a Facebook LoginResult that the SDK uses: the access token and the
 * permission sets that were just granted or just denied. The constructor copies these three values
 * once. usermail is not part of the login result; it stays null until setUsermail is called. Every
 * field can be overwritten later through its setter.
 */
package com.belvitec.innotechgamesdk.model;

import com.facebook.AccessToken;
import com.facebook.login.LoginResult;

import java.util.Set;

public class FBLoginResult {
    private String usermail;
    private AccessToken accessToken;
    private Set<String> recentlyGrantedPermissions;
    private Set<String> recentlyDeniedPermissions;

    /**
     * Calling this with a null loginResult throws a NullPointerException. The constructor keeps
     * the sets that the LoginResult getters return and does not make its own copies.
     */
    public FBLoginResult(LoginResult loginResult){
        accessToken = loginResult.getAccessToken();
        recentlyGrantedPermissions = loginResult.getRecentlyGrantedPermissions();
        recentlyDeniedPermissions = loginResult.getRecentlyDeniedPermissions();
    }

    public void setUsermail(String usermail) {
        this.usermail = usermail;
    }

    public String getUsermail() {
        return usermail;
    }
    public AccessToken getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public Set<String> getRecentlyGrantedPermissions() {
        return recentlyGrantedPermissions;
    }

    public void setRecentlyGrantedPermissions(Set<String> recentlyGrantedPermissions) {
        this.recentlyGrantedPermissions = recentlyGrantedPermissions;
    }

    public Set<String> getRecentlyDeniedPermissions() {
        return recentlyDeniedPermissions;
    }

    public void setRecentlyDeniedPermissions(Set<String> recentlyDeniedPermissions) {
        this.recentlyDeniedPermissions = recentlyDeniedPermissions;
    }
}
