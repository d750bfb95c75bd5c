// Stand-in for the Play services class of the same name, which can't be had in this build.
package com.google.android.gms.wearable;

/**
 * A blob of bytes that can be attached to data items.
 */
public class Asset {
    private final byte[] data;

    private Asset(byte[] data) {
        this.data = data;
    }

    /**
     * Takes a copy of the bytes, so later changes to the array do not reach the asset.
     */
    public static Asset createFromBytes(byte[] data) {
        return new Asset(data.clone());
    }
}
