// Stand-in for the Facebook SDK (sign-in service, not rebuilt): the game request dialog. show() answers as the API
// share does: success when a user is logged in (a current AccessToken), an error otherwise.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.ShareApi;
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
        ShareApi.answer(callback, new Result());
    }
}
