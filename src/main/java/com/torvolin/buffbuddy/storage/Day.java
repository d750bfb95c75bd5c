/*
 * Holds one weekday's workout as two independent lists: exercises saved for the day and exercises
 * scheduled for today, each edited through its own add and remove pair. Lookups by name scan a
 * list in order, compare titles, and return the first match or null.
 */
package com.torvolin.buffbuddy.storage;

import com.torvolin.buffbuddy.application.DayOfWeek;

import java.io.Serializable;
import java.util.ArrayList;

public class Day implements Serializable{

    /**
     * Only this list is searched by checkIfSaved and getSavedExerciseFromName, so saving an
     * exercise does not schedule it.
     */
    private ArrayList<Exercise> savedExercises = new ArrayList<>();
    private ArrayList<Exercise> todaysExercises = new ArrayList<>();;
    private DayOfWeek dayName;
    private String workout;

    public Day(DayOfWeek dayName, String workout){
        this.dayName = dayName;
        this.workout = workout;
    }

    /**
     * Returns the field itself, so changes made by callers alter this Day's list.
     */
    public ArrayList<Exercise> getTodaysExercises(){return todaysExercises;}

    public ArrayList<Exercise> getSavedExercises(){return savedExercises;}

    public DayOfWeek getDayName(){ return dayName; }

    public String getWorkout(){
        return workout;
    }

    public void addExercise(Exercise exercise){
        savedExercises.add(exercise);
    }

    public void removeExercise(Exercise exercise) { savedExercises.remove(exercise); }


    public void scheduleExercise(Exercise exercise){
        todaysExercises.add(exercise);
    }

    public void unscheduleExercise(Exercise exercise) {
        todaysExercises.remove(exercise);
    }

    public boolean checkIfScheduled(Exercise exercise) {
        return todaysExercises.contains(exercise);
    }

    public boolean checkIfSaved(String exerciseName) {
        for (Exercise exercise: savedExercises
                ) {
            // Equals is called on the argument, so a null name throws while a null title simply
            // fails to match.
            if (exerciseName.equals(exercise.getTitle()))
                return true;
        }
        return false;
    }

    public Exercise getSavedExerciseFromName(String exerciseName) {

        for (Exercise exercise: savedExercises
             ) {
            if (exerciseName.equals(exercise.getTitle()))
                return exercise;
        }
        // Null means no saved exercise has that title, and callers must check for it.
        return null;
    }

    public Exercise getScheduledExerciseFromName(String exerciseName) {

        for (Exercise exercise: todaysExercises
                ) {
            if (exerciseName.equals(exercise.getTitle()))
                return exercise;
        }
        return null;
    }
}
