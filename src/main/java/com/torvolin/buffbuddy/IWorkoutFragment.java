package com.torvolin.buffbuddy;

import com.torvolin.buffbuddy.application.DayOfWeek;
import com.torvolin.buffbuddy.storage.Day;

/**
 * Gives adapters the selected day, its weekday, and a refresh of all lists.
 */
public interface IWorkoutFragment {
    Day getCurrentDay();
    DayOfWeek getCurrentDow();
    void updateAllAdapters();
}
