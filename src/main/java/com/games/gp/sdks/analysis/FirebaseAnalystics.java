package com.games.gp.sdks.analysis;

import android.content.Context;
import android.os.Bundle;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.AdSDKApi;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Sends an event with one parameter, "value", to Firebase Analytics.
 */
public class FirebaseAnalystics {
    /**
     * The same as Analystics.Send, with the parameter name fixed to "value".
     */
    public static void Send(String event, String value) {
        Bundle params = new Bundle();
        params.putString("value", value);
        log(event, params);
    }

    /**
     * Nothing is sent before the SDK has a context; a failure of the analytics library is only logged.
     */
    static void log(String event, Bundle params) {
        // Throwable also catches Errors, so a failing analytics call never reaches the caller.
        try {
            Context context = AdSDKApi.GetContext();
            if (context == null) {
                Logger.e("analytics event without context: " + event);
                return;
            }
            FirebaseAnalytics.getInstance(context).logEvent(event, params);
        } catch (Throwable e) {
            Logger.e("analytics event failed: " + event + " " + e);
        }
    }
}
