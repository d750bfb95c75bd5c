/*
 * Binds Exercise items to card views for two pages. On page 1 each card shows title, sets, reps
 * and weight, with a remove button; on any other page a saved card offers scheduling and opens a
 * detail dialog. Every change goes through BuffApplication's day for the fragment's current
 * weekday, is saved to the activity's files directory, and then the fragment is asked to refresh
 * its adapters. Removal first collapses the card and edits data only when the animation ends,
 * marking the view's tag so getView inflates a fresh view instead of reusing the shrunken one. The
 * reorder handle on both card types gets the touch listener passed in.
 */
package com.torvolin.buffbuddy;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.android.listviewdragginganimation.StableArrayAdapter;
import com.torvolin.buffbuddy.application.BuffApplication;
import com.torvolin.buffbuddy.storage.Exercise;

import java.util.List;

public class ExerciseAdapter extends StableArrayAdapter {

    private static final int ANIMATION_DURATION = 200;
    /**
     * Selects both layout and binding: 1 means the scheduled list, any other value the saved list.
     */
    private int pageNum;
    private Activity activity;
    private IWorkoutFragment parentFragment;
    /**
     * One touch listener shared by every row's reorder handle.
     */
    private View.OnTouchListener _dragListener;
    private Context context;

    /**
     * Per-view marker kept as the view's tag; reInflate is set once that view has been collapsed
     * to remove its exercise.
     */
    private class viewTag {
        public boolean reInflate;
    }

    public ExerciseAdapter(Context context, int resource, List<Exercise> objects, int pageNum, Activity activity, IWorkoutFragment parentFragment, View.OnTouchListener dragListener) {
        super(context, resource, objects);
        this.context = context;
        this.pageNum = pageNum;
        this.activity = activity;
        this.parentFragment = parentFragment;
        this._dragListener = dragListener;
    }

    public View getView(final int position, View v, ViewGroup parent) {

        if (v == null) {
            LayoutInflater vi;
            vi = LayoutInflater.from(getContext());

            if (pageNum == 1) {
                v = vi.inflate(R.layout.exercise_card_layout, null);
            } else {
                v = vi.inflate(R.layout.saved_exercise_card, null);
            }

        }
        else {
            // a removed card was collapsed, so it can't be reused as is
            if(((viewTag)v.getTag()).reInflate) {
                LayoutInflater vi;
                vi = LayoutInflater.from(getContext());

                if (pageNum == 1) {
                    v = vi.inflate(R.layout.exercise_card_layout, null);
                } else {
                    v = vi.inflate(R.layout.saved_exercise_card, null);
                }
            }
        }

        // A fresh tag is set on every bind, so a reused view starts with reInflate false; the cast
        // above relies on each returned view having passed through this line.
        v.setTag(new viewTag());



        final Exercise p = getItem(position);

        if (p != null) {
            if (pageNum == 1) {
                TextView exName = (TextView) v.findViewById(R.id.exerciseName);
                TextView sets = (TextView) v.findViewById(R.id.setNum);
                TextView reps = (TextView) v.findViewById(R.id.repNum);
                TextView weight = (TextView) v.findViewById(R.id.weightNum);
                ImageButton removeButton = (ImageButton) v.findViewById(R.id.removeFromToday);
                ImageButton reOrderButton = (ImageButton) v.findViewById(R.id.reorder);
                // Final copy of the row view so the click and animation callbacks act on the view
                // bound here.
                final View finalV = v;
                removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The data change waits for the animation end so the card visibly shrinks
                        // before the list is rebuilt; marking the tag makes the next getView call
                        // discard this collapsed view.
                        Animation.AnimationListener al = new Animation.AnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation arg0) {
                                ((BuffApplication)getContext().getApplicationContext()).getCurrentDay(parentFragment.getCurrentDow()).unscheduleExercise(p);
                                ((BuffApplication)getContext().getApplicationContext()).saveWorkout(parentFragment.getCurrentDow(), activity.getFilesDir());
                                ((viewTag)finalV.getTag()).reInflate = true;
                                parentFragment.updateAllAdapters();
                            }
                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }
                        };
                        collapse(finalV, al);

                    }
                });

                reOrderButton.setOnTouchListener(_dragListener);

                if (exName != null) {
                    exName.setText(p.getTitle());
                }

                if (sets != null) {
                    sets.setText(Integer.toString(p.getSets()));
                }

                if (reps != null) {
                    reps.setText(Integer.toString(p.getReps()));
                }

                if (weight != null) {
                    weight.setText(p.getWeight());
                }
            } else {
                CardView exerciseCard = (CardView) v.findViewById(R.id.savedExerciseCard);
                TextView exName = (TextView) v.findViewById(R.id.savedExerciseName);
                final ImageButton scheduleExercise = (ImageButton) v.findViewById(R.id.addToToday);
                ImageButton reorderSaveButton = (ImageButton) v.findViewById(R.id.reorder_save);
                reorderSaveButton.setOnTouchListener(_dragListener);

                // Button state is derived from the saved day on each bind: an exercise already
                // scheduled shows a checkmark and is disabled, so a recycled row never keeps
                // another exercise's state.
                if(((BuffApplication)getContext().getApplicationContext()).getCurrentDay(parentFragment.getCurrentDow()).checkIfScheduled(p)) {
                    scheduleExercise.setImageResource(R.drawable.ic_checkmark);
                    scheduleExercise.setEnabled(false);
                }
                else {
                    scheduleExercise.setImageResource(R.drawable.ic_action_new_dark);
                    scheduleExercise.setEnabled(true);
                }

                scheduleExercise.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rechecks the schedule on click, so a repeat tap before the refresh
                        // cannot schedule the exercise twice; after saving, this adapter and then
                        // all adapters are refreshed.
                        if(!parentFragment.getCurrentDay().checkIfScheduled(p)) {
                            parentFragment.getCurrentDay().scheduleExercise(p);
                            ((BuffApplication)getContext().getApplicationContext()).saveWorkout(parentFragment.getCurrentDow(), activity.getFilesDir());
                            scheduleExercise.setImageResource(R.drawable.ic_checkmark);
                            scheduleExercise.setEnabled(false);
                            notifyDataSetChanged();
                            parentFragment.updateAllAdapters();
                        }

                    }
                });

                exerciseCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The weekday travels with the exercise so the dialog edits or deletes it
                        // in the right day.
                        ExpandedExerciseFragment exerciseFrag = ExpandedExerciseFragment.newInstance(p, parentFragment.getCurrentDow());
                        exerciseFrag.show(activity.getFragmentManager(), "expandedExerciseFrag");
                    }
                });


                if (exName != null) {
                    exName.setText(p.getTitle());
                }
            }
        }

        return v;
    }

    // shrinks the view's height to zero over ANIMATION_DURATION ms
    private void collapse(final View v, Animation.AnimationListener al) {
        // Start height is the last measured height; each frame subtracts that fraction, e.g. 200
        // px at interpolatedTime 0.25 gives 200 - 50 = 150.
        final int initialHeight = v.getMeasuredHeight();

        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The final frame (time 1) writes no height; the end listener's refresh replaces
                // the view instead.
                if (interpolatedTime != 1) {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                // True tells the animation system the view's bounds change while it runs.
                return true;
            }
        };
        // With a null listener the collapse plays but nothing follows it.
        if (al!=null) {
            anim.setAnimationListener(al);
        }
        anim.setDuration(ANIMATION_DURATION);
        v.startAnimation(anim);
    }
}
