// Stand-in for the Play services class of the same name, which can't be had in this build.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

/**
 * Entry points to the in-process Wearable data layer.
 */
public final class Wearable {
    public static final Api API = new Api();
    public static final DataApi DataApi = new DataApi();
    public static final NodeApi NodeApi = new NodeApi();
    public static final MessageApi MessageApi = new MessageApi();

    private Wearable() {
    }
}
