// Stand-in for Play services' Task (com.google.android.gms.tasks.Task): the outcome of an API call.
package com.google.android.gms.tasks;

import android.app.Activity;

public abstract class Task<TResult> {

    /** The result; the failure itself if it is an exceptionType, else wrapped in a RuntimeException. */
    public abstract <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X;

    /** The listener is called on the main looper once the task is complete. */
    public abstract Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener);
}
