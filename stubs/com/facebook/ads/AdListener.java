// Stand-in for Audience Network's AdListener; the stand-in NativeAd never calls it.
package com.facebook.ads;

public interface AdListener {

    /** The ad has loaded. */
    void a(Ad ad);

    void onError(Ad ad, AdError adError);

    void b(Ad ad);

    void c(Ad ad);
}
