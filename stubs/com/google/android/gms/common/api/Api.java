// Stand-in for the Play services class of the same name, which can't be had in this build.
package com.google.android.gms.common.api;

/**
 * Names an API that a GoogleApiClient is built with, e.g. Wearable.API.
 */
public final class Api {
}
