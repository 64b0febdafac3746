// Stand-in for the ad SDK (no ad server here).
package com.startapp.android.publish.adsCommon;

public class Ad {
}
