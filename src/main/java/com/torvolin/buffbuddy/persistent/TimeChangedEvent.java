/*
 * Bus event posted on each WorkoutService tick. It pairs the formatted elapsed time, such as
 * 00:12.3, with the current exercise, its zero-based index and the one-based set.
 */
package com.torvolin.buffbuddy.persistent;

import com.torvolin.buffbuddy.storage.Exercise;

public class TimeChangedEvent {
    public String formattedTime;
    public Exercise currentExercise;
    public int currentExerciseNum;
    public int currentSet;

    public TimeChangedEvent(String formattedTime, Exercise currentExercise, int currentSet, int currentExerciseNum) {
        this.formattedTime = formattedTime;
        this.currentExercise = currentExercise;
        this.currentSet = currentSet;
        this.currentExerciseNum = currentExerciseNum;
    }
}
