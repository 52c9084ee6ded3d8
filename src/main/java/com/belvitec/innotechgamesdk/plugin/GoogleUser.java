/*
 * Signs a user in with Google Sign-In and sends the resulting ID token to UserLoginServiceImpl,
 * either to log in or to bind Google to the current account. login and bindGoogle both start the
 * sign-in activity with request code 9001. The host activity must forward onActivityResult to this
 * class, and when it is not a FragmentActivity it must also forward onStart and onStop so the
 * client connects. The isBind flag is set by bindGoogle and cleared when a result arrives. It
 * chooses which request is sent and whether bindListener or loginListener hears the outcome. A
 * successful request also saves the account through Utils.saveOrUpdateUser.
 */
package com.belvitec.innotechgamesdk.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.belvitec.innotechgamesdk.R;
import com.belvitec.innotechgamesdk.apiservice.InnotechMethod;
import com.belvitec.innotechgamesdk.apiservice.UserLoginServiceImpl;
import com.belvitec.innotechgamesdk.constants.ConstantsValues;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKListener;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKLoginListener;
import com.belvitec.innotechgamesdk.model.AccountModel;
import com.belvitec.innotechgamesdk.model.CommonModel;
import com.belvitec.innotechgamesdk.model.HttpResultModel;
import com.belvitec.innotechgamesdk.model.LoginResultModel;
import com.belvitec.innotechgamesdk.model.UserModel;
import com.belvitec.innotechgamesdk.remoteservice.IUser;
import com.belvitec.innotechgamesdk.subscribers.ProgressSubscriber;
import com.belvitec.innotechgamesdk.subscribers.SubscriberNextErrorListener;
import com.belvitec.innotechgamesdk.util.L;
import com.belvitec.innotechgamesdk.util.ParamsUtils;
import com.belvitec.innotechgamesdk.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class GoogleUser implements IUser, GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {
    /**
     * Starts the sign-in screen and supplies every string resource used for log lines and listener
     * messages.
     */
    private Activity context;
    private GoogleApiClient mGoogleApiClient;
    private IInnotechSDKLoginListener loginListener;
    /**
     * True from bindGoogle until the next sign-in result for 9001, and routes that result to the
     * bind request instead of login.
     */
    private boolean isBind;
    private IInnotechSDKListener bindListener;
    /**
     * True when the client is auto-managed by a FragmentActivity; onStart and onStop then leave
     * connecting and disconnecting to the library.
     */
    private boolean isAuto;

    public GoogleUser(Activity context) {
        this.context = context;
        initSDK();
    }

    /**
     * Requests an ID token for the server client id kept in resources, plus the email. That token
     * later goes to the service as the loginresult parameter. It is called from the constructor,
     * so context must already be assigned.
     */
    public void initSDK() {
        //得到 server_client_id
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(context.getString(R.string.server_client_id))
                .requestEmail()
                .build();
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context);
        // enableAutoManage needs a FragmentActivity and registers this as the failure listener
        // itself, so the else branch has to add that listener by hand.
        if (context instanceof FragmentActivity) {
            isAuto = true;
            builder.enableAutoManage((FragmentActivity) context, this);
        } else {
            //非FragmentActivity 不能使用enableAutoManage方法
            isAuto = false;
            builder.addOnConnectionFailedListener(this);
        }
        mGoogleApiClient = builder
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    @Override
    public void login() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        // The request code 9001 must match the check in onActivityResult, or the result is
        // dropped.
        context.startActivityForResult(signInIntent, 9001);
    }

    public void onStart() {
        // Hosts that are not a FragmentActivity must call this from their own onStart; with
        // auto-manage it does nothing.
        if (!isAuto)
            mGoogleApiClient.connect();
    }

    public void onStop() {
        // Disconnects only a client that this class connected itself and that is still connected.
        if (!isAuto)
            if (mGoogleApiClient.isConnected()) {
                mGoogleApiClient.disconnect();
            }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        L.e("GoogleUser：onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Results with any other request code are ignored without notifying a listener.
        if (requestCode == 9001) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                final GoogleSignInAccount acct = result.getSignInAccount();
                final JsonObject idTokenJson = new JsonObject();
                // The token is sent as JSON of the form {"id_token": token} and is also stored
                // with the saved account.
                idTokenJson.addProperty("id_token", acct.getIdToken());

                if (isBind) {
                    // Cleared before the request is sent, so the next sign-in result takes the
                    // login path unless bindGoogle is called again.
                    isBind = false;
                    Map<String, String> params = new HashMap<>();
                    String commonJson = new Gson().toJson(CommonModel.getInstance());
                    params.put("common", commonJson);
                    // User params are added only for bind, and before the sign is taken, so the
                    // sign covers common, the user params and loginresult.
                    ParamsUtils.setUserParams(params);
                    params.put("loginresult", idTokenJson.toString());
                    // The sign is computed over the map as it stands, so any parameter put after
                    // this line would not be covered by it.
                    String sign = ParamsUtils.getSign(params);
                    UserLoginServiceImpl.getInstance().bindGoogle(new ProgressSubscriber<HttpResultModel>(new SubscriberNextErrorListener<HttpResultModel>() {
                        @Override
                        public void onNext(HttpResultModel resultModel) {
                            L.e("bindGoogle onNext");
                            if (resultModel.code == 200) {
                                // Saves the account locally with type 2, the same value that login
                                // sends as usertype, together with the token JSON and the current
                                // time.
                                AccountModel user = new AccountModel(acct.getId(), acct.getDisplayName(), null, 2, idTokenJson.toString(), 0, System.currentTimeMillis());
                                Utils.saveOrUpdateUser(user);
                                if (bindListener != null) {
                                    L.e(context.getString(R.string.success_bind_google));
                                    bindListener.onResult(200, context.getString(R.string.success_bind_google));
                                }
                            } else if (resultModel.code == 10400) {
                                if (bindListener != null) {
                                    L.e(context.getString(R.string.invalidate_refresh_token));
                                    bindListener.onResult(10400, context.getString(R.string.invalidate_refresh_token));
                                }
                            } else if (resultModel.code == 104047) {
                                if (bindListener != null) {
                                    L.e(context.getString(R.string.error_4047));
                                    bindListener.onResult(104047, context.getString(R.string.error_4047));
                                }
                            } else if (resultModel.code == 104048) {
                                if (bindListener != null) {
                                    L.e(context.getString(R.string.error_4048));
                                    bindListener.onResult(104048, context.getString(R.string.error_4048));
                                }
                            } else if (resultModel.code == 104049) {
                                if (bindListener != null) {
                                    L.e(context.getString(R.string.error_4049));
                                    bindListener.onResult(104049, context.getString(R.string.error_4049));
                                }
                            } else {
                                if (bindListener != null) {
                                    L.e(context.getString(R.string.error_bind_google));
                                    bindListener.onResult(400000, context.getString(R.string.error_bind_google));
                                }
                            }
                        }

                        @Override
                        public void onError() {
                            if (bindListener != null) {
                                L.e(context.getString(R.string.error_bind_google));
                                bindListener.onResult(400000, context.getString(R.string.error_bind_google));
                            }
                        }
                    }, context), params, sign);
                } else {
                    Map<String, String> params = new HashMap<>();
                    String commonJson = new Gson().toJson(CommonModel.getInstance());
                    params.put("common", commonJson);
                    // Login sends usertype 2 and, unlike bind, no user params.
                    params.put("usertype", "2");
                    params.put("loginresult", idTokenJson.toString());
                    String sign = ParamsUtils.getSign(params);
                    UserLoginServiceImpl.getInstance().login(new ProgressSubscriber<HttpResultModel<UserModel>>(new SubscriberNextErrorListener<HttpResultModel<UserModel>>() {
                        @Override
                        public void onNext(HttpResultModel<UserModel> resultModel) {
                            if (resultModel.code == 200) {
                                // The server's user data goes into the shared static
                                // ConstantsValues.userModel before the listener is called, and the
                                // result model is built from it.
                                ConstantsValues.userModel = resultModel.data;
                                AccountModel user = new AccountModel(acct.getId(), acct.getDisplayName(), null, 2, idTokenJson.toString(), 0, System.currentTimeMillis());
                                Utils.saveOrUpdateUser(user);
                                if(loginListener!=null){
                                    LoginResultModel model =new LoginResultModel(ConstantsValues.userModel);
                                    loginListener.onLogin(200,context.getString(R.string.success_login),model);
                                }
                            } else {
                                // Every non-200 code is handed to InnotechMethod.dealError
                                // together with the login listener.
                                InnotechMethod.dealError(context, resultModel.code, loginListener);
                            }
                        }

                        @Override
                        public void onError() {
                            // A failed request shows a short toast and then reports 400000 to the
                            // login listener.
                            Toast.makeText(context, context.getString(R.string.error_google_signin), Toast.LENGTH_SHORT).show();
                            if (loginListener != null) {
                                loginListener.onLogin(400000, context.getString(R.string.error_google_signin), null);
                            }
                        }
                    }, context), params, sign);
                }
            } else if (isBind) {
                // A failed or cancelled sign-in ends a pending bind and is reported to bindListener
                // with 400000; otherwise to loginListener.
                isBind = false;
                if (bindListener != null) {
                    L.e(context.getString(R.string.error_bind_google));
                    bindListener.onResult(400000, context.getString(R.string.error_bind_google));
                }
            } else {
                if (loginListener != null) {
                    L.e(context.getString(R.string.error_google_signin));
                    loginListener.onLogin(400000, context.getString(R.string.error_google_signin), null);
                }
            }
        }
    }

    public void setLoginListener(IInnotechSDKLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only loginListener is notified, with code 400003, even while a bind is pending.
        if (!connectionResult.isSuccess()) {
            if (loginListener != null) {
                L.e(context.getString(R.string.error_connection_service));
                loginListener.onLogin(400003, context.getString(R.string.error_connection_service), null);
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects immediately after a suspension, whichever way the client is managed.
        mGoogleApiClient.connect();
    }

    /**
     * Sets the flag before login so the coming result takes the bind path. Calling this again
     * before a result arrives only replaces bindListener.
     */
    public void bindGoogle(IInnotechSDKListener bindListener) {
        this.bindListener = bindListener;
        this.isBind = true;
        login();
    }
}
