/*
 * Stand-in for the Facebook SDK's ShareDialog. The share screen is the host's: show() starts Intent action
 * com.facebook.SHARE (the content as extras) for result with request code 7002; a successful result carries the
 * String extra "post_id".
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {
    private static final int SHARE_REQUEST_CODE = 7002;

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    // 分享界面总能打开 (由宿主接收请求)
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(SHARE_REQUEST_CODE, callback, new CallbackManager.ResultReader<Sharer.Result>() {
            @Override
            public Sharer.Result read(Intent data) {
                return new Sharer.Result(data.getStringExtra("post_id"));
            }
        });
    }

    public void show(ShareContent content) {
        Intent intent = new Intent("com.facebook.SHARE");
        intent.putExtras(content.toBundle());
        activity.startActivityForResult(intent, SHARE_REQUEST_CODE);
    }
}
