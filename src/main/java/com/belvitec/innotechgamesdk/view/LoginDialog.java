/*
 * Collects a username and password, checks them locally and sends a signed login request. A 200
 * response stores the user globally, saves the account, reports success and closes the dialog.
 * Back, register and change-password taps replace this dialog with ChooseLoginDialog,
 * RegisterDialog or ChangePasswordDialog, each stored in ConstantsValues.loginDialog before this
 * one is dismissed. The dialog also watches both text fields: after any edit it recolors the field
 * icons and enables the login button only when both fields hold text.
 */
package com.belvitec.innotechgamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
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

import java.util.HashMap;
import java.util.Map;

public class LoginDialog implements View.OnClickListener, TextWatcher {
    private Context context;
    private IInnotechSDKLoginListener loginListener;

    private Dialog dialog;

    private View loginView;

    private ImageView backView;
    private EditText usernameText;
    private ImageView usernameView;
    private EditText userpassText;
    private ImageView userpassView;
    private TextView changePasswordView;
    private Button regButton;
    private Button loginButton;

    public LoginDialog(Context context, IInnotechSDKLoginListener loginListener) {
        this.context = context;
        this.loginListener = loginListener;
        init();
    }

    private void init() {
        loginView = LayoutInflater.from(context).inflate(R.layout.dialog_login, null);
        backView = (ImageView) loginView.findViewById(R.id.iv_back);
        usernameView = (ImageView) loginView.findViewById(R.id.iv_username);
        userpassView = (ImageView) loginView.findViewById(R.id.iv_userpass);
        usernameText = (EditText) loginView.findViewById(R.id.et_username);
        userpassText = (EditText) loginView.findViewById(R.id.et_userpass);
        changePasswordView = (TextView) loginView.findViewById(R.id.tv_change_password);
        regButton = (Button)  loginView.findViewById(R.id.btn_reg);
        loginButton = (Button)  loginView.findViewById(R.id.btn_login);

        backView.setOnClickListener(this);
        changePasswordView.setOnClickListener(this);
        regButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        // Both fields share this object as watcher, so afterTextChanged rereads both fields
        // whichever one changed.
        usernameText.addTextChangedListener(this);
        userpassText.addTextChangedListener(this);


        dialog = new Dialog(context, R.style.dialog);

        dialog.setContentView(loginView);
        // The back key and outside touches do not close the dialog; only the dismiss calls in
        // onClick and the login callback do.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        context.getResources().getDisplayMetrics();
        dialogWindow.setAttributes(lp);
    }

    /**
     * Returns the Dialog so the caller can keep it, as the other dialogs do in
     * ConstantsValues.loginDialog.
     */
    public Dialog show() {
        dialog.show();
        return dialog;
    }

    /**
     * Dispatches on the clicked view's id; each navigation branch creates and shows the next
     * dialog first, then dismisses this one.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            // The new ChooseLoginDialog starts with whatever back-arrow and guest-button
            // visibility its static flags were last set to.
            ConstantsValues.loginDialog = new ChooseLoginDialog(context, loginListener).show();
            dialog.dismiss();
        } else if (v.getId() == R.id.btn_reg) {
            // 注册新游戏账号
            ConstantsValues.loginDialog = new RegisterDialog(context, loginListener).show();
            dialog.dismiss();
        } else if (v.getId() == R.id.btn_login) {
            final String username = usernameText.getText().toString();
            final String userpass = userpassText.getText().toString();

            // Checks run in order and stop at the first failure, each with its own toast: empty
            // name, name rejected by Utils.isRightToUsername, empty password, password rejected by
            // Utils.isRightToPassword; no request is sent unless all four pass.
            if (TextUtils.isEmpty(username)) {
                Toast.makeText(context, context.getString(R.string.empty_username), Toast.LENGTH_SHORT).show();
            } else if (!Utils.isRightToUsername(username)) {
                Toast.makeText(context, context.getString(R.string.error_username), Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(userpass)) {
                Toast.makeText(context, context.getString(R.string.empty_userpass), Toast.LENGTH_SHORT).show();
            } else if (!Utils.isRightToPassword(userpass)) {
                Toast.makeText(context, context.getString(R.string.error_userpass), Toast.LENGTH_SHORT).show();
            } else {

                // The map must hold every parameter before ParamsUtils.getSign runs, since the
                // signature is taken from it as it stands; the password goes out only in the form
                // returned by Utils.md5pass.
                Map<String, String> params = new HashMap<String,String>();
                params.put("common", new Gson().toJson(CommonModel.getInstance()));
                params.put("username", username);
                params.put("userpass", Utils.md5pass(userpass));
                params.put("usertype", "1");
                params.put("loginresult", "");
                // 获取签名
                String sign = ParamsUtils.getSign(params);

                // 开始登陆
                UserLoginServiceImpl.getInstance().login(new ProgressSubscriber<>(new SubscriberNextErrorListener<HttpResultModel<UserModel>>() {
                    @Override
                    public void onNext(HttpResultModel<UserModel> resultModel) {
                        // Code 200 is the only success path; any other code is handed to
                        // InnotechMethod.dealError and the dialog stays open with its fields
                        // intact.
                        if (resultModel.code == 200) {
                            // 登陆成功
                            ConstantsValues.userModel = resultModel.data;

                            // 保存用户信息
                            AccountModel accountModel = new AccountModel(username, username, Utils.md5pass(userpass), 1, null, 0,System.currentTimeMillis());
                            // The sixth constructor argument is 0 here, while the guest
                            // registration in ChooseLoginDialog passes 1.
                            Utils.saveOrUpdateUser(accountModel);

                            if (loginListener != null) {
                                LoginResultModel model = new LoginResultModel(ConstantsValues.userModel);
                                loginListener.onLogin(200, context.getString(R.string.success_login), model);
                            }
                            dialog.dismiss();
                        } else {
                            // 登陆失败
                            InnotechMethod.dealError(context, resultModel.code, loginListener);
                        }
                    }

                    // Failure of the request itself: after a toast, the listener gets code 400000
                    // and a null result, and the dialog stays open for a retry.
                    @Override
                    public void onError() {
                        // 登陆失败
                        Toast.makeText(context, context.getString(R.string.error_login), Toast.LENGTH_SHORT).show();
                        if (loginListener != null) {
                            loginListener.onLogin(400000, context.getString(R.string.error_login), null);
                        }
                    }
                }, context), params, sign);
            }
        } else if (v.getId() == R.id.tv_change_password) {
            ConstantsValues.loginDialog = new ChangePasswordDialog(context, loginListener).show();
            dialog.dismiss();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Runs after either field changes and reads both, so the state always reflects the pair. Each
     * icon turns orange when its field has text and gray when it is empty. The button is green and
     * enabled only when both fields have text; a name with an empty password leaves it gray and
     * disabled.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String username = usernameText.getText().toString();
        String userpass = userpassText.getText().toString();

        if (!(TextUtils.isEmpty(username))) {
            usernameView.setImageResource(R.mipmap.icon_user_orange);
        } else {
            usernameView.setImageResource(R.mipmap.icon_user_gray);
        }

        if (!(TextUtils.isEmpty(userpass))) {
            userpassView.setImageResource(R.mipmap.icon_password_orange);
        } else {
            userpassView.setImageResource(R.mipmap.icon_password_gray);
        }

        if (!(TextUtils.isEmpty(username)) && !(TextUtils.isEmpty(userpass))) {
            loginButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_green));
            loginButton.setEnabled(true);
        } else {
            loginButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_gray));
            loginButton.setEnabled(false);
        }
    }
}
