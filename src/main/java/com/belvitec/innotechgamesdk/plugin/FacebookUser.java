/*
 * Connects the Facebook SDK's login, share and invite dialogs to the game SDK's listeners. All
 * three dialogs report through one CallbackManager, so the host activity must pass its results to
 * onActivityResult before any callback runs. After a successful Facebook login, getLoginInfo
 * fetches the profile and sends it to the game server, either as a login or, when bindFacebook has
 * set isBind, as an account bind. Results reach the listeners as 200 for success, 400004 for
 * cancel and 400000 for errors, and server codes are passed on.
 */
package com.belvitec.innotechgamesdk.plugin;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.R;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;
import com.belvitec.innotechgamesdk.apiservice.InnotechMethod;
import com.belvitec.innotechgamesdk.apiservice.UserLoginServiceImpl;
import com.belvitec.innotechgamesdk.constants.ConstantsValues;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKListener;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKLoginListener;
import com.belvitec.innotechgamesdk.model.AccountModel;
import com.belvitec.innotechgamesdk.model.CommonModel;
import com.belvitec.innotechgamesdk.model.FBLoginResult;
import com.belvitec.innotechgamesdk.model.HttpResultModel;
import com.belvitec.innotechgamesdk.model.LoginResultModel;
import com.belvitec.innotechgamesdk.model.UserModel;
import com.belvitec.innotechgamesdk.remoteservice.IUser;
import com.belvitec.innotechgamesdk.subscribers.ProgressSubscriber;
import com.belvitec.innotechgamesdk.subscribers.SubscriberNextErrorListener;
import com.belvitec.innotechgamesdk.util.ImageFactory;
import com.belvitec.innotechgamesdk.util.L;
import com.belvitec.innotechgamesdk.util.ParamsUtils;
import com.belvitec.innotechgamesdk.util.Utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FacebookUser implements IUser {
    /**
     * Used to show dialogs, read string resources and own the progress UI of server requests.
     */
    private Activity context;

    /**
     * Shared by the login, share and invite callbacks registered in initSDK. It is fed only
     * through onActivityResult.
     */
    private CallbackManager callbackManager;

    //登录
    private IInnotechSDKLoginListener loginListener;
    private LoginManager loginManager;
    /**
     * Read permissions requested by login(). They are set in initSDK, which the constructor calls,
     * so login() after construction always has them.
     */
    private List<String> permissions;

    //分享
    private ShareDialog shareDialog;
    private IInnotechSDKListener shareListener;
    //邀请
    private AppInviteDialog inviteDialog;
    private IInnotechSDKListener inviteListener;

    /**
     * True between bindFacebook and the end of that attempt. getLoginInfo's bind branch or
     * onLoginFailed clears it, so later logins go through the normal login path again.
     */
    private boolean isBind;
    private IInnotechSDKListener bindListener;

    public FacebookUser(Activity context) {
        this.context = context;
        initSDK();
    }

    public void initSDK() {
        // Created first because every registerCallback call below needs it.
        callbackManager = CallbackManager.Factory.create();

        shareDialog = new ShareDialog(context);

        inviteDialog = new AppInviteDialog(context);

        getLoginManager().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                final AccessToken accessToken = loginResult.getAccessToken();
                // The granted token is used to request the profile. No listener is told yet; that
                // happens once the Graph request and the server call finish.
                getLoginInfo(accessToken, loginResult);
            }

            @Override
            public void onCancel() {
                L.e("facebook取消登录！");
                // Routed through onLoginFailed so that a cancelled bind attempt reaches
                // bindListener and clears isBind.
                onLoginFailed(400004, "login cancel");
            }

            @Override
            public void onError(FacebookException e) {
                L.e("facebook onError:" + e.getMessage());
                onLoginFailed(400000, "login error");
            }
        });

        permissions = Arrays.asList("email", "public_profile", "user_friends");

        // Share results are mapped to 200, 400004 and 400000 and sent to shareListener if one is
        // set. With no listener, the result is only logged.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {

            @Override
            public void onCancel() {
                L.e("shareDialog onCancel");
                if (shareListener != null) {
                    shareListener.onResult(400004, "shareDialog cancel");
                }
            }

            @Override
            public void onError(FacebookException error) {
                L.e("shareDialog onError:" + error.getMessage());
                if (shareListener != null) {
                    shareListener.onResult(400000, "shareDialog error");
                }
            }

            @Override
            public void onSuccess(Sharer.Result result) {
                L.e("shareDialog onSuccess");
                if (shareListener != null) {
                    shareListener.onResult(200, "shareDialog success");
                }
            }
        });

        // Invite results use the same code mapping as sharing and go to inviteListener.
        inviteDialog.registerCallback(callbackManager, new FacebookCallback<AppInviteDialog.Result>() {

            @Override
            public void onSuccess(AppInviteDialog.Result result) {
                L.e("inviteDialog onSuccess");
                if (inviteListener != null) {
                    inviteListener.onResult(200, "inviteDialog success");
                }
            }

            @Override
            public void onError(FacebookException error) {
                L.e("inviteDialog onError:" + error.getMessage());
                if (inviteListener != null) {
                    inviteListener.onResult(400000, "inviteDialog error");
                }
            }

            @Override
            public void onCancel() {
                L.e("inviteDialog onCancel");
                if (inviteListener != null) {
                    inviteListener.onResult(400004, "inviteDialog cancel");
                }
            }
        });
    }

    @Override
    public void login() {
        // Only opens the Facebook login UI. The result comes back through onActivityResult into
        // the login callback registered in initSDK.
        getLoginManager().logInWithReadPermissions(context, permissions);
    }

    /**
     * Asks for confirmation first. The Facebook session is logged out only if the user presses the
     * positive button, and cancel just closes the dialog.
     */
    public void logout() {
        final String logout = context.getResources()
                .getString(R.string.com_facebook_loginview_log_out_action);
        final String cancel = context.getResources()
                .getString(R.string.com_facebook_loginview_cancel_action);
        String message;
        Profile profile = Profile.getCurrentProfile();
        // Uses the Facebook SDK's own strings: "logged in as" with the profile name when one is
        // known, otherwise the generic "logged in using Facebook" text.
        if (profile != null && profile.getName() != null) {
            message = String.format(context.getResources()
                            .getString(R.string.com_facebook_loginview_logged_in_as),
                    profile.getName());
        } else {
            message = context.getResources()
                    .getString(R.string.com_facebook_loginview_logged_in_using_facebook);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
                .setCancelable(true)
                .setPositiveButton(logout, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getLoginManager().logOut();
                    }
                })
                .setNegativeButton(cancel, null);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * 获取登录用户信息
     */
    public void getLoginInfo(AccessToken accessToken, final LoginResult loginResult) {
        // Fetches id, name and email for the token just granted. If the response carries no JSON
        // object, the login or bind fails with 400000.
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {
                        if (object != null) {
                            // optString gives "" for a missing key, so email is empty when the
                            // user did not grant the email permission.
                            String id = object.optString("id");
                            final String name = object.optString("name");
                            String email = object.optString("email");
                            // The SDK login result, with the email added, is serialized to JSON.
                            // That JSON is sent to the server as "loginresult" and stored in the
                            // saved account.
                            FBLoginResult fbLoginResult = new FBLoginResult(loginResult);
                            fbLoginResult.setUsermail(email);
                            final String loginResultJson = new Gson().toJson(fbLoginResult);
                            if (isBind) {
                                // Cleared before the request so that any later login() call takes
                                // the normal login branch.
                                isBind = false;
                                Map<String, String> params = new HashMap<>();
                                params.put("common", new Gson().toJson(CommonModel.getInstance()));
                                // Only the bind request passes through ParamsUtils.setUserParams.
                                // The login branch below sends "usertype" instead.
                                ParamsUtils.setUserParams(params);
                                params.put("loginresult", loginResultJson);
                                // The signature is computed after every entry has been put into
                                // params, so it covers the full set that is sent.
                                String sign = ParamsUtils.getSign(params);
                                UserLoginServiceImpl.getInstance()
                                        .bindFacebook(new ProgressSubscriber<>(new SubscriberNextErrorListener<HttpResultModel>() {
                                            @Override
                                            public void onNext(HttpResultModel resultModel) {
                                                L.e("bindFacebook onNext");
                                                // On 200 the account is saved locally. 10400,
                                                // 104047, 104048 and 104049 are passed on with their
                                                // own messages, and any other code is reported as
                                                // 400000.
                                                if (resultModel.code == 200) {
                                                    // The 3 matches the "usertype" value the login
                                                    // branch sends for Facebook accounts.
                                                    Utils.saveOrUpdateUser(new AccountModel(id, name, null, 3, loginResultJson, 0, System.currentTimeMillis()));
                                                    if (bindListener != null) {
                                                        L.e(context.getString(com.belvitec.innotechgamesdk.R.string.success_bind_facebook));
                                                        bindListener.onResult(
                                                                200,
                                                                context.getString(com.belvitec.innotechgamesdk.R.string.success_bind_facebook));
                                                    }
                                                } else if (resultModel.code == 10400) {
                                                    if (bindListener != null) {
                                                        L.e(context.getString(com.belvitec.innotechgamesdk.R.string.invalidate_refresh_token));
                                                        bindListener.onResult(
                                                                10400,
                                                                context.getString(com.belvitec.innotechgamesdk.R.string.invalidate_refresh_token));
                                                    }
                                                } else if (resultModel.code == 104047) {
                                                    if (bindListener != null) {
                                                        L.e(context.getString(com.belvitec.innotechgamesdk.R.string.error_4047));
                                                        bindListener.onResult(
                                                                104047,
                                                                context.getString(com.belvitec.innotechgamesdk.R.string.error_4047));
                                                    }
                                                } else if (resultModel.code == 104048) {
                                                    if (bindListener != null) {
                                                        L.e(context.getString(com.belvitec.innotechgamesdk.R.string.error_4048));
                                                        bindListener.onResult(
                                                                104048,
                                                                context.getString(com.belvitec.innotechgamesdk.R.string.error_4048));
                                                    }
                                                } else if (resultModel.code == 104049) {
                                                    if (bindListener != null) {
                                                        L.e(context.getString(com.belvitec.innotechgamesdk.R.string.error_4049));
                                                        bindListener.onResult(
                                                                104049,
                                                                context.getString(com.belvitec.innotechgamesdk.R.string.error_4049));
                                                    }
                                                } else {
                                                    if (bindListener != null) {
                                                        L.e(context.getString(com.belvitec.innotechgamesdk.R.string.error_bind_facebook));
                                                        bindListener.onResult(
                                                                400000,
                                                                context.getString(com.belvitec.innotechgamesdk.R.string.error_bind_facebook));
                                                    }
                                                }
                                            }

                                            // A failed request, as opposed to a non-200 reply, is
                                            // always reported as 400000.
                                            @Override
                                            public void onError() {
                                                if (bindListener != null) {
                                                    L.e(context.getString(com.belvitec.innotechgamesdk.R.string.error_bind_facebook));
                                                    bindListener.onResult(
                                                            400000,
                                                            context.getString(com.belvitec.innotechgamesdk.R.string.error_bind_facebook));
                                                }
                                            }
                                        }, context), params, sign);
                            } else {
                                Map<String, String> params = new HashMap<>();
                                params.put("common", new Gson().toJson(CommonModel.getInstance()));
                                // "3" marks this login as a Facebook login to the server.
                                params.put("usertype", "3");
                                params.put("loginresult", loginResultJson);
                                String sign = ParamsUtils.getSign(params);
                                UserLoginServiceImpl.getInstance()
                                        .login(new ProgressSubscriber<>(new SubscriberNextErrorListener<HttpResultModel<UserModel>>() {
                                            @Override
                                            public void onNext(HttpResultModel<UserModel> resultModel) {
                                                if (resultModel.code == 200) {
                                                    // The user is stored globally before the listener is
                                                    // called, so the LoginResultModel and any code run
                                                    // by the listener see the new user.
                                                    ConstantsValues.userModel = resultModel.data;
                                                    Utils.saveOrUpdateUser(new AccountModel(id, name, null, 3, loginResultJson, 0, System.currentTimeMillis()));
                                                    if (loginListener != null) {
                                                        LoginResultModel loginResultModel = new LoginResultModel(ConstantsValues.userModel);

                                                        loginListener.onLogin(
                                                                200,
                                                                context.getString(com.belvitec.innotechgamesdk.R.string.success_login),
                                                                loginResultModel);
                                                    }
                                                } else {
                                                    // Every non-200 code is left to
                                                    // InnotechMethod.dealError, which receives
                                                    // loginListener directly.
                                                    InnotechMethod.dealError(context, resultModel.code, loginListener);
                                                }
                                            }

                                            @Override
                                            public void onError() {
                                                if (loginListener != null) {
                                                    L.e(context.getString(com.belvitec.innotechgamesdk.R.string.error_facebook_login));
                                                    loginListener.onLogin(
                                                            400000,
                                                            context.getString(com.belvitec.innotechgamesdk.R.string.error_facebook_login),
                                                            null);
                                                }
                                            }
                                        }, context), params, sign);
                            }
                        } else {
                            // No profile came back. onLoginFailed sends this to bindListener
                            // during a bind, otherwise to loginListener.
                            L.e("facebook profile request failed: " + response);
                            onLoginFailed(400000, context.getString(com.belvitec.innotechgamesdk.R.string.error_facebook_login));
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // Limits the Graph response to the three fields read in the callback above.
        parameters.putString("fields", "id,name,email");
        request.setParameters(parameters);
        // Returns at once. The callback runs when the response arrives, so the listeners are told
        // later, not within this call.
        request.executeAsync();
    }

    /**
     * A login that was cancelled, failed or brought no profile: while a bind is pending, the bind
     * ends and bindListener is told; otherwise loginListener.
     */
    private void onLoginFailed(int code, String msg) {
        // The flag is cleared even when no bindListener is set, so a failed bind never leaves the
        // next login treated as a bind.
        if (isBind) {
            isBind = false;
            if (bindListener != null) {
                bindListener.onResult(code, msg);
            }
        } else if (loginListener != null) {
            loginListener.onLogin(code, msg, null);
        }
    }

    /**
     * Fetches the SDK's LoginManager instance on first use and reuses it afterwards.
     */
    private LoginManager getLoginManager() {
        if (loginManager == null) {
            loginManager = LoginManager.getInstance();
        }
        return loginManager;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Must be called from the host activity's onActivityResult. Without it, none of the login,
        // share or invite callbacks ever run.
        L.e("FacebookUser：onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void setLoginListener(IInnotechSDKLoginListener listener) {
        this.loginListener = listener;
    }

    public void setShareListener(IInnotechSDKListener shareListener) {
        this.shareListener = shareListener;
    }

    public void setInviteListener(IInnotechSDKListener inviteListener) {
        this.inviteListener = inviteListener;
    }

    /**
     * Empty arguments are left out of the link content. If the dialog cannot show link content,
     * nothing happens and shareListener is not called.
     */
    public void share(String title, String description, String url, String image) {
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent.Builder builder = new ShareLinkContent.Builder();

            if (!TextUtils.isEmpty(title)) {
                builder.setContentTitle(title);
            }

            if (!TextUtils.isEmpty(description)) {
                builder.setContentDescription(description);
            }

            if (!TextUtils.isEmpty(url)) {
                builder.setContentUrl(Uri.parse(url));
            }

            if (!TextUtils.isEmpty(image)) {
                builder.setImageUrl(Uri.parse(image));
            }

            ShareLinkContent linkContent = builder.build();

            shareDialog.show(linkContent);
        }
    }

    /**
     * Unlike the link share, there is no canShow check here. An empty photo_path gives photo
     * content with no photo added.
     */
    public void share(String photo_path, String url) {
        SharePhotoContent.Builder builder = new SharePhotoContent.Builder();

        if (!TextUtils.isEmpty(photo_path)) {
            // The image at the given path is loaded into memory as a bitmap for the share dialog.
            Bitmap image = ImageFactory.getBitmap(photo_path);
            SharePhoto photo = new SharePhoto.Builder().setBitmap(image).build();
            builder.addPhoto(photo);
        }

        if (!TextUtils.isEmpty(url)) {
            builder.setContentUrl(Uri.parse(url));
        }

        SharePhotoContent content = builder.build();

        shareDialog.show(content);
    }

    public void invite(String appLinkUrl, String previewImageUrl) {
        // When the invite dialog cannot be shown, the call does nothing and inviteListener is not
        // called.
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(appLinkUrl)
                    .setPreviewImageUrl(previewImageUrl)
                    .build();
            inviteDialog.show(content);
        }
    }

    public void bindFacebook(IInnotechSDKListener listener) {
        // Sets the flag so the next successful login binds the account instead of signing in.
        // bindListener gets the outcome: a cancel or error at once, else once the profile data arrives.
        bindListener = listener;
        isBind = true;
        login();
    }
}
