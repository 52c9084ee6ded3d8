/*
 * Collects a username, an old password and a new password in a non-cancelable dialog, validates
 * them locally, then sends a signed change-password request. afterTextChanged recolors each
 * field's icon and enables the confirm button only when all three fields are non-empty. On a 200
 * reply the returned user becomes ConstantsValues.userModel, the saved record for that username
 * with type "1" is deleted, and a fresh LoginDialog replaces this one. Any other reply, or a
 * connection error, shows a toast and reports code 400000 with a null result. The back icon also
 * returns to the LoginDialog.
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
import com.belvitec.innotechgamesdk.apiservice.UserLoginServiceImpl;
import com.belvitec.innotechgamesdk.constants.ConstantsValues;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKLoginListener;
import com.belvitec.innotechgamesdk.model.CommonModel;
import com.belvitec.innotechgamesdk.model.HttpResultModel;
import com.belvitec.innotechgamesdk.model.UserModel;
import com.belvitec.innotechgamesdk.subscribers.ProgressSubscriber;
import com.belvitec.innotechgamesdk.subscribers.SubscriberNextErrorListener;
import com.belvitec.innotechgamesdk.util.ParamsUtils;
import com.belvitec.innotechgamesdk.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码页面
 */
public class ChangePasswordDialog implements View.OnClickListener, TextWatcher {
    private View cpView;//布局
    private Dialog dialog;//对话框
    private Context context;//上下文
    //控件
    private ImageView usernameView, oldpassView, newpassView;
    private EditText usernameText, oldpassText, newpassText;
    private ImageView backView;
    private Button confirmButton;

    /**
     * Passed on to any LoginDialog opened from here; may be null, and every use is guarded.
     */
    private IInnotechSDKLoginListener loginListener;

    public ChangePasswordDialog(Context context, IInnotechSDKLoginListener loginListener) {

        this.context = context;
        this.loginListener = loginListener;
        init();
    }

    /**
     * 初始化界面控件
     */
    private void init() {

        cpView = LayoutInflater.from(context).inflate(R.layout.dialog_change_password, null);
        //控件初始化
        usernameView = (ImageView) cpView.findViewById(R.id.iv_username);
        oldpassView = (ImageView) cpView.findViewById(R.id.iv_oldpass);
        newpassView = (ImageView) cpView.findViewById(R.id.iv_newpass);
        usernameText = (EditText) cpView.findViewById(R.id.et_username);
        oldpassText = (EditText) cpView.findViewById(R.id.et_oldpass);
        newpassText = (EditText) cpView.findViewById(R.id.et_newpass);
        backView = (ImageView) cpView.findViewById(R.id.iv_back);
        confirmButton = (Button) cpView.findViewById(R.id.btn_confirm);

        backView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // One watcher serves all three fields, so an edit to any of them re-checks the whole form.
        usernameText.addTextChangedListener(this);
        oldpassText.addTextChangedListener(this);
        newpassText.addTextChangedListener(this);

        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(cpView);
        // A transparent window background lets the layout's own drawable set the dialog's visible
        // shape.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        context.getResources().getDisplayMetrics();
        dialogWindow.setAttributes(lp);
    }

