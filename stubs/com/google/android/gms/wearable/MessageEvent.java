// Stand-in for the Play services class of the same name, which can't be had in this build.
package com.google.android.gms.wearable;

/**
 * A message handed to WearableListenerService.onMessageReceived.
 */
public class MessageEvent {
    private final String path;
    private final byte[] data;
    private final String sourceNodeId;

    MessageEvent(String path, byte[] data, String sourceNodeId) {
        this.path = path;
        this.data = data == null ? null : data.clone();
        this.sourceNodeId = sourceNodeId;
    }

    public String getPath() {
        return path;
    }

    /**
     * The bytes sent, or null if the sender sent null.
     */
    public byte[] getData() {
        return data;
    }

    public String getSourceNodeId() {
        return sourceNodeId;
    }
}
