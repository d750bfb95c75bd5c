// Stand-in for the Play services class of the same name, which can't be had in this build.
package com.google.android.gms.wearable;

/**
 * A device in the Wear network, known by its id.
 */
public class Node {
    private final String id;

    Node(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
