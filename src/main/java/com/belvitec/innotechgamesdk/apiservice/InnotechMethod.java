/*
 * Static entry points that the game calls to drive the SDK's account, role and payment flows
 * against the backend. Most network methods follow one pattern. They build a form map from the
 * JSON of the shared CommonModel singleton plus user fields, sign it with ParamsUtils.getSign, and
 * hand it to a service singleton wrapped in a NoProgressSubscriber, whose callbacks turn the
 * response code into a listener result. State is shared through static fields:
 * ConstantsValues.userModel is the stored user that most calls read and that init and heart
 * rewrite, and CommonModel carries the server, role and channel values that createOrLoginRole and
 * appstart update. A successful init starts AlarmService through openRefreshService, and a
 * successful role call runs init again.
 */
package com.belvitec.innotechgamesdk.apiservice;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belvitec.innotechgamesdk.InnotechSDK;
import com.belvitec.innotechgamesdk.R;
import com.belvitec.innotechgamesdk.constants.ConstantsValues;
import com.belvitec.innotechgamesdk.constants.SDKConfig;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKListener;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKLoginListener;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKObjectListener;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKPayListener;
import com.belvitec.innotechgamesdk.model.AccountModel;
import com.belvitec.innotechgamesdk.model.BindModel;
import com.belvitec.innotechgamesdk.model.CommonModel;
import com.belvitec.innotechgamesdk.model.HttpResultModel;
import com.belvitec.innotechgamesdk.model.PayParamsModel;
import com.belvitec.innotechgamesdk.model.ServerInfoModel;
import com.belvitec.innotechgamesdk.model.UserModel;
import com.belvitec.innotechgamesdk.service.AlarmService;
import com.belvitec.innotechgamesdk.subscribers.NoProgressSubscriber;
import com.belvitec.innotechgamesdk.subscribers.SubscriberNextErrorListener;
import com.belvitec.innotechgamesdk.util.L;
import com.belvitec.innotechgamesdk.util.ParamsUtils;
import com.belvitec.innotechgamesdk.util.SPUtils;
import com.belvitec.innotechgamesdk.util.Utils;
import com.belvitec.innotechgamesdk.view.ChooseLoginDialog;
import com.belvitec.innotechgamesdk.view.PayDialog;
import com.belvitec.innotechgamesdk.view.QuickLoginDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Holds no instance state; every member is static and reads or writes values shared through
 * ConstantsValues, SDKConfig and CommonModel.
 */
public class InnotechMethod {
    /**
     * 切换App语言
     * @param mContext App上下文
     * @param language 语言值【中文-zh，其他值为英文】
     */
    public static void switchLanguage(Context mContext, String language) {
        // Changes the Configuration object held by the app resources and then writes it back with
        // updateConfiguration, so later string lookups through these resources use the chosen
        // locale.
        Resources resources = mContext.getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Only the exact value "zh" selects Simplified Chinese; any other value, including "ZH" or
        // "zh-CN", falls to English, and a null language throws NullPointerException because
        // equals is called on it.
        if (language.equals("zh")) {
            config.locale = Locale.SIMPLIFIED_CHINESE;
        } else {
            config.locale = Locale.ENGLISH;
        }
        resources.updateConfiguration(config, dm);
    }

    /**
     * 设置Google账号登录支持
     * @param isOpen 是否打开（true-打开，false-关闭）
     */
    public static void setGoogleUserOpen(boolean isOpen) {
        // Writes a static flag in SDKConfig that lasts for the life of the process and is not
        // saved here; the two setters below follow the same pattern for their own flags.
        SDKConfig.Google_SignIn_Open = isOpen;
    }

    /**
     * 设置Google支付支持
     * @param isOpen 是否打开（true-打开，false-关闭）
     */
    public static void setGooglePayOpen(boolean isOpen) {
        SDKConfig.Google_Pay_Open = isOpen;
    }

    /**
     * 设置Facebook账号登录支持
     * @param isOpen 是否打开（true-打开，false-关闭）
     */
    public static void setFacebookUserOpen(boolean isOpen) {
        SDKConfig.Facebook_SignIn_Open = isOpen;
    }

