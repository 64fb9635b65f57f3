// Stand-in for Google Play services' com.google.android.gms.common.api.PendingResult (play-services-base):
// a result still being worked out; setResultCallback hands it to the callback on the main thread.
package com.google.android.gms.common.api;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public final class PendingResult<R extends Result> {
    private final Task<R> work;

    /** Made by the stand-ins from the task that works the result out. */
    public PendingResult(Task<R> work) {
        this.work = work;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        // A failed task never reaches the callback in this stub; Play services always delivers a
        // Result.
        work.addOnSuccessListener(new OnSuccessListener<R>() {
            @Override
            public void onSuccess(R result) {
                callback.onResult(result);
            }
        });
    }
}
