// Stand-in for the Play services class of the same name, which can't be had in this build.
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The data events handed to one onDataChanged call. Once closed it holds no events, so callers
 * freeze the events they keep first.
 */
public class DataEventBuffer implements Iterable<DataEvent> {
    private List<DataEvent> events;

    DataEventBuffer(List<DataEvent> events) {
        this.events = new ArrayList<>(events);
    }

    @Override
    public Iterator<DataEvent> iterator() {
        return Collections.unmodifiableList(events).iterator();
    }

    public void close() {
        events = Collections.emptyList();
    }
}
