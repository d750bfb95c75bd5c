/*
 * Screen for one day that pages between that day's scheduled exercises and its saved exercises,
 * each shown in a DynamicListView inside a WorkoutViewFragment. onCreate reads the day key,
 * fetches the Day from the application and stores both in static fields. The static fragment class
 * reads those fields directly, along with the pager, adapter, buttons and animations. Two floating
 * buttons share the bottom-right corner: one starts WorkoutActivity from the first page and the
 * other opens AddWorkoutActivity from the second. Page changes and list scrolling decide which
 * button is visible. Reorders in a list come back through workoutsSwapped, which persists the day.
 */
package com.torvolin.buffbuddy;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.listviewdragginganimation.DynamicListView;
import com.example.android.listviewdragginganimation.OwningDay;
import com.example.android.listviewdragginganimation.ScrollListener;
import com.torvolin.buffbuddy.application.BuffApplication;
import com.torvolin.buffbuddy.application.DayOfWeek;
import com.torvolin.buffbuddy.storage.Day;
import com.torvolin.buffbuddy.storage.Exercise;
import com.torvolin.buffbuddy.view.FloatingActionButton;
import com.torvolin.buffbuddy.view.SlidingTabLayout;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Implements OwningDay so each fragment's list can call workoutsSwapped on this activity to save
 * changes.
 */
public class DayActivity extends ActionBarActivity implements OwningDay{
    // SectionsPagerAdapter for fragment switching
    private static SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Static so the static fragment class and its scroll listener can read the current page; they
     * see whichever DayActivity last ran onCreate.
     */
    private static ViewPager mViewPager;
    /**
     * Tab strip bound to mViewPager; the page-change listener registered on it drives the button
     * switching.
     */
    private SlidingTabLayout mSlidingTabLayout;

    /**
     * Shown only on the saved page; it starts hidden because the pager opens on page 0.
     */
    private static FloatingActionButton fabButtonAdd = null;
    /**
     * Shown only on the first page; it opens WorkoutActivity when today's list is not empty.
     */
    private static FloatingActionButton fabButtonWork = null;

    // Page numbers of the workouts pages
    private static int TODAYS_WORKOUTS = 0, SAVED_WORKOUTS = 1;

    // Keeps track of the currently active day of the week
    private static DayOfWeek dow;
    // The current Day object, used for getting exercise info
    private static Day currentDay;
    private int pageNumToSelect;

    // Used to determine if the user has scrolled to the bottom of the ListView
    private static int bottomCardOffset;
    // Used to hide / show FAB's when scrolling
    private static Animation hide, show;

