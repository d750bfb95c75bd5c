/*
 * Runs the on-screen part of a workout for one weekday: it reads that day's scheduled exercises,
 * starts WorkoutService with them, and shows the current exercise, set, reps and weight. The
 * activity registers with the Otto bus in onCreate and unregisters in onDestroy, and it is driven
 * by bus events. A SetCompletedEvent advances the set, moves to the next exercise, or stops the
 * service and returns to DayActivity after the last one; a TimeChangedEvent overwrites the elapsed
 * time and position. Back is ignored, so only the end button or finishing the workout leaves the
 * screen.
 */
package com.torvolin.buffbuddy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.wearable.Asset;
import com.torvolin.buffbuddy.application.BuffApplication;
import com.torvolin.buffbuddy.application.DayOfWeek;
import com.torvolin.buffbuddy.persistent.BusProvider;
import com.torvolin.buffbuddy.persistent.SetCompletedEvent;
import com.torvolin.buffbuddy.persistent.TimeChangedEvent;
import com.torvolin.buffbuddy.persistent.WorkoutService;
import com.torvolin.buffbuddy.storage.Day;
import com.torvolin.buffbuddy.storage.Exercise;
import com.squareup.otto.Subscribe;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class WorkoutActivity extends Activity {

    private TextView setNumber;
    private TextView repNumber;
    private TextView weight;
    private TextView exerciseName;
    private TextView elapsedTime;
    private Button _finishedSetButton;
    private Button _finishedWorkoutButton;
    private DayOfWeek currentDow;
    private Day currentDay;
    private Exercise _currentExercise;
    /**
     * 1-based set within the current exercise, compared against getSets().
     */
    private int _currentSet;
    /**
     * 0-based index into todaysExercises, starting at 0 by field default.
     */
    private int _currentExerciseNumber;
    private ArrayList<Exercise> todaysExercises;

    /**
     * The button only posts; this activity is itself a subscriber, so the state change happens in
     * onSetCompleted.
     */
    private View.OnClickListener setFinishedClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // post an event announcing that the set has been completed
            BusProvider.getInstance().post(new SetCompletedEvent(_currentExercise, _currentSet, _currentExerciseNumber));
        }
    };

    /**
     * Stops the service before finishing so both end together.
     */
    private View.OnClickListener workoutFinishedClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stop the service and close this screen
            stopWorkoutService();
            finishActivity();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusProvider.getInstance().register(this);

        setContentView(R.layout.activity_workout);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            currentDow = (DayOfWeek) extras.getSerializable("com.torvolin.buffbudy.daykey");
            currentDay = ((BuffApplication) getApplication()).getCurrentDay(currentDow);
        }
        setNumber = (TextView) findViewById(R.id.set_number);
        repNumber = (TextView) findViewById(R.id.rep_number);
        weight = (TextView) findViewById(R.id.weight_number);
        exerciseName = (TextView) findViewById(R.id.exercise_name);
        elapsedTime = (TextView) findViewById(R.id.ElapsedTime);
        _finishedSetButton = (Button) findViewById(R.id.StartButton);
        _finishedWorkoutButton = (Button) findViewById(R.id.EndButton);

        _finishedSetButton.setOnClickListener(setFinishedClick);
        _finishedWorkoutButton.setOnClickListener(workoutFinishedClick);

        //Grab exercises from existing structure
        todaysExercises = currentDay.getTodaysExercises();

        // The list is copied into an array to go into the service intent's extras.
        Exercise[] exerciseArray = new Exercise[todaysExercises.size()];
        exerciseArray = todaysExercises.toArray(exerciseArray);

        //Grab Workout Service Info ready to start
        final Intent serviceStart = new Intent(this, WorkoutService.class);
        serviceStart.putExtra("com.torvolin.buffbuddy.exercises", exerciseArray);
        serviceStart.putExtra("com.torvolin.buffbudy.daykey", currentDow);
        // Init current exercise and set to be beginning
        _currentExercise = currentDay.getTodaysExercises().get(0);
        _currentSet = 1;
        // Shows zero until the first TimeChangedEvent supplies a formatted time.
        elapsedTime.setText("00:00");

        updateWorkoutDataAfterSetChange();

        // Start Service..
        startService(serviceStart);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar title is the weekday's name from BuffApplication.
        toolbar.setTitle(((BuffApplication) getApplication()).getDayName(currentDow));
    }

    // disable back btn
    @Override
    public void onBackPressed() {

    }


    /************************************** Otto INFO **************************************/

    @Subscribe
    public void onSetCompleted(SetCompletedEvent event) {
        // initial checks for < num sets, same exercise. if > num sets, then next exercise.
        // if also > num exercises, then choose the workout complete screen
        if (event.currentSet < event.currentExercise.getSets()) {
            // With 3 sets, event.currentSet 2 moves the display to set 3; at event.currentSet 3
            // the else branch runs instead.
            _currentSet++;
            updateWorkoutDataAfterSetChange();
        } else {
            // With 4 exercises, index 3 or above means the last exercise's final set is done; the
            // service stops and DayActivity opens for the same weekday before this screen
            // finishes.
            if (event.currentExerciseNum >= todaysExercises.size() - 1) {
                // current exercise is at end. workout complete!
                stopWorkoutService();
                Intent i = new Intent();
                i.setClass(getApplicationContext(), DayActivity.class);
                i.putExtra("com.torvolin.buffbudy.daykey", currentDow);
                startActivity(i);
                finishActivity();
            } else {
                // go to next exercise
                _currentExercise = todaysExercises.get(++_currentExerciseNumber);
                // After the index moves to the next exercise, its sets restart from 1.
                _currentSet = 1;
                updateWorkoutDataAfterSetChange();
            }


        }
    }

    @Subscribe
    public void onTimeChanged(TimeChangedEvent event) {
        // Exercise, set and index from the event replace local state, so the display follows
        // whatever the event reports.
        elapsedTime.setText(event.formattedTime);
        _currentExercise = event.currentExercise;
        _currentSet = event.currentSet;
        _currentExerciseNumber = event.currentExerciseNum;

        updateWorkoutDataAfterSetChange();
    }


    /************************************** Helper Functions **************************************/
    private void stopWorkoutService() {
        Intent i = new Intent(this, WorkoutService.class);
        this.stopService(i);
    }

    private void finishActivity() {
        this.finish();
    }

    // Shows the current exercise, set, reps and weight
    public void updateWorkoutDataAfterSetChange() {
        exerciseName.setText(_currentExercise.getTitle());
        // sets_prefix is formatted with the current set and the total, e.g. 2 and 4.
        setNumber.setText(getString(R.string.sets_prefix,_currentSet, _currentExercise.getSets()));
        repNumber.setText(getString(R.string.reps_prefix, _currentExercise.getReps()));
        weight.setText(_currentExercise.getWeight());
    }

    /**
     * Compresses the bitmap to PNG at quality 100 and wraps the bytes in a wearable Asset.
     */
    private static Asset createAssetFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
        return Asset.createFromBytes(byteStream.toByteArray());
    }

}
