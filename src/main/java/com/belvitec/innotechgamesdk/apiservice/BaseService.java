/*
 * Base for API services. The constructor builds an OkHttp client with timeouts, optional body
 * logging and cookie interceptors, wraps it in Retrofit with Gson conversion and RxJava adapters,
 * and creates the login and payment service proxies that subclasses use. toSubscribe runs a
 * request on the IO scheduler and delivers results on the main thread. HttpResultFunc unwraps a
 * response envelope, and getVerfiy computes an MD5 request signature.
 */
package com.belvitec.innotechgamesdk.apiservice;

import com.google.gson.Gson;
import com.belvitec.innotechgamesdk.constants.ConstantsValues;
import com.belvitec.innotechgamesdk.model.CommonModel;
import com.belvitec.innotechgamesdk.model.HttpResultModel;
import com.belvitec.innotechgamesdk.util.MD5Util;

import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BaseService {
    /**
     * In seconds, used for connect, read and write alike.
     */
    private static final int DEFAULT_TIMEOUT = 20;
    private Retrofit retrofit;
    protected UserLoginService userLoginService;
    protected UserPaymentService userPaymentService;

    protected BaseService() {

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);

        // IS_DEBUG is read only here, so changing it later does not add or remove logging on this
        // client.
        if (ConstantsValues.IS_DEBUG) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(loggingInterceptor);
        }


        // Logging, added first, is outermost: it sees each request before these two interceptors
        // run and each response after them.
        builder.addInterceptor(new GetCookiesInterceptor())
                .addInterceptor(new SetCookiesInterceptor());

        Retrofit.Builder rtBuilder = new Retrofit.Builder()
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create());


        //设置请求路径
        rtBuilder.baseUrl(System.getProperty("innotech.api.url", "https://api.sdk-backend.example/user/v1/"));

        retrofit = rtBuilder.build();

        userLoginService = retrofit.create(UserLoginService.class);
        userPaymentService = retrofit.create(UserPaymentService.class);
    }

    protected <T> void toSubscribe(Observable<T> o, Subscriber<T> s) {
        // Network work and unsubscription happen on IO threads, while the subscriber's callbacks
        // run on the UI thread.
        o.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s);
    }


    /**
     * The hash covers the prefix, then the public params JSON, then the map JSON; LinkedHashMap
     * keeps insertion order, so putting the same entries in a different order gives a different
     * MD5.
     */
    protected String getVerfiy(CommonModel basePublicParams, LinkedHashMap maps) {

        StringBuffer stringBuffer = new StringBuffer();

        stringBuffer.append("YOUR_SIGN_SALT");
        stringBuffer.append(new Gson().toJson(basePublicParams));
        stringBuffer.append(new Gson().toJson(maps));
        String md5 = MD5Util.md5(stringBuffer.toString());

        return md5;
    }


    public class HttpResultFunc<T> implements Func1<HttpResultModel<T>, T> {

        @Override
        public T call(HttpResultModel<T> httpResult) {
            // Code 200 returns data, which may be null; any other code throws, which inside an Rx
            // map turns into onError carrying the server message.
            if (httpResult.code == 200) {
                return httpResult.data;
            } else {
                throw new RuntimeException(httpResult.message);
            }
        }

    }
}
