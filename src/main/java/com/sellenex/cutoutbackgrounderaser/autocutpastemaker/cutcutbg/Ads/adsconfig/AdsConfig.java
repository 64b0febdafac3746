/*
 * Holds flags shared across screens, plus a few more ad loaders. updateAvailable and latestVersion
 * are written by AppController's version check. The loaders either add an Audience Network native
 * ad to a container or pass through to AdManager.
 */
package com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg.Ads.adsconfig;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg.R;
import com.startapp.android.publish.adsCommon.StartAppAd;

public class AdsConfig {

    // True at start so the StartApp splash shows once a process
    public static boolean showSplash = true;
    public static boolean updateAvailable = false;
    /**
     * Only meaningful while updateAvailable is true; both are set together when the server lists a
     * higher version code.
     */
    public static int latestVersion;
    // Index of the circle ad shown on the home screen
    public static int circleAdIndex = 0;

    public static void showStartAppSplash(Activity activity, Bundle savedInstanceState) {
        StartAppAd.showSplash(activity, savedInstanceState);
    }

    /**
     * The ad is added to the container before its load starts, so the container holds it even if
     * loading fails.
     */
    public static void loadNativeAd(Activity activity, RelativeLayout container, NativeAdListener listener) {
        NativeAd nativeAd = new NativeAd(activity, activity.getString(R.string.fb_native));
        container.addView(nativeAd);
        nativeAd.loadAd(listener);
    }

    public static View loadAdMobMediumRectangle(Activity activity, AdListener listener) {
        return AdManager.loadAdMob(activity, R.string.admob_rectangle, listener);
    }

    public static void loadNativeBannerAd(Activity activity, RelativeLayout container, NativeAdListener listener) {
        AdManager.loadNativeBannerAd(activity, container, listener);
    }
}
