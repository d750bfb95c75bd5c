/*
 * Tests reordering a day's cards by dragging their handles on both DynamicListView pages, and the
 * hiding of the workout button while the list is scrolled. touch(...) builds each MotionEvent by
 * hand, hands it to the list and advances the main-looper clock, so the list's own gesture
 * handling does the work. drag(...) and swipe(...) combine these touches into a handle drag or a
 * vertical swipe. The fixed screen size sets how many rows fit, which the scrolling test relies
 * on.
 */
package com.torvolin.buffbuddy;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.android.listviewdragginganimation.DynamicListView;
import com.torvolin.buffbuddy.application.DayOfWeek;
import com.torvolin.buffbuddy.storage.Exercise;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Reordering a day's cards by their handle (P8), and the workout button at the list's end. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ReorderTest extends Screens {
    /**
     * Time of the gesture's ACTION_DOWN, reused as the down time of its later MOVE and UP events.
     */
    private long downTime;

    /**
     * Each title is saved as a scheduled Monday exercise in the order given, so both pages start
     * in that order.
     */
    private DayActivity openMonday(String... titles) {
        for (String title : titles) {
            save(DayOfWeek.Monday, title, 5, 3, "50", true);
        }
        return openDay(DayOfWeek.Monday);
    }

    /**
     * Reads the name of every child row currently laid out in the list, joined by commas, for
     * example "C,A,B".
     */
    private static String shown(ViewGroup list, int nameId) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            sb.append(i > 0 ? "," : "").append(((TextView) list.getChildAt(i).findViewById(nameId)).getText());
        }
        return sb.toString();
    }

    /**
     * A comma is added only once the builder is non-empty, so three titles give "A,B,C" with none
     * leading.
     */
    private static String titles(List<Exercise> exercises) {
        StringBuilder sb = new StringBuilder();
        for (Exercise exercise : exercises) {
            sb.append(sb.length() > 0 ? "," : "").append(exercise.getTitle());
        }
        return sb.toString();
    }

    /** A finger event in the list's coordinates, given to the list as the window would. */
    private void touch(View list, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Only a DOWN starts a new gesture time; every other action keeps the stored one.
        downTime = action == MotionEvent.ACTION_DOWN ? now : downTime;
        MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
        list.dispatchTouchEvent(event);
        // The event is returned to the pool once dispatched, so the list must not hold it
        // afterwards.
        event.recycle();
        // The 50 ms between events let the list's posted work and animations run as they would
        // between real touches.
        idleFor(50);
    }

    /** Presses row from's handle, then moves over the middle of each row in over. */
    private void drag(DynamicListView list, int handleId, int from, int... over) {
        // getDrawingRect gives the handle's bounds in its own coordinates, and
        // offsetDescendantRectToMyCoords shifts them into the list's, so DOWN lands on the
        // handle's centre.
        View handle = list.getChildAt(from).findViewById(handleId);
        Rect r = new Rect();
        handle.getDrawingRect(r);
        list.offsetDescendantRectToMyCoords(handle, r);
        int y = r.centerY();
        touch(list, MotionEvent.ACTION_DOWN, r.centerX(), y);
        for (int row : over) {
            // Each target row's middle is read just before moving, because earlier swaps during
            // the drag may already have moved the rows.
            y = (list.getChildAt(row).getTop() + list.getChildAt(row).getBottom()) / 2;
            touch(list, MotionEvent.ACTION_MOVE, r.centerX(), y);
        }
        // UP is sent at the last y, so the card drops over the last row passed.
        touch(list, MotionEvent.ACTION_UP, r.centerX(), y);
    }

    /**
     * from and to are fractions of the list height: 0.75 to 0.25 on a 600 px list moves the finger
     * from 450 through 300 to 150, which scrolls toward the list's end.
     */
    private void swipe(View list, float from, float to) {
        float x = list.getWidth() / 2f;
        float h = list.getHeight();
        touch(list, MotionEvent.ACTION_DOWN, x, h * from);
        touch(list, MotionEvent.ACTION_MOVE, x, h * (from + to) / 2);
        touch(list, MotionEvent.ACTION_MOVE, x, h * to);
        touch(list, MotionEvent.ACTION_UP, x, h * to);
        // Two seconds let the fling and any scroll settle before the caller checks anything.
        idleFor(2000);
    }

    @Test
    public void draggingCardsReordersAndSavesTheDay() {
        DayActivity day = openMonday("A", "B", "C");
        DynamicListView today = page(day, 1);
        // Dragging row 2 (C) over rows 1 and then 0 carries it to the top, giving "C,A,B".
        drag(today, R.id.reorder, 2, 1, 0);
        assertEquals("C,A,B", shown(today, R.id.exerciseName));

        tab(day, 1);
        DynamicListView saved = page(day, 2);
        // The saved page is reordered on its own: row 0 (A) dropped over row 1 gives "B,A,C",
        // while today's page keeps its order.
        drag(saved, R.id.reorder_save, 0, 1);
        assertEquals("B,A,C", shown(saved, R.id.savedExerciseName));

        // After reloading from the files, each list keeps its own new order.
        app().loadAllWorkouts();
        assertEquals("C,A,B", titles(app().getCurrentDay(DayOfWeek.Monday).getTodaysExercises()));
        assertEquals("B,A,C", titles(app().getCurrentDay(DayOfWeek.Monday).getSavedExercises()));
    }

    @Test
    public void workoutButtonHidesAtTheEndOfTheList() {
        DayActivity day = openMonday("A", "B", "C", "D", "E", "F", "G", "H", "I", "J");
        DynamicListView today = page(day, 1);
        // The first floating button is the workout button, which shows while the list is at its
        // top.
        View workButton = buttons(day).get(0);
        assertEquals(View.VISIBLE, workButton.getVisibility());

        // Swiping continues until the tenth row (position 9) is visible, but at most ten times, so
        // the loop ends even if the list stops scrolling.
        for (int swipes = 0; swipes < 10 && today.getLastVisiblePosition() < 9; swipes++) {
            swipe(today, 0.75f, 0.25f);
        }
        swipe(today, 0.75f, 0.25f); // and on to the end
        assertEquals(View.GONE, workButton.getVisibility());

        // Swiping back up brings the button back.
        swipe(today, 0.25f, 0.75f);
        assertEquals(View.VISIBLE, workButton.getVisibility());
    }
}
