package com.torvolin.buffbuddy;

import static org.junit.Assert.assertTrue;


import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The other end of the watch link in a test: keeps the data items and messages it hears. */
public class Peer extends WearableListenerService {
    static final List<DataMap> items = new CopyOnWriteArrayList<>();
    static final List<String> messages = new CopyOnWriteArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        items.clear();
        messages.clear();
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        for (DataEvent event : dataEvents) {
            items.add(DataMapItem.fromDataItem(event.getDataItem()).getDataMap());
        }
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        messages.add(messageEvent.getPath());
    }

    static DataMap lastItem() {
        return items.get(items.size() - 1);
    }

    /** Waits for a message that a background task sends, running the main looper meanwhile. */
    static void awaitMessage(String path) throws InterruptedException {
        for (int i = 0; i < 300 && !messages.contains(path); i++) {
            Thread.sleep(10);
            Screens.idle();
        }
        assertTrue("no " + path + " in " + messages, messages.contains(path));
    }
}
