/*
 * Tests the week list in ScheduleActivity: how the days load from the app's files and how a tap
 * opens the day. It also tests the numbered-days setting, reached through a day's settings menu,
 * which renames both the day's title and the week list. Day names are read from the list adapter's
 * items, so they reflect whatever the adapter currently holds.
 */
package com.torvolin.buffbuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.torvolin.buffbuddy.application.DayOfWeek;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The week list and its loading from files (P1), and the numbered-days setting (P9). */
@RunWith(RobolectricTestRunner.class)
public class WeekTest extends Screens {

    /**
     * Joins each adapter item's string form, with commas between items and none after the last.
     */
    private static String shown(ScheduleActivity week) {
        ListView days = (ListView) week.findViewById(R.id.days);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < days.getCount(); i++) {
            sb.append(days.getItemAtPosition(i)).append(i < days.getCount() - 1 ? "," : "");
        }
        return sb.toString();
    }

    private static void tap(ScheduleActivity week, int position) {
        ListView days = (ListView) week.findViewById(R.id.days);
        // The position also serves as the item id; the click goes to the child row at that
        // position.
        days.performItemClick(days.getChildAt(position), position, position);
    }

    @Test
    public void startLoadsTheWeekAndATapOpensTheDay() {
        // Wednesday is saved and written to the files dir, then reloaded, so the week screen
        // starts from what is on disk.
        save(DayOfWeek.Wednesday, "Squat", 5, 5, "100", false);
        app().saveWorkout(DayOfWeek.Wednesday, app().getFilesDir());
        app().loadAllWorkouts();
        ScheduleActivity week = open(ScheduleActivity.class, new Intent());

        assertEquals("Monday,Tuesday,Wednesday,Thursday,Friday,Saturday,Sunday", shown(week));
        // Position 2 is Wednesday, which the opened day shows as its title together with its Squat
        // card.
        tap(week, 2);
        DayActivity day = next(week, DayActivity.class);
        assertEquals("Wednesday", day.getSupportActionBar().getTitle());
        assertTrue(texts(day.getWindow().getDecorView()).contains("Squat"));
    }

    @Test
    public void unreadableDayFileLeavesThatDayEmpty() throws Exception {
        save(DayOfWeek.Monday, "Squat", 5, 5, "100", true);
        app().saveWorkout(DayOfWeek.Monday, app().getFilesDir());
        // Monday is written properly, while Tuesday's file holds bytes that are not a day.
        try (FileOutputStream out = new FileOutputStream(new File(app().getFilesDir(), "tuesday.bin"))) {
            out.write("not a day".getBytes());
        }
        // Loading keeps Monday and gives Tuesday an empty day that still carries its name.
        app().loadAllWorkouts();
        assertEquals("Squat", app().getCurrentDay(DayOfWeek.Monday).getTodaysExercises().get(0).getTitle());
        assertEquals(DayOfWeek.Tuesday, app().getCurrentDay(DayOfWeek.Tuesday).getDayName());
        assertTrue(app().getCurrentDay(DayOfWeek.Tuesday).getSavedExercises().isEmpty());
    }

    @Test
    public void numberedDaysSettingRenamesTheDays() {
        ScheduleActivity week = open(ScheduleActivity.class, new Intent());
        tap(week, 2);
        DayActivity day = next(week, DayActivity.class);
        // The settings menu item starts SettingsActivity.
        shadowOf(day).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = next(day, SettingsActivity.class);

        ListView preferences = settings.findViewById(android.R.id.list);
        // Clicking the first preference switches numbered days on.
        preferences.performItemClick(preferences.getChildAt(0), 0, 0);
        settings.finish();
        // Finishing settings and resuming the day makes it re-read its title: position 2 becomes
        // "Day 3".
        comeBack(day);
        assertEquals("Day 3", day.getSupportActionBar().getTitle());
        // The week list is renamed only once it is brought back to the front.
        comeBack(week);
        assertEquals("Day 1,Day 2,Day 3,Day 4,Day 5,Day 6,Day 7", shown(week));

        // A second click switches the setting back, restoring the weekday names.
        preferences.performItemClick(preferences.getChildAt(0), 0, 0);
        comeBack(week);
        assertEquals("Monday,Tuesday,Wednesday,Thursday,Friday,Saturday,Sunday", shown(week));
    }
}