    /**
     * 获取UserID
     */
    public static String getUid() {
        // Returns null until a user is stored in ConstantsValues.userModel, so callers must check
        // the result before using it.
        if (ConstantsValues.userModel != null) {
            return ConstantsValues.userModel.getUid();
        } else {
            return null;
        }
    }

    /**
     * 刷新用户Token，成功后开启刷新服务
     * @param context 上下文
     * @param listener 结果监听器
     */
    public static void init(final Context context, final IInnotechSDKListener listener) {
        // When no user is stored, no request is made and the listener never receives a result.
        if (ConstantsValues.userModel != null) {
            Map<String, String> params = new HashMap<>();
            // The common JSON is built at call time, so server and role values set beforehand on
            // CommonModel go into this request.
            params.put("common", new Gson().toJson(CommonModel.getInstance()));
            params.put("token", ConstantsValues.userModel.getToken());
            // Concatenating an empty string makes the uid text; a null uid is sent as the string
            // "null".
            params.put("uid", ConstantsValues.userModel.getUid() + "");
            params.put("username", ConstantsValues.userModel.getUsername());
            // The sign covers only the entries in the map at this point, so any parameter put
            // after this line would not be included in it.
            String sign = ParamsUtils.getSign(params);
            SubscriberNextErrorListener<HttpResultModel<UserModel>> nextErrorListener = new SubscriberNextErrorListener<HttpResultModel<UserModel>>() {
                @Override
                public void onNext(HttpResultModel<UserModel> resultModel) {
                    if (resultModel.code == 200) {
                        // Replaces the whole stored user with the server's copy, whereas heart
                        // copies only four fields into the existing object.
                        ConstantsValues.userModel = resultModel.data;
                        // When the response carries a non-empty order_repair list, it is broadcast
                        // as an extra under the action "<package name>.broadcast" before the
                        // refresh service starts.
                        ArrayList<String> order_repair = resultModel.data.getOrder_repair();
                        if (order_repair != null && order_repair.size() > 0) {
                            Intent intent = new Intent();
                            intent.setAction(context.getPackageName() + ".broadcast");
                            intent.putExtra("order_repair", order_repair);
                            context.sendBroadcast(intent);
                            L.e("已发送广播");
                        }
                        // The refresh service is restarted only on code 200, and before the
                        // listener hears of it, so a success callback means the service was
                        // restarted with its heartbeat counter at zero.
                        openRefreshService(context);
                        L.e("opened heart service");
                        if (listener != null) {
                            listener.onResult(200, context.getString(R.string.success_refresh_token));
                        }
                    } else if (resultModel.code == 10400) {
                        if (listener != null) {
                            listener.onResult(resultModel.code, context.getString(R.string.invalidate_refresh_token));
                        }
                    } else {
                        if (listener != null) {
                            listener.onResult(400000, context.getString(R.string.error_refresh_token));
                        }
                    }
                }

                @Override
                public void onError() {
                    if (listener != null) {
                        listener.onResult(400000, context.getString(R.string.error_refresh_token));
                    }
                }
            };
            // Results come back only through the handlers above; this method returns nothing and
            // throws nothing for a failed request.
            UserLoginServiceImpl.getInstance().init(new NoProgressSubscriber<HttpResultModel<UserModel>>(nextErrorListener, context), params, sign);
        }
    }

