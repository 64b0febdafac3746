/*
 * Reports whether the device has an active, connected network through the application's context,
 * so it works only after AppController.onCreate has stored its instance.
 */
package com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg.Ads.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg.Ads.adsconfig.AppController;

public class NetworkReceiver {

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) AppController.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
