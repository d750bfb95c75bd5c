// Stand-in for the Play services interface of the same name, which can't be had in this build.
package com.google.android.gms.common.data;

/**
 * Something that can hand out a copy which stays usable after its source (e.g. a buffer) is
 * closed.
 */
public interface Freezable<T> {
    T freeze();
}
