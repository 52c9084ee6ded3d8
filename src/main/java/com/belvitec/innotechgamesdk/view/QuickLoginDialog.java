/*
 * Shows a dialog that cannot be cancelled, lists up to three locally saved accounts (most recently
 * used first), lets the user pick or delete one, and logs in with the selected account's stored
 * credentials. The constructor builds everything through init(), and show() must then be called to
 * display it. The selected account lives in currentModel. updateCurrentAccount sets it from init,
 * from a row tap or after a deletion, and the login button handler reads it. On a successful login
 * the account's createtime is refreshed so it sorts first next time, the listener gets code 200
 * and the dialog closes; other paths hand over to a ChooseLoginDialog or BindDialog stored in
 * ConstantsValues.loginDialog.
 */
package com.belvitec.innotechgamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belvitec.innotechgamesdk.R;
import com.belvitec.innotechgamesdk.apiservice.InnotechMethod;
import com.belvitec.innotechgamesdk.apiservice.UserLoginServiceImpl;
import com.belvitec.innotechgamesdk.constants.ConstantsValues;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKLoginListener;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKObjectListener;
import com.belvitec.innotechgamesdk.model.AccountModel;
import com.belvitec.innotechgamesdk.model.BindModel;
import com.belvitec.innotechgamesdk.model.CommonModel;
import com.belvitec.innotechgamesdk.model.HttpResultModel;
import com.belvitec.innotechgamesdk.model.LoginResultModel;
import com.belvitec.innotechgamesdk.model.UserModel;
import com.belvitec.innotechgamesdk.subscribers.ProgressSubscriber;
import com.belvitec.innotechgamesdk.subscribers.SubscriberNextErrorListener;
import com.belvitec.innotechgamesdk.util.DateUtil;
import com.belvitec.innotechgamesdk.util.DensityUtils;
import com.belvitec.innotechgamesdk.util.DialogUtils;
import com.belvitec.innotechgamesdk.util.L;
import com.belvitec.innotechgamesdk.util.ParamsUtils;
import com.belvitec.innotechgamesdk.util.SPUtils;
import com.belvitec.innotechgamesdk.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 快速登录对话框
 */
public class QuickLoginDialog implements View.OnClickListener {

    private Context context;
    private View parentView;
    private Dialog dialog;
    private LinearLayout usernameLayout;
    private ImageView usernameView;//显示在用户名左边的图标
    private TextView usernameTextView;//显示当前选择的用户名
    private ImageView arrowView;//用户名右边的箭头
    private LinearLayout accountsLayout;//选择用户名时，弹出的账户列表
    private Button loginButton;//登录按钮
    private TextView otherLoginView;//使用其他账号登录
    /**
     * Accounts actually shown in the drop-down, at most three, taken as a subList of the rows
     * loaded in init; rows are removed from it on deletion, and it supplies the replacement
     * current account.
     */
    private List<AccountModel> accountList;

    /**
     * Account the login button submits; it stays null only when no account was saved, and then a
     * login click just logs an error.
     */
    private AccountModel currentModel;
    /**
     * Set to true by hasTourists when any shown account has visitor == 1; passed on to
     * ChooseLoginDialog through setHasTourists.
     */
    private boolean hasTourists;//是否有游客账号

    /**
     * Mirrors whether accountsLayout is visible; the username row toggles it, and picking an
     * account row resets it to false.
     */
    private boolean isExpand;//是否展开了账户列表

    private IInnotechSDKLoginListener loginListener;//登录的回调监听

    /**
     * Builds the view and dialog at once, so context must be able to inflate layouts and host a
     * Dialog; loginListener may be null, since every callback checks it first.
     */
    public QuickLoginDialog(Context context, IInnotechSDKLoginListener loginListener) {
        this.context = context;
        this.loginListener = loginListener;
        init();
    }

