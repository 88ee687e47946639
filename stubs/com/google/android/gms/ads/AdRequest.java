// Stand-in for the ad SDK's AdRequest (no ad SDK is served): it carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        /** Names a test device; the stand-in has no devices to tell apart. */
        public Builder addTestDevice(String testDeviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
