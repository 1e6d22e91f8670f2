/* Stand-in for Play services' Task: one that has already succeeded with its result. */
package com.google.android.gms.tasks;

public class Task<T> {
    private final T mResult;

    public Task(T result) {
        mResult = result;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        listener.onSuccess(mResult);
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        return this;
    }
}
