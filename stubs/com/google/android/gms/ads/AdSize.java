// Stand-in for Google Mobile Ads (ad service, not rebuilt): a banner size in dp.
package com.google.android.gms.ads;

public class AdSize {
    public static final int FULL_WIDTH = -1;
    final int height;

    public AdSize(int width, int height) {
        this.height = height;
    }
}