    /**
     * Sets the toolbar title to the application's name for the current day each time the activity
     * resumes, after onCreate has installed the toolbar.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        ActionBar actionBar = this.getSupportActionBar();

        if(actionBar != null) {
            actionBar.setTitle(((BuffApplication)getApplication()).getDayName(dow));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_day);

        //Set up animations used to show / hide FAB's
        hide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_hide);
        // Both animations are shared by the two buttons and, through the static fields, by every
        // fragment's scroll listener.
        show = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_show);

        //Find the toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //Extract the passed in day of week and find the day from the app's collection
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            // Uses the same key string that AddWorkoutActivity and this class put in their
            // intents; without extras, dow and currentDay keep whatever values they last held.
            dow = (DayOfWeek)extras.get("com.torvolin.buffbudy.daykey");
            currentDay = ((BuffApplication)getApplication()).getCurrentDay(dow);
        }

        // Pixel value that atTheBottom adds to the last child's bottom before comparing it with
        // the list height.
        bottomCardOffset = (int) getResources().getDimension(R.dimen.bottom_card_margin);

        // Create the adapter that will return a fragment for each of the two sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        // Both buttons use the same gravity and margins, so they occupy the same spot and the page
        // logic swaps between them.
        fabButtonWork = new FloatingActionButton.Builder(this)
                .withDrawable(getResources().getDrawable(R.drawable.ic_main_nobackground))
                .withButtonColor(Color.parseColor("#FF9800"))
                .withGravity(Gravity.RIGHT | Gravity.BOTTOM)
                .withMargins(0,0,16,16).create();

        fabButtonWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refuses to open WorkoutActivity with an empty list for today and shows a toast
                // instead.
                if(currentDay.getTodaysExercises().isEmpty()){
                    Toast.makeText(getApplicationContext(), getString(R.string.no_exercise_warning), Toast.LENGTH_SHORT).show();
                }else {
                    goToWorkoutActivity();
                }
            }
        });

        fabButtonAdd = new FloatingActionButton.Builder(this)
                .withDrawable(getResources().getDrawable(R.drawable.ic_action_new))
                .withButtonColor(Color.parseColor("#FF9800"))
                .withGravity(Gravity.RIGHT | Gravity.BOTTOM)
                .withMargins(0,0,16,16).create();

        // Hidden at start because the pager opens on the first page, where fabButtonWork is the
        // active button.
        fabButtonAdd.setVisibility(View.GONE);

        fabButtonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToAddWorkoutActivity();
            }
        });

        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setViewPager(mViewPager);


        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Looks up the live fragment for the new page; it is null if the pager has not
                // instantiated that page yet, and then neither button changes.
                WorkoutViewFragment theFragment = (WorkoutViewFragment) mSectionsPagerAdapter.getRegisteredFragment(position);
                if (theFragment != null) {

                    AbsListView curListView = theFragment.getExerciseList();

                    // On the first page, the add button is hidden with an animation first, then
                    // the work button is shown unless the list already sits at its bottom.
                    if(position == TODAYS_WORKOUTS) {

                        if(fabButtonAdd.getVisibility() == View.VISIBLE) {
                            fabButtonAdd.startAnimation(hide);
                            fabButtonAdd.setVisibility(View.GONE);
                        }

                        //Show fab button if list isn't at the bottom or isn't scrollable
                        if((!atTheBottom(curListView) || !theFragment.isScrollable())){
                            // The condition means show unless the list is both scrollable and at
                            // its bottom, so a short list that fits on screen always gets the
                            // button.
                            fabButtonWork.startAnimation(show);
                            fabButtonWork.setVisibility(View.VISIBLE);
                        }

                    }
                    // Mirror of the branch above for the saved page, with the roles of the two
                    // buttons swapped.
                    if(position == SAVED_WORKOUTS) {

                        if(fabButtonWork.getVisibility() == View.VISIBLE) {
                            fabButtonWork.startAnimation(hide);
                            fabButtonWork.setVisibility(View.GONE);
                        }

                        if((!atTheBottom(curListView) || !theFragment.isScrollable())){
                            fabButtonAdd.startAnimation(show);
                            fabButtonAdd.setVisibility(View.VISIBLE);
                        }

                    }

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.day, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Settings opens SettingsActivity and consumes the click; other items go to the
            // superclass.
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), SettingsActivity.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back does not call the superclass, so this activity is not finished. Instead
        // ScheduleActivity is started, and REORDER_TO_FRONT brings an existing instance of it
        // forward rather than creating a new one.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.setClass(getApplicationContext(), ScheduleActivity.class);
        startActivity(intent);
    }

    /** Callback method used to save exercise changes to disk */
    @Override
    public void workoutsSwapped() {
        ((BuffApplication)getApplication()).saveWorkout(dow, getFilesDir());
    }

    /**
     * Both navigation helpers pass only the day key; AddWorkoutActivity treats the missing
     * exercise extra as create mode.
     */
    private void goToAddWorkoutActivity() {
        Intent intent = new Intent();
        intent.setClass(this, AddWorkoutActivity.class);
        intent.putExtra("com.torvolin.buffbudy.daykey", dow);
        startActivity(intent);
    }

