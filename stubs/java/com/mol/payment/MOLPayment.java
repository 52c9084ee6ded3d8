/*
 * Stand-in for the MOL payment SDK's MOLPayment. There is no MOL wallet service on this device, so pay() reports
 * at once an unpaid result (statusCode RESULT_CANCELED, "result" = "NO_SERVICE", a "message", the input's
 * "referenceId"). Only test code may plug in its own wallet (MOLPayment.wallet): pay() then hands the wallet's
 * result Bundle to the listener with statusCode RESULT_OK.
 */
package com.mol.payment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class MOLPayment {
    private static final String TAG = "MOLPayment";

    /** The wallet that answers payments; null (none) except in tests. */
    public interface Wallet {
        Bundle pay(Bundle input);
    }

    public static Wallet wallet;

    private static boolean testMode;

    private final String applicationCode;

    // 没有 MOL 服务可连, secretKey 用不到
    public MOLPayment(Context context, String secretKey, String applicationCode) {
        this.applicationCode = applicationCode;
    }

    public static void setTestMode(boolean test) {
        testMode = test;
    }

    public void pay(Context context, Bundle input, PaymentListener listener) {
        Log.i(TAG, "pay applicationCode=" + applicationCode + " referenceId=" + input.getString("referenceId")
                + " testMode=" + testMode);
        if (wallet != null) {
            listener.onBack(Activity.RESULT_OK, wallet.pay(input));
            return;
        }
        Bundle result = new Bundle();
        result.putString("result", "NO_SERVICE");
        result.putString("message", "No MOL payment service on this device");
        result.putString("referenceId", input.getString("referenceId"));
        listener.onBack(Activity.RESULT_CANCELED, result);
    }
}
