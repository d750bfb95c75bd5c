/*
 * Single callback a list uses to notify its owner; DayActivity implements it by saving the day to
 * disk.
 */
package com.example.android.listviewdragginganimation;

public interface OwningDay {
    public void workoutsSwapped();
}
