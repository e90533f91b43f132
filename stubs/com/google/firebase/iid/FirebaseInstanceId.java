// Small working replacement for Firebase Instance ID: getToken gives this install's token, made once and kept
// in a file under java.io.tmpdir (on Android, the app's own cache directory), so later launches get the same one.
package com.google.firebase.iid;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private String token;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /**
     * Never null here; the real getToken can give null before a token is made.
     */
    public synchronized String getToken() {
        if (token != null) {
            return token;
        }
        File file = new File(System.getProperty("java.io.tmpdir"), "gp-firebase-iid-token");
        try {
            if (file.isFile()) {
                String kept = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
                if (!kept.isEmpty()) {
                    token = kept;
                    return token;
                }
            }
        } catch (Exception e) {
            System.out.println("FirebaseInstanceId read failed: " + e);
        }
        token = UUID.randomUUID().toString().replace("-", "");
        try {
            Files.write(file.toPath(), token.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            // Kept for this process only.
            System.out.println("FirebaseInstanceId write failed: " + e);
        }
        return token;
    }
}
