// Stand-in for the Facebook SDK (sign-in service, not rebuilt): the login answers, on the main looper, with the user
// that system property gp.fb.user names (JSON {"id","name"}): success with a current token; unset -> cancel
// (and no token); unreadable JSON or no id -> error.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONObject;

import java.util.Collection;

public class LoginManager {
    private static LoginManager instance;
    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * The Facebook SDK opens a login screen and delivers its result only once the activity result
     * is passed to the CallbackManager. Here no screen opens, the permissions are ignored, and
     * nothing needs to be passed on.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> cb = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String json = System.getProperty("gp.fb.user");
                if (json == null || json.isEmpty()) {
                    AccessToken.setCurrentAccessToken(null);
                    if (cb != null) {
                        cb.onCancel();
                    }
                    return;
                }
                String id;
                try {
                    id = new JSONObject(json).getString("id");
                } catch (Exception e) {
                    AccessToken.setCurrentAccessToken(null);
                    if (cb != null) {
                        cb.onError(new FacebookException("bad gp.fb.user: " + json));
                    }
                    return;
                }
                AccessToken token = new AccessToken("token-" + id, "stand-in", id);
                AccessToken.setCurrentAccessToken(token);
                if (cb != null) {
                    cb.onSuccess(new LoginResult(token));
                }
            }
        });
    }
}
