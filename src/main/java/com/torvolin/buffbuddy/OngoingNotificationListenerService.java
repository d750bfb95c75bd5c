/*
 * Runs on the watch and reacts to data items and messages from the connected device. A changed
 * item at "/com/torvolin/buffbuddy" updates the exercise name and sets held in WearApplication. If
 * the item is not flagged as first, the stopwatch restarts, a WearSetCompleteEvent is posted and
 * the rest of the batch is skipped. If it is flagged as first, an ongoing notification is posted.
 * Its display opens NotificationActivity, and its action broadcasts the set-complete intent. A
 * "/dissmiss" message cancels that notification.
 */
package com.torvolin.buffbuddy;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class OngoingNotificationListenerService extends WearableListenerService {

    public static final String TAG = "ongoingservice";

    private GoogleApiClient mGoogleApiClient;

    /**
     * Shared by notify and cancel, so a dismiss message removes the same notification that was
     * posted.
     */
    private static final int NOTIFICATION_ID = 3;

    /**
     * Must match the IntentFilter in NotificationActivity, which is the only receiver of this
     * broadcast here.
     */
    public static final String SET_COMPLETE_FROM_WEAR_NOTIFICATION = "com.torvolin.buffbuddy.setcompletefromwear";

    /**
     * One entry is picked at random for each posted notification.
     */
    private String[] notificationTitles = new String[] { "Keep it up!", "Awesome work!", "Looking swole!" };

    private static final CharSequence BUFF_BUDDY_TITLE = "Buff Buddy";

    @Override
    public void onCreate() {
        super.onCreate();
        WearBusProvider.getInstance().register(this);
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .build();
        mGoogleApiClient.connect();
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {

        // Events are frozen into copies before the buffer is closed, because the buffer's items
        // cannot be used after close.
        final List<DataEvent> events = FreezableUtils
                .freezeIterable(dataEvents);

        dataEvents.close();

        // This callback runs off the main thread, so it may block for up to 30 seconds; if the
        // connection fails, the whole batch is dropped.
        if (!mGoogleApiClient.isConnected()) {
            ConnectionResult connectionResult = mGoogleApiClient
                    .blockingConnect(30, TimeUnit.SECONDS);
            if (!connectionResult.isSuccess()) {
                Log.e(TAG, "Service failed to connect to GoogleApiClient.");
                return;
            }
        }

        // Loop through the changed data items and update the wear state
        for (DataEvent event : events) {
            if (event.getType() == DataEvent.TYPE_CHANGED) {

                // Get the path of the data item's Uri
                String path = event.getDataItem().getUri().getPath();
                if ("/com/torvolin/buffbuddy".equals(path)) {

                    DataMapItem dataMapItem = DataMapItem.fromDataItem(event.getDataItem());
                    // These keys must match the ones the sending side writes into the data map.
                    final String latestExerciseName = dataMapItem.getDataMap().getString("com.torvolin.buffbuddy.wearExName");
                    final String latestSetNumber = dataMapItem.getDataMap().getString("com.torvolin.buffbudy.wearSets");
                    // getBoolean yields false when the key is absent, so an item without the flag
                    // is handled as a completed set.
                    final boolean firstTime = dataMapItem.getDataMap().getBoolean("com.torvolin.buffbuddy.first");

                    ((WearApplication)getApplication()).latestExerciseName = latestExerciseName;
                    ((WearApplication)getApplication()).latestSets = latestSetNumber;

                    // The break ends the loop, so later events in the same batch are not
                    // processed.
                    if (!firstTime) {
                        ((WearApplication)getApplication()).resetStopwatch();
                        ((WearApplication) getApplication()).noSetsCompletedYet = false;
                        WearBusProvider.getInstance().post(new WearSetCompleteEvent(latestExerciseName, latestSetNumber));
                        break;
                    }

                    ((WearApplication) getApplication()).noSetsCompletedYet = true;

                    Intent notificationIntent = new Intent(this, NotificationActivity.class);
                    notificationIntent.putExtra(NotificationActivity.EXERCISE_NAME, latestExerciseName);
                    notificationIntent.putExtra(NotificationActivity.SETS, latestSetNumber);
                    // FLAG_UPDATE_CURRENT replaces the extras of any existing matching
                    // PendingIntent, so the display shows the newest exercise.
                    PendingIntent notificationPendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    // The intent has no component, so only a receiver that is registered at that
                    // moment, such as NotificationActivity's, gets it.
                    Intent setComp = new Intent();
                    setComp.setAction(SET_COMPLETE_FROM_WEAR_NOTIFICATION);
                    PendingIntent setComplete = PendingIntent.getBroadcast(this, 98765, setComp, PendingIntent.FLAG_UPDATE_CURRENT);

                    // Ongoing keeps the notification from being swiped away, and alert-once makes
                    // re-notifying with the same ID update it silently.
                    Notification.Builder _notificationBuilder = new Notification.Builder(this)
                            .setContentTitle(BUFF_BUDDY_TITLE)
                            .setContentText(notificationTitles[randInt(0, notificationTitles.length - 1)])
                            .setSmallIcon(R.drawable.ic_main)
                            .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.orangebackground))
                            .setOngoing(true)
                            .setOnlyAlertOnce(true)
                            .addAction(R.drawable.ic_checkmark, this.getString(R.string.complete_set), setComplete)
                            .extend(new Notification.WearableExtender().setDisplayIntent(notificationPendingIntent));

                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                    notificationManager.notify(NOTIFICATION_ID, _notificationBuilder.build());
                } else {
                    Log.d(TAG, "Unrecognized path: " + path);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WearBusProvider.getInstance().unregister(this);
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        if (messageEvent.getPath().equals("/dissmiss")) {
            NotificationManagerCompat.from(this).cancel(NOTIFICATION_ID);
        }
    }

    /**
     * Both bounds are inclusive: randInt(0, 2) calls nextInt(3), giving 0 to 2. A new Random is
     * created on every call.
     */
    public static int randInt(int min, int max) {
        Random rand = new Random();
        return rand.nextInt((max - min) + 1) + min;
    }
}
