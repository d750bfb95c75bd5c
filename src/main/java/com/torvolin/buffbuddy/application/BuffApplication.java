/*
 * Holds one Day per weekday in memory for the app process and stores each as a Java-serialized
 * file in app storage. onCreate first fills all seven days with placeholder days. It then replaces
 * each day with the contents of its file when that file reads back, and restores the integer
 * changeKey counter from its own file. Callers fetch a day with getCurrentDay, write it back with
 * saveWorkout, and save the counter with saveChangeKey, which uses the file path set during
 * loading. getDayName picks a display label for each day from a boolean setting in the default
 * shared preferences.
 */
package com.torvolin.buffbuddy.application;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.torvolin.buffbuddy.R;
import com.torvolin.buffbuddy.storage.Day;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class BuffApplication extends Application {
    /**
     * Intent extra key for a DayOfWeek; WorkoutService reads it in onStartCommand and puts it on
     * the intent that tapping its notification sends.
     */
    public static final String DAY_KEY = "com.torvolin.buffbudy.daykey";
    /**
     * Base name of the counter file; lowercased and followed by .bin it gives changekey.bin in
     * getFilesDir().
     */
    public static final String CHANGE_KEY = "changekey";
    /**
     * Intent extra key for the exercise array, which WorkoutService reads back as a serializable
     * Object[].
     */
    public static final String EXERCISE_KEY = "com.torvolin.buffbuddy.exercises";

    /**
     * Each is set to a placeholder Day before any file is read, so a missing or unreadable file
     * leaves the placeholder in place.
     */
    private Day monday, tuesday, wednesday, thursday, friday, saturday, sunday;

    /**
     * Assigned only in loadAllWorkouts; saveChangeKey writes to it, so loading must happen first.
     */
    private File changeKeyFile;
    /**
     * Public counter that WorkoutService increments on each wear data push and wraps back to 0; it
     * stays 0 when its file cannot be read in a fresh process.
     */
    public int changeKey;

    @Override
    public void onCreate() {
        super.onCreate();
        // Loading here means the days and the counter are ready before any activity or service of
        // the process runs.
        loadAllWorkouts();
    }

    /**
     * Writes exactly one object to theFile and replaces any earlier contents. The finally block
     * closes the file stream even when writeObject throws, and the exception still reaches the
     * caller.
     */
    public static void serialize(Object obj, File theFile) throws IOException {
        FileOutputStream fos = new FileOutputStream(theFile);
        try {
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(obj);
            oos.flush();
            oos.close();
        } finally {
            fos.close();
        }
    }

    public void saveWorkout(DayOfWeek dow, File dir) {
        // Loading reads from getFilesDir() using the lowercased enum name, such as monday.bin. A
        // save is read back at the next start only when dir is that directory and the day's
        // getDayName() renders the same text.
        File theFile = new File(dir, getCurrentDay(dow).getDayName().toString().toLowerCase() + ".bin");
        try {
            serialize(getCurrentDay(dow), theFile);
        } catch (IOException e) {
            e.printStackTrace();
            Log.v("error", "couldn't serialize" + e.getMessage());
        }
    }

    public void saveChangeKey() {
        try {
            // changeKey is boxed to an Integer, which is the type loadAllWorkouts casts back to.
            serialize(changeKey, changeKeyFile);
        } catch (IOException e) {
            e.printStackTrace();
            Log.v("error", "couldn't serialize" + e.getMessage());
        }
    }

    public void loadAllWorkouts() {
        monday = new Day(DayOfWeek.Monday, "-");
        tuesday = new Day(DayOfWeek.Tuesday, "-");
        wednesday = new Day(DayOfWeek.Wednesday, "-");
        thursday = new Day(DayOfWeek.Thursday, "-");
        friday = new Day(DayOfWeek.Friday, "-");
        saturday = new Day(DayOfWeek.Saturday, "-");
        sunday = new Day(DayOfWeek.Sunday, "-");

        // Enum names are lowercased, so Monday maps to monday.bin.
        File monFile = new File(getFilesDir(), DayOfWeek.Monday.toString().toLowerCase() + ".bin");
        File tuesFile = new File(getFilesDir(), DayOfWeek.Tuesday.toString().toLowerCase() + ".bin");
        File wedFile = new File(getFilesDir(), DayOfWeek.Wednesday.toString().toLowerCase() + ".bin");
        File thursFile = new File(getFilesDir(), DayOfWeek.Thursday.toString().toLowerCase() + ".bin");
        File friFile = new File(getFilesDir(), DayOfWeek.Friday.toString().toLowerCase() + ".bin");
        File satFile = new File(getFilesDir(), DayOfWeek.Saturday.toString().toLowerCase() + ".bin");
        File sunFile = new File(getFilesDir(), DayOfWeek.Sunday.toString().toLowerCase() + ".bin");

        changeKeyFile = new File(getFilesDir(), CHANGE_KEY.toLowerCase() + ".bin");

        // Each file has its own try block, so one missing or corrupt file does not stop the rest
        // from loading. A file that does not exist yet lands in the IOException branch and keeps
        // the placeholder.
        try {
            monday = (Day) deserialize(monFile);
        } catch (IOException e) {
            e.printStackTrace();
            Log.v("error", "file not found: " + e.getMessage());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Log.v("error", "couldn't deserialize: " + e.getMessage());
        }
        try {
            tuesday = (Day) deserialize(tuesFile);
        } catch (IOException e) {
            e.printStackTrace();
            Log.v("error", "file not found: " + e.getMessage());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Log.v("error", "couldn't deserialize: " + e.getMessage());
        }
        try {
            wednesday = (Day) deserialize(wedFile);
        } catch (IOException e) {
            e.printStackTrace();
            Log.v("error", "file not found: " + e.getMessage());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Log.v("error", "couldn't deserialize: " + e.getMessage());
        }
        try {
            thursday = (Day) deserialize(thursFile);
        } catch (IOException e) {
            e.printStackTrace();
            Log.v("error", "file not found: " + e.getMessage());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Log.v("error", "couldn't deserialize: " + e.getMessage());
        }
        try {
            friday = (Day) deserialize(friFile);
        } catch (IOException e) {
            e.printStackTrace();
            Log.v("error", "file not found: " + e.getMessage());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Log.v("error", "couldn't deserialize: " + e.getMessage());
        }
        try {
            saturday = (Day) deserialize(satFile);
        } catch (IOException e) {
            e.printStackTrace();
            Log.v("error", "file not found: " + e.getMessage());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Log.v("error", "couldn't deserialize: " + e.getMessage());
        }
        try {
            sunday = (Day) deserialize(sunFile);
        } catch (IOException e) {
            e.printStackTrace();
            Log.v("error", "file not found: " + e.getMessage());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Log.v("error", "couldn't deserialize: " + e.getMessage());
        }
        try {
            // Unboxed into the int field; if reading fails, the field keeps its current value.
            changeKey = (Integer) deserialize(changeKeyFile);
        } catch (IOException e) {
            e.printStackTrace();
            Log.v("error", "file not found: " + e.getMessage());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Log.v("error", "couldn't deserialize: " + e.getMessage());
        }
    }

    /**
     * Reads a single object and leaves the cast to the caller; the finally block closes the file
     * stream on every path.
     */
    public static Object deserialize(File theFile) throws IOException,
            ClassNotFoundException {
        FileInputStream fis = new FileInputStream(theFile);
        try {
            ObjectInputStream ois = new ObjectInputStream(fis);
            Object obj = ois.readObject();
            ois.close();
            return obj;
        } finally {
            fis.close();
        }
    }

    /**
     * Returns the Day object held in the matching field, so changes made through it are what
     * saveWorkout later writes. A null dow makes the switch throw NullPointerException.
     */
    public Day getCurrentDay(DayOfWeek dow) {
        Day day = null;

        switch (dow) {
            case Monday:
                day = monday;
                break;
            case Tuesday:
                day = tuesday;
                break;
            case Wednesday:
                day = wednesday;
                break;
            case Thursday:
                day = thursday;
                break;
            case Friday:
                day = friday;
                break;
            case Saturday:
                day = saturday;
                break;
            case Sunday:
                day = sunday;
                break;
        }
        return day;
    }

    public String getDayName(DayOfWeek dow) {
        String s = "";

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The setting defaults to false, so weekday names are used until it is switched on.
        boolean useNum = sharedPref.getBoolean(getString(R.string.day_setting_key), false);

        // Every constant has a case, so s is always replaced for a non-null dow. For example,
        // Wednesday with the setting on yields the day_three string.
        switch (dow) {
            case Monday:
                s = useNum ? getString(R.string.day_one) : getString(R.string.monday);
                break;
            case Tuesday:
                s = useNum ? getString(R.string.day_two) : getString(R.string.tuesday);
                break;
            case Wednesday:
                s = useNum ? getString(R.string.day_three) : getString(R.string.wednesday);
                break;
            case Thursday:
                s = useNum ? getString(R.string.day_four) : getString(R.string.thursday);
                break;
            case Friday:
                s = useNum ? getString(R.string.day_five) : getString(R.string.friday);
                break;
            case Saturday:
                s = useNum ? getString(R.string.day_six) : getString(R.string.saturday);
                break;
            case Sunday:
                s = useNum ? getString(R.string.day_seven) : getString(R.string.sunday);
                break;
        }
        return s;
    }
}
