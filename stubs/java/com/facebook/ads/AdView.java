// Stand-in for the ad SDK (no ad server here). An empty view; every load ends in onError (no fill), posted to the main thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View implements Ad {
    public AdView(Context context, String placementId) {
        super(context);
    }

    public void loadAd(final AdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(this, new AdError()));
    }
}
