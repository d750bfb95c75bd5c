/*
 * Runs one workout session as a foreground service that walks through an array of exercises set by
 * set. It keeps an ongoing notification showing the current exercise, set count and elapsed time,
 * and mirrors that state to paired wearables through the Wearable Data API. A completed set
 * arrives as a SetCompletedEvent on the shared Otto bus, either from the notification button's
 * broadcast or from a SetCompletedFromWearEvent. onSetCompleted then advances the position,
 * restarts the stopwatch and pushes new wear data. After the first completed set, a handler ticks
 * every FREQ milliseconds to refresh the notification and post TimeChangedEvent. Finishing the
 * last set of the last exercise stops the service, and onDestroy saves the counter and tells
 * wearables to dismiss.
 */
package com.torvolin.buffbuddy.persistent;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.torvolin.buffbuddy.R;
import com.torvolin.buffbuddy.Stopwatch;
import com.torvolin.buffbuddy.WorkoutActivity;
import com.torvolin.buffbuddy.application.BuffApplication;
import com.torvolin.buffbuddy.application.DayOfWeek;
import com.torvolin.buffbuddy.storage.Exercise;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class WorkoutService extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Action placed on the intent that tapping the notification sends to WorkoutActivity.
     */
    public static final String NOTIFICATION_CLICKED = "com.example.notifcationclicked";
    /**
     * Action of the broadcast sent by the notification's Complete button; the receiver registered
     * in onCreate turns it into a SetCompletedEvent.
     */
    private static final String SET_COMPLETE_FROM_NOTIFICATION = "com.example.setComplete";
    /**
     * The same id is used for startForeground and for every later notify, so each update replaces
     * the single ongoing notification.
     */
    private static final int NOTIFICATION_ID = 1;
    /**
     * Static, so other code can check for a live session without a service instance; it is true
     * from onStartCommand until onDestroy.
     */
    public static boolean isRunning = false;
    /**
     * Static, so getCurrentDow still returns the last session's day after the service stops.
     */
    private static DayOfWeek dow;
    private Stopwatch stopwatch;
    /**
     * Set in onDestroy; the tick handler checks it and stops rescheduling.
     */
    private boolean destroyed = false;
    /**
     * True until the first completed set, which is what starts the tick loop.
     */
    private boolean firstClick = true;
    private NotificationManagerCompat mNotificationManager;
    private NotificationCompat.Builder mBuilder;
    private Notification notification;
    private RemoteViews notificationContent;
    /**
     * Created in createNotification and reused by updateNotification for the button, so
     * createNotification must run first.
     */
    private PendingIntent setComplete;
    private Exercise[] todaysExercises;
    private BroadcastReceiver _clickedReceiver;
    private Exercise _currentExercise;
    /**
     * Zero-based index into todaysExercises; it is not reset by a repeated onStartCommand.
     */
    private int _currentExerciseNumber = 0;
    /**
     * One-based set number within _currentExercise, running from 1 to its getSets().
     */
    private int _currentSet = 1;
    private BroadcastReceiver receiver;
    private GoogleApiClient mGoogleApiClient;

    public WorkoutService() {
    }

    public static DayOfWeek getCurrentDow() {
        return dow;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is started and exchanges state over the bus.
        return null;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // connect() is called in onCreate, before onStartCommand sets the exercise, so this
        // callback may run with nothing to send. In that case wear data first goes out on the next
        // completed set, without the first flag.
        if(_currentExercise != null)
            updateWearNotification(true);
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        if (!mGoogleApiClient.isConnected())
            mGoogleApiClient.connect();
        // Registering lets the two @Subscribe methods receive bus events, including the
        // SetCompletedEvents this service posts itself.
        BusProvider.getInstance().register(this);
        // register notification receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction(SET_COMPLETE_FROM_NOTIFICATION);
        // The broadcast carries no data; the event is built from the service's current fields.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // start next set
                BusProvider.getInstance().post(new SetCompletedEvent(_currentExercise, _currentSet, _currentExerciseNumber));
            }
        };
        registerReceiver(receiver, filter);

        mNotificationManager = NotificationManagerCompat.from(this);
        mBuilder = new NotificationCompat.Builder(this);
        notificationContent = new RemoteViews(getPackageName(), R.layout.custom_notification);


        stopwatch = new Stopwatch();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // The system passes a null intent when it recreates this START_STICKY service after
        // killing it. Without the exercise extras there is nothing to run, so the service stops.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // The intent must carry a non-empty exercise array and a DayOfWeek. The array comes back
        // as Object[] and is copied into an Exercise[]; an element that is not an Exercise makes
        // the copy throw ArrayStoreException, and an empty array fails at index 0.
        final Object[] genericArray = (Object[]) intent.getSerializableExtra(BuffApplication.EXERCISE_KEY);
        dow = (DayOfWeek) intent.getSerializableExtra(BuffApplication.DAY_KEY);
        todaysExercises = Arrays.copyOf(genericArray, genericArray.length, Exercise[].class);
        // The index is not reset here, so a second start command resumes at the same position in
        // the new array.
        _currentExercise = todaysExercises[_currentExerciseNumber];

        // create the notification
        createNotification();

        isRunning = true;
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((BuffApplication) getApplication()).saveChangeKey();
        // Runs while the client may still be connected, so wearables can get the dismiss message
        // before the client disconnects.
        dismissWearNotificaton();
        BusProvider.getInstance().unregister(this);
        isRunning = false;
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; catching it lets destruction finish.
        try {
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        destroyed = true;
    }

    public void createNotification() {
        mBuilder.setOngoing(true);
        Intent notificationIntent = new Intent(this, WorkoutActivity.class);
        notificationIntent.putExtra(BuffApplication.DAY_KEY, getCurrentDow());
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.setAction(NOTIFICATION_CLICKED);
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so its
        // extras carry this session's day.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Intent setComp = new Intent();
        setComp.setAction(SET_COMPLETE_FROM_NOTIFICATION);
        // FLAG_UPDATE_CURRENT keeps one pending broadcast for request code 12345, shared by the
        // custom view's button and the wearable action.
        setComplete = PendingIntent.getBroadcast(this, 12345, setComp, PendingIntent.FLAG_UPDATE_CURRENT);


        // include exercise and elapsed time
        mBuilder.setContentTitle(_currentExercise.getTitle());
        mBuilder.setContentText(getFormattedElapsedTime());

        // set icons and expanded content
        notificationContent.setImageViewResource(R.id.image, R.drawable.ic_main);
        notificationContent.setTextViewText(R.id.exerciseName, _currentExercise.getTitle());
        notificationContent.setTextViewText(R.id.setNumber, "Set " + _currentSet + "/" + _currentExercise.getSets());
        notificationContent.setTextViewText(R.id.timeElapsed, getFormattedElapsedTime());
        notificationContent.setOnClickPendingIntent(R.id.notifButton, setComplete);

        mBuilder.setSmallIcon(R.drawable.ic_main_nobackground);

        // Complete action
        NotificationCompat.Action action = new NotificationCompat.Action.Builder(R.drawable.ic_main,
                "Complete", setComplete)
                .build();

        mBuilder.setContentIntent(contentIntent);

        // enable wearable support
        mBuilder.extend(new NotificationCompat.WearableExtender().addAction(action));

        // build notif
        notification = mBuilder.build();
        // bigContentView swaps the expanded layout for the custom view that holds the set count
        // and the Complete button.
        notification.bigContentView = notificationContent;


        // The ongoing and no-clear flags keep the notification from being swiped or cleared away
        // while the session runs.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_NO_CLEAR;

        // Issue the notification
        startForeground(NOTIFICATION_ID, notification);
    }

    /**
     * Called on each tick. It reuses mBuilder, which still holds the ongoing state, icon, content
     * intent and wearable action from createNotification, and it builds a fresh RemoteViews
     * instead of changing the attached one. Notifying with NOTIFICATION_ID replaces the foreground
     * notification in place.
     */
    public void updateNotification() {
        mBuilder.setContentTitle(_currentExercise.getTitle());
        mBuilder.setContentText(getFormattedElapsedTime());

        RemoteViews newNotifContent = new RemoteViews(getPackageName(), R.layout.custom_notification);
        newNotifContent.setImageViewResource(R.id.image, R.drawable.ic_main);
        newNotifContent.setOnClickPendingIntent(R.id.notifButton, setComplete);
        newNotifContent.setTextViewText(R.id.exerciseName, _currentExercise.getTitle());
        newNotifContent.setTextViewText(R.id.setNumber, getString(R.string.sets_prefix, _currentSet, _currentExercise.getSets()));
        newNotifContent.setTextViewText(R.id.timeElapsed, getFormattedElapsedTime());
        Notification notif = mBuilder.build();
        notif.bigContentView = newNotifContent;

        mNotificationManager.notify(NOTIFICATION_ID, notif);
    }

    @Subscribe
    public void onSetCompletedFromWear(SetCompletedFromWearEvent event) {
        // Turns the wear report into the same event a notification tap produces, using the
        // service's current position.
        BusProvider.getInstance().post(new SetCompletedEvent(_currentExercise, _currentSet, _currentExerciseNumber));
    }

    @Subscribe
    public void onSetCompleted(SetCompletedEvent event) {
        // The tick loop starts on the first completed set, so until then neither the notification
        // nor bus listeners get time updates.
        if(firstClick) {
            mHandler.sendMessageDelayed(Message.obtain(mHandler, TICK_WHAT), FREQ);
            firstClick = false;
        }
        // Example with a 3-set exercise: at sets 1 and 2 the set number goes up. At set 3 the next
        // exercise starts at set 1, or, if this was the last exercise, the service stops and
        // nothing below runs. The event's own fields are not read.
        if (_currentSet < _currentExercise.getSets())
            _currentSet++;
        else {
            if (_currentExerciseNumber < todaysExercises.length - 1) {
                _currentExercise = todaysExercises[++_currentExerciseNumber];
                _currentSet = 1;
            } else {
                stopForeground(true);
                stopSelf();
                return;
            }
        }
        // Restarting the stopwatch makes the elapsed time cover the current set only.
        stopwatch.reset();
        stopwatch.start();

        updateWearNotification(false);
    }

    public long getElapsedTime() {
        return stopwatch.getElapsedTime();
    }

    public String getFormattedElapsedTime() {
        return formatElapsedTime(getElapsedTime());
    }

    public boolean isStopwatchRunning() {
        return stopwatch.isRunning();
    }

    private String formatElapsedTime(long now) {
        long hours = 0, minutes = 0, seconds = 0, tenths = 0;
        StringBuilder sb = new StringBuilder();

        // Input is in milliseconds. Traced examples: 750 gives 00:00.7, 12,345 gives 00:12.3,
        // 75,000 gives 01:15.0, and 3,725,400 gives 1:02:05.4. Hours appear only when nonzero and
        // are not padded, and tenths are cut off, not rounded.
        if (now < 1000) {
            tenths = now / 100;
        } else if (now < 60000) {
            seconds = now / 1000;
            now -= seconds * 1000;
            tenths = now / 100;
        } else {
            hours = now / 3600000;
            now -= hours * 3600000;
            minutes = now / 60000;
            now -= minutes * 60000;
            seconds = now / 1000;
            now -= seconds * 1000;
            tenths = now / 100;
        }

        if (hours > 0) {
            sb.append(hours).append(":")
                    .append(formatDigits(minutes)).append(":")
                    .append(formatDigits(seconds)).append(".")
                    .append(tenths);
        } else {
            sb.append(formatDigits(minutes)).append(":")
                    .append(formatDigits(seconds)).append(".")
                    .append(tenths);
        }
        return sb.toString();
    }

    private String removeMilliSec(String time) {
        // Keeps the text before the first dot, so 01:15.0 becomes 01:15; a string with no dot
        // comes back whole.
        String[] pieces = time.split("\\.");
        return pieces[0];
    }

    private String formatDigits(long num) {
        // Pads single digits to two characters: 7 gives 07, and 12 stays 12.
        return (num < 10) ? "0" + num : Long.toString(num);
    }

    private void updateWearNotification(boolean firstTime) {
        // While the client is disconnected the update is skipped, not queued, so wearables see the
        // state only on a later call.
        if (mGoogleApiClient.isConnected()) {

            // Every push targets the same data item path, so each call overwrites the previous
            // state.
            PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/com/torvolin/buffbuddy");
            DataMap wearData = putDataMapRequest.getDataMap();

            wearData.putString("com.torvolin.buffbuddy.wearExName", _currentExercise.getTitle());
            wearData.putString("com.torvolin.buffbudy.wearSets", getString(R.string.sets_prefix, _currentSet, _currentExercise.getSets()));
            // The counter cycles through 0 to 5: at 5 it sends 5 and becomes 6, and the next call
            // resets it and sends 0. Because the value differs from the previous push, the data
            // item changes even when the title and set text repeat.
            if (((BuffApplication) getApplication()).changeKey > 5) {
                ((BuffApplication) getApplication()).changeKey = 0;
            }
            wearData.putInt("com.torvolin.buffbuddy.changeKey", ((BuffApplication) getApplication()).changeKey++);
            // The first key is added only for the push from onConnected; at other times it is
            // absent from the item.
            if (firstTime)
                wearData.putBoolean("com.torvolin.buffbuddy.first", true);
            PutDataRequest request = putDataMapRequest.asPutDataRequest();
            PendingResult<DataApi.DataItemResult> pendingResult = Wearable.DataApi
                    .putDataItem(mGoogleApiClient, request);

            // The result is only logged; a failed put is not retried.
            pendingResult.setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
                @Override
                public void onResult(DataApi.DataItemResult dataItemResult) {
                    Log.d("tag", "putDataItem status: " + dataItemResult.getStatus().toString());
                }
            });

        }
    }


    /**
     * The blocking await() calls run off the main thread. A connected client disconnects only after
     * every connected node has been sent "/dissmiss"; one still connecting disconnects at once.
     */
    private void dismissWearNotificaton() {
        if (mGoogleApiClient.isConnected()) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... args) {
                    NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await();
                    for (Node node : nodes.getNodes()) {
                        MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(
                                mGoogleApiClient, node.getId(), "/dissmiss", null).await();
                        // A failed send is logged and the loop moves on to the next node.
                        if (!result.getStatus().isSuccess()) {
                            Log.e("tag", "ERROR: failed to send Message: " + result.getStatus());
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // Checked again because the client's state may have changed while the
                    // background work ran.
                    if (mGoogleApiClient.isConnected()) {
                        mGoogleApiClient.disconnect();
                    }
                }
            }.execute();
        } else {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Static, with a weak reference, so queued tick messages do not keep the service in memory.
     * Once the service is collected or marked destroyed, no further message is sent and the loop
     * ends.
     */
    private static class IncomingHandler extends Handler {
        private final WeakReference<WorkoutService> mService;

        IncomingHandler(WorkoutService service) {
            mService = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            WorkoutService service = mService.get();
            if (service != null) {
                if (!service.destroyed) {
                    // update the notification every FREQ milliseconds
                    service.updateNotification();
                    BusProvider.getInstance().post(new TimeChangedEvent(service.getFormattedElapsedTime(), service._currentExercise, service._currentSet, service._currentExerciseNumber));
                    // Each tick schedules the next one, which keeps the loop going at one message
                    // every FREQ ms; msg.what is never inspected.
                    sendMessageDelayed(Message.obtain(this, service.TICK_WHAT), service.FREQ);
                }
            }
        }
    }

    /**
     * Tick interval in milliseconds, so the notification is rebuilt and TimeChangedEvent is posted
     * about ten times a second.
     */
    private final long FREQ = 100;
    private final int TICK_WHAT = 2;
    /**
     * Created while the service is constructed, so the Handler is bound to the looper of the
     * constructing thread and its ticks run there.
     */
    private IncomingHandler mHandler = new IncomingHandler(this);
}
