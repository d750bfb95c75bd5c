package com.torvolin.buffbuddy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.android.listviewdragginganimation.DynamicListView;
import com.torvolin.buffbuddy.application.BuffApplication;
import com.torvolin.buffbuddy.application.DayOfWeek;
import com.torvolin.buffbuddy.storage.Exercise;
import com.torvolin.buffbuddy.view.FloatingActionButton;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Drives the app's screens as the system would: opens the activities the app starts and ends
 * them after each test, so no screen stays on the app's bus.
 */
abstract class Screens {
    private final Map<Activity, ActivityController<?>> activities = new LinkedHashMap<>();
    final List<ServiceController<?>> services = new ArrayList<>();

    private static final long FRAME_MILLIS = 16;

    /** Frames run as the clock reaches them, so drawing moves no time on, as on a device. */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    static BuffApplication app() {
        return (BuffApplication) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper through one frame. */
    static void idle() {
        idleFor(FRAME_MILLIS);
    }

    /** Moves the clock on frame by frame, running what falls due, as a device does. */
    static void idleFor(long millis) {
        for (long done = 0; done < millis; done += FRAME_MILLIS) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(FRAME_MILLIS, millis - done)));
        }
    }

    static Exercise save(DayOfWeek dow, String title, int reps, int sets, String weight, boolean scheduled) {
        Exercise exercise = new Exercise(title, reps, sets, weight);
        app().getCurrentDay(dow).addExercise(exercise);
        if (scheduled) {
            app().getCurrentDay(dow).scheduleExercise(exercise);
        }
        return exercise;
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup().visible();
        activities.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    DayActivity openDay(DayOfWeek dow) {
        return open(DayActivity.class, new Intent().putExtra(BuffApplication.DAY_KEY, dow));
    }

    /** Brings an open screen back to the front, as when the screen above it closes. */
    void comeBack(Activity activity) {
        activities.get(activity).pause().stop().restart().start().resume().postResume();
        idle();
    }

    /** Opens the screen that {@code from} started last, as the system would. */
    @SuppressWarnings("unchecked")
    <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        return open(expected, intent);
    }

    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The list of a day's page: 1 is today's, 2 the saved one. */
    static DynamicListView page(DayActivity day, int pageNumber) {
        for (Fragment fragment : day.getFragmentManager().getFragments()) {
            if (fragment instanceof DayActivity.WorkoutViewFragment
                    && ((DayActivity.WorkoutViewFragment) fragment).getPageNumber() == pageNumber) {
                return ((DayActivity.WorkoutViewFragment) fragment).getExerciseList();
            }
        }
        throw new AssertionError("no page " + pageNumber);
    }

    /** The day's floating buttons over its content: the workout button, then the add button. */
    static List<FloatingActionButton> buttons(DayActivity day) {
        return find(day.findViewById(android.R.id.content), FloatingActionButton.class);
    }

    /** Taps a tab of the day screen: 0 is today's, 1 the saved page. */
    static void tab(DayActivity day, int index) {
        find(day.findViewById(R.id.sliding_tabs), TextView.class).get(index).performClick();
        idle();
    }

    /** Picks an item of the popup menu that shows. */
    static void choose(String title) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = find(popup.getContentView(), ListView.class).get(0);
        for (int i = 0; i < items.getCount(); i++) {
            if (title.equals(((MenuItem) items.getItemAtPosition(i)).getTitle().toString())) {
                items.performItemClick(items.getChildAt(i), i, items.getItemIdAtPosition(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        for (TextView view : find(root, TextView.class)) {
            if (view.isShown() && view.getText().length() > 0) {
                sb.append(view.getText()).append('\n');
            }
        }
        return sb.toString();
    }

    /** Draws the screen as it shows into a PNG file. */
    static void screenshot(Activity activity, String path) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + path);
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : activities.values()) {
            controller.close();
        }
        for (ServiceController<?> service : services) {
            service.destroy();
        }
        idle();
    }
}
