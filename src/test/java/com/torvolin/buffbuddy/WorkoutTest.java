/*
 * Drives the workout screen and its WorkoutService through a Monday plan of Squat (two sets of 5
 * at 100) and Bench (one set of 8 at 60). The tests check the shown exercise, set counter and
 * elapsed time, the service's notification, and the items the Peer service records. Setup opens
 * the workout from the day screen, then starts the service by hand, so each test begins on Squat,
 * set 1/2. A set is completed by the Start button, by the notification's Complete action or
 * expanded button, or by a PATH_COMPLETE_SET message sent through the Wearable API.
 */
package com.torvolin.buffbuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.torvolin.buffbuddy.application.BuffApplication;
import com.torvolin.buffbuddy.application.DayOfWeek;
import com.torvolin.buffbuddy.persistent.WearMessageListenerService;
import com.torvolin.buffbuddy.persistent.WorkoutService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

/** Running a workout (P10), completing a set from the notification (P11) and the watch link (P12). */
@RunWith(RobolectricTestRunner.class)
public class WorkoutTest extends Screens {
    private WorkoutActivity workout;
    private ServiceController<WorkoutService> service;

    /** Squat (2 sets) and Bench (1 set) on Monday; the workout button opens the workout. */
    @Before
    public void startWorkout() {
        save(DayOfWeek.Monday, "Squat", 5, 2, "100", true);
        save(DayOfWeek.Monday, "Bench", 8, 1, "60", true);
        services.add(Robolectric.buildService(Peer.class).create());
        services.add(Robolectric.buildService(WearMessageListenerService.class).create());
        DayActivity day = openDay(DayOfWeek.Monday);
        buttons(day).get(0).performClick();
        workout = next(day, WorkoutActivity.class);
        // The activity only records a start request, so the service is built from that intent and
        // given onCreate and onStartCommand here.
        service = Robolectric.buildService(WorkoutService.class, shadowOf(app()).getNextStartedService())
                .create().startCommand(0, 1);
        idle();
    }

    private String shown(int id) {
        return workout.<TextView>findViewById(id).getText().toString();
    }

    private void assertShown(String name, String set) {
        assertEquals(name, shown(R.id.exercise_name));
        assertEquals(set, shown(R.id.set_number));
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getNotification(1);
        // The notification is read from the manager under id 1 first, and from the service's last
        // foreground notification only when id 1 holds none.
        return posted != null ? posted : shadowOf(service.get()).getLastForegroundNotification();
    }

    private void setDone() {
        workout.findViewById(R.id.StartButton).performClick();
        idle();
    }

    /** The system ends the service once it stopped itself or was stopped. */
    private void endService() {
        // The service leaves the shared list before it is destroyed, so the list no longer holds
        // it.
        services.remove(service);
        service.destroy();
    }

    @Test
    public void workoutStepsThroughSetsAndExercises() {
        assertShown("Squat", "Set 1/2");
        assertEquals("5 reps", shown(R.id.rep_number));
        assertEquals("100", shown(R.id.weight_number));
        assertEquals("00:00", shown(R.id.ElapsedTime));
        assertTrue(WorkoutService.isRunning);
        Notification foreground = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Squat", foreground.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Complete", new NotificationCompat.WearableExtender(foreground).getActions().get(0).getTitle());

        setDone();
        assertShown("Squat", "Set 2/2");
        // After 3200 ms on the clock, both the screen and the notification show tenths of a
        // second.
        idleFor(3200);
        assertEquals("00:03.2", shown(R.id.ElapsedTime));
        assertEquals("00:03.2", notification().extras.getString(Notification.EXTRA_TEXT));

        // Brings the total to 3,723,456 ms, which is 1 h, 2 min and 3.456 s, shown as "1:02:03.4".
        ShadowSystemClock.advanceBy(Duration.ofMillis(3723456 - 3200));
        assertEquals("1:02:03.4", service.get().getFormattedElapsedTime());

        setDone();
        assertShown("Bench", "Set 1/1");
        setDone();
        // Completing the last set leads back to the day screen; the service stops itself, and the
        // change key file is checked once the service is destroyed.
        next(workout, DayActivity.class);
        assertTrue(workout.isFinishing());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        endService();
        assertTrue(new File(app().getFilesDir(), "changekey.bin").exists());
        assertTrue(!WorkoutService.isRunning);
    }

    @Test
    public void notificationCompleteActionCompletesTheSet() throws Exception {
        // Fires the pending intent of the first wearable action, "Complete", as tapping it would.
        new NotificationCompat.WearableExtender(notification()).getActions().get(0).actionIntent.send();
        idle();
        assertShown("Squat", "Set 2/2");
        assertEquals("Set 2/2", Peer.lastItem().getString(WearKeys.KEY_SETS));

        idleFor(100);
        // The expanded RemoteViews are inflated into a throwaway parent, so its button can be
        // clicked like a real view.
        View expanded = notification().bigContentView.apply(app(), new FrameLayout(app()));
        assertNotNull(expanded.<ImageView>findViewById(R.id.image).getDrawable());
        expanded.findViewById(R.id.notifButton).performClick();
        idle();
        assertShown("Bench", "Set 1/1");

        workout.findViewById(R.id.EndButton).performClick();
        // The End button asks the system to stop WorkoutService, and the workout activity
        // finishes.
        assertEquals(WorkoutService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertTrue(workout.isFinishing());
    }

    @Test
    public void watchLinkMirrorsTheWorkout() throws Exception {
        assertEquals("Squat", Peer.lastItem().getString(WearKeys.KEY_EX_NAME));
        assertEquals("Set 1/2", Peer.lastItem().getString(WearKeys.KEY_SETS));
        assertTrue(Peer.lastItem().getBoolean(WearKeys.KEY_FIRST));
        // Each later update must carry this change key plus one, with the first flag cleared.
        int changeKey = Peer.lastItem().getInt(WearKeys.KEY_CHANGE_KEY);

        setDone();
        assertEquals("Set 2/2", Peer.lastItem().getString(WearKeys.KEY_SETS));
        assertEquals(changeKey + 1, Peer.lastItem().getInt(WearKeys.KEY_CHANGE_KEY));
        assertTrue(!Peer.lastItem().getBoolean(WearKeys.KEY_FIRST));

        GoogleApiClient watch = new GoogleApiClient.Builder(app()).addApi(Wearable.API).build();
        // The client connects at once, so getConnectedNodes then returns the one peer node.
        watch.blockingConnect(30, TimeUnit.SECONDS);
        for (Node node : Wearable.NodeApi.getConnectedNodes(watch).await().getNodes()) {
            // The message reaches every live listener service, whatever the node id, so the
            // workout moves on without waiting.
            Wearable.MessageApi.sendMessage(watch, node.getId(), WearKeys.PATH_COMPLETE_SET, null).await();
        }
        idle();
        assertShown("Bench", "Set 1/1");
        assertEquals("Set 1/1", Peer.lastItem().getString(WearKeys.KEY_SETS));

        workout.findViewById(R.id.EndButton).performClick();
        endService();
        // Ending the workout must send a dismiss message on PATH_DISMISS.
        Peer.awaitMessage(WearKeys.PATH_DISMISS);
        // The change key saved to changekey.bin must match the one the application holds in
        // memory.
        assertEquals(app().changeKey, BuffApplication.deserialize(new File(app().getFilesDir(), "changekey.bin")));
    }
}
