// Stand-in for the ad SDK's AdListener (no ad SDK is served).
package com.google.android.gms.ads;

public abstract class AdListener {
    /** Called when an interstitial is closed. */
    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }
}
