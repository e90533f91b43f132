// Small working replacement for Firebase Remote Config: fetch reads the values from the JSON object in the file
// that system property gp.remoteconfig names (each value kept as its text; objects and arrays as their JSON) and
// fails when the property is unset or the file is missing or not a JSON object; the Task completes on the main
// looper. activateFetched makes the fetched values current; getters read current values, with the real SDK's
// defaults ("", 0, false, 0.0) for absent or unparsable values. Every fetch reads the file (no cache).
package com.google.firebase.remoteconfig;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class FirebaseRemoteConfig {
    private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    private static FirebaseRemoteConfig instance;

    private volatile FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private volatile Map<String, String> fetched;
    private volatile Map<String, String> current = Collections.emptyMap();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    /**
     * The info here gives only the settings, while the real SDK's info also reports the last fetch
     * time and the last fetch status.
     */
    public FirebaseRemoteConfigInfo getInfo() {
        final FirebaseRemoteConfigSettings s = settings;
        return new FirebaseRemoteConfigInfo() {
            @Override
            public FirebaseRemoteConfigSettings getConfigSettings() {
                return s;
            }
        };
    }

    /**
     * cacheExpirationSeconds is ignored and the file is read on every call, while the real SDK
     * serves its cached values until they are older than that many seconds.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        Map<String, String> values = null;
        String path = System.getProperty("gp.remoteconfig");
        if (path != null && !path.isEmpty()) {
            try {
                byte[] bytes = Files.readAllBytes(new File(path).toPath());
                JSONObject json = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
                values = new HashMap<>();
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object v = json.get(key);
                    if (v != JSONObject.NULL) {
                        values.put(key, String.valueOf(v));
                    }
                }
            } catch (Exception e) {
                System.out.println("FirebaseRemoteConfig fetch failed: " + e);
                values = null;
            }
        }
        if (values != null) {
            fetched = Collections.unmodifiableMap(values);
        }
        final FetchTask task = new FetchTask();
        final boolean success = values != null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                task.complete(success);
            }
        });
        return task;
    }

    public boolean activateFetched() {
        Map<String, String> f = fetched;
        if (f == null) {
            return false;
        }
        current = f;
        fetched = null;
        return true;
    }

    public String getString(String key) {
        String v = current.get(key);
        return v == null ? "" : v;
    }

    public boolean getBoolean(String key) {
        String v = current.get(key);
        return v != null && TRUE.matcher(v.trim()).matches();
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(current.get(key).trim());
        } catch (Exception e) {
            return 0L;
        }
    }

    public double getDouble(String key) {
        try {
            return Double.parseDouble(current.get(key).trim());
        } catch (Exception e) {
            return 0.0;
        }
    }

    private static class FetchTask extends Task<Void> {
        private final List<OnCompleteListener<Void>> listeners = new ArrayList<>();
        private boolean complete;
        private boolean successful;

        @Override
        public synchronized boolean isSuccessful() {
            return successful;
        }

        @Override
        public Task<Void> addOnCompleteListener(Activity activity, final OnCompleteListener<Void> listener) {
            synchronized (this) {
                if (!complete) {
                    listeners.add(listener);
                    return this;
                }
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(FetchTask.this);
                }
            });
            return this;
        }

        void complete(boolean success) {
            List<OnCompleteListener<Void>> toCall;
            synchronized (this) {
                complete = true;
                successful = success;
                toCall = new ArrayList<>(listeners);
                listeners.clear();
            }
            for (OnCompleteListener<Void> l : toCall) {
                l.onComplete(this);
            }
        }
    }
}
