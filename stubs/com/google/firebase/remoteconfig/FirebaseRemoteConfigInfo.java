// Small working replacement for Firebase Remote Config: what the instance tells about itself.
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigInfo {
    FirebaseRemoteConfigSettings getConfigSettings();
}
