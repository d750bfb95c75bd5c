package com.torvolin.buffbuddy;

/**
 * Exposes one static MainBus shared by every caller of getInstance.
 */
public class WearBusProvider {
    private static final MainBus BUS = new MainBus();

    public static MainBus getInstance() {
        return BUS;
    }

    private WearBusProvider() {}
}
