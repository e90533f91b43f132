// Stand-in for the Google consent library (ad service, not rebuilt): takes the consent status it is given.
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {
    private static ConsentInformation instance;

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    /**
     * The status is dropped here; the real library stores it.
     */
    public void setConsentStatus(ConsentStatus status) {
    }
}
