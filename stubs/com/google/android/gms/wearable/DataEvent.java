// Stand-in for the Play services class of the same name, which can't be had in this build.
package com.google.android.gms.wearable;

import com.google.android.gms.common.data.Freezable;

/**
 * A change to a data item, handed to WearableListenerService.onDataChanged.
 */
public class DataEvent implements Freezable<DataEvent> {
    public static final int TYPE_CHANGED = 1;

    private final int type;
    private final DataItem dataItem;

    DataEvent(int type, DataItem dataItem) {
        this.type = type;
        this.dataItem = dataItem;
    }

    public int getType() {
        return type;
    }

    public DataItem getDataItem() {
        return dataItem;
    }

    /**
     * A copy that stays usable after its buffer is closed.
     */
    @Override
    public DataEvent freeze() {
        return new DataEvent(type, dataItem);
    }
}
