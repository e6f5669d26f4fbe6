/*
 * Static reads and writes of single values in the default SharedPreferences, plus display
 * formatting of dates and second counts, and a lookup of a drone's name in the JSON stored under
 * "userData". Every call fetches the preferences again through prefs, so the class keeps no state
 * of its own. Writes use apply, which updates the in-memory values at once and saves to disk in
 * the background, so a get right after a put already sees the new value.
 */
package hu.quavitec.dh4djii;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers over the app's default SharedPreferences, the store that the settings screen
 * writes too.
 */
public class PreferenceStore {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void put(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void put(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void put(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    /**
     * Returns "" for a missing key.
     */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static boolean getBoolean(Context context, String key) {
        // A missing key reads as false, so absence cannot be told apart from a stored false.
        return prefs(context).getBoolean(key, false);
    }

    /**
     * Returns null for a missing key.
     */
    public static Integer getInt(Context context, String key) {
        SharedPreferences prefs = prefs(context);
        // The contains check is needed because getInt's default cannot signal absence. This is the
        // only getter here that returns null for a missing key. A key holding a non-int value
        // throws ClassCastException.
        return prefs.contains(key) ? prefs.getInt(key, 0) : null;
    }

    public static long getLong(Context context, String key) {
        // A missing key reads as 0, the same as a stored 0.
        return prefs(context).getLong(key, 0);
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    public static String formatDate(Date date) {
        // A new formatter is built on each call. It uses a 24-hour clock, and Locale.ENGLISH keeps
        // the output the same whatever the device locale is.
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(date);
    }

    /**
     * Seconds as H:MM:SS.
     */
    public static String formatDuration(Integer seconds) {
        if (seconds == null) return "";
        // For example, 3725 gives 3725/3600 = 1 hour, 3725/60 % 60 = 2 minutes and 3725 % 60 = 5
        // seconds, so "1:02:05". Hours do not wrap: 90000 gives "25:00:00".
        return String.format(Locale.ENGLISH, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * The droneName of droneId in the "drones" array of the stored user data, "" when not found.
     */
    public static String getDroneName(Context context, Integer droneId) {
        try {
            // With no stored user data, getString gives "", which fails to parse; the
            // JSONException is caught and "" is returned. A missing "drones" array ends the same
            // way.
            JSONArray drones = new JSONObject(getString(context, "userData")).getJSONArray("drones");
            for (int i = 0; i < drones.length(); i++) {
                JSONObject drone = drones.getJSONObject(i);
                // Matching uses the "dronId" field, and the first match wins. A null droneId never
                // matches, so the loop runs through and "" is returned. A drone entry without
                // "dronId" throws JSONException, which ends the whole search with "".
                if (droneId != null && drone.getInt("dronId") == droneId) {
                    return drone.getString("droneName");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
