// Stand-in for the Play services class of the same name, which can't be had in this build.
package com.google.android.gms.wearable;

/**
 * A data item to put: a path and a snapshot of the DataMap it was made from.
 */
public class PutDataRequest {
    private final String path;
    private final DataMap dataMap;

    PutDataRequest(String path, DataMap dataMap) {
        this.path = path;
        this.dataMap = dataMap;
    }

    String getPath() {
        return path;
    }

    DataMap getDataMap() {
        return dataMap;
    }
}
