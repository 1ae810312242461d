// Stand-in for Audience Network's AdListener; the stand-in NativeAd never calls it.
package com.facebook.ads;

public interface AdListener {

    /** The ad has loaded. */
    void onAdLoaded(Ad ad);

    void onError(Ad ad, AdError adError);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
