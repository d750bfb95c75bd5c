/*
 * Tests the wear side, with a GoogleApiClient built in the test standing in for the phone. It puts
 * data items at WearKeys.PATH, which OngoingNotificationListenerService, created before each test,
 * turns into notification 3. The test can register itself on WearBusProvider's bus to hear
 * WearSetCompleteEvent. Its checks cover the stopwatch in WearApplication, and
 * NotificationActivity opened from the notification's display intent. The last test adds Peer to
 * hear the message that the notification's Complete action sends back.
 */
package com.torvolin.buffbuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The wear app: the listener's ongoing notification (W1) and NotificationActivity (W2). */
@RunWith(RobolectricTestRunner.class)
@Config(application = WearApplication.class)
public class WearTest extends Screens {
    /**
     * Collects the events this test hears while registered on the bus.
     */
    private final List<WearSetCompleteEvent> heard = new ArrayList<>();
    private WearApplication wear;
    private NotificationManager manager;
    private GoogleApiClient phone;

    /**
     * The bus calls this method for each WearSetCompleteEvent posted, but only while the test is
     * registered.
     */
    @Subscribe
    public void onWearSetCompleted(WearSetCompleteEvent event) {
        heard.add(event);
    }

    /**
     * Each test gets a new listener service; the services list lets Screens destroy it after the
     * test.
     */
    @Before
    public void startListener() {
        wear = (WearApplication) RuntimeEnvironment.getApplication();
        manager = (NotificationManager) wear.getSystemService(Context.NOTIFICATION_SERVICE);
        services.add(Robolectric.buildService(OngoingNotificationListenerService.class).create());
        phone = new GoogleApiClient.Builder(wear).addApi(Wearable.API).build();
        // Waits up to 30 seconds for the client to connect, since putDataItem needs a connected
        // client.
        phone.blockingConnect(30, TimeUnit.SECONDS);
    }

    /** Puts the data item as WorkoutService does. */
    private void phoneSends(String name, String sets, boolean first) {
        PutDataMapRequest request = PutDataMapRequest.create(WearKeys.PATH);
        request.getDataMap().putString(WearKeys.KEY_EX_NAME, name);
        request.getDataMap().putString(WearKeys.KEY_SETS, sets);
        // The change key is derived from the set text.
        request.getDataMap().putInt(WearKeys.KEY_CHANGE_KEY, sets.hashCode());
        // The first-item flag is only ever put as true; later items leave the key out.
        if (first) {
            request.getDataMap().putBoolean(WearKeys.KEY_FIRST, true);
        }
        Wearable.DataApi.putDataItem(phone, request.asPutDataRequest());
        // idle() lets the listener's data callback run and post or update the notification.
        idle();
    }

    private Notification ongoing() {
        // Returns null once the notification has been dismissed.
        return shadowOf(manager).getNotification(3);
    }

    private NotificationActivity openFromNotification() {
        // Opens the activity from the intent saved in the display PendingIntent, as the watch
        // would when showing the notification.
        return open(NotificationActivity.class,
                shadowOf(new Notification.WearableExtender(ongoing()).getDisplayIntent()).getSavedIntent());
    }

    private static String shown(NotificationActivity screen, int id) {
        return screen.<TextView>findViewById(id).getText().toString();
    }

    @Test
    public void listenerPostsTheOngoingNotificationAndFollowsThePhone() {
        // The bus is unregistered in finally, so a failed assertion does not leave this test
        // instance subscribed.
        WearBusProvider.getInstance().register(this);
        try {
            phoneSends("Squat", "Set 1/3", true);
            Notification notification = ongoing();
            assertEquals("Buff Buddy", notification.extras.getString(Notification.EXTRA_TITLE));
            // The text is one of three phrases, so the check accepts any of them.
            assertTrue(Arrays.asList("Keep it up!", "Awesome work!", "Looking swole!")
                    .contains(notification.extras.getString(Notification.EXTRA_TEXT)));
            assertEquals("Complete", notification.actions[0].title.toString());
            // The first item posts the notification without starting the stopwatch.
            assertTrue(wear.isStopWatchNull());

            phoneSends("Squat", "Set 2/3", false);
            // A later item posts a WearSetCompleteEvent carrying the new set text.
            assertEquals("Set 2/3", heard.get(0).setNumber);
            idleFor(1500);
            long elapsed = wear.getElapsedTime();
            // After 1500 ms of clock time, at least 1500 ms have elapsed.
            assertTrue(elapsed >= 1500);
            phoneSends("Squat", "Set 3/3", false);
            // The next set restarts the stopwatch, so the elapsed time drops, and it is the second
            // event heard (the first item gave none).
            assertTrue(wear.getElapsedTime() < elapsed);
            assertEquals(2, heard.size());

            // A dismiss message is sent to every connected node, which removes notification 3.
            for (Node node : Wearable.NodeApi.getConnectedNodes(phone).await().getNodes()) {
                Wearable.MessageApi.sendMessage(phone, node.getId(), WearKeys.PATH_DISMISS, null).await();
            }
            assertEquals(null, ongoing());
        } finally {
            WearBusProvider.getInstance().unregister(this);
        }
    }

    @Test
    public void restTimeShowsMinutesAndHours() {
        wear.resetStopwatch();
        // 65300 ms is 1 min 5.3 s, shown as "01:05.3".
        ShadowSystemClock.advanceBy(Duration.ofMillis(65300));
        assertEquals("01:05.3", wear.getFormattedElapsedTime());
        // Moving on to 3723456 ms total gives 1 h 2 min 3.456 s, shown as "1:02:03.4": an hours
        // field appears, and the tenths are cut, not rounded.
        ShadowSystemClock.advanceBy(Duration.ofMillis(3723456 - 65300));
        assertEquals("1:02:03.4", wear.getFormattedElapsedTime());
    }

    @Test
    public void notificationActivityShowsTheSetAndRelaysComplete() throws Exception {
        // Peer must be running before Complete is sent, so it can record the message.
        services.add(Robolectric.buildService(Peer.class).create());
        phoneSends("Squat", "Set 1/3", true);
        NotificationActivity screen = openFromNotification();
        assertEquals("Squat", shown(screen, R.id.exercise_name));
        assertEquals("Set 1/3", shown(screen, R.id.sets));

        phoneSends("Squat", "Set 2/3", false);
        // The open screen follows new items without being reopened.
        assertEquals("Set 2/3", shown(screen, R.id.sets));
        idleFor(1000);
        // One second after the set change, the screen shows "00:01.0".
        assertEquals("00:01.0", shown(screen, R.id.time_elapsed));
        // Reopening from the notification shows the latest set, not the first.
        assertEquals("Set 2/3", shown(openFromNotification(), R.id.sets));

        // Firing the action's PendingIntent sends Complete; the message is polled for rather than
        // checked at once.
        ongoing().actions[0].actionIntent.send();
        Peer.awaitMessage(WearKeys.PATH_COMPLETE_SET);
    }
}
