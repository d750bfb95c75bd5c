// Stand-in for the Play services interface of the same name, which can't be had in this build.
package com.google.android.gms.common.api;

/**
 * Receives the result of a PendingResult on the main thread.
 */
public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
