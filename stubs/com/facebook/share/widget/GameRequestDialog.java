// Stand-in for the Facebook SDK (sign-in service, not rebuilt): the game request dialog. show() answers on the
// main looper: success when a user is logged in (a current AccessToken), an error otherwise.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog {
    public static final class Result {
        private Result() {
        }
    }

    private FacebookCallback<Result> callback;

    public GameRequestDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    public void show(GameRequestContent content) {
        final FacebookCallback<Result> cb = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (cb == null) {
                    return;
                }
                if (AccessToken.getCurrentAccessToken() != null) {
                    cb.onSuccess(new Result());
                } else {
                    cb.onError(new FacebookException("not logged in"));
                }
            }
        });
    }
}
