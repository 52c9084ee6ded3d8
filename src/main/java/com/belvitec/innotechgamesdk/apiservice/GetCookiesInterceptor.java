/*
 * Lets each request run first, then reads every Set-Cookie header on its response and stores them
 * as one Cookie-style string in the shared static ConstantsValues.cookie, which
 * SetCookiesInterceptor reads for later requests. The response passes through unchanged.
 */
package com.belvitec.innotechgamesdk.apiservice;

import com.belvitec.innotechgamesdk.constants.ConstantsValues;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * 保存服务器返回的Set-Cookie，之后的请求由SetCookiesInterceptor带回
 */
public class GetCookiesInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Response originalResponse = chain.proceed(chain.request());
        List<String> setCookies = originalResponse.headers("Set-Cookie");
        // A response without Set-Cookie leaves the stored string as it was, so an earlier cookie
        // survives.
        if (!setCookies.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (String header : setCookies) {
                // 只保留 name=value，去掉 Path、Expires 等属性
                String pair = header.split(";")[0].trim();
                // Pairs are joined with "; ", e.g. "a=1; Path=/" and "b=2; Expires=x" give "a=1;
                // b=2".
                if (sb.length() > 0) {
                    sb.append("; ");
                }
                sb.append(pair);
            }
            // Replaces the whole stored string, so cookies from earlier responses that this one
            // does not set are dropped.
            ConstantsValues.cookie = sb.toString();
        }
        return originalResponse;
    }
}
