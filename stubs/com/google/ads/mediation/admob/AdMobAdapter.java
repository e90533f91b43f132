// Stand-in for Google Mobile Ads (ad service, not rebuilt): the adapter class that request extras are keyed by.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
