/*
 * Stand-in for the Facebook SDK's LoginManager. The login screen is the host's: logInWithReadPermissions starts
 * Intent action com.facebook.LOGIN (String list extra "permissions") for result with request code 7001. A
 * successful result carries String extras "access_token", "user_id", "name", "email": the token (with the
 * requested permissions, all granted) becomes the current access token and the user the current profile.
 * logOut() clears both.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {
    private static final int LOGIN_REQUEST_CODE = 7001;

    private static LoginManager instance;

    // 最近一次登录请求的权限
    private Collection<String> requestedPermissions = new ArrayList<>();

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, callback, new CallbackManager.ResultReader<LoginResult>() {
            @Override
            public LoginResult read(Intent data) {
                String userId = data.getStringExtra("user_id");
                AccessToken accessToken = new AccessToken(data.getStringExtra("access_token"), userId,
                        new HashSet<String>(requestedPermissions));
                AccessToken.setCurrentAccessToken(accessToken);
                Profile.setCurrentProfile(new Profile(userId, data.getStringExtra("name"), data.getStringExtra("email")));
                Set<String> denied = new HashSet<>();
                return new LoginResult(accessToken, new HashSet<String>(requestedPermissions), denied);
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        requestedPermissions = new ArrayList<>(permissions);
        Intent intent = new Intent("com.facebook.LOGIN");
        intent.putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
