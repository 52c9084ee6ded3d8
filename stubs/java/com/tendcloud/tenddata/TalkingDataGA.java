/*
 * Stand-in for the TalkingData game analytics SDK (TalkingDataGA): keeps the app id and channel it was started
 * with and logs each call under the tag "TalkingDataGA".
 */
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class TalkingDataGA {
    private static final String TAG = "TalkingDataGA";

    public static int sPlatformType;

    private static String sAppId;
    private static String sChannelId;

    public static void init(Context context, String appId, String channelId) {
        sAppId = appId;
        sChannelId = channelId;
        Log.i(TAG, "init appId=" + sAppId + " channel=" + sChannelId + " platform=" + sPlatformType);
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause " + activity.getClass().getName());
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume " + activity.getClass().getName());
    }
}
