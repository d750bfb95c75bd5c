// Stand-in for the Play services class of the same name, which can't be had in this build.
package com.google.android.gms.common;

/**
 * Outcome of a client connection attempt. The in-process stand-in never fails to connect, so the
 * clients only ever hand out SUCCESS.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isSuccess() {
        return errorCode == SUCCESS;
    }
}
