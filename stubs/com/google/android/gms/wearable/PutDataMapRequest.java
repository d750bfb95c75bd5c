// Stand-in for the Play services class of the same name, which can't be had in this build.
package com.google.android.gms.wearable;

/**
 * Builds a PutDataRequest from a path and a DataMap filled in by the caller.
 */
public class PutDataMapRequest {
    private final String path;
    private final DataMap dataMap = new DataMap();

    private PutDataMapRequest(String path) {
        this.path = path;
    }

    public static PutDataMapRequest create(String path) {
        return new PutDataMapRequest(path);
    }

    public DataMap getDataMap() {
        return dataMap;
    }

    /**
     * Takes a copy of the map, so later changes to it do not reach the request.
     */
    public PutDataRequest asPutDataRequest() {
        return new PutDataRequest(path, dataMap.copy());
    }
}
