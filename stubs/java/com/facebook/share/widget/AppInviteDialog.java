/*
 * Stand-in for the Facebook SDK's AppInviteDialog. The invite screen is the host's: show() starts Intent action
 * com.facebook.INVITE (the content as extras) for result with request code 7003.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
    private static final int INVITE_REQUEST_CODE = 7003;

    /** A sent invite. */
    public static final class Result {
        private Result() {
        }
    }

    private final Activity activity;

    public AppInviteDialog(Activity activity) {
        this.activity = activity;
    }

    // 邀请界面总能打开 (由宿主接收请求)
    public static boolean canShow() {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        callbackManager.registerCallback(INVITE_REQUEST_CODE, callback, new CallbackManager.ResultReader<Result>() {
            @Override
            public Result read(Intent data) {
                return new Result();
            }
        });
    }

    public void show(AppInviteContent content) {
        Intent intent = new Intent("com.facebook.INVITE");
        intent.putExtras(content.toBundle());
        activity.startActivityForResult(intent, INVITE_REQUEST_CODE);
    }
}
