// Stand-in for Google Mobile Ads (ad service, not rebuilt): initialize does nothing; the class's presence is what AdMobManager checks.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}
