/*
 * Retrofit endpoint declarations for ad and version data; each method returns an unexecuted Call
 * whose raw ResponseBody the caller must run and parse itself.
 */
package com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg.Ads.rest;

import okhttp3.ResponseBody;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface ApiInterface {

    @POST
    Call<ResponseBody> getUrlData(@Url String url, @Body JsonObject body);

    @GET("appServices/getAppsHub.php")
    Call<ResponseBody> getStoreAdsData();

    @GET()
    Call<ResponseBody> getVersionDataFromServer(@Url String url);

    @FormUrlEncoded
    @POST("appServices/getQuckcodeAds.php")
    Call<ResponseBody> getHomeAdsData(@Field("pkgname") String pkgname);
}
