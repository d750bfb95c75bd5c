// Stand-in for the Play services class of the same name, which can't be had in this build.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps data items in a process-wide map, one per path, and tells every live
 * WearableListenerService when one is put.
 */
public class DataApi {
    private static final Map<String, DataItem> items = new HashMap<>();

    DataApi() {
    }

    /**
     * Stores the request's data under its path, replacing any item there, then hands a
     * TYPE_CHANGED event for it to every live WearableListenerService on the calling thread.
     */
    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client,
                                                     PutDataRequest request) {
        DataItem item = new DataItem(NodeApi.LOCAL_NODE_ID, request.getPath(),
                request.getDataMap());
        synchronized (items) {
            items.put(request.getPath(), item);
        }
        WearableListenerService.deliverDataEvent(new DataEvent(DataEvent.TYPE_CHANGED, item));
        return new PendingResult<>(new DataItemResult(item));
    }

    public static class DataItemResult implements Result {
        private final DataItem dataItem;

        private DataItemResult(DataItem dataItem) {
            this.dataItem = dataItem;
        }

        @Override
        public Status getStatus() {
            return Status.RESULT_SUCCESS;
        }

        public DataItem getDataItem() {
            return dataItem;
        }
    }
}