    /**
     * 心跳，刷新用户信息（需已设置区服ID）
     * @param context 上下文
     */
    public static void heart(final Context context) {
        // Does nothing unless a user is stored and the CommonModel server id is non-empty, so
        // heartbeats sent before a server id is set, for example by createOrLoginRole, make no
        // request.
        if (ConstantsValues.userModel != null && !TextUtils.isEmpty(CommonModel.getInstance().getServerid())) {
            Map<String, String> params = new HashMap<>();
            params.put("common", new Gson().toJson(CommonModel.getInstance()));
            params.put("token", ConstantsValues.userModel.getToken());
            params.put("uid", ConstantsValues.userModel.getUid() + "");
            params.put("username", ConstantsValues.userModel.getUsername());
            String sign = ParamsUtils.getSign(params);
            SubscriberNextErrorListener<HttpResultModel<UserModel>> nextErrorListener = new SubscriberNextErrorListener<HttpResultModel<UserModel>>() {
                @Override
                public void onNext(HttpResultModel<UserModel> resultModel) {
                    if (resultModel.code == 200) {
                        // The stored user may have been cleared while the request was in flight;
                        // in that case the response becomes the stored user as a whole.
                        if (ConstantsValues.userModel == null) {
                            ConstantsValues.userModel = resultModel.data;
                        } else {
                            // Otherwise only uid, username, time and token are copied. Other
                            // fields on the stored object, such as order_repair or mol_pay_switch,
                            // keep the values they got from init.
                            ConstantsValues.userModel.setUid(resultModel.data.getUid());
                            ConstantsValues.userModel.setUsername(resultModel.data.getUsername());
                            ConstantsValues.userModel.setTime(resultModel.data.getTime());
                            ConstantsValues.userModel.setToken(resultModel.data.getToken());
                        }
                        // Results are only logged; there is no listener, so callers cannot see a
                        // failure or a 10400 response.
                        L.e(context.getString(R.string.success_heart));
                    } else if (resultModel.code == 10400) {
                        L.e(context.getString(R.string.invalidate_refresh_token));
                    } else {
                        L.e(context.getString(R.string.error_heart));
                    }
                }

                @Override
                public void onError() {
                    L.e(context.getString(R.string.error_heart));
                }
            };
            UserLoginServiceImpl.getInstance().heart(new NoProgressSubscriber<HttpResultModel<UserModel>>(nextErrorListener, context), params, sign);
        }
    }

    /**
     * 创建角色
     * @param context 上下文
     * @param serviceId 区服ID
     * @param roleName 角色名
     * @param listener 结果监听器
     */
    public static void createOrLoginRole(final Context context, String serviceId, String serviceName, String roleId, final String roleName, final IInnotechSDKListener listener) {
        // An empty or null role name is rejected before anything else, even when no user is
        // stored, and no request is sent.
        if (TextUtils.isEmpty(roleName)) {
            if (listener != null) {
                listener.onResult(400000, context.getString(R.string.error_rolename_empty));
            }
            return;
        }
        if (ConstantsValues.userModel != null) {
            // Server id and name overwrite the shared CommonModel values only when given; empty
            // arguments keep the earlier values, which then go into the common JSON below.
            if (!TextUtils.isEmpty(serviceId)) {
                CommonModel.getInstance().setServerid(serviceId);
            }
            if (!TextUtils.isEmpty(serviceName)) {
                CommonModel.getInstance().setServername(serviceName);
            }
            Map<String, String> params = new HashMap<>();
            params.put("common", new Gson().toJson(CommonModel.getInstance()));
            params.put("token", ConstantsValues.userModel.getToken());
            params.put("username", ConstantsValues.userModel.getUsername());
            params.put("uid", ConstantsValues.userModel.getUid() + "");
            // roleid is optional; when it is left out, the key is absent from both the form and
            // the sign.
            if (!TextUtils.isEmpty(roleId)) {
                params.put("roleid", roleId);
            }
            params.put("rolename", roleName);
            String sign = ParamsUtils.getSign(params);
            SubscriberNextErrorListener<HttpResultModel<ServerInfoModel>> nextErrorListener = new SubscriberNextErrorListener<HttpResultModel<ServerInfoModel>>() {
                @Override
                public void onNext(HttpResultModel<ServerInfoModel> resultModel) {
                    if (resultModel.code == 200) {
                        // On success the server's values replace local state. The id, name and
                        // role id from the response overwrite what the caller passed, so later
                        // requests carry the server's values.
                        ConstantsValues.serverInfoModel = resultModel.data;
                        CommonModel.getInstance().setServerid(resultModel.data.getId());
                        CommonModel.getInstance().setServername(resultModel.data.getServername());
                        CommonModel.getInstance().setRoleid(resultModel.data.getRoleid());
                        // init runs with a null listener, so its outcome is not reported. It
                        // reloads the stored user and restarts the refresh service with the
                        // updated CommonModel.
                        init(context, null);
                        if (listener != null) {
                            listener.onResult(200, context.getString(R.string.success_create_role));
                        }
                    } else if (resultModel.code == 10400) {
                        if (listener != null) {
                            listener.onResult(resultModel.code, context.getString(R.string.invalidate_refresh_token));
                        }
                    } else {
                        if (listener != null) {
                            listener.onResult(400000, context.getString(R.string.error_create_role));
                        }
                    }
                }

                @Override
                public void onError() {
                    if (listener != null) {
                        listener.onResult(400000, context.getString(R.string.error_create_role));
                    }
                }
            };
            UserLoginServiceImpl.getInstance().rolename(new NoProgressSubscriber<HttpResultModel<ServerInfoModel>>(nextErrorListener, context), params, sign);
        } else {
            // Without a stored user, the listener gets 400000 with the token error text and no
            // request is made.
            if (listener != null) {
                listener.onResult(400000, context.getString(R.string.error_token));
            }
        }
    }

