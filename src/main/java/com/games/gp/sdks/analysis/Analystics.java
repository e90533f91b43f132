package com.games.gp.sdks.analysis;

import android.os.Bundle;

/**
 * Sends an event with one named parameter to Firebase Analytics.
 */
public class Analystics {
    /**
     * Goes through FirebaseAnalystics.log, so nothing is sent without a context.
     */
    public static void Send(String event, String key, String value) {
        Bundle params = new Bundle();
        params.putString(key, value);
        FirebaseAnalystics.log(event, params);
    }
}
