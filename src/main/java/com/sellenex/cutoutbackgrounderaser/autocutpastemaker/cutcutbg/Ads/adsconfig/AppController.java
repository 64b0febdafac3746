/*
 * The application object keeps itself as a static instance for code that has no Context of its
 * own. When a network is up at start, it asks the version server for its list and marks an update
 * as available if any listed code beats the installed one. It also owns the interstitial that
 * AdManager shows.
 */
package com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg.Ads.adsconfig;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg.Ads.network.NetworkReceiver;
import com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg.Ads.rest.ApiClient;
import com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg.Ads.rest.ApiInterface;
import com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg.Ads.rest.model.VersionResponse;
import com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg.R;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppController extends Application {

    private static AppController instance;
    static InterstitialAd interstitialAd;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the network check, since NetworkReceiver reaches the system service through
        // getContext.
        instance = this;
        if (NetworkReceiver.isNetworkAvailable()) {
            checkVersion();
        }
    }

    public static Context getContext() {
        return instance;
    }

    public static void loadInterstitialAd() {
        // Replaces any earlier interstitial, and needs onCreate to have run because it reads the
        // instance.
        interstitialAd = new InterstitialAd(instance, instance.getString(R.string.admob_interstitial));
        interstitialAd.loadAd();
    }

    private void checkVersion() {
        ApiClient.getClient().create(ApiInterface.class).getVersionDataFromServer(getString(R.string.version_url))
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            // Runs on the main thread through ApiClient's executor. A non-success
                            // reply has a null body; that, bad JSON or a null version list all end
                            // in the catch below.
                            VersionResponse versionResponse = new Gson().fromJson(response.body().string(), VersionResponse.class);
                            // Starting at 0 means an empty list never beats the installed version.
                            // With codes 3, 7 and 5, newest ends at 7, and the flag is set only if
                            // the installed code is below 7.
                            int newest = 0;
                            for (VersionResponse.VersionInfo info : versionResponse.getVersions()) {
                                newest = Math.max(newest, info.getVersionCode());
                            }
                            if (newest > getPackageManager().getPackageInfo(getPackageName(), 0).versionCode) {
                                AdsConfig.updateAvailable = true;
                                AdsConfig.latestVersion = newest;
                            }
                        } catch (Exception e) {
                            // No prompt when the reply is missing or malformed
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                    }
                });
    }
}