    private void goToWorkoutActivity() {
        Intent intent = new Intent();
        intent.setClass(this, WorkoutActivity.class);
        intent.putExtra("com.torvolin.buffbudy.daykey", dow);
        startActivity(intent);
    }

    /* This method checks if the list is scrolled to its last item at the bottom */
    public static boolean atTheBottom(AbsListView curListView) {

        // True only when the list has a visible item, the last visible item is the adapter's last
        // item, and that child's bottom plus bottomCardOffset exactly equals the list height. An
        // empty list fails the first test, so the child lookup is never reached. Example: height
        // 1200, offset 24 and last child bottom 1176 gives true; a bottom of 1180 gives false.
        return curListView.getLastVisiblePosition() >= 0 &&
                curListView.getLastVisiblePosition() == curListView.getAdapter().getCount() - 1 &&
                curListView.getChildAt(curListView.getChildCount()-1).getBottom() + bottomCardOffset
                    == curListView.getHeight();
    }


    /**
     * Supplies the two pages and keeps a position-to-fragment map of live pages, so the activity
     * and fragments can reach the fragment on screen.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        private int PAGE_COUNT = 2;
        /**
         * Filled in instantiateItem and cleared in destroyItem, so it holds only fragments the
         * pager currently has.
         */
        SparseArray<Fragment> registeredFragments = new SparseArray<>();

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass either reattaches a fragment the FragmentManager already holds or
            // creates one through getItem; registering here covers both cases, including fragments
            // restored after recreation.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);

