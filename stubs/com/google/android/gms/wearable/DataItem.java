// Stand-in for the Play services class of the same name, which can't be had in this build.
package com.google.android.gms.wearable;

import android.net.Uri;

/**
 * A stored data item. Its Uri is wear://<source node id><path>. The DataMap it holds is never
 * changed; DataMapItem hands out copies of it.
 */
public class DataItem {
    private final Uri uri;
    private final DataMap dataMap;

    DataItem(String nodeId, String path, DataMap dataMap) {
        this.uri = new Uri.Builder().scheme("wear").authority(nodeId).path(path).build();
        this.dataMap = dataMap;
    }

    public Uri getUri() {
        return uri;
    }

    DataMap getDataMap() {
        return dataMap;
    }
}
