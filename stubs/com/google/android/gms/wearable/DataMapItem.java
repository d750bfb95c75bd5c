// Stand-in for the Play services class of the same name, which can't be had in this build.
package com.google.android.gms.wearable;

/**
 * Reads a data item's content as a DataMap.
 */
public class DataMapItem {
    private final DataMap dataMap;

    private DataMapItem(DataMap dataMap) {
        this.dataMap = dataMap;
    }

    /**
     * The returned item holds its own copy of the map, so changing it leaves the data item as it
     * was.
     */
    public static DataMapItem fromDataItem(DataItem dataItem) {
        return new DataMapItem(dataItem.getDataMap().copy());
    }

    public DataMap getDataMap() {
        return dataMap;
    }
}
