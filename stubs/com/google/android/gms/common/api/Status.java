// Stand-in for the Play services class of the same name, which can't be had in this build.
package com.google.android.gms.common.api;

/**
 * Status code of an API call; 0 means success.
 */
public final class Status {
    public static final Status RESULT_SUCCESS = new Status(0);

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode == 0;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + (isSuccess() ? "SUCCESS" : statusCode) + "}";
    }
}
