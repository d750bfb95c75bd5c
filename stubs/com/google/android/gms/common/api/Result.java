// Stand-in for the Play services interface of the same name, which can't be had in this build.
package com.google.android.gms.common.api;

/**
 * The result of an API call, carrying its Status.
 */
public interface Result {
    Status getStatus();
}
