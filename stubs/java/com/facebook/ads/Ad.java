// Stand-in for the ad SDK (no ad server here).
package com.facebook.ads;

public interface Ad {
}
