/*
 * Wraps each user-account endpoint (login, init, heartbeat, registration, role and level
 * reporting, password change, social binding, app start and SDK logging) in a one-line method that
 * a single shared instance exposes. Every method follows the same path: it asks the inherited
 * userLoginService for an Observable built from the caller's parameters, then passes that
 * Observable and the caller's Subscriber to the inherited toSubscribe. All network setup and
 * subscription handling live in BaseService, so this class holds no state of its own.
 */
package com.belvitec.innotechgamesdk.apiservice;

import com.belvitec.innotechgamesdk.model.BindModel;
import com.belvitec.innotechgamesdk.model.ServerInfoModel;
import com.belvitec.innotechgamesdk.model.UserModel;

import java.util.Map;

import rx.Observable;
import rx.Subscriber;

public class UserLoginServiceImpl extends BaseService {

    /**
     * The holder idiom defers creating the instance until the first getInstance call, and the
     * JVM's class initialisation guarantees that exactly one instance is built even when several
     * threads call at once.
     */
    private static class SingletonHolder {
        private static final UserLoginServiceImpl INSTANCE = new UserLoginServiceImpl();
    }

    public static UserLoginServiceImpl getInstance() {
        return UserLoginServiceImpl.SingletonHolder.INSTANCE;
    }

    public void login(Subscriber<UserModel> subscriber, Map<String, String> params, String sign) {
        // The raw Observable type drops the response's generic type, so the compiler cannot check
        // that it matches the Subscriber's type. Callers must pass a Subscriber whose type fits
        // what the endpoint actually emits.
        Observable observable = userLoginService.login(params, sign);
        toSubscribe(observable, subscriber);
    }

    public void init(Subscriber<UserModel> subscriber, Map<String, String> params, String sign) {
        Observable observable = userLoginService.init(params, sign);
        toSubscribe(observable, subscriber);
    }

    public void heart(Subscriber<UserModel> subscriber, Map<String, String> params, String sign) {
        Observable observable = userLoginService.heart(params, sign);
        toSubscribe(observable, subscriber);
    }

    public void reg(Subscriber<UserModel> subscriber, Map<String, String> params, String sign) {
        Observable observable = userLoginService.reg(params, sign);
        toSubscribe(observable, subscriber);
    }

    public void rolename(Subscriber<ServerInfoModel> subscriber, Map<String, String> params, String sign) {
        Observable observable = userLoginService.rolename(params, sign);
        toSubscribe(observable, subscriber);
    }

    /**
     * This takes an untyped Subscriber, unlike login or reg, so nothing ties the handler to a
     * particular response model.
     */
    public void level(Subscriber subscriber, Map<String, String> params, String sign) {
        Observable observable = userLoginService.level(params, sign);
        toSubscribe(observable, subscriber);
    }

    public void ext(Subscriber subscriber, Map<String, String> params, String sign) {
        Observable observable = userLoginService.ext(params, sign);
        toSubscribe(observable, subscriber);
    }

    public void changepass(Subscriber<UserModel> subscriber, Map<String, String> params, String sign) {
        Observable observable = userLoginService.changepass(params, sign);
        toSubscribe(observable, subscriber);
    }

    public void bindFacebook(Subscriber subscriber, Map<String, String> params, String sign) {
        Observable observable = userLoginService.bindFacebook(params, sign);
        toSubscribe(observable, subscriber);
    }

    public void bindGoogle(Subscriber subscriber, Map<String, String> params, String sign) {
        Observable observable = userLoginService.bindGoogle(params, sign);
        toSubscribe(observable, subscriber);
    }

    public void queryBind(Subscriber<BindModel> subscriber, Map<String, String> params, String sign) {
        Observable observable = userLoginService.queryBind(params, sign);
        toSubscribe(observable, subscriber);
    }

    public void appstart(Subscriber subscriber, Map<String, String> params, String sign) {
        Observable observable = userLoginService.appstart(params, sign);
        toSubscribe(observable, subscriber);
    }

    /**
     * Unlike the other calls, this one takes five separate strings instead of a parameter map and
     * a sign. They are forwarded to userLoginService.sdklog in the same order.
     */
    public void sdklog(Subscriber subscriber, String common, String rolename, String username, String logcontent , String logtype) {
        Observable observable = userLoginService.sdklog(common, rolename, username,logcontent,logtype);
        toSubscribe(observable, subscriber);
    }

}