    /**
     * 消耗品发送到服务器
     * @param context 上下文
     * @param roleName 角色名
     * @param orderid 订单号
     * @param partner_orderid 合作方订单号
     * @param express_state 发货状态
     * @param listener 结果监听器
     */
    public static void express(final Context context, String roleName, String orderid, String partner_orderid, int express_state, final IInnotechSDKListener listener) {
        // Unlike init and createOrLoginRole, this method does not check for a stored user; the
        // request is always sent, with the user fields that ParamsUtils.setUserParams adds to the
        // map.
        Map<String, String> params = new HashMap<>();
        params.put("common", new Gson().toJson(CommonModel.getInstance()));
        ParamsUtils.setUserParams(params);
        params.put("rolename", roleName);
        params.put("orderid", orderid);
        params.put("partner_orderid", partner_orderid);
        // The delivery state is sent as decimal text; for example, 1 becomes "1".
        params.put("express_state", express_state+ "");
        String sign = ParamsUtils.getSign(params);
        SubscriberNextErrorListener<HttpResultModel> nextErrorListener = new SubscriberNextErrorListener<HttpResultModel>() {
            @Override
            public void onNext(HttpResultModel resultModel) {
                // Same three-way mapping as init: 200 means success, 10400 is passed through, and
                // anything else reports 400000 with the delivery error text.
                if (resultModel.code == 200) {
                    if (listener != null) {
                        listener.onResult(200, context.getString(R.string.success_express));
                    }
                } else if (resultModel.code == 10400) {
                    if (listener != null) {
                        listener.onResult(resultModel.code, context.getString(R.string.invalidate_refresh_token));
                    }
                } else {
                    if (listener != null) {
                        listener.onResult(400000, context.getString(R.string.error_express));
                    }
                }
            }

            @Override
            public void onError() {
                if (listener != null) {
                    listener.onResult(400000, context.getString(R.string.error_express));
                }
            }
        };
        // Goes through the payment service singleton, while every other request in this class uses
        // UserLoginServiceImpl.
        UserPaymentServiceImpl.getInstance().express(new NoProgressSubscriber<HttpResultModel>(nextErrorListener, context), params, sign);
    }

