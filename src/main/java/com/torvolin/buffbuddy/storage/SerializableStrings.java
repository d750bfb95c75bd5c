/*
 * Holds two shared string constants, one for a day and one for an exercise.
 */
package com.torvolin.buffbuddy.storage;

public class SerializableStrings {

    public static final String day = "com.torvolin.buffbuddy.day";
    public static final String exercise = "com.torvolin.buffbuddy.exercise";
}
