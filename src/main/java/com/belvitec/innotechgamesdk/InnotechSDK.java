/*
 * Central singleton that a game's Activity initializes once and then forwards its lifecycle
 * callbacks to. init keeps the Activity as the context, prepares the component factory, common
 * model, ORM context and MOL payment mode, creates the Google sign-in, Google Pay and Facebook
 * helpers only when their SDKConfig flags are on, and bumps a persisted launch counter. The
 * lifecycle methods just relay to activityListener when it is non-null. enabledDebug sets a global
 * flag that init reads, so it must be called before init to affect payment test mode.
 */
package com.belvitec.innotechgamesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.belvitec.innotechgamesdk.constants.ConstantsValues;
import com.belvitec.innotechgamesdk.constants.SDKConfig;
import com.belvitec.innotechgamesdk.listeners.IActivityListener;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKListener;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKLoginListener;
import com.belvitec.innotechgamesdk.model.CommonModel;
import com.belvitec.innotechgamesdk.orm.SugarContext;
import com.belvitec.innotechgamesdk.plugin.ComponentFactory;
import com.belvitec.innotechgamesdk.plugin.FacebookUser;
import com.belvitec.innotechgamesdk.plugin.GooglePay;
import com.belvitec.innotechgamesdk.plugin.GoogleUser;
import com.belvitec.innotechgamesdk.util.SPUtils;
import com.mol.payment.MOLPayment;

public class InnotechSDK {



    private Context context;


    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread.
     */
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());


    private IInnotechSDKLoginListener loginListener;

    private IInnotechSDKListener listener;

    private IActivityListener activityListener;

    /**
     * Created lazily by getInstance on its first call; later calls return this same object.
     */
    private static InnotechSDK instance;

    private InnotechSDK() {
    }

    public static InnotechSDK getInstance() {
        if (instance == null) {
            instance = new InnotechSDK();
        }
        return instance;
    }


    /**
     * 初始化
     */
    public void init(Activity context) {

        // The Activity itself is stored, and getContext returns it.
        this.context = context;
        ComponentFactory.getInstance().init(context);
        CommonModel.getInstance().init(context);
        SugarContext.init(context);
        // The test mode follows IS_DEBUG as it is at this moment; a later enabledDebug call does
        // not reach MOLPayment until init runs again.
        MOLPayment.setTestMode(ConstantsValues.IS_DEBUG);


        // When a flag is off, the matching static helper is not assigned here, so it stays null
        // unless an earlier init set it.
        if(SDKConfig.Google_SignIn_Open) {
            googleUser = new GoogleUser(context);
        }

        if(SDKConfig.Google_Pay_Open) {
            googlePay = new GooglePay(context);
        }

        if(SDKConfig.Facebook_SignIn_Open) {
            facebookUser = new FacebookUser(context);
        }

        /**
         * 启动次数加1
         */
        int count = (int) SPUtils.get(context, ConstantsValues.SP_START_COUNT,0);
        // SPUtils.get falls back to 0, so the first init stores 1; a stored 4 becomes 5. The count
        // rises on each init call.
        SPUtils.put(context,ConstantsValues.SP_START_COUNT,count+1);
    }

    /**
     * Each relay method does nothing while activityListener is null.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityListener != null) {
            activityListener.onActivityResult(requestCode, resultCode, data);
        }

    }

    public void onBackPressed() {
        if (activityListener != null) {
            activityListener.onBackPressed();
        }
    }

    public void onPause() {
        if (activityListener != null) {
            activityListener.onPause();
        }
    }

    public void onResume() {
        if (activityListener != null) {
            activityListener.onResume();
        }
    }

    public void onNewIntent(Intent newIntent) {
        if (activityListener != null) {
            activityListener.onNewIntent(newIntent);
        }

    }

    public void onStop() {
        if (activityListener != null) {
            activityListener.onStop();
        }
    }

    public void onDestroy() {
        if (activityListener != null) {
            activityListener.onDestroy();
        }


    }

    public void onRestart() {
        if (activityListener != null) {
            activityListener.onRestart();
        }
    }

    public Context getContext() {
        return context;
    }


    /**
     * Static, so these helpers are shared through the class rather than through the singleton
     * instance.
     */
    public static GoogleUser googleUser;

    public static GooglePay googlePay;

    public static FacebookUser facebookUser;


    /**
     * 设置登录监听
     */
    public void setLoginListener(IInnotechSDKLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    /**
     * 设置SDK监听
     */
    public void setSDKListener(IInnotechSDKListener listener) {
        this.listener = listener;

    }

    /**
     * 设置游戏ID
     */
    public void setGameId(String gameId) {
        CommonModel.getInstance().setGameid(gameId);
    }

    /**
     * Static, so it can run before getInstance; BaseService also reads this flag when it is
     * constructed.
     */
    public static void enabledDebug(boolean isDebug) {
        ConstantsValues.IS_DEBUG = isDebug;
    }
}
