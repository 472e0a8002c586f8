/*
 * Declares the server's endpoints as a Retrofit interface; App's Retrofit instance creates the
 * implementation, and each method returns an RxJava Observable that sends its request when
 * subscribed. GET calls carry their arguments in the query string, while the POST calls send a
 * form-encoded body built from a field map such as RequestParams.build() returns. getAppConfig and
 * getCouponUrl decode to a fastjson JSONObject, the others to a plain Map.
 */
package com.zenredor.mz;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The server's calls. Every answer holds "code" ("99" success), "msg" and "data".
 */
public interface ApiService {

    @GET("app/config")
    Observable<JSONObject> getAppConfig();

    @GET("user/info")
    Observable<Map<String, Object>> getUserInfo();

    @GET("sms/send")
    Observable<Map<String, Object>> sendVerifyCode(@Query("mobile") String mobile);

    @GET("user/check")
    Observable<Map<String, Object>> checkMobile(@Query("mobile") String mobile);

    @FormUrlEncoded
    @POST("user/login")
    Observable<Map<String, Object>> login(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("user/register")
    Observable<Map<String, Object>> register(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("feedback")
    Observable<Map<String, Object>> feedback(@FieldMap Map<String, String> params);

    @GET("invite/list")
    Observable<Map<String, Object>> getInviteList(@Query("page") int page);

    /**
     * HomeFragment passes its loaded-page count plus one, so its first request asks for page 1.
     */
    @GET("product/list")
    Observable<Map<String, Object>> getProductList(@Query("page") int page);

    @GET("product/detail")
    Observable<Map<String, Object>> getGoodDetail(@Query("productId") Long productId);

    @GET("auth/url")
    Observable<Map<String, Object>> getAuthUrl();

    @GET("share/info")
    Observable<Map<String, Object>> getShareInfo(@Query("productId") Long productId);

    @GET("coupon/url")
    Observable<JSONObject> getCouponUrl(@Query("productId") Long productId);
}
