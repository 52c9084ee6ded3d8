/*
 * Runs the game's login path end to end for a person to watch rather than to assert. It launches
 * the game, calls login on the plugin adapter as the native side would, and waits for the SDK's
 * login dialog. It then prints the log lines of three tags and renders that dialog to a PNG.
 * NATIVE graphics mode makes the drawing produce real pixels.
 */
package com.quadelor;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.belvitec.innotechgamesdk.apiservice.InnotechMethod;
import com.belvitec.innotechgamesdk.constants.ConstantsValues;

import org.cocos2dx.plugin.UltraHandWrapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README: mvn test -Dtest=StartGame): the SDK server stand-in on 127.0.0.1, the game launched in Robolectric,
 * the game side calling login(); prints what the game side receives and saves the login window as target/start-login.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGame {

    @Test
    public void start() throws Exception {
        System.out.println("SDK server stand-in on " + GameHarness.SERVER.getBaseUrl());
        GameHarness.launch();
        UltraHandWrapper.mAdapter.login();
        GameHarness.waitFor("the login window", InnotechMethod::loginWindowIsShowing);

        // Filters the captured logs to three tags; lines from any other tag are skipped.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("UserWrapper") || item.tag.equals("libgame") || item.tag.equals("TalkingDataGA")) {
                System.out.println("[" + item.tag + "] " + item.msg);
            }
        }

        Dialog window = ConstantsValues.loginDialog;
        View view = window.getWindow().getDecorView();
        // The decor view is measured with AT_MOST 480 by 800, so it takes its own size within
        // those bounds, then laid out at that size; without these steps its width and height stay
        // zero and createBitmap would throw.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File png = new File("target/start-login.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Login window (" + window.getClass().getSimpleName() + ") saved as " + png.getAbsolutePath());
    }
}
