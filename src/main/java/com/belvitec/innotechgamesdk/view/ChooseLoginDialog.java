/*
 * Shows a dialog offering guest, account, Google and Facebook login, plus an optional back arrow.
 * A guest tap registers a generated name and six-digit password with the login service, saves the
 * account locally and reports success to the listener. The account and back taps swap in another
 * dialog, while the Google and Facebook taps hand off to the SDK's user objects and close this
 * dialog only on code 200. The two static flags carry the back-arrow and guest-button visibility
 * into dialogs built later.
 */
package com.belvitec.innotechgamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belvitec.innotechgamesdk.InnotechSDK;
import com.belvitec.innotechgamesdk.R;
import com.belvitec.innotechgamesdk.apiservice.InnotechMethod;
import com.belvitec.innotechgamesdk.apiservice.UserLoginServiceImpl;
import com.belvitec.innotechgamesdk.constants.ConstantsValues;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKLoginListener;
import com.belvitec.innotechgamesdk.model.AccountModel;
import com.belvitec.innotechgamesdk.model.CommonModel;
import com.belvitec.innotechgamesdk.model.HttpResultModel;
import com.belvitec.innotechgamesdk.model.LoginResultModel;
import com.belvitec.innotechgamesdk.model.UserModel;
import com.belvitec.innotechgamesdk.subscribers.ProgressSubscriber;
import com.belvitec.innotechgamesdk.subscribers.SubscriberNextErrorListener;
import com.belvitec.innotechgamesdk.util.ParamsUtils;
import com.belvitec.innotechgamesdk.util.Utils;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class ChooseLoginDialog implements View.OnClickListener {

    private Context context;
    private IInnotechSDKLoginListener loginListener;

    private View chooseLoginView;
    private Dialog dialog;

    private TextView touristsView;
    private TextView accountView;
    private TextView googleView;
    private TextView facebookView;
    private ImageView backView;

    /**
     * Static, so a value set through setShowBack or setHasTourists on one instance also decides
     * the starting visibility in init for every dialog built afterwards, including those opened by
     * other dialogs' back buttons.
     */
    private static boolean showBack = false;
    private static boolean hasTourists = false;
    
    public ChooseLoginDialog(Context context, IInnotechSDKLoginListener loginListener) {
        this.context = context;
        this.loginListener = loginListener;
        init();
    }

    /**
     * Wires all five clickable views to this listener and applies the static flags; the back key
     * and outside touches cannot close the dialog, so it leaves the screen only through the
     * dismiss calls in onClick.
     */
    private void init() {
        chooseLoginView = LayoutInflater.from(context).inflate(R.layout.dialog_choose_login, null);
        touristsView = (TextView) chooseLoginView.findViewById(R.id.tv_tourists);
        accountView = (TextView) chooseLoginView.findViewById(R.id.tv_account);
        googleView = (TextView) chooseLoginView.findViewById(R.id.tv_google);
        facebookView = (TextView) chooseLoginView.findViewById(R.id.tv_facebook);
        backView = (ImageView) chooseLoginView.findViewById(R.id.iv_back);

        touristsView.setOnClickListener(this);
        accountView.setOnClickListener(this);
        googleView.setOnClickListener(this);
        facebookView.setOnClickListener(this);
        backView.setOnClickListener(this);

        if (showBack) {
            backView.setVisibility(View.VISIBLE);
        } else {
            backView.setVisibility(View.GONE);
        }

        // True hides the guest button, the inverse of the back arrow's flag.
        if (hasTourists) {
            touristsView.setVisibility(View.GONE);
        } else {
            touristsView.setVisibility(View.VISIBLE);
        }

        dialog = new Dialog(context, R.style.dialog);

        dialog.setContentView(chooseLoginView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setAttributes(lp);
    }

    public Dialog show() {
        dialog.show();
        return dialog;
    }
    
    @Override
    public void onClick(View v) {
        // 游客登录
        if (v.getId() == R.id.tv_tourists) {
            // Both values are generated once per tap and captured by the callback, so the account
            // saved locally matches what was sent to the server.
            final String username = generateUsername();
            final String userpass = generateUserpass();

            // The signature is taken from this map once it is filled, so any new parameter must be
            // put before ParamsUtils.getSign runs; the password goes out only in the form returned
            // by Utils.md5pass.
            Map<String, String> params = new HashMap<String,String>();
            params.put("common", new Gson().toJson(CommonModel.getInstance()));
            params.put("username", username);
            params.put("userpass", Utils.md5pass(userpass));
            params.put("usertype", "1");
            params.put("visitor", "1");
            // 获取签名
            String sign = ParamsUtils.getSign(params);

            UserLoginServiceImpl.getInstance().reg(new ProgressSubscriber<>(new SubscriberNextErrorListener<HttpResultModel<UserModel>>() {
                @Override
                public void onNext(HttpResultModel<UserModel> resultModel) {
                    // Only code 200 stores the user, saves the account and closes the dialog; any
                    // other code goes to InnotechMethod.dealError and the dialog stays open.
                    if (resultModel.code == 200) {
                        // 游客注册成功
                        ConstantsValues.userModel = resultModel.data;

                        // 保存用户信息
                        AccountModel accountModel = new AccountModel(username, username, Utils.md5pass(userpass), 1, null, 1,System.currentTimeMillis());
                        // The sixth constructor argument is 1 here, while the account login in
                        // LoginDialog passes 0.
                        Utils.saveOrUpdateUser(accountModel);

                        // 进入游戏
                        if (loginListener != null) {
                            LoginResultModel model = new LoginResultModel(ConstantsValues.userModel);
                            loginListener.onLogin(200, context.getString(R.string.enter_game), model);
                        }

                        dialog.dismiss();
                    } else {
                        // 注册失败
                        InnotechMethod.dealError(context, resultModel.code, loginListener);
                    }
                }

                // Failure of the request itself: the listener gets code 400000 with a null result,
                // and the dialog stays open.
                @Override
                public void onError() {
                    // 注册失败
                    Toast.makeText(context, context.getString(R.string.error_register), Toast.LENGTH_SHORT).show();
                    if (loginListener != null) {
                        loginListener.onLogin(400000, context.getString(R.string.error_register), null);
                    }
                }
            }, context), params, sign);
        } 
        // 进入账号密码登录
        else if (v.getId() == R.id.tv_account) {
            // The next dialog is shown before this one is dismissed, and
            // ConstantsValues.loginDialog is overwritten with it.
            ConstantsValues.loginDialog = new LoginDialog(context, loginListener).show();
            dialog.dismiss();
        } 
        // 进入Google登录
        else if (v.getId() == R.id.tv_google) {
            // The listener is set again on each tap so the result reaches this instance's
            // listener; every code is forwarded, but only 200 closes the dialog, leaving it open
            // to pick another method after a failure.
            InnotechSDK.googleUser.setLoginListener(new IInnotechSDKLoginListener() {
                @Override
                public void onLogin(int loginCode, String loginMsg, LoginResultModel result) {
                    if (loginListener != null) {
                        loginListener.onLogin(loginCode, loginMsg, result);
                    }
                    if (loginCode == 200) {
                        dialog.dismiss();
                    }
                }
            });
            InnotechSDK.googleUser.login();

        }
        // 进入Facebook登录
        else if (v.getId() == R.id.tv_facebook) {
            InnotechSDK.facebookUser.setLoginListener(new IInnotechSDKLoginListener() {
                @Override
                public void onLogin(int loginCode, String loginMsg, LoginResultModel result) {
                    if (loginListener != null) {
                        loginListener.onLogin(loginCode, loginMsg, result);
                    }
                    if (loginCode == 200) {
                        dialog.dismiss();
                    }
                }
            });
            InnotechSDK.facebookUser.login();
        } 
        // 返回登录
        else if (v.getId() == R.id.iv_back) {
            ConstantsValues.loginDialog = new QuickLoginDialog(context, loginListener).show();
            dialog.dismiss();
        }
    }

    /**
     * 生成游客用户名：以lc开头，后接当前时间戳
     *
     * @return
     */
    private String generateUsername() {
        // A clock reading of 1234567890123 ms gives lc1234567890123; two taps in the same
        // millisecond would give the same name.
        StringBuffer sb = new StringBuffer("lc");

        String time = System.currentTimeMillis() + "";
        sb.append(time);

        return sb.toString();
    }

    private String generateUserpass() {
        // 生成6位随机数字密码
        int numcode = new SecureRandom().nextInt(900000) + 100000;
        return numcode + "";
    }
    
    /**
     * Call after construction, when backView exists; it sets the shared static flag and this
     * instance's arrow, and returns this for chaining.
     */
    public ChooseLoginDialog setShowBack(boolean showBack) {
        this.showBack = showBack;
        if (showBack) {
            backView.setVisibility(View.VISIBLE);
        } else {
            backView.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * Like setShowBack, but true hides the guest button, here and in dialogs built later.
     */
    public ChooseLoginDialog setHasTourists(boolean hasTourists) {
        this.hasTourists = hasTourists;
        if (hasTourists) {
            touristsView.setVisibility(View.GONE);
        } else {
            touristsView.setVisibility(View.VISIBLE);
        }
        return this;
    }
}
