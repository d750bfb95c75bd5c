package com.torvolin.buffbuddy.storage;

import java.io.Serializable;

/**
 * One exercise as the user saved it. Days are written with Java serialization, so this is
 * Serializable too. The weight is free text.
 */
public class Exercise implements Serializable {

    private String title;
    private int reps;
    private int sets;
    private String weight;

    public Exercise(String title, int reps, int sets, String weight) {
        this.title = title;
        this.reps = reps;
        this.sets = sets;
        this.weight = weight;
    }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public int getReps() { return reps; }

    public void setReps(int reps) { this.reps = reps; }

    public int getSets() { return sets; }

    public void setSets(int sets) { this.sets = sets; }

    public String getWeight() { return weight; }

    public void setWeight(String weight) { this.weight = weight; }
}
