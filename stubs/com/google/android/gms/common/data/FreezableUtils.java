// Stand-in for the Play services class of the same name, which can't be had in this build.
package com.google.android.gms.common.data;

import java.util.ArrayList;

public final class FreezableUtils {
    private FreezableUtils() {
    }

    /**
     * Returns a frozen copy of each item, in iteration order.
     */
    public static <T, E extends Freezable<T>> ArrayList<T> freezeIterable(Iterable<E> iterable) {
        ArrayList<T> frozen = new ArrayList<>();
        for (E item : iterable)
            frozen.add(item.freeze());
        return frozen;
    }
}
