/*
 * Stand-in for Google Play services' GoogleSignInApi (Auth.GoogleSignInApi). The sign-in screen is the host's:
 * getSignInIntent makes the request Intent (action com.google.android.gms.auth.GOOGLE_SIGN_IN, extras
 * "serverClientId" and "requestEmail" from the client's sign-in options), and the screen's result Intent carries
 * the account as String extras "id", "displayName", "email", "idToken". The sign-in succeeded iff that result is
 * non-null and has "id".
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {
    private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    public Intent getSignInIntent(GoogleApiClient client) {
        Intent intent = new Intent(ACTION_SIGN_IN);
        GoogleSignInOptions options = client.getApiOptions(Auth.GOOGLE_SIGN_IN_API);
        if (options != null) {
            intent.putExtra("serverClientId", options.serverClientId);
            intent.putExtra("requestEmail", options.requestEmail);
        }
        return intent;
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || !data.hasExtra("id")) {
            return new GoogleSignInResult(null);
        }
        return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra("id"),
                data.getStringExtra("displayName"), data.getStringExtra("idToken")));
    }
}