    /**
     * 显示
     */
    public Dialog show() {

        dialog.show();
        return dialog;
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.iv_back) {//返回
            // The new LoginDialog is shown and stored before this dialog is dismissed, so the same
            // listener carries on.
            ConstantsValues.loginDialog = new LoginDialog(context, loginListener).show();
            dialog.dismiss();
        } else if (v.getId() == R.id.btn_confirm) {//确认
            // These are final so the response callback can reuse username when it deletes the
            // saved record.
            final String username = usernameText.getText().toString();
            final String oldpass = oldpassText.getText().toString();
            final String newpass = newpassText.getText().toString();
            // The checks run in order and only the first failure is shown. For example, a valid
            // username with an empty old password shows empty_oldpass, even if the new password is
            // also empty.
            if (TextUtils.isEmpty(username)) {//用户名为空
                Toast.makeText(context, context.getString(R.string.empty_username), Toast.LENGTH_SHORT).show();
            } else if (!Utils.isRightToUsername(username)) {//用户名不符合规则
                Toast.makeText(context, context.getString(R.string.error_username), Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(oldpass)) {//旧密码为空
                Toast.makeText(context, context.getString(R.string.empty_oldpass), Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(newpass)) {//新密码为空
                Toast.makeText(context, context.getString(R.string.empty_newpass), Toast.LENGTH_SHORT).show();
            } else if (!Utils.isRightToPassword(oldpass) || !Utils.isRightToPassword(newpass)) {//旧密码或新密码不符合规则
                Toast.makeText(context, context.getString(R.string.error_userpass), Toast.LENGTH_SHORT).show();
            } else {//符合规则
                //参数请求
                Map<String, String> params = new HashMap<>();
                // The shared CommonModel is sent as one JSON string under "common" and takes part
                // in the sign like the other values.
                params.put("common", new Gson().toJson(CommonModel.getInstance()));
                params.put("username", username);
                // Passwords are hashed with md5pass before signing, so the sign covers the hashed
                // values that are actually sent.
                params.put("userpass", Utils.md5pass(oldpass));
                params.put("newpass", Utils.md5pass(newpass));
                // The sign is computed after all four params are in place; a parameter added after
                // this line would not be covered by it.
                String sign = ParamsUtils.getSign(params);
                //修改密码请求
                UserLoginServiceImpl.getInstance().changepass(new ProgressSubscriber<>(new SubscriberNextErrorListener<HttpResultModel<UserModel>>() {
                    @Override
                    public void onNext(HttpResultModel<UserModel> resultModel) {
                        //请求成功回调
                        if (resultModel.code == 200) {
                            // The server's returned user replaces the global model before the
                            // login dialog opens.
                            ConstantsValues.userModel = resultModel.data;
                            // The record is deleted by the username that was typed, with account
                            // type "1".
                            Utils.deleteUser(username, "1");
                            //跳转到登陆界面
                            ConstantsValues.loginDialog = new LoginDialog(context, loginListener).show();
                            dialog.dismiss();
                        } else {//请求失败回调
                            Toast.makeText(context, context.getString(R.string.error_change_password), Toast.LENGTH_SHORT).show();
                            if (loginListener != null) {
                                // The fixed code 400000 is reported whatever code the server
                                // returned, and the dialog stays open so the user can retry.
                                loginListener.onLogin(400000, context.getString(R.string.error_change_password), null);
                            }
                        }
                    }

                    @Override
                    public void onError() {//连接失败回调
                        Toast.makeText(context, context.getString(R.string.error_change_password), Toast.LENGTH_SHORT).show();
                        if (loginListener != null) {
                            loginListener.onLogin(400000, context.getString(R.string.error_change_password), null);
                        }
                    }
                }, context), params, sign);
            }

        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * All three fields are read, not just s, because the watcher is shared. So a change to any
     * field refreshes every icon and the button state.
     */
    @Override
    public void afterTextChanged(Editable s) {

        //控件背景判断
        String username = usernameText.getText().toString();
        String oldpass = oldpassText.getText().toString();
        String newpass = newpassText.getText().toString();
        if (!TextUtils.isEmpty(username)) {
            usernameView.setImageResource(R.mipmap.icon_user_orange);
        } else {
            usernameView.setImageResource(R.mipmap.icon_user_gray);
        }
        if (!TextUtils.isEmpty(oldpass)) {
            oldpassView.setImageResource(R.mipmap.icon_password_orange);
        } else {
            oldpassView.setImageResource(R.mipmap.icon_password_gray);
        }
        if (!TextUtils.isEmpty(newpass)) {
            newpassView.setImageResource(R.mipmap.icon_password_orange);
        } else {
            newpassView.setImageResource(R.mipmap.icon_password_gray);
        }
        // The button is enabled only when all three fields are non-empty. With a username and old
        // password filled in but the new password empty, it turns gray and disabled. Content rules
        // are checked only in onClick.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(oldpass) && !TextUtils.isEmpty(newpass)) {
            confirmButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_green));
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_gray));
            confirmButton.setEnabled(false);
        }
    }
}
