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
    public void loadAd() {
    }

    public void unregisterView() {
    }

    public String getAdIcon() {
        return null;
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public void registerViewForInteraction(View container, List<View> clickableViews) {
    }
}
