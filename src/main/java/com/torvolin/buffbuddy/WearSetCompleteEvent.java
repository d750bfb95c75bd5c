package com.torvolin.buffbuddy;

/**
 * Carries the exercise name and set text from the listener service to bus subscribers.
 */
public class WearSetCompleteEvent {
    public String exerciseName;
    public String setNumber;

    public WearSetCompleteEvent(String exerciseName, String setNumber) {
        this.exerciseName = exerciseName;
        this.setNumber = setNumber;
    }
}
