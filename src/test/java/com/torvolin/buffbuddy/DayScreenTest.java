/*
 * Each test opens a day's DayActivity, acts on views found by id, and checks both the screen and
 * what was stored. The storage checks reload all workouts from the application and read the day
 * back, so they pass only if the activity saved its change. Pages are numbered 1 for today and 2
 * for saved, while the tabs and pager items count from 0.
 */
package com.torvolin.buffbuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.android.listviewdragginganimation.DynamicListView;
import com.torvolin.buffbuddy.application.DayOfWeek;
import com.torvolin.buffbuddy.storage.Day;
import com.torvolin.buffbuddy.view.FloatingActionButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The day screen (P2), scheduling a saved exercise (P6) and unscheduling one (P7). */
@RunWith(RobolectricTestRunner.class)
public class DayScreenTest extends Screens {

    /**
     * The empty text is found through the list's parent, so it must sit in the same layout as the
     * list.
     */
    private static TextView emptyText(DynamicListView list) {
        return ((View) list.getParent()).findViewById(R.id.empty_text);
    }

    @Test
    public void dayScreenShowsTwoPagesAndSwapsItsButtons() {
        DayActivity day = openDay(DayOfWeek.Monday);
        assertEquals("Monday", day.getSupportActionBar().getTitle());
        List<TextView> tabs = find(day.findViewById(R.id.sliding_tabs), TextView.class);
        assertEquals("TODAY", tabs.get(0).getText().toString());
        assertEquals("SAVED", tabs.get(1).getText().toString());
        assertEquals(day.getString(R.string.empty_text_scheduled), emptyText(page(day, 1)).getText().toString());
        assertEquals(day.getString(R.string.empty_text_saved), emptyText(page(day, 2)).getText().toString());

        // Index 0 is the work button shown on Today; index 1 is the add button shown on Saved.
        FloatingActionButton work = buttons(day).get(0), add = buttons(day).get(1);
        assertEquals(View.VISIBLE, work.getVisibility());
        assertEquals(View.GONE, add.getVisibility());
        work.performClick();
        // With nothing scheduled, a tap on work only shows a toast and starts no activity.
        assertEquals(day.getString(R.string.no_exercise_warning), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(day).getNextStartedActivity());

        // Switching tabs swaps which button is visible.
        tab(day, 1);
        assertEquals(1, ((ViewPager) day.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(View.GONE, work.getVisibility());
        assertEquals(View.VISIBLE, add.getVisibility());
        ((ViewPager) day.findViewById(R.id.pager)).setCurrentItem(0);
        idle();
        assertEquals(View.VISIBLE, work.getVisibility());
        assertEquals(View.GONE, add.getVisibility());

        day.onBackPressed();
        Intent back = shadowOf(day).getNextStartedActivity();
        assertEquals(ScheduleActivity.class.getName(), back.getComponent().getClassName());
        // The flag is checked with a mask, so other flags on the intent don't matter.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
    }

    @Test
    public void schedulingASavedExercisePutsItOnToday() {
        // The last argument decides whether the exercise also starts on Today. It is false here,
        // and true in the removal test, where page 1 starts with a card.
        save(DayOfWeek.Monday, "Squat", 5, 5, "100", false);
        save(DayOfWeek.Monday, "Bench", 8, 3, "60", false);
        DayActivity day = openDay(DayOfWeek.Monday);
        tab(day, 1);

        // Row 1 of the saved page is Bench, the second exercise saved.
        ImageButton schedule = page(day, 2).getChildAt(1).findViewById(R.id.addToToday);
        schedule.performClick();
        idle();
        // Once scheduled, the button is disabled and shows the checkmark.
        assertFalse(schedule.isEnabled());
        assertEquals(R.drawable.ic_checkmark, shadowOf(schedule.getDrawable()).getCreatedFromResId());
        assertEquals(1, page(day, 1).getCount());
        assertEquals("Bench", page(day, 1).<TextView>findViewById(R.id.exerciseName).getText().toString());
        assertEquals(View.GONE, emptyText(page(day, 1)).getVisibility());

        // Reading back from storage shows the change was saved, not just shown.
        app().loadAllWorkouts();
        Day monday = app().getCurrentDay(DayOfWeek.Monday);
        assertEquals(1, monday.getTodaysExercises().size());
        assertEquals("Bench", monday.getTodaysExercises().get(0).getTitle());
    }

    @Test
    public void removingATodayCardCollapsesAndUnschedulesIt() {
        save(DayOfWeek.Monday, "Squat", 5, 5, "100", true);
        // Written to the files dir before the screen opens, so the activity starts from stored
        // data.
        app().saveWorkout(DayOfWeek.Monday, app().getFilesDir());
        DayActivity day = openDay(DayOfWeek.Monday);
        View card = page(day, 1).getChildAt(0);
        // The height is read before the click so the collapse can be measured against it.
        int height = card.getHeight();

        card.findViewById(R.id.removeFromToday).performClick();
        // At 100 ms the card is partway through collapsing; after another 200 ms (300 ms in all)
        // the row is gone and the empty text shows.
        idleFor(100);
        assertTrue(card.getHeight() < height);
        idleFor(200);
        assertEquals(0, page(day, 1).getCount());
        assertEquals(View.VISIBLE, emptyText(page(day, 1)).getVisibility());

        app().loadAllWorkouts();
        assertTrue(app().getCurrentDay(DayOfWeek.Monday).getTodaysExercises().isEmpty());
        // Unscheduling removes the exercise from Today only; it stays among the saved ones.
        assertEquals(1, app().getCurrentDay(DayOfWeek.Monday).getSavedExercises().size());
    }
}
