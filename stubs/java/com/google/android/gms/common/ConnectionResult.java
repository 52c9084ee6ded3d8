/*
 * Stand-in for Google Play services' ConnectionResult: the outcome of connecting a GoogleApiClient
 * (status code 0 = success).
 */
package com.google.android.gms.common;

public class ConnectionResult {
    private final int statusCode;

    public ConnectionResult(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode == 0;
    }
}
