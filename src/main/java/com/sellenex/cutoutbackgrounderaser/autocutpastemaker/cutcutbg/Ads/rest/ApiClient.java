/*
 * Builds one Retrofit client on first use and hands that same client to every later caller. It
 * reads bodies with Gson and posts each callback to the main looper.
 */
package com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg.Ads.rest;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    private static Retrofit retrofit;

    public static Retrofit getClient() {
        if (retrofit == null) {
            // Retrofit posts callbacks to the main thread by itself only on Dalvik
            retrofit = new Retrofit.Builder()
                    .baseUrl("http://ads-server.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(runnable -> new Handler(Looper.getMainLooper()).post(runnable))
                    .build();
        }
        return retrofit;
    }
}