            return fragment;
        }

        /**
         * Section numbers are one-based: position 0 becomes page 1 (today's exercises) and
         * position 1 becomes page 2 (saved exercises), which onActivityCreated relies on.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            // Return a WorkoutViewFragment (defined as a static inner class below).
            return WorkoutViewFragment.newInstance(position + 1, currentDay);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Unregistering here keeps getRegisteredFragment from returning a fragment the pager
            // has let go of.
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            // Show 2 total pages.
            return PAGE_COUNT;
        }

        /**
         * Titles are uppercased in the default locale; positions other than 0 and 1 get null.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            Locale l = Locale.getDefault();
            switch (position) {
                case 0:
                    return getString(R.string.title_section1).toUpperCase(l);
                case 1:
                    return getString(R.string.title_section2).toUpperCase(l);
            }
            return null;
        }

        /**
         * Returns null for any position not currently instantiated; the page-change and scroll
         * handlers check for that.
         */
        public Fragment getRegisteredFragment(int position) {
            return registeredFragments.get(position);
        }

    }

    /** Fragment which shows the exercise list for the corresponding page */
    public static class WorkoutViewFragment extends Fragment implements IWorkoutFragment{
        /**
         * Message shown in place of the list when the page's exercise list is empty.
         */
        private TextView _emptyText;
        /**
         * One-based section number read from the arguments; 1 means today's exercises, and any
         * other value means the saved list.
         */
        private int _pageNumber;
        /**
         * Kept so updateAllAdapters can notify every registered page's adapter after a change.
         */
        private ExerciseAdapter currentAdapter;
        private DynamicListView exerciseList;

        public int getPageNumber() {
            return _pageNumber;
        }

        //Method for checking if the ListView is scrollable
        public boolean isScrollable(){

            //Ignore if empty
            if(exerciseList.getChildCount() == 0) {
                // With no laid-out children there is nothing to scroll, and the child lookups
                // below would have nothing to return.
                return false;
            }

            //Use bounds of list to check for scrolling if defined
            int i = exerciseList.getChildCount() - 1;
            // If the first and last children both sit inside the list's bounds, the list scrolls
            // only when some items have no child view. Example: 6 items all drawn gives childCount
            // 6 equal to count 6, so false; 6 children for 9 items gives true.
            if(exerciseList.getChildAt(i).getBottom() <= exerciseList.getHeight()
                    && exerciseList.getChildAt(0).getTop() >= 0) {
                return (exerciseList.getChildCount() != exerciseList.getCount());
            }

            // A child extends past the top or bottom edge, so the content is taller than the list.
            return true;
        }

        /** The fragment argument representing the section number for a fragment. */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Stores the section number in the arguments bundle, which the framework keeps when it
         * recreates the fragment; onActivityCreated reads it back.
         */
        public static WorkoutViewFragment newInstance(int sectionNumber, Day currentDay) {
            WorkoutViewFragment fragment = new WorkoutViewFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        public DynamicListView getExerciseList() {
            return exerciseList;
        }

        /**
         * One listener per fragment that ignores which fragment owns it. It always inspects the
         * fragment on the pager's current page and toggles that page's button, hiding it at the
         * bottom of the list and showing it anywhere else.
         */
        ScrollListener scrollListener = new ScrollListener() {
            @Override
            public void onScrollCalled() {

                // Null if the current page's fragment is not registered yet; then nothing changes.
                WorkoutViewFragment theFragment = (WorkoutViewFragment) mSectionsPagerAdapter.getRegisteredFragment(mViewPager.getCurrentItem());
                if (theFragment != null) {

                    AbsListView curListView = theFragment.getExerciseList();

                    //Check if user scrolled to the bottom of the list
                    if(atTheBottom(curListView)){

                        //Search for the correct fab and hide
                        if(mViewPager.getCurrentItem() == TODAYS_WORKOUTS) {

                            // The visibility checks stop the animation from restarting on every
                            // scroll callback.
                            if(fabButtonWork.getVisibility() == View.VISIBLE) {
                                fabButtonWork.startAnimation(hide);
                                fabButtonWork.setVisibility(View.GONE);
                            }
                        }
                        else if(mViewPager.getCurrentItem() == SAVED_WORKOUTS) {
                            if(fabButtonAdd.getVisibility() == View.VISIBLE) {
                                fabButtonAdd.startAnimation(hide);
                                fabButtonAdd.setVisibility(View.GONE);
                            }
                        }

                    } else {
                        //Search for the correct fab and show
                        if(mViewPager.getCurrentItem() == TODAYS_WORKOUTS) {

                            // Tests for GONE, the only hidden state this class ever sets, so the
                            // show animation runs once per transition.
                            if(fabButtonWork.getVisibility() == View.GONE) {
                                fabButtonWork.startAnimation(show);
                                fabButtonWork.setVisibility(View.VISIBLE);
                            }
                        }
                        else if(mViewPager.getCurrentItem() == SAVED_WORKOUTS) {
                            if(fabButtonAdd.getVisibility() == View.GONE) {
                                fabButtonAdd.startAnimation(show);
                                fabButtonAdd.setVisibility(View.VISIBLE);
                            }
                        }
                    }


                }

            }
        };

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Only looks up the views here; filling them waits for onActivityCreated, which runs
            // after the activity's onCreate has set the static day fields.
            View rootView = inflater.inflate(R.layout.fragment_day, container, false);
            _emptyText = (TextView) rootView.findViewById(R.id.empty_text);
            exerciseList = (DynamicListView) rootView.findViewById(R.id.exercise_list);

            return rootView;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            int pageNumber = this.getArguments().getInt(ARG_SECTION_NUMBER);

            ArrayList<Exercise> currentList = new ArrayList<>();
            ExerciseAdapter customAdapter;
            _pageNumber = pageNumber;

            //Pull from the current day object to load view
            if(pageNumber == 1) {
                // Page 1 shows today's exercises with the exercise card layout; every other page
                // number shows the saved exercises with the saved card layout.
                currentList = currentDay.getTodaysExercises();
                if(currentList.isEmpty()) {
                    _emptyText.setText(R.string.empty_text_scheduled);
                    _emptyText.setVisibility(View.VISIBLE);
                } else {
                    _emptyText.setVisibility(View.GONE);
                }
                // Each adapter gets the page number, this fragment and the list's drag click
                // listener, which ties it to this page's list.
                customAdapter = new ExerciseAdapter(this.getActivity(), R.layout.exercise_card_layout, currentList, pageNumber, this.getActivity(), this, exerciseList.getDragClickListener());
            }
            else{
                currentList = currentDay.getSavedExercises();

                if(currentList.isEmpty()) {
                    _emptyText.setText(R.string.empty_text_saved);
                    _emptyText.setVisibility(View.VISIBLE);
                } else {
                    _emptyText.setVisibility(View.GONE);
                }

                customAdapter = new ExerciseAdapter(this.getActivity(), R.layout.saved_exercise_card, currentList, pageNumber, this.getActivity(), this, exerciseList.getDragClickListener());
            }

            currentAdapter = customAdapter;
            // Wires the list to the shared scroll listener and to the host activity as OwningDay,
            // then gives it the same list the adapter shows before the adapter is set.
            exerciseList.setScrollListener(scrollListener);
            exerciseList.setOwningDay((OwningDay)this.getActivity());
            exerciseList.setItems(currentList);
            exerciseList.setAdapter(customAdapter);
            exerciseList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        }


        /** Re-orders the data set so that the view and adapter target the correct data */
        @Override
        public void updateAllAdapters() {

            //Loop through all registered fragments
            for(int i = 0; i < mSectionsPagerAdapter.registeredFragments.size(); i++) {
                //Notify adapter
                ((WorkoutViewFragment)mSectionsPagerAdapter.getRegisteredFragment(i)).currentAdapter.notifyDataSetChanged();
                //Reset map
                if(((WorkoutViewFragment)mSectionsPagerAdapter.getRegisteredFragment(i)).getPageNumber() == 1) {

                    //Hide empty text as necessary
                    if(currentDay.getTodaysExercises().isEmpty()) {
                        ((WorkoutViewFragment)mSectionsPagerAdapter.getRegisteredFragment(i))._emptyText.setText(R.string.empty_text_scheduled);
                        ((WorkoutViewFragment)mSectionsPagerAdapter.getRegisteredFragment(i))._emptyText.setVisibility(View.VISIBLE);
                    } else {
                        ((WorkoutViewFragment)mSectionsPagerAdapter.getRegisteredFragment(i))._emptyText.setVisibility(View.GONE);
                    }

                    ((WorkoutViewFragment)mSectionsPagerAdapter.getRegisteredFragment(i)).exerciseList.setItems(currentDay.getTodaysExercises());
                    ((WorkoutViewFragment)mSectionsPagerAdapter.getRegisteredFragment(i)).currentAdapter.updateMap(currentDay.getTodaysExercises());
                } else {

                    //Hide empty text as necessary
                    if(currentDay.getSavedExercises().isEmpty()) {
                        ((WorkoutViewFragment)mSectionsPagerAdapter.getRegisteredFragment(i))._emptyText.setText(R.string.empty_text_saved);
                        ((WorkoutViewFragment)mSectionsPagerAdapter.getRegisteredFragment(i))._emptyText.setVisibility(View.VISIBLE);
                    } else {
                        ((WorkoutViewFragment)mSectionsPagerAdapter.getRegisteredFragment(i))._emptyText.setVisibility(View.GONE);
                    }

                    ((WorkoutViewFragment)mSectionsPagerAdapter.getRegisteredFragment(i)).exerciseList.setItems(currentDay.getSavedExercises());
                    ((WorkoutViewFragment)mSectionsPagerAdapter.getRegisteredFragment(i)).currentAdapter.updateMap(currentDay.getSavedExercises());
                }
            }
        }

        /**
         * Reads the activity's static day key, so every fragment reports the day of the most
         * recently created DayActivity.
         */
        @Override
        public DayOfWeek getCurrentDow() {
            return dow;
        }

        @Override
        public Day getCurrentDay() {
            // Looks the Day up again from the application by dow instead of returning the static
            // currentDay field.
            return ((BuffApplication)(getActivity().getApplication())).getCurrentDay(dow);
        }
    }
}
