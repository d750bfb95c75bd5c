/*
 * Tests adding, checking, editing and deleting an exercise by driving the day screen and the
 * AddWorkoutActivity form as a user would, using the Screens helpers to open activities, switch
 * tabs and follow each started intent. Each test either seeds a day in memory with save(...) or
 * fills the form. It then checks the page lists with page(...) and the app's Day after
 * loadAllWorkouts() reloads the days from the app's files. The form's save, cancel and delete
 * steps all start a fresh DayActivity, which next(...) opens before anything is checked on it.
 */
package com.torvolin.buffbuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.torvolin.buffbuddy.application.BuffApplication;
import com.torvolin.buffbuddy.application.DayOfWeek;
import com.torvolin.buffbuddy.storage.Day;
import com.torvolin.buffbuddy.storage.Exercise;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Adding (P3), editing (P4) and deleting (P5) an exercise. */
@RunWith(RobolectricTestRunner.class)
public class ExerciseTest extends Screens {

    /**
     * Values are raw strings, so a test can feed text the form must reject, such as "x" for reps
     * or an empty name.
     */
    private static void fill(AddWorkoutActivity form, String name, String reps, String sets, String weight) {
        ((EditText) form.findViewById(R.id.workoutName)).setText(name);
        ((EditText) form.findViewById(R.id.reps)).setText(reps);
        ((EditText) form.findViewById(R.id.sets)).setText(sets);
        ((EditText) form.findViewById(R.id.weight)).setText(weight);
    }

    /**
     * Reads what an EditText currently holds; the edit test uses it to check the form's prefilled
     * values.
     */
    private static String field(AddWorkoutActivity form, int id) {
        return ((EditText) form.findViewById(id)).getText().toString();
    }

    /**
     * The weight is compared as a string, so a blank weight field shows up here as "0" (see
     * formChecksItsFields).
     */
    private static void assertExercise(Exercise exercise, String title, int reps, int sets, String weight) {
        assertEquals(title, exercise.getTitle());
        assertEquals(reps, exercise.getReps());
        assertEquals(sets, exercise.getSets());
        assertEquals(weight, exercise.getWeight());
    }