    /**
     * 更新等级
     * @param context 上下文
     * @param level 等级
     * @param roleName 角色名
     * @param listener 结果监听器
     */
    public static void updateLevel(final Context context, int level, final String roleName, final IInnotechSDKListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("common", new Gson().toJson(CommonModel.getInstance()));
        ParamsUtils.setUserParams(params);
        // The level is sent as text; for example, level 35 becomes "35". It is signed together
        // with the role name and the common and user fields.
        params.put("level", level + "");
        params.put("rolename", roleName);
        String sign = ParamsUtils.getSign(params);
        SubscriberNextErrorListener<HttpResultModel> nextErrorListener = new SubscriberNextErrorListener<HttpResultModel>() {
            @Override
            public void onNext(HttpResultModel resultModel) {
                if (resultModel.code == 200) {
                    if (listener != null) {
                        listener.onResult(200, context.getString(R.string.success_update_level));
                    }
                } else if (resultModel.code == 10400) {
                    if (listener != null) {
                        listener.onResult(resultModel.code, context.getString(R.string.invalidate_refresh_token));
                    }
                } else {
                    if (listener != null) {
                        listener.onResult(400000, context.getString(R.string.error_update_level));
                    }
                }
            }

            @Override
            public void onError() {
                if (listener != null) {
                    listener.onResult(400000, context.getString(R.string.error_update_level));
                }
            }
        };
        // The response is mapped to listener results the same way as express, using the level
        // success and error texts.
        UserLoginServiceImpl.getInstance().level(new NoProgressSubscriber<HttpResultModel>(nextErrorListener, context), params, sign);
    }

    /**
     * 开启刷新服务，若已在运行则先停止，并重置心跳次数
     * @param context 上下文
     */
    public static void openRefreshService(Context context) {
        // Stopping a running instance first and resetting heartbeatsNumber before startService
        // makes each call begin a fresh run with the counter at zero.
        Intent intent = new Intent(context, AlarmService.class);
        // The running check looks the service up by the plain name "AlarmService" through
        // Utils.isServiceRunning.
        if (Utils.isServiceRunning(context, "AlarmService")) {
            context.stopService(intent);
        }
        ConstantsValues.heartbeatsNumber = 0;
        context.startService(intent);
    }

    /**
     * 查询绑定信息
     * @param context 上下文
     * @param listener 查询结果监听器
     */
    public static void queryBind(final Context context, final IInnotechSDKObjectListener<BindModel> listener) {
        // No stored-user check is made; the map holds only the common JSON and whatever
        // setUserParams adds, and the sign covers them together.
        Map<String, String> params = new HashMap<>();
        params.put("common", new Gson().toJson(CommonModel.getInstance()));
        ParamsUtils.setUserParams(params);
        String sign = ParamsUtils.getSign(params);
        SubscriberNextErrorListener<HttpResultModel<BindModel>> nextErrorListener = new SubscriberNextErrorListener<HttpResultModel<BindModel>>() {
            @Override
            public void onNext(HttpResultModel<BindModel> resultModel) {
                // The BindModel reaches the listener only on code 200; every other outcome passes
                // null, so callers must check the code before reading the data.
                if (resultModel.code == 200) {
                    if (listener != null) {
                        listener.onResult(200, context.getString(R.string.success_query), resultModel.data);
                    }
                } else if (resultModel.code == 10400) {
                    if (listener != null) {
                        listener.onResult(resultModel.code, context.getString(R.string.invalidate_refresh_token), null);
                    }
                } else {
                    if (listener != null) {
                        listener.onResult(400000, context.getString(R.string.error_query), null);
                    }
                }
            }

            @Override
            public void onError() {
                if (listener != null) {
                    listener.onResult(400000, context.getString(R.string.error_query), null);
                }
            }
        };
        UserLoginServiceImpl.getInstance().queryBind(new NoProgressSubscriber<HttpResultModel<BindModel>>(nextErrorListener, context), params, sign);
    }

