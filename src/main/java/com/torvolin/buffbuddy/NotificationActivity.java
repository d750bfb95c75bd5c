/*
 * Shows the current exercise name and set text on the watch, with an elapsed-time readout that
 * refreshes every 100 ms. Starting values come from the launching intent's extras, or from the
 * values stored in WearApplication once a set has been completed. Completed-set events arrive from
 * the bus, and taps on the notification's complete-set action arrive as broadcasts. Those taps are
 * forwarded as a "/completesetfromwear" message to every connected node. IncomingHandler drives
 * the ticking and stops rescheduling once the activity is destroyed or gone, or while no stopwatch
 * exists.
 */
package com.torvolin.buffbuddy;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;

public class NotificationActivity extends Activity {

    public static final String EXERCISE_NAME = "com.torvolin.buffbuddy.exname";
    public static final String SETS = "com.torvolin.buffbuddy.setsforwear";
    /**
     * Set by the handler on each successful tick; while it is true, onCreate and
     * onWearSetCompleted do not queue another tick, so only one chain of ticks runs.
     */
    private boolean handlerRunning;
    /**
     * Set in onDestroy so a tick that is already queued sees it and does not reschedule.
     */
    public boolean destroyed;
    private IncomingHandler mHandler = new IncomingHandler(this);
    /**
     * Tick period in milliseconds, matching the tenth-of-a-second resolution of the formatted
     * time.
     */
    private final long FREQ = 100L;
    private final int TICK_WHAT = 2;
    private BroadcastReceiver receiver;
    private GoogleApiClient mGoogleApiClient;
    private TextView _exerciseName;
    private TextView _sets;
    private boolean _firstTime;
    private TextView _timeElapsed;

    public void setHandlerRunning() {
        handlerRunning = true;
    }

    /**
     * Requires the application's stopwatch to exist; the handler checks isStopWatchNull before
     * calling this.
     */
    private void updateTime() {
        _timeElapsed.setText(((WearApplication)getApplication()).getFormattedElapsedTime());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        // connect() returns before the connection is made, so completeSetFromWear sends nothing if
        // a tap arrives before it completes.
        mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();
        mGoogleApiClient.connect();
        _exerciseName = (TextView)findViewById(R.id.exercise_name);
        _sets = (TextView)findViewById(R.id.sets);
        _timeElapsed = (TextView)findViewById(R.id.time_elapsed);
        Intent intent = getIntent();
        if(intent != null){
            _exerciseName.setText(intent.getStringExtra(EXERCISE_NAME));
            _sets.setText(intent.getStringExtra(SETS));
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(OngoingNotificationListenerService.SET_COMPLETE_FROM_WEAR_NOTIFICATION);
        // Fires when the notification action built by OngoingNotificationListenerService
        // broadcasts SET_COMPLETE_FROM_WEAR_NOTIFICATION.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                completeSetFromWear();
            }
        };
        this.registerReceiver(receiver, filter);
        // After a non-first data item has arrived, the application's latest values override the
        // intent extras and ticking starts.
        if (!((WearApplication)getApplication()).noSetsCompletedYet) {
            _exerciseName.setText(((WearApplication)getApplication()).latestExerciseName);
            _sets.setText(((WearApplication) getApplication()).latestSets);
            if (!handlerRunning) {
                Message msg = Message.obtain(mHandler, TICK_WHAT);
                mHandler.sendMessageDelayed(msg, FREQ);
            }
        }
        // Registered here and unregistered in onDestroy, so onWearSetCompleted only receives
        // events during the activity's life.
        WearBusProvider.getInstance().register(this);
    }

    /**
     * Receives the event posted by the listener service after a completed set, refreshes both
     * labels and starts ticking if no chain is running.
     */
    @Subscribe
    public void onWearSetCompleted(WearSetCompleteEvent wearSetCompleteEvent) {
        _exerciseName.setText(wearSetCompleteEvent.exerciseName);
        _sets.setText(wearSetCompleteEvent.setNumber);
        if (!handlerRunning) {
            Message msg = Message.obtain(mHandler, TICK_WHAT);
            mHandler.sendMessageDelayed(msg, FREQ);
        }
    }

    /**
     * The send runs in an AsyncTask because await() blocks. Each connected node gets the message
     * with a null payload, and a failure for one node is logged without stopping the loop.
     */
    private void completeSetFromWear() {
        if (mGoogleApiClient.isConnected()) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    NodeApi.GetConnectedNodesResult result =
                            Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await();

                    for(Node node : result.getNodes()) {
                        MessageApi.SendMessageResult messageResult = Wearable.MessageApi.sendMessage(
                                mGoogleApiClient, node.getId(), "/completesetfromwear", null).await();
                        if (!messageResult.getStatus().isSuccess()) {
                            Log.e("tag", "ERROR: failed to send Message: " + messageResult.getStatus());
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                }
            }.execute();

        }
    }

    /**
     * Flagging destroyed stops pending ticks. Unregistering a receiver that is not registered
     * throws IllegalArgumentException, so that case is caught.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        WearBusProvider.getInstance().unregister(this);
        mGoogleApiClient.disconnect();
        try {
            this.unregisterReceiver(this.receiver);
        }
        catch (IllegalArgumentException e){
            e.printStackTrace();
        }
    }

    /**
     * Static with a weak reference, so queued tick messages do not keep the activity alive.
     */
    private static class IncomingHandler extends Handler {
        private final WeakReference<NotificationActivity> mActivity;

        IncomingHandler(NotificationActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Refresh the elapsed time and schedule the next tick

            NotificationActivity activity = mActivity.get();
            // Any failed check ends the chain, because no further message is posted.
            if (activity != null) {
                if(!activity.destroyed) {
                    if (activity.getApplication() != null) {
                        if (!((WearApplication)activity.getApplication()).isStopWatchNull()) {
                            activity.setHandlerRunning();
                            activity.updateTime();
                            sendMessageDelayed(Message.obtain(this, activity.TICK_WHAT), activity.FREQ);
                        }
                    }
                }
            }

        }
    }
}
