// Stand-in for AdMob's AdRequest: no ad network is reached; it carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        /** Adds a test device; the stand-in has no devices to tell apart. */
        public Builder c(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
