package com.galrevan.vlink.http;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Url;

public interface RetrofitService {
    String BASE_URL = "https://query.yahooapis.com/v1/public/";
    /*获取数据通用Get请求*/
    @GET
    Observable<ResponseBody> getObserve(@Url String url);
}
