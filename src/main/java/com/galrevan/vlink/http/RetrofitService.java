package com.galrevan.vlink.http;

import io.reactivex.Observable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Retrofit interface with two endpoints that take their URL at call time: a GET whose raw body
 * arrives through an RxJava Observable, and a POST of a given body returned as a Call.
 */
public interface RetrofitService {
    String BASE_URL = "https://query.yahooapis.com/v1/public/";
    /*获取数据通用Get请求*/
    @GET
    Observable<ResponseBody> getObserve(@Url String url);
    /*检查升级，POST JSON*/
    @POST
    Call<ResponseBody> checkUpdate(@Url String url, @Body RequestBody body);
}
