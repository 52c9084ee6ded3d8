package com.quadelor;

import android.app.Application;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.belvitec.innotechgamesdk.R;
import com.belvitec.innotechgamesdk.apiservice.InnotechMethod;

import com.belvitec.innotechgamesdk.constants.ConstantsValues;
import com.belvitec.innotechgamesdk.constants.SDKConfig;
import com.belvitec.innotechgamesdk.model.CommonModel;

import org.cocos2dx.plugin.UltraHandWrapper;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import sdkserver.SdkServer;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the SDK server stand-in, a launched game, and waiting for results on the main looper. */
public final class GameHarness {

    /** One server for the whole run; the SDK's Retrofit services are pointed at it before they are built. */
    public static final SdkServer SERVER = startServer();

    /** An item the game sells. */
    public static final String SKU = "com.quadatia.zgjj.d60";

    /** What the pay listeners were given, each code, message and result; launch() empties it. */
    public static final List<Object[]> answers = new ArrayList<>();

    private GameHarness() {
    }

    private static SdkServer startServer() {
        try {
            SdkServer server = new SdkServer(0);
            System.setProperty("innotech.api.url", server.getBaseUrl());
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Launches the game as the device does; the native side loads the user plugin and its OnCreate inits the SDK. */
    public static QuadeLor launch() throws Exception {
        reset();
        answers.clear();
        // an installed app is signed; Robolectric's package has no signatures until the host gives it one
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0123456789abcdef")};
        QuadeLor game = Robolectric.buildActivity(QuadeLor.class).setup().get();
        waitFor("Init Succeed", () -> logs("UserWrapper").contains("onActionResult 4 Init Succeed"));
        return game;
    }

    /** Registers and logs in through the SDK's own screens, as a player does: the game side's login(), Account, Register. */
    public static void register(String username, String password) throws Exception {
        UltraHandWrapper.mAdapter.login();
        waitFor("the login window", InnotechMethod::loginWindowIsShowing);
        view(R.id.tv_account).performClick();
        view(R.id.btn_reg).performClick();
        ((EditText) view(R.id.et_username)).setText(username);
        ((EditText) view(R.id.et_userpass)).setText(password);
        view(R.id.btn_confirm).performClick();
        waitFor("Login Success", () -> logs("UserWrapper").contains("onActionResult 1 Login Success"));
    }

    /** The oldest pay listener answer not taken yet. */
    public static Object[] answer() throws Exception {
        waitFor("the pay listener", () -> !answers.isEmpty());
        return answers.remove(0);
    }

    /** The user's newest order on the server, null before any. */
    public static SdkServer.Order lastOrder(String username) {
        SdkServer.Order last = null;
        for (SdkServer.Order o : SERVER.getOrders()) {
            if (o.uid.equals(SERVER.getUser(username).uid)) {
                last = o;
            }
        }
        return last;
    }

    /** A view of the login window shown now. */
    public static View view(int id) {
        return ConstantsValues.loginDialog.findViewById(id);
    }

    /** The process-wide state the app keeps in static fields, as a new process starts with it. */
    public static void reset() throws Exception {
        ConstantsValues.userModel = null;
        ConstantsValues.serverInfoModel = null;
        ConstantsValues.loginDialog = null;
        ConstantsValues.payDialog = null;
        ConstantsValues.heartbeatsNumber = 0;
        ConstantsValues.cookie = null;
        SDKConfig.Google_SignIn_Open = true;
        SDKConfig.Google_Pay_Open = true;
        SDKConfig.Facebook_SignIn_Open = true;
        CommonModel.setCommonModel(null);
        setStatic(UltraHandWrapper.class, "isInited", false);
        setStatic(UltraHandWrapper.class, "mLogined", false);
        setStatic(UltraHandWrapper.class, "sessionId", "");
        setStatic(UltraHandWrapper.class, "simNum", 0);
        UltraHandWrapper.mUid = "";
    }

    public static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The messages logged under a tag: "UserWrapper" holds the action results, "libgame" what the native side prints. */
    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Runs the main looper (where Rx results arrive) until the condition holds; fails after 10 s. */
    public static void waitFor(String what, Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
