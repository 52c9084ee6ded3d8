/*
 * Exposes the payment endpoints through a single shared instance. Each method gets an Observable
 * from the inherited userPaymentService and hands it, with the caller's Subscriber, to the
 * inherited toSubscribe, which is where subscription and thread handling happen.
 */
package com.belvitec.innotechgamesdk.apiservice;

import com.belvitec.innotechgamesdk.model.ITOrderModel;
import com.belvitec.innotechgamesdk.model.PayResultModel;

import java.util.Map;

import rx.Observable;
import rx.Subscriber;

public class UserPaymentServiceImpl extends BaseService {

    private static UserPaymentServiceImpl instance = null;

    /**
     * The instance is created on the first call and the same object is returned on every later
     * call.
     */
    public static UserPaymentServiceImpl getInstance(){
        if(instance == null){
            instance = new UserPaymentServiceImpl();
        }
        return instance;
    }

    public void order(Subscriber<ITOrderModel> subscriber,Map<String, String> params, String sign){
        // The caller builds the params map and computes sign before calling; this method passes
        // both through unchanged to the order endpoint.
        Observable observable = userPaymentService.order(params, sign);
        toSubscribe(observable,subscriber);
    }

    public void payment(Subscriber<PayResultModel> subscriber,Map<String, String> params, String sign){
        Observable observable = userPaymentService.payment(params, sign);
        toSubscribe(observable,subscriber);
    }

    public void molPayment(Subscriber<PayResultModel> subscriber,Map<String, String> params, String sign){
        Observable observable = userPaymentService.molPayment(params, sign);
        toSubscribe(observable,subscriber);
    }

    /**
     * The Subscriber is untyped here because the matching service method returns a raw
     * HttpResultModel.
     */
    public void express(Subscriber subscriber,Map<String, String> params, String sign){
        Observable observable = userPaymentService.express(params, sign);
        toSubscribe(observable,subscriber);
    }
}
