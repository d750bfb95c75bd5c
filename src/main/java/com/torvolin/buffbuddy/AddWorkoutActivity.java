/*
 * Form screen that creates a new exercise for one day or edits an existing one. onCreate reads the
 * day key and an optional exercise from the launching intent, fetches the Day from the
 * application, and pre-fills the fields when editing. Save validates the name, then reps, then
 * sets, stopping at the first failure with a toast. It then either adds a new Exercise or rewrites
 * the saved copy and any scheduled copy. Finally it persists the day through the application and
 * returns to DayActivity for the same day. Cancel returns to that DayActivity without changes.
 */
package com.torvolin.buffbuddy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.torvolin.buffbuddy.application.BuffApplication;
import com.torvolin.buffbuddy.application.DayOfWeek;
import com.torvolin.buffbuddy.storage.Day;
import com.torvolin.buffbuddy.storage.Exercise;

/**
 * Activity for adding new exercises and editing saved exercises
 */
public class AddWorkoutActivity extends ActionBarActivity{
    /**
     * Day key received from the intent; it is passed back on every return to DayActivity and
     * handed to saveWorkout.
     */
    private DayOfWeek currentDow;
    /**
     * Day looked up from the application by currentDow; both new and edited exercises are written
     * into it.
     */
    private Day currentDay;
    /**
     * Exercise being edited, or null when creating; the null check chooses between add and update
     * on save and relaxes the duplicate-name rule.
     */
    private Exercise currentExercise;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_workout);

        //Extract parameters passed in with the intent
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            // The key string must match the one DayActivity puts in its intents, character for
            // character, or this yields null.
            currentDow = (DayOfWeek)extras.getSerializable("com.torvolin.buffbudy.daykey");
            currentDay = ((BuffApplication)getApplication()).getCurrentDay(currentDow);
            // Absent when launched from DayActivity's add button, which leaves currentExercise
            // null so the screen works in create mode.
            currentExercise = (Exercise)(extras.getSerializable("com.torvolin.buffbuddy.exercise"));
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setTitle("Add Exercise");

        final EditText name = (EditText) findViewById(R.id.workoutName);
        final EditText reps = (EditText) findViewById(R.id.reps);
        final EditText sets = (EditText) findViewById(R.id.sets);
        final EditText weight = (EditText) findViewById(R.id.weight);

        //Pre-populate fields with data from exercise clicked on
        if(currentExercise != null) {
            name.setText(currentExercise.getTitle());
            // Reps and sets are ints and must be converted for the text fields; weight is already
            // a String.
            reps.setText(Integer.toString(currentExercise.getReps()));
            sets.setText(Integer.toString(currentExercise.getSets()));
            weight.setText(currentExercise.getWeight());
        }

        final Button cancel = (Button) findViewById(R.id.cancel);
        final Button save = (Button) findViewById(R.id.save);

        // Cancel discards the form and starts DayActivity again with the same day key; nothing is
        // saved.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), DayActivity.class);
                intent.putExtra("com.torvolin.buffbudy.daykey", currentDow);
                startActivity(intent);
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks below are nested, so each runs only after the previous one passed,
                // and only the first failure's toast is shown.
                String exerciseName = name.getText().toString();

                //Check if Exercise name is valid
                if (exerciseName.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please enter a valid name", Toast.LENGTH_SHORT).show();
                } else {

                    String temp = reps.getText().toString();
                    //Check if rep amount is valid
                    if(!isInteger(temp)) {
                        Toast.makeText(getApplicationContext(), "Please enter a valid rep amount", Toast.LENGTH_SHORT).show();
                    } else {

                        // This parse cannot throw, because isInteger just parsed the same text
                        // successfully; temp is then reused for the sets text.
                        int repAmt = Integer.parseInt(temp);
                        temp = sets.getText().toString();
                        //Check if set amount is valid
                        if(!isInteger(temp)) {
                            Toast.makeText(getApplicationContext(), "Please enter a valid set amount", Toast.LENGTH_SHORT).show();
                        } else {

                            int setAmt = Integer.parseInt(temp);
                            String weightAmt = weight.getText().toString();

                            //If no weight amount is entered, set to 0
                            if(weightAmt.equals("")) {
                                // Weight is stored as text, so an empty field becomes "0" rather
                                // than failing validation, and any other text is kept exactly as
                                // typed.
                                weightAmt = "0";
                            }

                            //If name is already in use and the user is creating a new exercise or renaming one to it
                            if(currentDay.checkIfSaved(exerciseName) && (currentExercise == null || !exerciseName.equals(currentExercise.getTitle()))) {
                                // Reached when the name is taken and either this is a new exercise
                                // or the name differs from the one being edited. Example: editing
                                // "Squat" and saving it still named "Squat" passes, but renaming
                                // it to an existing "Bench" lands here.
                                Toast.makeText(getApplicationContext(), "An exercise already exists with that name", Toast.LENGTH_SHORT).show();
                            } else {

                                //If new exercise, add to saved exercises
                                if(currentExercise == null) {
                                    // Builds a new Exercise from the parsed values and adds it to
                                    // the day through addExercise.
                                    Exercise exerciseToSave = new Exercise(exerciseName, repAmt, setAmt, weightAmt);
                                    currentDay.addExercise(exerciseToSave);
                                }
                                //Exercise probably edited, search saved and scheduled lists and update accordingly
                                else {
                                    // Looks up by the original title rather than exerciseName,
                                    // because the stored object still carries the old title until
                                    // the setters below run; it is then updated in place.
                                    Exercise exerciseToChange = currentDay.getSavedExerciseFromName(currentExercise.getTitle());
                                    exerciseToChange.setTitle(exerciseName);
                                    exerciseToChange.setWeight(weightAmt);
                                    exerciseToChange.setSets(setAmt);
                                    exerciseToChange.setReps(repAmt);

                                    // The scheduled list can hold its own entry under the old
                                    // title; when one is found it gets the same four updates.
                                    Exercise scheduledExToChange = currentDay.getScheduledExerciseFromName(currentExercise.getTitle());
                                    if(scheduledExToChange != null) {
                                        scheduledExToChange.setTitle(exerciseName);
                                        scheduledExToChange.setWeight(weightAmt);
                                        scheduledExToChange.setSets(setAmt);
                                        scheduledExToChange.setReps(repAmt);
                                    }
                                }

                                //Save changes to disk
                                ((BuffApplication) getApplication()).saveWorkout(currentDow, getFilesDir());

                                // Returns to DayActivity only after a successful save; every
                                // failure path above leaves the user on this form.
                                Intent intent = new Intent();
                                intent.setClass(getApplicationContext(), DayActivity.class);
                                intent.putExtra("com.torvolin.buffbudy.daykey", currentDow);
                                startActivity(intent);
                            }
                        }
                    }
                }
            }
        });
    }


    /**
     * Returns true when Integer.parseInt accepts the text, so a sign is allowed while blanks,
     * decimals and out-of-range values are rejected. Examples: "12" and "-3" give true; "", "3.5"
     * and "3000000000" give false.
     */
    public static boolean isInteger(String string) {
        boolean rv = false;
        try {
            Integer.parseInt(string);
            rv = true;
        } catch (NumberFormatException e) {
            // string wasn't an integer
        }
        return rv;
    }

    /**
     * Consumes the action_settings item without acting on it; every other item goes to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
