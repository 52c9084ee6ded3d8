/*
 * Stand-in for the Facebook SDK's GraphRequest, the "me" request only: answers the signed-in user's profile
 * (fields from the "fields" parameter, default "id,name"; "email" only when the token was granted the "email"
 * permission) on the main looper. A token that is not the current one gets a null object and an error response.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Profile profile = Profile.getCurrentProfile();
                if (accessToken == null || accessToken != AccessToken.getCurrentAccessToken() || profile == null) {
                    callback.onCompleted(null, new GraphResponse(null, "the access token is not the current one"));
                    return;
                }
                JSONObject me = new JSONObject();
                try {
                    for (String field : parameters.getString("fields", "id,name").split(",")) {
                        field = field.trim();
                        if ("id".equals(field)) {
                            me.put("id", profile.id);
                        } else if ("name".equals(field)) {
                            me.put("name", profile.getName());
                        } else if ("email".equals(field) && accessToken.permissions.contains("email")) {
                            me.put("email", profile.email);
                        }
                    }
                } catch (JSONException e) {
                    callback.onCompleted(null, new GraphResponse(null, e.getMessage()));
                    return;
                }
                callback.onCompleted(me, new GraphResponse(me, null));
            }
        });
    }
}
