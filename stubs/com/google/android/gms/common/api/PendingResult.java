// Stand-in for the Play services class of the same name, which can't be had in this build.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/**
 * The result of an API call. The stand-in's calls do their work synchronously, so the result
 * already exists when this is handed out.
 */
public class PendingResult<R extends Result> {
    private final R result;

    /**
     * Used by the stand-in's APIs to wrap a finished call's result.
     */
    public PendingResult(R result) {
        this.result = result;
    }

    /**
     * Returns the result at once; nothing is left to wait for.
     */
    public R await() {
        return result;
    }

    /**
     * Hands the result to the callback on the main looper's next turn.
     */
    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
