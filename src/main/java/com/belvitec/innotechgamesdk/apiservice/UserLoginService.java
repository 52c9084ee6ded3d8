/*
 * Retrofit interface that declares the account endpoints as form-encoded POST calls, each
 * returning an RxJava Observable of HttpResultModel. Every method except sdklog sends a parameter
 * map built by the caller plus a separate sign field, so the sign must be computed over exactly
 * that map. sdklog sends five named fields and no sign. Paths are relative, so they resolve
 * against the base URL of the Retrofit instance that creates this interface.
 */
package com.belvitec.innotechgamesdk.apiservice;

import com.belvitec.innotechgamesdk.model.BindModel;
import com.belvitec.innotechgamesdk.model.HttpResultModel;
import com.belvitec.innotechgamesdk.model.ServerInfoModel;
import com.belvitec.innotechgamesdk.model.UserModel;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface UserLoginService {
    @FormUrlEncoded
    @POST("reg")
    Observable<HttpResultModel<UserModel>> reg(@FieldMap Map<String, String> params, @Field("sign") String sign);

    @FormUrlEncoded
    @POST("login")
    Observable<HttpResultModel<UserModel>> login(@FieldMap Map<String, String> params, @Field("sign") String sign);

    @FormUrlEncoded
    @POST("ext")
    Observable<HttpResultModel> ext(@FieldMap Map<String, String> params, @Field("sign") String sign);

    @FormUrlEncoded
    @POST("init")
    Observable<HttpResultModel<UserModel>> init(@FieldMap Map<String, String> params, @Field("sign") String sign);

    @FormUrlEncoded
    @POST("rolename")
    Observable<HttpResultModel<ServerInfoModel>> rolename(@FieldMap Map<String, String> params, @Field("sign") String sign);

    @FormUrlEncoded
    @POST("changepass")
    Observable<HttpResultModel<UserModel>> changepass(@FieldMap Map<String, String> params, @Field("sign") String sign);

    @FormUrlEncoded
    @POST("heart")
    Observable<HttpResultModel<UserModel>> heart(@FieldMap Map<String, String> params, @Field("sign") String sign);

    @FormUrlEncoded
    @POST("level")
    Observable<HttpResultModel> level(@FieldMap Map<String, String> params, @Field("sign") String sign);

    /**
     * The five values are sent under fixed field names, and InnotechMethod.sdklog passes them in
     * this parameter order.
     */
    @FormUrlEncoded
    @POST("sdklog")
    Observable<HttpResultModel> sdklog(@Field("common") String common, @Field("rolename") String rolename, @Field("username") String username, @Field("logcontent") String logcontent, @Field("logtype") String logtype);

    /**
     * bind/query returns its data typed as a BindModel, whereas ext, level, appstart and the two
     * bind endpoints return an untyped HttpResultModel.
     */
    @FormUrlEncoded
    @POST("bind/query")
    Observable<HttpResultModel<BindModel>> queryBind(@FieldMap Map<String, String> params, @Field("sign") String sign);

    @FormUrlEncoded
    @POST("appstart")
    Observable<HttpResultModel> appstart(@FieldMap Map<String, String> params, @Field("sign") String sign);

    @FormUrlEncoded
    @POST("bind/facebook")
    Observable<HttpResultModel> bindFacebook(@FieldMap Map<String, String> params, @Field("sign") String sign);

    @FormUrlEncoded
    @POST("bind/google")
    Observable<HttpResultModel> bindGoogle(@FieldMap Map<String, String> params, @Field("sign") String sign);
}
