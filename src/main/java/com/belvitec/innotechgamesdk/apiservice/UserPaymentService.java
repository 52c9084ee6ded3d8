/*
 * Declares the Retrofit payment endpoints: creating an order, and verifying a payment through the
 * Google, MOL or express routes. Each call sends a form-encoded POST built from the caller's map
 * plus a separate "sign" field, and returns an RxJava Observable of the parsed HttpResultModel.
 */
package com.belvitec.innotechgamesdk.apiservice;

import com.belvitec.innotechgamesdk.model.HttpResultModel;
import com.belvitec.innotechgamesdk.model.ITOrderModel;
import com.belvitec.innotechgamesdk.model.PayResultModel;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface UserPaymentService {

    @FormUrlEncoded
    @POST("order")
    Observable<HttpResultModel<ITOrderModel>> order(@FieldMap Map<String, String> options, @Field("sign") String sign);

    @FormUrlEncoded
    @POST("payment/google")
    Observable<HttpResultModel<PayResultModel>> payment(@FieldMap Map<String, String> options, @Field("sign") String sign);

    @FormUrlEncoded
    @POST("payment/mol")
    Observable<HttpResultModel<PayResultModel>> molPayment(@FieldMap Map<String, String> options, @Field("sign") String sign);

    /**
     * The raw HttpResultModel leaves the payload type unspecified, because this endpoint's result
     * is not mapped to a model here.
     */
    @FormUrlEncoded
    @POST("payment/express")
    Observable<HttpResultModel> express(@FieldMap Map<String, String> options, @Field("sign") String sign);
}
