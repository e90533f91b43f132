// Stand-in for Google Mobile Ads (ad service, not rebuilt): holds the image type of a native ad's icon.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public interface NativeAd {
    abstract class Image {
        public abstract Drawable getDrawable();
    }
}
