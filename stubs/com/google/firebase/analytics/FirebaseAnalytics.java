// Small working replacement for Firebase Analytics: sends nothing; prints and keeps each event it is given, in
// order, as "name {key=value, ...}" (keys sorted), for a run or a test to read.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class FirebaseAnalytics {
    private static final List<String> RECORDED = new ArrayList<>();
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
        StringBuilder sb = new StringBuilder(name).append(" {");
        if (params != null) {
            String sep = "";
            for (String key : new TreeSet<>(params.keySet())) {
                sb.append(sep).append(key).append('=').append(params.get(key));
                sep = ", ";
            }
        }
        sb.append('}');
        String line = sb.toString();
        synchronized (RECORDED) {
            RECORDED.add(line);
        }
        System.out.println("FirebaseAnalytics " + line);
    }

    /** The events given so far, in order. */
    public static List<String> recorded() {
        synchronized (RECORDED) {
            return new ArrayList<>(RECORDED);
        }
    }

    public static void clearRecorded() {
        synchronized (RECORDED) {
            RECORDED.clear();
        }
    }
}
