/*
 * Stand-in for the Google code scanner (Google Play services / ML Kit), which needs a device with
 * Play services and a camera, neither of which is available to this build. It keeps the original
 * package and only the members the app calls; a scanned value is handed in by
 * GmsBarcodeScanning.setNextResult.
 */
package com.google.android.gms.tasks;

/**
 * A task that is already complete when handed out (see Tasks), so a listener runs at once, on
 * the caller's thread, when it is added.
 */
public class Task<TResult> {

    private final TResult result;
    private final Exception exception;

    Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        if (exception == null) {
            listener.onSuccess(result);
        }
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        if (exception != null) {
            listener.onFailure(exception);
        }
        return this;
    }
}
