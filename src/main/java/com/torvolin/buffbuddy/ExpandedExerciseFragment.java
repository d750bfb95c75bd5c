/*
 * Shows a titleless dialog with one exercise's title, reps, sets and weight, plus an overflow menu
 * to delete or edit it. newInstance stores the exercise and weekday in the fragment's arguments
 * and onCreateDialog reads them back from there, so both are available again when the system
 * recreates the fragment. Delete removes and unschedules the exercise in that weekday's day, saves
 * it and opens DayActivity for the weekday; edit opens AddWorkoutActivity with both values.
 */
package com.torvolin.buffbuddy;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torvolin.buffbuddy.application.BuffApplication;
import com.torvolin.buffbuddy.application.DayOfWeek;
import com.torvolin.buffbuddy.storage.Exercise;

/**
 * Dialog that appears when a saved exercise card is clicked.
 */

public class ExpandedExerciseFragment extends DialogFragment {

    Exercise _clickedExercise;
    DayOfWeek _currentDow;

    /**
     * The two argument keys here must match the ones read back in onCreateDialog.
     */
    public static ExpandedExerciseFragment newInstance(Exercise exercise, DayOfWeek dow) {
        ExpandedExerciseFragment eef = new ExpandedExerciseFragment();
        Bundle args = new Bundle();
        args.putSerializable("com.torvolin.buffbuddy.exercise", exercise);
        args.putSerializable("com.torvolin.buffbudy.daykey", dow);
        eef.setArguments(args);
        return eef;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The no-title feature must be requested before the content view is set below.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        _clickedExercise = (Exercise) getArguments().getSerializable("com.torvolin.buffbuddy.exercise");
        _currentDow = (DayOfWeek) getArguments().getSerializable("com.torvolin.buffbudy.daykey");

        View rootView = getActivity().getLayoutInflater().inflate(R.layout.expanded_exercise, null);
        final ImageButton overflow = (ImageButton) rootView.findViewById(R.id.overflow_button);
        overflow.setColorFilter(Color.WHITE);
        TextView exerciseTitle = (TextView) rootView.findViewById(R.id.exercise_name);
        final TextView exerciseReps = (TextView) rootView.findViewById(R.id.exercise_reps);
        final TextView exerciseSets = (TextView) rootView.findViewById(R.id.exercise_sets);
        final TextView exerciseWeight = (TextView) rootView.findViewById(R.id.exercise_weight);

        exerciseTitle.setText(_clickedExercise.getTitle());
        exerciseReps.setText(Integer.toString(_clickedExercise.getReps()));
        exerciseSets.setText(Integer.toString(_clickedExercise.getSets()));
        exerciseWeight.setText(_clickedExercise.getWeight());

        // The menu is anchored to the overflow button and shown only when that button is tapped.
        final PopupMenu popup = new PopupMenu(getActivity(), overflow);
        popup.getMenuInflater().inflate(R.menu.exercise_dialog_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // One intent serves both menu entries; its target class is chosen per case.
                Intent intent = new Intent();
                switch (item.getItemId()) {
                    // Removing and unscheduling keeps the saved list and the day's schedule in
                    // step; the day is saved before DayActivity starts so that screen reads the
                    // updated data.
                    case R.id.delete:
                        ((BuffApplication)getActivity().getApplication()).getCurrentDay(_currentDow).removeExercise(_clickedExercise);
                        ((BuffApplication)getActivity().getApplication()).getCurrentDay(_currentDow).unscheduleExercise(_clickedExercise);
                        ((BuffApplication)getActivity().getApplication()).saveWorkout(_currentDow, getActivity().getFilesDir());
                        dialog.dismiss();
                        intent.setClass(getActivity().getApplicationContext(), DayActivity.class);
                        // Same weekday key that WorkoutActivity reads its extras with.
                        intent.putExtra("com.torvolin.buffbudy.daykey", _currentDow);
                        startActivity(intent);
                        break;
                    case R.id.edit:
                        dialog.dismiss();
                        intent.setClass(getActivity(), AddWorkoutActivity.class);
                        //day of week to initialize page
                        intent.putExtra("com.torvolin.buffbudy.daykey", _currentDow);
                        //exercise being edited
                        intent.putExtra("com.torvolin.buffbuddy.exercise", _clickedExercise);
                        getActivity().startActivity(intent);
                        break;
                }
                // Returning true marks every click as handled, including ids matching neither
                // case.
                return true;
            }
        });

        overflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.show();
            }
        });


        dialog.setContentView(rootView);
        return dialog;
    }
}
