package com.belvitec.innotechgamesdk.util;

import android.util.Log;

import com.belvitec.innotechgamesdk.constants.ConstantsValues;

/**
 * This is a log util, it will print debug info when you set the true for IS_DEBUG,
 * otherwise it will not print any log info.
 */
public class L {

    // This TAG variable is the base TAG of log print.
    private static final String TAG = "InnotechSDK";

    private L() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void i(String msg) {

        if (ConstantsValues.IS_DEBUG) {
            Log.i(TAG, msg);
        }
    }

    public static void d(String msg) {

        if (ConstantsValues.IS_DEBUG) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {

        if (ConstantsValues.IS_DEBUG) {
            Log.e(TAG, msg);
        }
    }

    public static void v(String msg) {

        if (ConstantsValues.IS_DEBUG) {
            Log.v(TAG, msg);
        }
    }

    public static void i(String tag, String msg) {

        if (ConstantsValues.IS_DEBUG) {
            Log.i(tag, msg);
        }
    }

    public static void d(String tag, String msg) {

        if (ConstantsValues.IS_DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {

        if (ConstantsValues.IS_DEBUG) {
            Log.e(tag, msg);
        }
    }

    public static void v(String tag, String msg) {

        if (ConstantsValues.IS_DEBUG) {
            Log.v(tag, msg);
        }
    }
}
