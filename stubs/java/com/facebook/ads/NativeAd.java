// Stand-in for the ad SDK (no ad server here).
package com.facebook.ads;

import android.content.Context;

public class NativeAd extends AdView {
    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }
}
