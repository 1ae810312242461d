// Stand-in for Audience Network's NativeAd: it never loads, so its listener is never called and
// its texts stay null.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd implements Ad {

    public NativeAd(Context context, String placementId) {
    }

    public static void downloadAndDisplayImage(String image, ImageView imageView) {
    }

    public void setAdListener(AdListener adListener) {
    }

    /** Loads the ad: with no ad network, nothing arrives. */
    public void c() {
    }

    public void z() {
    }

    public String f() {
        return null;
    }

    public String i() {
        return null;
    }

    public String k() {
        return null;
    }

    public String l() {
        return null;
    }

    public String m() {
        return null;
    }

    public void registerViewForInteraction(View container, List<View> clickableViews) {
    }
}