    /** Opens the dialog of the first saved card. */
    private Dialog openSavedCard(DayActivity day) {
        // Saved cards live on the second tab, so that tab is selected before the first card of
        // page 2 is clicked; idle() lets the dialog show before getLatestDialog picks it up.
        tab(day, 1);
        page(day, 2).getChildAt(0).findViewById(R.id.savedExerciseCard).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void addingAnExerciseSavesItAndOpensTheDay() {
        DayActivity day = openDay(DayOfWeek.Monday);
        // On the saved tab, the second floating button is the add button; next(...) fails unless
        // it started AddWorkoutActivity.
        tab(day, 1);
        buttons(day).get(1).performClick();
        AddWorkoutActivity form = next(day, AddWorkoutActivity.class);
        fill(form, "Squat", "5", "5", "100");
        form.findViewById(R.id.save).performClick();

        // Saving starts a new DayActivity, whose saved page must hold exactly the one new card.
        DayActivity reopened = next(form, DayActivity.class);
        assertEquals(1, page(reopened, 2).getCount());
        // Reloading from the files means the Squat values checked below are what was stored, not
        // just what is in memory.
        app().loadAllWorkouts();
        assertExercise(app().getCurrentDay(DayOfWeek.Monday).getSavedExercises().get(0), "Squat", 5, 5, "100");
    }

    @Test
    public void formChecksItsFields() {
        // A saved but unscheduled Squat exists first, so the last rejected row can hit the
        // duplicate-name check.
        save(DayOfWeek.Monday, "Squat", 5, 5, "100", false);
        // The intent carries only the day and no exercise, so the form starts empty.
        AddWorkoutActivity form = open(AddWorkoutActivity.class,
                new Intent().putExtra(BuffApplication.DAY_KEY, DayOfWeek.Monday));
        // Each row is name, reps, sets and the toast expected; the weight is left empty in every
        // row.
        String[][] rejected = {
                {"", "5", "5", "Please enter a valid name"},
                {"Row", "x", "5", "Please enter a valid rep amount"},
                {"Row", "5", "", "Please enter a valid set amount"},
                {"Squat", "5", "5", "An exercise already exists with that name"}};
        for (String[] input : rejected) {
            fill(form, input[0], input[1], input[2], "");
            form.findViewById(R.id.save).performClick();
            assertEquals(input[3], ShadowToast.getTextOfLatestToast());
            // For each rejection the form must start no screen and leave Monday with its one saved
            // exercise.
            assertNull(shadowOf(form).getNextStartedActivity());
            assertEquals(1, app().getCurrentDay(DayOfWeek.Monday).getSavedExercises().size());
        }

        // A valid row with an empty weight is accepted; it is appended after Squat at index 1,
        // with the weight stored as "0".
        fill(form, "Row", "8", "3", "");
        form.findViewById(R.id.save).performClick();
        next(form, DayActivity.class);
        assertExercise(app().getCurrentDay(DayOfWeek.Monday).getSavedExercises().get(1), "Row", 8, 3, "0");

        // Cancel also starts a DayActivity but saves nothing, so the count stays at 2.
        form.findViewById(R.id.cancel).performClick();
        next(form, DayActivity.class);
        assertEquals(2, app().getCurrentDay(DayOfWeek.Monday).getSavedExercises().size());
    }

    @Test
    public void editingChangesTheSavedAndTheScheduledCopy() {
        // Scheduling puts the exercise in both the saved list and today's list, so an edit must
        // reach both copies.
        save(DayOfWeek.Monday, "Squat", 5, 5, "100", true);
        DayActivity day = openDay(DayOfWeek.Monday);
        Dialog dialog = openSavedCard(day);
        // The card's dialog shows the stored values as text, with reps and sets as "5".
        assertEquals("Squat", dialog.<TextView>findViewById(R.id.exercise_name).getText().toString());
        assertEquals("5", dialog.<TextView>findViewById(R.id.exercise_reps).getText().toString());
        assertEquals("5", dialog.<TextView>findViewById(R.id.exercise_sets).getText().toString());
        assertEquals("100", dialog.<TextView>findViewById(R.id.exercise_weight).getText().toString());

        // The overflow button opens a popup menu; idle() lets it show before choose(...) finds the
        // "Edit" item.
        dialog.findViewById(R.id.overflow_button).performClick();
        idle();
        choose("Edit");
        AddWorkoutActivity form = next(day, AddWorkoutActivity.class);
        // The edit form opens prefilled with every stored value.
        assertEquals("Squat", field(form, R.id.workoutName));
        assertEquals("5", field(form, R.id.reps));
        assertEquals("5", field(form, R.id.sets));
        assertEquals("100", field(form, R.id.weight));
        ((EditText) form.findViewById(R.id.workoutName)).setText("Front squat");
        ((EditText) form.findViewById(R.id.sets)).setText("3");
        // Only the name and the sets change, so the expected result is "Front squat" with 5 reps,
        // 3 sets and weight "100".
        form.findViewById(R.id.save).performClick();
        next(form, DayActivity.class);

        app().loadAllWorkouts();
        Day monday = app().getCurrentDay(DayOfWeek.Monday);
        assertExercise(monday.getSavedExercises().get(0), "Front squat", 5, 3, "100");
        // Today's copy must carry the same changes as the saved one.
        assertExercise(monday.getTodaysExercises().get(0), "Front squat", 5, 3, "100");
    }

    @Test
    public void deletingRemovesItFromBothPagesAndDisk() {
        // With two scheduled exercises, the first saved card is Squat, and Bench must survive its
        // deletion.
        save(DayOfWeek.Monday, "Squat", 5, 5, "100", true);
        save(DayOfWeek.Monday, "Bench", 8, 3, "60", true);
        DayActivity day = openDay(DayOfWeek.Monday);
        Dialog dialog = openSavedCard(day);
        dialog.findViewById(R.id.overflow_button).performClick();
        idle();
        choose("Delete");
        // Picking Delete closes the dialog.
        assertTrue(!dialog.isShowing());

        // Deleting starts a new day screen, in which both today's page and the saved page drop to
        // one card.
        DayActivity reopened = next(day, DayActivity.class);
        assertEquals(1, page(reopened, 1).getCount());
        assertEquals(1, page(reopened, 2).getCount());
        // After reloading, only Bench remains in either list, which shows the delete was written
        // to the files.
        app().loadAllWorkouts();
        Day monday = app().getCurrentDay(DayOfWeek.Monday);
        assertEquals("Bench", monday.getSavedExercises().get(0).getTitle());
        assertEquals(1, monday.getSavedExercises().size());
        assertEquals("Bench", monday.getTodaysExercises().get(0).getTitle());
        assertEquals(1, monday.getTodaysExercises().size());
    }
}
