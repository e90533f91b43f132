// Small working replacement for Firebase Analytics: sends nothing; prints and keeps each event it is given, in
// order, as "name {key=value, ...}" (keys sorted), for a run or a test to read.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

import standin.Record;

public class FirebaseAnalytics {
    private static final Record RECORDED = new Record("FirebaseAnalytics");
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        RECORDED.add(name + " " + Record.params(params));
    }

    /** The events given so far, in order. */
    public static List<String> recorded() {
        return RECORDED.lines();
    }

    public static void clearRecorded() {
        RECORDED.clear();
    }
}
