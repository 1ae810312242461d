// Stand-in for AdMob's AdRequest: no ad network is reached; it carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        /** Names the requesting agent; the stand-in sends no request. */
        public Builder setRequestAgent(String requestAgent) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
