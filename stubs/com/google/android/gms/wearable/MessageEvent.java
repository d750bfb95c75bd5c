// Stand-in for the Play services class of the same name, which can't be had in this build.
package com.google.android.gms.wearable;

/**
 * A message handed to WearableListenerService.onMessageReceived.
 */
public class MessageEvent {
    private final String path;

    MessageEvent(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
