package com.torvolin.buffbuddy;

import android.os.SystemClock;

/**
 * Measures the time since start() on the elapsed-realtime clock. Before any start the elapsed time
 * is 0; reset() stops it and clears it.
 */
public class Stopwatch {
    private long startTime;
    private boolean running = false;

    public void start() {
        startTime = SystemClock.elapsedRealtime();
        running = true;
    }

    public void reset() {
        running = false;
        startTime = 0;
    }

    /**
     * Milliseconds since start(), or 0 while not running.
     */
    public long getElapsedTime() {
        return running ? SystemClock.elapsedRealtime() - startTime : 0;
    }

    public boolean isRunning() {
        return running;
    }
}
