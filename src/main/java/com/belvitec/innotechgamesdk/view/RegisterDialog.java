/*
 * Shows a registration dialog that cannot be cancelled, checks the entered username and password,
 * registers through UserLoginServiceImpl.reg, and on success saves the account locally and reports
 * a login to the listener. The class is the click listener for the back and confirm controls and
 * the text watcher for both fields. As the text watcher it keeps the field icons and the confirm
 * button in step with whether each field is filled. The constructor builds the view and show()
 * displays it.
 */
package com.belvitec.innotechgamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

/**
 * 注册对话框
 */
public class RegisterDialog implements View.OnClickListener, TextWatcher {

    private Context context;
    private View registerView;
    private Dialog dialog;
    private ImageView usernameView;//显示在用户名左边的图标
    private ImageView userpassView;//显示在密码左边的图标
    private EditText usernameText;
    private EditText userpassText;
    private ImageView backView;//返回
    private Button confirmButton;

    /**
     * Receives 200 on success and 400000 on a transport failure; it may be null, as every use
     * checks it, and it is passed on to LoginDialog and dealError.
     */
    private IInnotechSDKLoginListener loginListener;

    /**
     * Builds the view and dialog at once; the dialog is only displayed after show().
     */
    public RegisterDialog(Context context, IInnotechSDKLoginListener loginListener) {
        this.context = context;
        this.loginListener = loginListener;
        init();
    }

    /**
     * 初始化view
     */
    private void init() {
        registerView = LayoutInflater.from(context).inflate(R.layout.dialog_register, null);

        usernameView = (ImageView) registerView.findViewById(R.id.iv_username);
        userpassView = (ImageView) registerView.findViewById(R.id.iv_userpass);
        usernameText = (EditText) registerView.findViewById(R.id.et_username);
        userpassText = (EditText) registerView.findViewById(R.id.et_userpass);
        backView = (ImageView) registerView.findViewById(R.id.iv_back);
        confirmButton = (Button) registerView.findViewById(R.id.btn_confirm);

        backView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // Both fields share one watcher, and afterTextChanged rereads both fields each time, so
        // the result does not depend on which field changed.
        usernameText.addTextChangedListener(this);
        userpassText.addTextChangedListener(this);

        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(registerView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back and outside touches are ignored; the dialog closes only through the back icon or a
        // successful registration.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        context.getResources().getDisplayMetrics();
        dialogWindow.setAttributes(lp);

    }

    /**
     * 显示Dialog
     */
    public Dialog show() {
        dialog.show();
        return dialog;
    }


    /**
     * The back icon replaces this dialog with a LoginDialog, and confirm validates the fields and
     * then registers.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {//返回登录界面
            ConstantsValues.loginDialog = new LoginDialog(context, loginListener).show();
            dialog.dismiss();
        } else if (v.getId() == R.id.btn_confirm) {//注册，自动登录，并保存信息到数据库
            final String name = usernameText.getText().toString();
            final String pass = userpassText.getText().toString();
            // Checks run in order and stop at the first failure, so one click shows at most one
            // toast: empty name, bad name, empty password, then bad password.
            if (TextUtils.isEmpty(name)) {
                Toast.makeText(context, context.getString(R.string.empty_username), Toast.LENGTH_SHORT).show();
            } else if (!Utils.isRightToUsername(name)) {
                Toast.makeText(context, context.getString(R.string.error_username), Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(pass)) {
                Toast.makeText(context, context.getString(R.string.empty_userpass), Toast.LENGTH_SHORT).show();
            } else if (!Utils.isRightToPassword(pass)) {
                Toast.makeText(context, context.getString(R.string.error_userpass), Toast.LENGTH_SHORT).show();
            } else {
                Map<String, String> params = new HashMap<>();
                params.put("common", new Gson().toJson(CommonModel.getInstance()));
                params.put("username", name);
                // The password is sent as Utils.md5pass(pass), the same form saved to the database
                // below and later sent back by QuickLoginDialog for usertype 1 accounts.
                params.put("userpass", Utils.md5pass(pass));
                params.put("usertype", "1");
                params.put("visitor", "0");
                // The sign is computed over the completed map, after all five parameters are in.
                String sign = ParamsUtils.getSign(params);

                UserLoginServiceImpl.getInstance().reg(new ProgressSubscriber<HttpResultModel<UserModel>>(new SubscriberNextErrorListener<HttpResultModel<UserModel>>() {
                    @Override
                    public void onNext(HttpResultModel<UserModel> resultModel) {
                        if (resultModel.code == 200) {//注册成功
                            ConstantsValues.userModel = resultModel.data;

                            // The account is saved with the hashed password and
                            // System.currentTimeMillis(); QuickLoginDialog lists saved accounts by
                            // createtime, newest first.
                            Utils.saveOrUpdateUser(new AccountModel(name, name, Utils.md5pass(pass), 1, null, 0, System.currentTimeMillis()));//将用户信息保存到数据库

                            if (loginListener != null) {//通知游戏注册成功
                                LoginResultModel loginResultModel = new LoginResultModel(ConstantsValues.userModel);
                                // The success message is the enter_game string with code 200, and
                                // the dialog is dismissed afterwards.
                                loginListener.onLogin(200, context.getString(R.string.enter_game), loginResultModel);
                            }
                            RegisterDialog.this.dialog.dismiss();
                        } else {//注册失败
                            // A non-200 code goes to dealError, and the dialog stays open with the
                            // entered values.
                            InnotechMethod.dealError(context, resultModel.code, loginListener);
                        }
                    }

                    @Override
                    public void onError() {
                        // On a transport failure the user sees a toast, the listener gets 400000
                        // and the dialog stays open.
                        Toast.makeText(context, context.getString(R.string.error_register), Toast.LENGTH_SHORT).show();
                        if (loginListener != null) {
                            loginListener.onLogin(400000, context.getString(R.string.error_register), null);
                        }
                    }
                }, context), params, sign);
            }
        }
    }

    /**
     * The TextWatcher interface requires this method, and all field handling happens in
     * afterTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * A name with an empty password, for example, gives an orange user icon, a gray password icon
     * and a gray, disabled confirm button; both fields must be non-empty to enable it.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String name = usernameText.getText().toString();
        String pass = userpassText.getText().toString();
        if (!TextUtils.isEmpty(name)) {//用户名不为空，设置橙色用户名图标
            usernameView.setImageResource(R.mipmap.icon_user_orange);
        } else {//用户名为空，设置灰色用户名图标
            usernameView.setImageResource(R.mipmap.icon_user_gray);
        }
        if (!TextUtils.isEmpty(pass)) {//密码不为空，设置密码图标
            userpassView.setImageResource(R.mipmap.icon_password_orange);
        } else {//密码为空，设置灰色密码图标
            userpassView.setImageResource(R.mipmap.icon_password_gray);
        }
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pass)) {//用户名密码不为空，注册按钮可用
            confirmButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_green));
            confirmButton.setEnabled(true);
        } else {//用户名密码为空，注册按钮不可用
            confirmButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_gray));
            confirmButton.setEnabled(false);
        }
    }
}
