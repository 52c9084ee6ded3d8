/*
 * Holds SDK-wide constants together with mutable static fields that act as process-wide shared
 * state: the logged-in user, the game server, open dialogs, the heartbeat count and a cookie. Any
 * class can read or overwrite these fields directly, and they reset only when the process
 * restarts.
 */
package com.belvitec.innotechgamesdk.constants;

import android.app.Dialog;

import com.belvitec.innotechgamesdk.model.ServerInfoModel;
import com.belvitec.innotechgamesdk.model.UserModel;

public class ConstantsValues {

    /**
     * This field is not final, so code can switch it at runtime.
     */
    public static boolean     IS_DEBUG = false;
    public static final String API_PATH = "https://api.sdk-vendor.example/user/v1/";
    public static final String API_PATH_TEST = "http://sandboxapi.sdk-vendor.example/user/v1/";

    public static final String SP_START_COUNT = "start_count";//保存启动次数
    public static final String SP_SHOWED_BIND = "showed_bind";//是否已显示绑定提示

    public static final String PASSWORD_PRE = "YOUR_PASSWORD_PREFIX";
    /**
     * CommonModel.init copies this value into CommonModel.platform.
     */
    public static final String PLATFORM = "google";
    /**
     * CommonModel.init copies this value into CommonModel.sdkversion.
     */
    public static final String SDK_VERSION = "4.3.2";

    public static UserModel userModel = null;//用户信息
    public static ServerInfoModel serverInfoModel = null;//游戏服信息
    public static Dialog loginDialog = null;// 登录界面dialog
    public static Dialog payDialog = null;//pay dialog
    /**
     * Starts at 0 and is shared by everything in the process.
     */
    public static int heartbeatsNumber = 0;
    public static String cookie = null;

    public static final boolean IS_CP = true;
}
