// Stand-in for the Google consent library (ad service, not rebuilt): the consent choices the code sets.
package com.google.ads.consent;

public enum ConsentStatus {
    PERSONALIZED, NON_PERSONALIZED
}
