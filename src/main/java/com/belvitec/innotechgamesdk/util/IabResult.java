/*
 * Wraps a billing response code and its message; zero counts as success, and any other code,
 * negative ones included, counts as failure.
 */
package com.belvitec.innotechgamesdk.util;

/**
 * Play 结算操作的结果：响应码（0 = 成功）和说明
 */
public class IabResult {

    private int mResponse;
    private String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public boolean isSuccess() {
        return mResponse == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        // For message "OK" and code 0 this gives "IabResult: OK (response: 0)".
        return "IabResult: " + mMessage + " (response: " + mResponse + ")";
    }
}