    /**
     * Reports an app start with the channel and a saved start count; the response is only logged
     * and nothing is returned to the caller.
     */
    public static void appstart(Context context, String channel) {
        Map<String, String> params = new HashMap<>();
        // A non-empty channel overwrites the shared CommonModel value before it is serialized, so
        // it also appears in the common JSON of every later request.
        if (!TextUtils.isEmpty(channel)) {
            CommonModel.getInstance().setChannel(channel);
        }
        params.put("common", new Gson().toJson(CommonModel.getInstance()));
        // Reads the count from shared preferences, defaulting to 1 when it is absent. This method
        // only reads the count, so it sends whatever value was last stored there.
        int count = (int) SPUtils.get(context, ConstantsValues.SP_START_COUNT, 1);
        params.put("count", count + "");
        String sign = ParamsUtils.getSign(params);
        SubscriberNextErrorListener<HttpResultModel> nextErrorListener = new SubscriberNextErrorListener<HttpResultModel>() {
            @Override
            public void onNext(HttpResultModel resultModel) {
                if (resultModel.code == 200) {
                    L.e("appstart success");
                } else {
                    L.e("appstart onNext error");
                }
            }

            @Override
            public void onError() {
                L.e("appstart onError error");
            }
        };
        UserLoginServiceImpl.getInstance().appstart(new NoProgressSubscriber<HttpResultModel>(nextErrorListener, context), params, sign);
    }

    /**
     * 上报SDK日志
     * @param context 上下文
     * @param logtype 日志类型
     * @param logcontent 日志内容
     */
    public static void sdklog(Context context, String logtype, String logcontent) {
        // Unlike the other requests, this one sends five separate fields with no sign and no
        // parameter map.
        String common = new Gson().toJson(CommonModel.getInstance());
        // rolename is always sent empty, and username stays empty until a user is stored.
        String rolename = "";
        String username = "";
        if (ConstantsValues.userModel != null) {
            username = ConstantsValues.userModel.getUsername();
        }
        SubscriberNextErrorListener<HttpResultModel> nextErrorListener = new SubscriberNextErrorListener<HttpResultModel>() {
            @Override
            public void onNext(HttpResultModel resultModel) {
                if (resultModel.code == 200) {
                    L.e("sdklog success");
                } else {
                    L.e("sdklog onNext error");
                }
            }

            @Override
            public void onError() {
                L.e("sdklog onError error");
            }
        };
        // The service takes logcontent before logtype, the reverse of this method's parameter
        // order.
        UserLoginServiceImpl.getInstance().sdklog(new NoProgressSubscriber<HttpResultModel>(nextErrorListener, context), common, rolename, username, logcontent, logtype);
    }

