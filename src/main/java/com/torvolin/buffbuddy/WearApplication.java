/*
 * Holds process-wide state shared by the listener service and NotificationActivity: the latest
 * exercise and sets, a flag for whether a set has completed, and a lazily created stopwatch whose
 * elapsed milliseconds are formatted for display.
 */
package com.torvolin.buffbuddy;

import android.app.Application;

public class WearApplication extends Application {

    private Stopwatch stopwatch;
    public String latestExerciseName;
    public String latestSets;
    public boolean noSetsCompletedYet = true;

    /**
     * The first call creates the stopwatch, and later calls reset it; both paths then start it.
     */
    public void resetStopwatch() {
        if (stopwatch == null) {
            stopwatch = new Stopwatch();
        }
        else {
            stopwatch.reset();
        }
        stopwatch.start();
    }

    /**
     * Throws NullPointerException before resetStopwatch has run, which is why callers check
     * isStopWatchNull first.
     */
    public long getElapsedTime() {
        return stopwatch.getElapsedTime();
    }

    public boolean isStopWatchNull() {
        return stopwatch == null;
    }

    public String getFormattedElapsedTime() {
        return formatElapsedTime(getElapsedTime());
    }

    /**
     * For 75300 ms this gives 0 h, 1 min, 15 s and 3 tenths, so "01:15.3". For 3725000 ms it gives
     * "1:02:05.0", and for 450 ms it gives "00:00.4".
     */
    private String formatElapsedTime(long now) {
        long hours = 0, minutes = 0, seconds = 0, tenths = 0;
        StringBuilder sb = new StringBuilder();

        if(now < 1000) {
            tenths = now / 100;
        } else if(now < 60000) {
            seconds = now / 1000;
            now -= seconds * 1000;
            tenths = (now / 100);
        } else {
            hours = now / 3600000;
            now -= hours * 3600000;
            minutes = now / 60000;
            now -= minutes * 60000;
            seconds = now / 1000;
            now -= seconds * 1000;
            tenths = (now / 100);
        }

        if (hours > 0) {
            sb.append(hours).append(":")
                    .append(formatDigits(minutes)).append(":")
                    .append(formatDigits(seconds)).append(".")
                    .append(tenths);
        } else {
            sb.append(formatDigits(minutes)).append(":")
                    .append(formatDigits(seconds)).append(".")
                    .append(tenths);
        }
        return sb.toString();

    }

    /**
     * Pads values under 10 to two digits, so 5 becomes "05".
     */
    private String formatDigits(long num) {
        return (num < 10) ? "0" + num : Long.toString(num);
    }
}
