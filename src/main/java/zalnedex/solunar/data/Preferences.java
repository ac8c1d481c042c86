/*
 * Wraps Android SharedPreferences in static helpers, each tied to one preferences file:
 * "sisteme_de_masura" for units, "current_location", "locations", "current_date" and
 * "launchCount". Some caches live in per-location files named from a prefix, the latitude and the
 * longitude joined by underscores. Every write calls commit, which writes synchronously, and the
 * string getters return null for a missing key. deleteLocationsPrefs ties the files together:
 * removing a location also clears its cache files and, when it is the current location, the
 * current location file.
 */
package zalnedex.solunar.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class Preferences {

    /**
     * SharedPreferences name forecast
     */
    private static String FORECAST_HOURLY = "fh";
    /**
     * Prefixes for the hourly and daily forecast file names. deleteLocationsPrefs appends "_" +
     * latitude + "_" + longitude, so "fh" with 44.4 and 26.1 names the file "fh_44.4_26.1".
     */
    private static String FORECAST_DAILY = "fd";

    /**
     * Parameter bundle for getData and saveData. getData reads preferencesName and key, while
     * saveData reads key and value.
     */
    public static class Input {
        public Context context;
        public String preferencesName;
        public String key;
        public String value;
    }

    /**
     * Result bundle; the methods here set only returnValue, so latitude and longitude keep their
     * default 0.0.
     */
    public static class Output {
        public double latitude;
        public double longitude;
        public String returnValue;
    }

    public static Output getData(Input input) {

        Output output = new Output();
        SharedPreferences prefs = input.context.getSharedPreferences(input.preferencesName, Context.MODE_PRIVATE);
        output.returnValue = prefs.getString(input.key, null);
        return output;
    }

    /**
     * Writes input.value under input.key into the "sisteme_de_masura" file, the one
     * getMeasurementsPrefs reads. It returns an Output whose fields are all unset.
     */
    public static Output saveData(Input input) {

        Output output = new Output();

        SharedPreferences prefs = input.context.getSharedPreferences("sisteme_de_masura", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString(input.key, input.value);
        prefEditor.commit();

        return output;
    }

    public static void saveMeasurementsPrefs(Context c, String name, String unitValue) {

        SharedPreferences prefs = c.getSharedPreferences("sisteme_de_masura", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString(name, unitValue);
        prefEditor.commit();

    }

    public static String getMeasurementsPrefs(Context c, String name) {

        SharedPreferences prefs = c.getSharedPreferences("sisteme_de_masura", Context.MODE_PRIVATE);
        String unit_value = prefs.getString(name, null);
        return unit_value;

    }

    /**
     * deleteLocationsPrefs later treats the text before the first underscore of each value stored
     * here as a location name.
     */
    public static void saveCurrentLocationPrefs(Context c, String name, String latitude) {

        SharedPreferences prefs = c.getSharedPreferences("current_location", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString(name, latitude);
        prefEditor.commit();

    }

    public static String getCurrentLocationPrefs(Context c, String key) {

        SharedPreferences prefs = c.getSharedPreferences("current_location", Context.MODE_PRIVATE);
        String s = prefs.getString(key, null);
        return s;

    }

    /**
     * Empties every key in "current_location" and returns true whatever commit reports.
     */
    public static boolean deleteCurrentLocationsPrefs(Context c) {
        SharedPreferences prefs = c.getSharedPreferences("current_location", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.clear();
        prefEditor.commit();
        return true;
    }

    public static void saveLocationsPrefs(Context c, String name, String latitude) {

        SharedPreferences prefs = c.getSharedPreferences("locations", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString(name, latitude);
        prefEditor.commit();

    }

    /**
     * Needs the same latitude and longitude strings that were used to name the cache files, since
     * the names are rebuilt from them. A different text form, such as "44.40" instead of "44.4",
     * names other files.
     */
    public static boolean deleteLocationsPrefs (Context c, String name, String latitude, String longitude){

        //Delete Solunar
        SharedPreferences solunarPrefs = c.getSharedPreferences("Solunar_"+latitude+"_"+longitude, Context.MODE_PRIVATE);
        SharedPreferences.Editor solunarPrefsEditor = solunarPrefs.edit();
        solunarPrefsEditor.clear();
        solunarPrefsEditor.commit();

        //Delete forecast
        SharedPreferences weatherHourlyPrefs = c.getSharedPreferences(FORECAST_HOURLY+"_"+latitude+"_"+longitude, Context.MODE_PRIVATE);
        SharedPreferences.Editor weatherHourlyPrefsEditor = weatherHourlyPrefs.edit();
        weatherHourlyPrefsEditor.clear();
        weatherHourlyPrefsEditor.commit();
        SharedPreferences weatherDailyPrefs = c.getSharedPreferences(FORECAST_DAILY+"_"+latitude+"_"+longitude, Context.MODE_PRIVATE);
        SharedPreferences.Editor weatherDailyPrefsEditor = weatherDailyPrefs.edit();
        weatherDailyPrefsEditor.clear();
        weatherDailyPrefsEditor.commit();

        //Delete reference location
        SharedPreferences prefs = c.getSharedPreferences("locations", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = prefs.edit();

        SharedPreferences currentPrefs = c.getSharedPreferences("current_location", Context.MODE_PRIVATE);
        SharedPreferences.Editor currentPrefEditor = currentPrefs.edit();
        boolean isDbEmpty = currentPrefs.getAll().isEmpty();
        if(!isDbEmpty){

            // Iterates over a HashMap copy of the entries, so the loop reads a fixed snapshot
            // while the editor clears the file.
            HashMap<String, ?> keys = new HashMap<String, Object>(currentPrefs.getAll());

            for (Map.Entry<String, ?> entry : keys.entrySet()) {

                // Clear the current location if it refers to the deleted location
                if(entry.getValue().toString().split("_")[0].equals(name)){

                    // Clears the whole file, not just the matching entry. For a stored value
                    // "Paris_48.85_2.35" and name "Paris", the first split segment matches and the
                    // current location is wiped.
                    currentPrefEditor.clear();
                    currentPrefEditor.commit();

                }
            }
        }

        // The location entry is removed last, after the cache files and the current location are
        // handled. The method returns true whether or not name existed.
        prefEditor.remove(name);
        prefEditor.commit();

        return true;

    }

    public static String getLocationsPrefs(Context c, String key) {

        SharedPreferences prefs = c.getSharedPreferences("locations", Context.MODE_PRIVATE);
        String value = prefs.getString(key, null);
        return value;

    }

    public static void saveCurrentDatePrefs(Context c, String key, String s) {

        SharedPreferences prefs = c.getSharedPreferences("current_date", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString(key, s);
        prefEditor.commit();

    }

    /*
     * Number of times the app has been launched
     */
    public static int getLaunchCountPrefs(Context c){

        // Mode 0 is the same value as Context.MODE_PRIVATE.
        final String PREFS_NAME = "launchCount";
        SharedPreferences prefs = c.getSharedPreferences(PREFS_NAME, 0);
        return prefs.getInt("launches", 0);
    }

    public static void saveLaunchCountPrefs(Context c){

        final String PREFS_NAME = "launchCount";
        SharedPreferences prefs = c.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor prefEditor = prefs.edit();
        // Reads, increments and writes back: a fresh install reads the default 0 and stores 1, so
        // the count equals the number of calls to this method.
        prefEditor.putInt("launches", prefs.getInt("launches", 0)+1);
        prefEditor.commit();
    }
    public static String getCurrentDatePrefs(Context c, String key) {

        SharedPreferences prefs = c.getSharedPreferences("current_date", Context.MODE_PRIVATE);
        String currentDate = prefs.getString(key, null);
        return currentDate;

    }


}
