// Stand-in for the ad SDK's InterstitialAd (no ad SDK is served, and ads are not rebuilt):
// loadAd fills an ad at once, and showing it draws nothing and closes it straight away.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        // onAdLoaded is never called here, unlike the SDK, which notifies the listener when an ad
        // loads.
        loaded = true;
    }

    /** Whether an ad is filled and ready to show. */
    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the filled ad: it is used up and closed at once. */
    public void show() {
        loaded = false;
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
