/*
 * Bus event reporting a completed set: the exercise, its zero-based index in the session's array,
 * and the one-based set number at the moment of completion.
 */
package com.torvolin.buffbuddy.persistent;

import com.torvolin.buffbuddy.storage.Exercise;

public class SetCompletedEvent {
    public Exercise currentExercise;
    public int currentExerciseNum;
    public int currentSet;

    public SetCompletedEvent(Exercise currentExercise, int currentSet, int currentExerciseNum) {
        this.currentExercise = currentExercise;
        this.currentSet = currentSet;
        this.currentExerciseNum = currentExerciseNum;
    }
}