    /**
     * 初始化view
     */
    private void init() {
        parentView = LayoutInflater.from(context).inflate(R.layout.dialog_quick_login, null);

        usernameLayout = (LinearLayout) parentView.findViewById(R.id.ll_username);
        usernameView = (ImageView) parentView.findViewById(R.id.iv_username);
        usernameTextView = (TextView) parentView.findViewById(R.id.tv_username);
        arrowView = (ImageView) parentView.findViewById(R.id.iv_arrow);
        loginButton = (Button) parentView.findViewById(R.id.btn_login);
        otherLoginView = (TextView) parentView.findViewById(R.id.tv_other_login);
        accountsLayout = (LinearLayout) parentView.findViewById(R.id.ll_accounts);

        usernameLayout.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        otherLoginView.setOnClickListener(this);

        // createtime is rewritten to the current time after each successful login, so with this
        // descending order index 0 is the most recently used account.
        List<AccountModel> list = AccountModel.listAll(AccountModel.class, "createtime desc");//获取所有账户，按登录时间降序排列
        if (list != null && list.size() > 0) {
            updateCurrentAccount(list.get(0));//默认显示最后一次登录的账户
            // Caps the drop-down at three rows: five saved accounts give count 3, two give count
            // 2.
            int count = 3;
            if (list.size() <= 3) {
                count = list.size();
            }
            accountList = list.subList(0, count);
            for (int i = 0; i < count; i++) {
                // The isLast flag drops the divider after the final row, so N rows get N-1
                // separators.
                addAccountView(list.get(i), i, i == count - 1);
            }
            // Only the shown rows are scanned, so a guest beyond the first three does not set
            // hasTourists.
            hasTourists(accountList);
        }

        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(parentView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Neither back nor an outside touch closes the dialog; it ends only by logging in,
        // switching to another dialog or deleting every account.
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
     * One handler serves three views, told apart by id: the username row toggles the list, the
     * login button submits currentModel, and the other-login text swaps in a ChooseLoginDialog.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_username) {
            if (!isExpand) {//显示账户列表
                isExpand = true;
                arrowView.setImageResource(R.mipmap.icon_up);
                accountsLayout.setVisibility(View.VISIBLE);
            } else {//隐藏账户列表
                isExpand = false;
                arrowView.setImageResource(R.mipmap.icon_down);
                accountsLayout.setVisibility(View.GONE);
            }
        } else if (v.getId() == R.id.btn_login) {//快速登录
            if (currentModel != null) {//当前要登录的用户
                Map<String, String> params = new HashMap<>();
                params.put("common", new Gson().toJson(CommonModel.getInstance()));
                // Usertype 2 and 3, shown with the Google and Facebook icons, log in with the
                // saved loginresult and no password; any other type goes through the username and
                // password branch as usertype 1.
                if (currentModel.getUsertype() == 2) {
                    params.put("usertype", "2");
                    params.put("loginresult", currentModel.getLoginresult());
                    params.put("visitor", "0");
                } else if (currentModel.getUsertype() == 3) {
                    params.put("usertype", "3");
                    params.put("loginresult", currentModel.getLoginresult());
                    params.put("visitor", "0");
                } else {
                    params.put("username", currentModel.getUsername());
                    // saved as sent (md5pass); a row saved by an earlier version holds the password itself
                    String userpass = currentModel.getUserpass();
                    // Only a value that passes isRightToPassword is hashed here; any other value
                    // is sent unchanged.
                    params.put("userpass", Utils.isRightToPassword(userpass) ? Utils.md5pass(userpass) : userpass);
                    params.put("usertype", "1");
                    params.put("loginresult", "");
                    params.put("visitor", "0");
                }


                // The sign covers the finished map, so it must be computed after every parameter
                // has been put.
                String sign = ParamsUtils.getSign(params);
                UserLoginServiceImpl.getInstance().login(new ProgressSubscriber<HttpResultModel<UserModel>>(new SubscriberNextErrorListener<HttpResultModel<UserModel>>() {
                    @Override
                    public void onNext(HttpResultModel<UserModel> resultModel) {
                        // Any code other than 200 goes to InnotechMethod.dealError along with the
                        // listener, and this dialog stays open.
                        if (resultModel.code == 200) {//快速登录成功
                            ConstantsValues.userModel = resultModel.data;

                            // SP_SHOWED_BIND holds the date on which the bind prompt was last
                            // shown; comparing it with today's date limits the prompt to once a
                            // day.
                            String showedBind = (String) SPUtils.get(context, ConstantsValues.SP_SHOWED_BIND, "");//当天是否弹出过绑定提示
                            // Only guest accounts of usertype 1 reach the bind query; every other
                            // successful login finishes at once in the else branch.
                            if (currentModel.getUsertype() == 1 && currentModel.getVisitor() == 1
                                    && !showedBind.equals(DateUtil.getCurrentDateString())) {//游客账号当天未弹出过提示，查询是否绑定google/facebook账号

                                InnotechMethod.queryBind(context, new IInnotechSDKObjectListener<BindModel>() {
                                    @Override
                                    public void onResult(int resultCode, String resultMsg, BindModel object) {
                                        // The prompt appears only when the query succeeds and
                                        // neither Facebook nor Google is bound; a failed query or
                                        // an existing binding completes the login as usual.
                                        if (resultCode == 200 && object != null && !object.isFacebook() && !object.isGoogle()) {
                                            // The date is saved before the prompt shows, so
                                            // whichever button is chosen, the prompt counts as
                                            // shown for today.
                                            SPUtils.put(context, ConstantsValues.SP_SHOWED_BIND, DateUtil.getCurrentDateString());//保存当前弹出时间

                                            DialogUtils.showDialog(context, context.getString(R.string.Hint), context.getString(R.string.msg_guest), context.getString(R.string.bind), context.getString(R.string.enter_game), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // On the bind path the listener is not called here
                                                    // but passed on to BindDialog, and createtime is not
                                                    // refreshed.
                                                    ConstantsValues.loginDialog = new BindDialog(context, loginListener).setCurrentModel(currentModel).show();
                                                    QuickLoginDialog.this.dialog.dismiss();
                                                }
                                            }, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // The enter-game button repeats the normal success
                                                    // steps: refresh createtime, report 200 and close.
                                                    currentModel.setCreatetime(System.currentTimeMillis());
                                                    currentModel.update();//更新当前账号登录时间，用于将其作为最新一条保存在数据库
                                                    if (loginListener != null) {
                                                        LoginResultModel loginResultModel = new LoginResultModel(ConstantsValues.userModel);
                                                        loginListener.onLogin(200, context.getString(R.string.success_login), loginResultModel);
                                                    }
                                                    QuickLoginDialog.this.dialog.dismiss();
                                                }
                                            }, false, false);
                                        } else {
                                            currentModel.setCreatetime(System.currentTimeMillis());
                                            currentModel.update();//更新当前账号登录时间，用于将其作为最新一条保存在数据库
                                            if (loginListener != null) {
                                                LoginResultModel loginResultModel = new LoginResultModel(ConstantsValues.userModel);
                                                loginListener.onLogin(200, context.getString(R.string.success_login), loginResultModel);
                                            }
                                            QuickLoginDialog.this.dialog.dismiss();
                                        }
                                    }
                                });
                            } else {
                                currentModel.setCreatetime(System.currentTimeMillis());
                                currentModel.update();//更新当前账号登录时间，用于将其作为最新一条保存在数据库
                                if (loginListener != null) {
                                    LoginResultModel loginResultModel = new LoginResultModel(ConstantsValues.userModel);
                                    loginListener.onLogin(200, context.getString(R.string.success_login), loginResultModel);
                                }
                                QuickLoginDialog.this.dialog.dismiss();
                            }
                        } else {//快速登录失败
                            InnotechMethod.dealError(context, resultModel.code, loginListener);
                        }
                    }

                    @Override
                    public void onError() {
                        // On a transport failure the user sees a toast and the listener gets code
                        // 400000, but the dialog stays open so the user can try again.
                        Toast.makeText(context, context.getString(R.string.error_quick_login), Toast.LENGTH_SHORT).show();
                        if (loginListener != null) {
                            loginListener.onLogin(400000, context.getString(R.string.error_quick_login), null);
                        }
                    }
                }, context), params, sign);
            } else {
                L.e("没有选中账号！");
            }
        } else if (v.getId() == R.id.tv_other_login) {//其他登录方式
            // setShowBack(true) is used here, whereas the all-accounts-deleted path uses false;
            // this dialog is dismissed after its replacement is shown.
            ConstantsValues.loginDialog = new ChooseLoginDialog(context, loginListener).setShowBack(true).setHasTourists(hasTourists).show();
            dialog.dismiss();
        }
    }

    /**
     * 添加账号显示的view
     *
     * @param model 账号
     */
    public void addAccountView(final AccountModel model, int index, final boolean isLast) {

        // Each drop-down row is 38dp high and holds a type icon, the display name stretched by
        // weight 1 to fill the width, and a delete icon; a 1px divider follows unless isLast.
        final LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setPadding(DensityUtils.dp2px(context, 5), 0, DensityUtils.dp2px(context, 19), 0);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        // Tapping a row makes its account current and collapses the list the same way a second tap
        // on the username row does.
        linearLayout.setOnClickListener(new View.OnClickListener() {//设置选中的账户，并将账户列表折叠
            @Override
            public void onClick(View v) {
                updateCurrentAccount(model);
                isExpand = false;
                arrowView.setImageResource(R.mipmap.icon_down);
                accountsLayout.setVisibility(View.GONE);
            }
        });

        ImageView iconView = new ImageView(context);
        // The icon follows the same usertype rules as updateCurrentAccount, so the row and the
        // header always show the same icon for an account.
        if (model.getUsertype() == 2) {//账号是谷歌账号，显示谷歌图标
            iconView.setImageResource(R.mipmap.icon_google_small);
        } else if (model.getUsertype() == 3) {//账号是否是facebook账号，显示facebook图标
            iconView.setImageResource(R.mipmap.icon_facebook_small);
        } else {
            iconView.setImageResource(R.mipmap.icon_user_orange);//账号是普通账号，显示普通账号图标
        }
        linearLayout.addView(iconView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView textView = new TextView(context);
        textView.setTextSize(14);
        textView.setTextColor(context.getResources().getColor(R.color.edit_text));
        textView.setPadding(DensityUtils.dp2px(context, 16), 0, 0, 0);
        textView.setSingleLine();
        textView.setGravity(Gravity.CENTER_VERTICAL);
        // Guest accounts get a prefix, so a displayname of abc shows as Guest-abc.
        if (model.getVisitor() == 1) {//游客显示 guest+用户名
            textView.setText("Guest-" + model.getDisplayname());
        } else {//显示用户名
            textView.setText(model.getDisplayname());
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        linearLayout.addView(textView, layoutParams);

        final ImageView deleteView = new ImageView(context);
        deleteView.setImageResource(R.mipmap.icon_delete);
        linearLayout.addView(deleteView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        accountsLayout.addView(linearLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(context, 38)));

        final View lineView = new View(context);
        lineView.setBackgroundColor(context.getResources().getColor(R.color.gray));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        params.setMargins(DensityUtils.dp2px(context, 5), 0, DensityUtils.dp2px(context, 5), 0);
        if (!isLast) {
            accountsLayout.addView(lineView, params);
        }

        // Delete asks for confirmation first; confirming removes the account from the database,
        // the layout and accountList.
        deleteView.setOnClickListener(new View.OnClickListener() {//删除账号
            @Override
            public void onClick(View v) {
                DialogUtils.showDialog(context, context.getString(R.string.Hint), context.getString(R.string.msg_delete), context.getString(R.string.confirm), context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        model.delete();
                        accountsLayout.removeView(linearLayout);
                        if (!isLast) {
                            accountsLayout.removeView(lineView);
                        }
                        accountList.remove(model);
                        if (accountList.size() > 0) {
                            // Accounts are matched by username; if the current one was deleted,
                            // the first remaining account, which is the most recent in load order,
                            // becomes current.
                            if (currentModel.getUsername().equals(model.getUsername())) {//当前选择的用户被删除，更新当前用户信息
                                updateCurrentAccount(accountList.get(0));
                            }
                            // Deleting a guest clears hasTourists and then rescans, so the flag
                            // stays true only if another shown account is a guest.
                            if (model.getVisitor() == 1) {
                                hasTourists = false;
                                hasTourists(accountList);
                            }
                        } else {//所有账号都被删除，显示选择登录对话框
                            // With no accounts left, the next dialog gets setShowBack(false) and
                            // setHasTourists(false), and this dialog is dismissed.
                            ConstantsValues.loginDialog = new ChooseLoginDialog(context, loginListener).setShowBack(false).setHasTourists(false).show();
                            QuickLoginDialog.this.dialog.dismiss();
                        }
                    }
                }, false, false);
            }
        });
    }

    /**
     * 更新当前账号的头像，用户名等
     *
     * @param model 账号
     */
    public void updateCurrentAccount(AccountModel model) {
        // Storing model in currentModel means the next login click uses it; the icon and Guest-
        // prefix follow the same rules as the drop-down rows.
        this.currentModel = model;
        if (model.getUsertype() == 2) {//谷歌账号
            usernameView.setImageResource(R.mipmap.icon_google_small);
        } else if (model.getUsertype() == 3) {//facebook账号
            usernameView.setImageResource(R.mipmap.icon_facebook_small);
        } else {//普通账号
            usernameView.setImageResource(R.mipmap.icon_user_orange);
        }
        if (model.getVisitor() == 1) {//游客显示guest+用户名
            usernameTextView.setText("Guest-" + model.getDisplayname());
        } else {//显示用户名
            usernameTextView.setText(model.getDisplayname());
        }
    }

    /**
     * 判断账号中，是否有游客
     */
    public void hasTourists(List<AccountModel> list) {
        // This loop only ever sets the flag to true and stops at the first guest, so a caller that
        // needs a fresh answer must reset hasTourists to false first, as the delete handler does.
        for (AccountModel model : list) {
            if (model.getVisitor() == 1) {
                hasTourists = true;
                break;
            }
        }
    }
}
