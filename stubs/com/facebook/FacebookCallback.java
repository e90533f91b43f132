// Stand-in for the Facebook SDK (sign-in service, not rebuilt): how login, share and game request answer.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
