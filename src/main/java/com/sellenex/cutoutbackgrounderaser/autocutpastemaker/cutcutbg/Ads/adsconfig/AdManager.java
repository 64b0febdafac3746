/*
 * Wraps three ad libraries in static helpers. The constructor starts the AdMob, Audience Network
 * and StartApp SDKs. Each loader builds an ad from a unit id kept in string resources, starts its
 * load with the caller's listener and leaves placement to the caller. The interstitial is created
 * by AppController; here it is only shown.
 */
package com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg.Ads.adsconfig;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg.R;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

public class AdManager {

    // Counters the eraser (interstitial) and the editor (StartApp ad) cycle through 0, 1, 2
    public static int interstitialCounter = 0;
    public static int startAppAdCounter = 0;

    /**
     * Starts all three SDKs with the given activity as their context, ahead of the loaders below.
     */
    public AdManager(Activity activity) {
        MobileAds.initialize(activity);
        AudienceNetworkAds.initialize(activity);
        StartAppSDK.init(activity, activity.getString(R.string.startapp_app_id), false);
    }

    public static View loadAdMobBanner(Activity activity, AdListener listener) {
        return loadAdMob(activity, R.string.admob_banner, listener);
    }

    /**
     * Shared by the banner here and by AdsConfig's medium rectangle, which differ only in the unit
     * id resource. The view comes back before its load finishes, so it may sit in a layout while
     * still empty.
     */
    static View loadAdMob(Activity activity, int unitId, AdListener listener) {
        AdView adView = new AdView(activity, activity.getString(unitId));
        adView.loadAd(listener);
        return adView;
    }

    public static View loadFacebookMediumRectangle(Activity activity, com.facebook.ads.AdListener listener) {
        return loadFacebook(activity, R.string.fb_rectangle, listener);
    }

    public static View loadFacebookBanner(Activity activity, com.facebook.ads.AdListener listener) {
        return loadFacebook(activity, R.string.fb_banner, listener);
    }

    /**
     * Same shape as loadAdMob for the Audience Network view: placement id from resources, load
     * started, view returned at once.
     */
    private static View loadFacebook(Activity activity, int placementId, com.facebook.ads.AdListener listener) {
        com.facebook.ads.AdView adView = new com.facebook.ads.AdView(activity, activity.getString(placementId));
        adView.loadAd(listener);
        return adView;
    }

    /**
     * Unlike the view loaders, this adds the ad to the given container itself before starting the
     * load, and returns nothing.
     */
    public static void loadNativeBannerAd(Activity activity, RelativeLayout container, NativeAdListener listener) {
        NativeBannerAd nativeBannerAd = new NativeBannerAd(activity, activity.getString(R.string.fb_native_banner));
        container.addView(nativeBannerAd);
        nativeBannerAd.loadAd(listener);
    }

    public static View createStartAppBanner(Activity activity) {
        return new Banner(activity);
    }

    /**
     * Shows the ad only when AppController has created it and it has finished loading. Otherwise
     * the listener is told of a failure with code 0, so a caller that moves on after the ad closes
     * or fails continues either way.
     */
    public static void showInterstitialAd(AdListener listener) {
        if (AppController.interstitialAd != null && AppController.interstitialAd.isLoaded()) {
            AppController.interstitialAd.show(listener);
        } else {
            listener.onAdFailedToLoad(0);
        }
    }

    public static void showStartAppAd(Activity activity, StartAppAd.AdMode mode, AdDisplayListener listener) {
        new StartAppAd(activity).showAd(mode, listener);
    }
}
