// Stand-in for Audience Network's AdChoicesView: a plain empty View.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdChoicesView extends View {

    public AdChoicesView(Context context, NativeAd nativeAd, boolean rounded) {
        super(context);
    }
}
