// Stand-in for the Play services class of the same name, which can't be had in this build.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Receives the data events and messages of this process's Wear network. A service is live, and
 * receives them, from its onCreate() to its onDestroy(); subclasses must call super in both.
 * Delivery is synchronous, on the thread that put the item or sent the message.
 */
public abstract class WearableListenerService extends Service {
    /**
     * Process-wide, in the order the services were created.
     */
    private static final Set<WearableListenerService> liveServices = new CopyOnWriteArraySet<>();

    @Override
    public void onCreate() {
        super.onCreate();
        liveServices.add(this);
    }

    @Override
    public void onDestroy() {
        liveServices.remove(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }

    /**
     * Each live service gets its own buffer, closed once its onDataChanged returns.
     */
    static void deliverDataEvent(DataEvent event) {
        for (WearableListenerService service : liveServices) {
            DataEventBuffer buffer = new DataEventBuffer(Collections.singletonList(event));
            try {
                service.onDataChanged(buffer);
            } finally {
                buffer.close();
            }
        }
    }

    static void deliverMessage(String path) {
        for (WearableListenerService service : liveServices)
            service.onMessageReceived(new MessageEvent(path));
    }
}
