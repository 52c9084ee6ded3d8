/*
 * Shows a non-cancelable dialog that binds the current account to Google or Facebook, or goes back
 * to quick login. Each bind result is handled by its code. On 200 the stored record for
 * currentModel is deleted, the global user model is reported as a successful login and the dialog
 * closes. Any other code shows a toast and reports the code with a null result, leaving the dialog
 * open for another try. setCurrentModel must be called before a bind can succeed, because the
 * success path reads currentModel. Back replaces ConstantsValues.loginDialog with a new
 * QuickLoginDialog.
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

import com.belvitec.innotechgamesdk.InnotechSDK;
import com.belvitec.innotechgamesdk.R;
import com.belvitec.innotechgamesdk.constants.ConstantsValues;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKListener;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKLoginListener;
import com.belvitec.innotechgamesdk.model.AccountModel;
import com.belvitec.innotechgamesdk.model.LoginResultModel;
import com.belvitec.innotechgamesdk.util.Utils;

/**
 * 绑定对话框页面
 */
public class BindDialog implements View.OnClickListener {

    private View rootView;//布局
    private Dialog dialog;//对话框
    private Context context;//上下文
    //控件
    private TextView googleView;
    private TextView facebookView;
    private ImageView backView;
    /**
     * Account whose saved record is removed once a bind succeeds; it stays null until
     * setCurrentModel is called.
     */
    private AccountModel currentModel;
    /**
     * May be null; every use in the callbacks is guarded.
     */
    private IInnotechSDKLoginListener loginListener;

    public BindDialog(Context context, IInnotechSDKLoginListener loginListener) {

        this.context = context;
        this.loginListener = loginListener;
        // The view is built here, so show can be called right after construction.
        init();
    }

    /**
     * 初始化界面控件
     */
    private void init() {

        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_bind, null);
        //控件初始化
        googleView = (TextView) rootView.findViewById(R.id.tv_google);
        facebookView = (TextView) rootView.findViewById(R.id.tv_facebook);
        backView = (ImageView) rootView.findViewById(R.id.iv_back);

        googleView.setOnClickListener(this);
        facebookView.setOnClickListener(this);
        backView.setOnClickListener(this);

        // Back-press and outside touches cannot close the dialog, so the only ways out are a
        // successful bind or the back icon.
        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(rootView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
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

        if (v.getId() == R.id.tv_google) {//Google绑定
            InnotechSDK.googleUser.bindGoogle(new IInnotechSDKListener() {
                @Override
                public void onResult(int code, String info) {
                    // Only 200 closes the dialog. The deleted record is looked up by username and
                    // by the account type turned into a string.
                    if (code == 200) {//绑定成功
                        //清空当前账户记录
                        Utils.deleteUser(currentModel.getUsername(), currentModel.getUsertype() + "");
                        //登陆成功回调
                        if (loginListener != null) {
                            // The result wraps the global ConstantsValues.userModel as it stands
                            // when the callback runs, not currentModel.
                            LoginResultModel loginResultModel = new LoginResultModel(ConstantsValues.userModel);
                            loginListener.onLogin(code, info, loginResultModel);
                        }
                        dialog.dismiss();
                    } else if (code == 10400) {//invalid refresh token
                        Toast.makeText(context, context.getString(R.string.invalidate_refresh_token), Toast.LENGTH_SHORT).show();
                        if (loginListener != null) {
                            loginListener.onLogin(code, info, null);
                        }
                    } else if (code == 104047) {
                        Toast.makeText(context, context.getString(R.string.error_4047), Toast.LENGTH_SHORT).show();
                        if (loginListener != null) {
                            loginListener.onLogin(code, info, null);
                        }
                    } else if (code == 104048) {
                        Toast.makeText(context, context.getString(R.string.error_4048), Toast.LENGTH_SHORT).show();
                        if (loginListener != null) {
                            loginListener.onLogin(code, info, null);
                        }
                    } else if (code == 104049) {
                        Toast.makeText(context, context.getString(R.string.error_4049), Toast.LENGTH_SHORT).show();
                        if (loginListener != null) {
                            loginListener.onLogin(code, info, null);
                        }
                    } else {//其他错误
                        Toast.makeText(context, context.getString(R.string.error_bind_google), Toast.LENGTH_SHORT).show();
                        if (loginListener != null) {
                            loginListener.onLogin(code, info, null);
                        }
                    }
                }
            });
        } else if (v.getId() == R.id.tv_facebook) {//Facebook绑定
            InnotechSDK.facebookUser.bindFacebook(new IInnotechSDKListener() {
                @Override
                public void onResult(int code, String info) {
                    // The Facebook flow mirrors the Google branch, so a change to the code
                    // handling should be made in both places.
                    if (code == 200) {//绑定成功
                        //清空当前账户记录
                        Utils.deleteUser(currentModel.getUsername(), currentModel.getUsertype() + "");
                        //登陆成功回调
                        if (loginListener != null) {
                            LoginResultModel loginResultModel = new LoginResultModel(ConstantsValues.userModel);
                            loginListener.onLogin(code, info, loginResultModel);
                        }
                        dialog.dismiss();
                    } else if (code == 10400) {//invalid refresh token
                        Toast.makeText(context, context.getString(R.string.invalidate_refresh_token), Toast.LENGTH_SHORT).show();
                        if (loginListener != null) {
                            loginListener.onLogin(code, info, null);
                        }
                    } else if (code == 104047) {
                        Toast.makeText(context, context.getString(R.string.error_4047), Toast.LENGTH_SHORT).show();
                        if (loginListener != null) {
                            loginListener.onLogin(code, info, null);
                        }
                    } else if (code == 104048) {
                        Toast.makeText(context, context.getString(R.string.error_4048), Toast.LENGTH_SHORT).show();
                        if (loginListener != null) {
                            loginListener.onLogin(code, info, null);
                        }
                    } else if (code == 104049) {
                        Toast.makeText(context, context.getString(R.string.error_4049), Toast.LENGTH_SHORT).show();
                        if (loginListener != null) {
                            loginListener.onLogin(code, info, null);
                        }
                    } else {//其他错误
                        // Unlike the Google branch, unknown codes here show the Facebook-specific
                        // error text.
                        Toast.makeText(context, context.getString(R.string.error_bind_facebook), Toast.LENGTH_SHORT).show();
                        if (loginListener != null) {
                            loginListener.onLogin(code, info, null);
                        }
                    }
                }
            });
        } else if (v.getId() == R.id.iv_back) {//返回
            // The new quick login dialog is shown before this one is dismissed, and it keeps the
            // same loginListener so the final result still reaches the caller.
            ConstantsValues.loginDialog = new QuickLoginDialog(context, loginListener).show();
            dialog.dismiss();
        }
    }

    /**
     * Fluent setter, as in new BindDialog(ctx, listener).setCurrentModel(account).show().
     */
    public BindDialog setCurrentModel(AccountModel currentModel) {

        this.currentModel = currentModel;
        return this;
    }
}