    /**
     * 显示登录窗口
     * @param context 上下文
     * @param loginListener 登入监听器
     */
    public static void showLoginWindow(final Context context, final IInnotechSDKLoginListener loginListener) {
        // Posting to a Handler on the main looper lets callers use this from any thread, since
        // Android dialogs must be created and shown on the UI thread.
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // If any saved AccountModel record exists, the quick-login dialog opens. Otherwise
                // the chooser dialog opens with setShowBack(false) and setHasTourists(false).
                if (AccountModel.count(AccountModel.class) > 0) {
                    // The value returned by show() is kept in ConstantsValues.loginDialog, which
                    // loginWindowIsShowing checks.
                    ConstantsValues.loginDialog = new QuickLoginDialog(context, loginListener).show();
                } else {
                    ConstantsValues.loginDialog = new ChooseLoginDialog(context, loginListener)
                            .setShowBack(false)
                            .setHasTourists(false)
                            .show();
                }
            }
        });
    }

    /**
     * 判断SDK登陆窗口是否正在显示
     * @return true为显示，false为没显示
     */
    public static boolean loginWindowIsShowing() {
        // Returns false when no dialog has been created and when the last one is no longer
        // showing. Because showLoginWindow posts its work, a call made right after it may still
        // return false.
        return ConstantsValues.loginDialog != null && ConstantsValues.loginDialog.isShowing();
    }

    /**
     *支付窗口
     * @param context 上下文
     * @param payParamsModel 支付参数
     * @param payListener 支付结果监听器
     * @param hasPointCard 有没有使用点卡
     */
    public static void showPayWindow(Context context, PayParamsModel payParamsModel, IInnotechSDKPayListener payListener, boolean hasPointCard) {
        // The pay dialog is used only when a user is stored and its mol_pay_switch is true; with
        // no stored user, the googlePay path is taken.
        if (ConstantsValues.userModel != null && ConstantsValues.userModel.isMol_pay_switch()) {//true-支付窗口充值，false-Google支付
            // hasPointCard is applied only to the dialog; the other branch ignores it.
            ConstantsValues.payDialog = new PayDialog(context, payParamsModel, payListener)
                    .setPointCard(hasPointCard)
                    .show();
        } else {
            // The listener is set before pay() so the purchase result goes to this caller's
            // listener.
            InnotechSDK.googlePay.setPayListener(payListener);
            InnotechSDK.googlePay.pay(payParamsModel);
        }
    }

    /**
     * 错误返回结果
     * @param context 上下文
     * @param code 错误码
     * @param loginListener 回调接口
     */
    public static void dealError(Context context, int code, IInnotechSDKLoginListener loginListener) {
        // Each listed code shows its own message in a toast and reports code 10400 to the
        // listener, whatever the incoming code was; any other code shows the generic login error
        // and reports 400000. For example, code 10403 shows error_403 and calls onLogin(10400,
        // that text, null). Toast.makeText needs a thread with a Looper.
        switch (code) {
            case 10400:
                Toast.makeText(context, context.getString(R.string.invalidate_refresh_token), Toast.LENGTH_SHORT).show();
                if (loginListener != null) {
                    loginListener.onLogin(10400, context.getString(R.string.invalidate_refresh_token), null);
                }
                break;

            case 10401:
                Toast.makeText(context, context.getString(R.string.error_401), Toast.LENGTH_SHORT).show();
                if (loginListener != null) {
                    loginListener.onLogin(10400, context.getString(R.string.error_401), null);
                }
                break;

            case 10403:
                Toast.makeText(context, context.getString(R.string.error_403), Toast.LENGTH_SHORT).show();
                if (loginListener != null) {
                    loginListener.onLogin(10400, context.getString(R.string.error_403), null);
                }
                break;

            case 10404:
                Toast.makeText(context, context.getString(R.string.error_404), Toast.LENGTH_SHORT).show();
                if (loginListener != null) {
                    loginListener.onLogin(10400, context.getString(R.string.error_404), null);
                }
                break;

            case 10500:
                Toast.makeText(context, context.getString(R.string.error_500), Toast.LENGTH_SHORT).show();
                if (loginListener != null) {
                    loginListener.onLogin(10400, context.getString(R.string.error_500), null);
                }
                break;

            case 104041:
                Toast.makeText(context, context.getString(R.string.error_4041), Toast.LENGTH_SHORT).show();
                if (loginListener != null) {
                    loginListener.onLogin(10400, context.getString(R.string.error_4041), null);
                }
                break;

            case 104042:
                Toast.makeText(context, context.getString(R.string.error_4042), Toast.LENGTH_SHORT).show();
                if (loginListener != null) {
                    loginListener.onLogin(10400, context.getString(R.string.error_4042), null);
                }
                break;

            case 104043:
                Toast.makeText(context, context.getString(R.string.error_4043), Toast.LENGTH_SHORT).show();
                if (loginListener != null) {
                    loginListener.onLogin(10400, context.getString(R.string.error_4043), null);
                }
                break;

            case 104044:
                Toast.makeText(context, context.getString(R.string.error_4044), Toast.LENGTH_SHORT).show();
                if (loginListener != null) {
                    loginListener.onLogin(10400, context.getString(R.string.error_4044), null);
                }
                break;

            case 104045:
                Toast.makeText(context, context.getString(R.string.error_4045), Toast.LENGTH_SHORT).show();
                if (loginListener != null) {
                    loginListener.onLogin(10400, context.getString(R.string.error_4045), null);
                }
                break;

            case 104046:
                Toast.makeText(context, context.getString(R.string.error_4046), Toast.LENGTH_SHORT).show();
                if (loginListener != null) {
                    loginListener.onLogin(10400, context.getString(R.string.error_4046), null);
                }
                break;

            default:
                Toast.makeText(context, context.getString(R.string.error_login), Toast.LENGTH_SHORT).show();
                if (loginListener != null) {
                    loginListener.onLogin(400000, context.getString(R.string.error_login), null);
                }
                break;
        }
    }
}
