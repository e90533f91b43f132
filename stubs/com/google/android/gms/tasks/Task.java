// Small working replacement for Firebase (Google Play services tasks): the result of an asynchronous call.
// Listeners run on the main looper once the task completes (at once, posted, if it already has).
package com.google.android.gms.tasks;

import android.app.Activity;

public abstract class Task<TResult> {
    public abstract boolean isSuccessful();

    public abstract Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener);
}
