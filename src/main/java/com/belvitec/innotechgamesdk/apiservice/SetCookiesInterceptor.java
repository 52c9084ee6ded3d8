/*
 * Rebuilds each outgoing request and, once GetCookiesInterceptor has filled
 * ConstantsValues.cookie, adds that string as a Cookie header before passing it on.
 */
package com.belvitec.innotechgamesdk.apiservice;

import com.belvitec.innotechgamesdk.constants.ConstantsValues;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 请求时带上保存的cookie
 */
public class SetCookiesInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        // The field stays null until a first response stores a cookie, so requests go out without
        // the header.
        if (ConstantsValues.cookie != null) {
            builder.addHeader("Cookie", ConstantsValues.cookie);
        }
        return chain.proceed(builder.build());
    }
}
