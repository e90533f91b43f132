// Stand-in for the Facebook SDK (sign-in service, not rebuilt): the share without a dialog. share() answers on the
// main looper: success when a user is logged in (a current AccessToken), an error otherwise. answer() is the
// stand-in's own, shared with the dialogs.
package com.facebook.share;

import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.SharePhotoContent;

public final class ShareApi {
    private ShareApi() {
    }

    public static void share(SharePhotoContent content, FacebookCallback<Sharer.Result> callback) {
        answer(callback, new Sharer.Result());
    }

    /** Answers callback on the main looper: result when a user is logged in, an error otherwise. */
    public static <R> void answer(final FacebookCallback<R> callback, final R result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (AccessToken.getCurrentAccessToken() != null) {
                    callback.onSuccess(result);
                } else {
                    callback.onError(new FacebookException("not logged in"));
                }
            }
        });
    }
}
