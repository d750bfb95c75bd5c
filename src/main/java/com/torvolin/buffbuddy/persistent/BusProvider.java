package com.torvolin.buffbuddy.persistent;

import com.torvolin.buffbuddy.MainBus;

/**
 * The phone app's one bus, shared by WorkoutService, WorkoutActivity and the wear message
 * listener. Posts from other threads are delivered on the main thread.
 */
public class BusProvider {
    private static final MainBus BUS = new MainBus();

    public static MainBus getInstance() {
        return BUS;
    }

    private BusProvider() {}
}
