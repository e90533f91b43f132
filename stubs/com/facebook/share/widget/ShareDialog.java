// Stand-in for the Facebook SDK (sign-in service, not rebuilt): the share dialog. show() answers on the main
// looper: success when a user is logged in (a current AccessToken), an error otherwise.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(SharePhotoContent content) {
        final FacebookCallback<Sharer.Result> cb = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (cb == null) {
                    return;
                }
                if (AccessToken.getCurrentAccessToken() != null) {
                    cb.onSuccess(new Sharer.Result(null));
                } else {
                    cb.onError(new FacebookException("not logged in"));
                }
            }
        });
    }
}
