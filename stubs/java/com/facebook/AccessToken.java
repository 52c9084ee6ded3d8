/*
 * Stand-in for the Facebook SDK's AccessToken: the token a login grants, the user it belongs to and its
 * permissions, plus the current token (set on login, cleared on logout). The instance fields are exactly
 * token, userId, permissions: the SDK sends this object as Gson JSON and the server reads accessToken.userId.
 */
package com.facebook;

import java.util.Set;

public class AccessToken {
    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    final Set<String> permissions;

    public AccessToken(String token, String userId, Set<String> permissions) {
        this.token = token;
        this.userId = userId;
        this.permissions = permissions;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }
}
